package com.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.FenriBex.InstructionItemView;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgSelView;
import com.FenriBex.lgStateBarView;
import com.FenriBex.lgYawTrackView;
import com.FenriBex.lxImgSetView;
import com.FenriBex.lxTextImg;
import com.amap.api.maps.TextureMapView;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.elveNia.lgHraeSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;
import com.elveNia.lxPtzSlider;

/**
 * This is the live-view and flight-control screen. It implements lgPro.Callback for the link and
 * lxDialog.Callback for dialog results, and every view field is bound in onFindView.
 */
public class ActStPlay extends ActBasic
        implements lgPro.Callback, lxDialog.Callback
{
    //播放相关
    private FrameLayout CtrlMainView, TopBarView, CtrlView, HraeView, mPlayMapView, GpsEditView;
    private lgHDPanelView HDPanel;
    private ImageView mCapturedView;
    private FrameLayout ChanglView, mMapView, funcView;//图传模块总view；地图模块总view；专业功能总view
    private FrameLayout IntrcutView, TrkPotView;
    private View TopLine;
    private lgXxhView mPlyView;
    private lxImg GestureBtn, GpsDeleteBtn, HDPoint, GpsSubmitBtn, mReturnBtn, droneSet;
    private lgStateBarView StateImg;
    private lxTextImg SigImg, batImg, gesTimer;//信号图片，电量图片，手势倒计时
    private lxPathView mPathView;
    private lxBtn ModelBtn, HomeBtn, TakeOffLandBtn, CameraChangeBtn;//模式，返航，起飞，图传切换，
    private lxBtn ImgSetBtn, RecPhotoMode, RecPhotoBtn, AlbumBtn, EditBtn, MapClosBtn;
    private ActSet ActSetView;//设置模块
    private lgHraeSlider LHraeSl, RHraeSl;//手动操纵杆
    private lgSelView landBox;
    private View touchview;
    private lxHTextBtn SpeedMode;
    private lxImgSetView ImgSetView;
    private TextureMapView gdMapView;
    private TextView lPowerTx,Save,Logcat,followBtn,CircleBtn,GpsPath,Vr3D,PointBtn,TrackBtn,GpsTx,ADTx,SpeedTx,RecText, Speed, debugtext, batTx, SdCapacity, FenceWarnTip,SearchBtn;
    private lgYawTrackView GpsStaIcon;

    private lxPtzSlider mPtzSlider;//云台移动

    //教学说明相关
    private InstructionItemView RtrnIntrct, TakeOffLandIntrct, FCIntrct, HomeIntrct, editIntrct,SpdIntrct,
            GpsStaIntrct, WFStaIntrct, BatStaIntrct, SetIntrct, PRSwtchIntrct,
            PicRecIntrct, PtzIntrct, AlbumIntrct,
            MapIntrct, FenceIntrct, YawIntrct, FlyTipsIntrct,zidong;

    private TextView KnowBtn;
    /**
     * This flag tracks whether the fence feature is on. It starts false, and onFindView applies it
     * once at start-up.
     */
    private boolean isWeiLanIsOpen = false;//围栏功能是否开启




    //#################################################################################################

    //所有页面初始化
    private void onFindView() {
        //播放相关
        Save = (TextView) findViewById(R.id.save_point);
        touchview=findViewById(R.id.touchview);
        // The log view is always hidden at start-up.
        Logcat = (TextView) findViewById(R.id.Logcat); Logcat.setVisibility(View.GONE);
        // The debug overlay is shown only when getDebugIsVisb returns true for this activity.
        // Otherwise it is removed from layout.
        debugtext = (TextView) findViewById(R.id.ActStPlayDebugText);debugtext.setVisibility(getDebugIsVisb(this)?View.VISIBLE: View.GONE);
        mCapturedView = (ImageView) findViewById(R.id.ActStPlayCapturedView);
        mPlayMapView = (FrameLayout) findViewById(R.id.ActStPLayAndMapView);
        mMapView = (FrameLayout) findViewById(R.id.ActStPLayMapView);
        // The path view starts gone and is not part of the initial map display.
        mPathView = (lxPathView) findViewById(R.id.ActStPlayPathView); mPathView.setVisibility(View.GONE);
        ChanglView = (FrameLayout) findViewById(R.id.ActStPlayChanglView);
        // The close-map button uses the map-close normal and selected images.
        MapClosBtn    = (lxBtn) findViewById(R.id.ActStPlayMapClosBtn); MapClosBtn.Init(false, R.mipmap.mapb_btn_nor, R.mipmap.mapb_btn_sel);//关闭地图按钮
        SearchBtn= (TextView) findViewById(R.id.ActStPlayMapSearchBtn);
        gdMapView=(TextureMapView) findViewById(R.id.ActStPlayGDMapView);
        //图传处理
        mPlyView  = (lgXxhView) findViewById(R.id.ActStPLaylgXxhViewView);

        //功能教学说明
        IntrcutView = (FrameLayout) findViewById(R.id.ActStPlayInstructionView);
        // Each instruction item gets its text and the side its pointer line comes from. Items near
        // the left controls point Left, top-bar items Top, right-side controls Right, and map or
        // fence items Bottom.
        FCIntrct = (InstructionItemView) findViewById(R.id.ActStPlayFunctionIntrct); FCIntrct.Set(R.string.Intrct_Function, InstructionItemView.LnDrct.Left);
        HomeIntrct = (InstructionItemView) findViewById(R.id.ActStPlayHomeIntrct); HomeIntrct.Set(R.string.Intrct_Home, InstructionItemView.LnDrct.Left);
        TakeOffLandIntrct = (InstructionItemView) findViewById(R.id.ActStPlayTakeOffLandIntrct); TakeOffLandIntrct.Set(R.string.Intrct_TakeOffLand, InstructionItemView.LnDrct.Left);
        RtrnIntrct = (InstructionItemView) findViewById(R.id.ActStPlayReturnIntrct); RtrnIntrct.Set(R.string.Intrct_Rtrn, InstructionItemView.LnDrct.Top);
        zidong = (InstructionItemView) findViewById(R.id.zidong); zidong.Set(R.string.Intrct_pt, InstructionItemView.LnDrct.Top);
        SpdIntrct = (InstructionItemView) findViewById(R.id.ActStPlaySpedIntrct); SpdIntrct.Set(R.string.Intrct_Spd, InstructionItemView.LnDrct.Top);
        GpsStaIntrct = (InstructionItemView) findViewById(R.id.ActStPlayGpsStateIntrct); GpsStaIntrct.Set(R.string.Intrct_GpsSta, InstructionItemView.LnDrct.Top);
        WFStaIntrct = (InstructionItemView) findViewById(R.id.ActStPlayWFStaIntrct); WFStaIntrct.Set(R.string.Intrct_WFSta, InstructionItemView.LnDrct.Top);
        BatStaIntrct = (InstructionItemView) findViewById(R.id.ActStPlayBatStaIntrct); BatStaIntrct.Set(R.string.Intrct_BatSta, InstructionItemView.LnDrct.Top);
        SetIntrct = (InstructionItemView) findViewById(R.id.ActStPlaySetIntrct); SetIntrct.Set(R.string.Intrct_Set, InstructionItemView.LnDrct.Top);
        PRSwtchIntrct = (InstructionItemView) findViewById(R.id.ActStPlayPRSwitchIntrct); PRSwtchIntrct.Set(R.string.Intrct_PR, InstructionItemView.LnDrct.Right);
        PicRecIntrct = (InstructionItemView) findViewById(R.id.ActStPlayPicRecIntrct); PicRecIntrct.Set(R.string.Intrct_PRBtn, InstructionItemView.LnDrct.Right);
        PtzIntrct = (InstructionItemView) findViewById(R.id.ActStPlayPtzIntrct); PtzIntrct.Set(R.string.Intrct_Ptz, InstructionItemView.LnDrct.Right);
        AlbumIntrct = (InstructionItemView) findViewById(R.id.ActStPlayAlbumIntrct); AlbumIntrct.Set(R.string.Intrct_album, InstructionItemView.LnDrct.Right);
        editIntrct= (InstructionItemView) findViewById(R.id.ActStPlayEditIntrct);editIntrct.Set(R.string.Intrct_edit, InstructionItemView.LnDrct.Right);
        // The map tip is the only instruction item given a 0.7 layout factor. The others keep
        // their defaults.
        MapIntrct = (InstructionItemView) findViewById(R.id.ActStPlayMapIntrct); MapIntrct.Set(R.string.Intrct_map, InstructionItemView.LnDrct.Bottom); MapIntrct.setLp(0.7f);
        FenceIntrct = (InstructionItemView) findViewById(R.id.ActStPlayFenceIntrct); FenceIntrct.Set(R.string.Intrct_fence, InstructionItemView.LnDrct.Bottom);
        YawIntrct = (InstructionItemView) findViewById(R.id.ActStPlayYawIntrct); YawIntrct.Set(R.string.Intrct_Yaw, InstructionItemView.LnDrct.Bottom);
        FlyTipsIntrct = (InstructionItemView) findViewById(R.id.ActStPlayTipsIntrct); FlyTipsIntrct.Set(R.string.Intrct_Tip, InstructionItemView.LnDrct.Bottom);
        KnowBtn          = (TextView) findViewById(R.id.ActStPlayKnowBtn);
        FenceWarnTip     = (TextView) findViewById(R.id.FenceWarnTip);

        //显示层-控制层CtrlMainView
        CtrlMainView = (FrameLayout) findViewById(R.id.ActStPlayCtrlMainView);
        //显示层-控制层 顶部状态栏
        TopBarView = (FrameLayout) findViewById(R.id.ActStPlayTopBarView);
        TopLine = findViewById(R.id.ActStPlayTopBarViewLine);
        mReturnBtn = (lxImg)   findViewById(R.id.ActStPlayReturnBtn);  mReturnBtn.Init(false, R.mipmap.back_nor_icon, R.mipmap.back_sel_icon);
        // The speed button starts with the low-speed label, which makes low speed the shown
        // default. The last two arguments are the text colours white and 0xFFDADAEA.
        SpeedMode  = (lxHTextBtn) findViewById(R.id.ActStPlaySpeedSel);SpeedMode.Set(R.mipmap.speedmodel_nor, R.mipmap.speedmodel_sel, getString(R.string.bar_state_lowSpeed), Color.WHITE,0xFFDADAEA);  //初始化速度模式，默认为低速模式
        Speed      = (TextView) findViewById(R.id.ActStPlaySpeed);
        // The flight state bar starts at (2, 0) before any live data arrives.
        StateImg = (lgStateBarView) findViewById(R.id.ActStPlayFlyStateImg); StateImg.setState(2, 0);  //飞行状态
        // The signal icon has three images and starts at state 2. Later states must stay within
        // these three entries.
        SigImg = (lxTextImg) findViewById(R.id.ActStPlaySigStateImg); SigImg.Set(new int[]{R.mipmap.nor_sig, R.mipmap.weak_sig, R.mipmap.no_sig}); SigImg.setState(2);   //图传信号

        GestureBtn   = (lxImg) findViewById(R.id.ActStPlayGestureBtn); GestureBtn.Init(false, R.mipmap.ges_nor, R.mipmap.ges_sel);//手势操作
        // The countdown has four images and starts at state 3. Any state passed later has to stay
        // inside this four-entry list.
        gesTimer     = (lxTextImg) findViewById(R.id.ActStPlayGesTimer); gesTimer.Set(new int[]{R.mipmap.countdown_1, R.mipmap.countdown_2, R.mipmap.countdown_3, R.mipmap.countdown_4}); gesTimer.setState(3); //手势倒计时
        // No initial state is set for the battery icon here, unlike the signal and countdown
        // icons.
        batImg       = (lxTextImg) findViewById(R.id.ActStPlayBattreyImg); batImg.Set(new int[]{R.mipmap.battok_icon, R.mipmap.battmid_icon, R.mipmap.battlow_icon,R.mipmap.battlow1_icon,R.mipmap.battlow2_icon});
        // Remaining-flight-time text starts hidden, and the tip text below carries low-power
        // messages.
        batTx = (TextView) findViewById(R.id.ActStPlayBattreyTx); batTx.setVisibility(View.GONE);//电量 剩余飞行时间
        lPowerTx= (TextView) findViewById(R.id.ActStPlayTipsTx);//电量剩余时间提示信息
        droneSet     = (lxImg) findViewById(R.id.ActStPlayDroneSetBtn); droneSet.Init(false, R.mipmap.set_nor_icon, R.mipmap.set_sel_icon); //设置按钮

        //显示层-控制层 CtrlView   操作栏
        CtrlView = (FrameLayout) findViewById(R.id.ActStPlayCtrlView);
        HraeView = (FrameLayout) findViewById(R.id.ActStPlayHraeView);
         LHraeSl  = (lgHraeSlider) findViewById(R.id.ActStPlayCtrlLHraeSl);
         RHraeSl  = (lgHraeSlider) findViewById(R.id.ActStPlayCtrlRHraeSl);
         // This runs right after ModelBtn is assigned because the helper works on that field; it
         // cannot come before the lookup.
         ModelBtn = (lxBtn) findViewById(R.id.ActStPlayModelBtn); onSetModelBtnState(false);
         HomeBtn        = (lxBtn) findViewById(R.id.ActStPlayHomeBtn);  HomeBtn.Init(false, R.mipmap.gohome_nor, R.mipmap.gohome_sel);    //返航按钮，显示返航图片
         // Same ordering rule as ModelBtn: TakeOffLandBtn must be found before its state helper
         // runs, and it starts with all three flags false.
         TakeOffLandBtn = (lxBtn) findViewById(R.id.ActStPlayTakeOffLandBtn); onSetTakeOffLandState(false, false, false);
         // The landing confirmation box starts hidden and is configured further down, after the
         // sticks.
         landBox        = (lgSelView) findViewById(R.id.ActStPlayLandBox); landBox.setVisibility(View.GONE);
         CameraChangeBtn= (lxBtn) findViewById(R.id.ActStPlayCameraChangeBtn); CameraChangeBtn.Init(false, R.mipmap.carmer_nor, R.mipmap.carmer_sel);
         //选择图传参数
         ImgSetBtn = (lxBtn) findViewById(R.id.ActStPlayImgSetBtn); ImgSetBtn.Init(false, R.mipmap.caomerset_nor, R.mipmap.caomerset_sel);
         ImgSetView= (lxImgSetView) findViewById(R.id.ActStPlayImgSetView);
         // Both images are selected-style icons, one for photo and one for recording, so the two
         // states show the mode rather than a normal and pressed look.
         RecPhotoMode = (lxBtn) findViewById(R.id.ActStPlayRecPhotoMode); RecPhotoMode.Init(false, R.mipmap.photo_sel, R.mipmap.rec_sel);   //拍照或录像模式
         RecPhotoBtn = (lxBtn) findViewById(R.id.ActStPlayRecPhotoBtn); RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel); //录像/拍照
         RecText = (TextView) findViewById(R.id.ActStPlayRecText);

         //云台调节
         mPtzSlider =  (lxPtzSlider) findViewById(R.id.ActStPlayPtzSlider);
         AlbumBtn = (lxBtn) findViewById(R.id.ActStPlayAlbumBtn); AlbumBtn.Init(false, R.mipmap.file_nor, R.mipmap.file_sel);
         EditBtn = (lxBtn) findViewById(R.id.ActStPlayEditBtn); EditBtn.Init(false, R.mipmap.edic_sel, R.mipmap.edic_nor);
        SpeedTx = (TextView) findViewById(R.id.ActStPlaySpeedTx);
        ADTx = (TextView) findViewById(R.id.ActStPlayADTx);
         //参数调整模块
        ActSetView = (ActSet) findViewById(R.id.ActSetlayout);


        HDPanel= (lgHDPanelView) findViewById(R.id.ActStPlayHDPanel);
        HDPoint = (lxImg) findViewById(R.id.ActStPlayHDPoint);
        HDPoint.Init(false, R.mipmap.weilan_bg_point_sel, R.mipmap.weilan_bg_point_nor);//围栏

        GpsStaIcon= (lgYawTrackView) findViewById(R.id.ActStPlayGpsStaIcon);
        GpsTx = (TextView) findViewById(R.id.ActStPlayGpsTx);//GPS状态显示

        followBtn = (TextView) findViewById(R.id.ActStPlayFollow);
        CircleBtn = (TextView) findViewById(R.id.ActStPlayCircle);

        GpsPath = (TextView) findViewById(R.id.ActStPlayGpsPath);
        Vr3D  = (TextView) findViewById(R.id.ActStPlayVR3D);

        // Function mode and track-point panels start hidden and are shown only when their modes
        // are entered.
        funcView = (FrameLayout) findViewById(R.id.ActStPlayFunctionMode); funcView.setVisibility(View.GONE);
        TrkPotView= (FrameLayout) findViewById(R.id.ActStPlayTrackPointView);TrkPotView.setVisibility(View.GONE);
        TrackBtn  = (TextView) findViewById(R.id.ActStPlayTrackBtn);
        PointBtn  = (TextView) findViewById(R.id.ActStPlayPointBtn);
        // This container holds the waypoint delete and submit buttons.
        GpsEditView = (FrameLayout) findViewById(R.id.ActStPlayGpsEditView);//删除航点，提交航点按钮
        GpsDeleteBtn = (lxImg) findViewById(R.id.ActStPlayGpsDeleteBtn);GpsDeleteBtn.Init(false, R.mipmap.gps_delete_nor, R.mipmap.gps_delete_sel);
        GpsSubmitBtn = (lxImg) findViewById(R.id.ActStPlayGpsSubmitBtn); GpsSubmitBtn.Init(false, R.mipmap.submit_nor, R.mipmap.submit_sel);
        SdCapacity = (TextView) findViewById(R.id.ActStPlaySdCapacity);//显示SD容量

        //初始化xxhHraeSl
        onSetHraeSlBgImg(2);
        // The two sticks get different enable masks: the left one turns on only the fourth flag
        // and the right one only the third. Swapping or sharing one lgb4 changes which axes each
        // stick drives.
        LHraeSl.setEnMg(new lgHraeSlider.lgb4(false, false, false, true));
        RHraeSl.setEnMg(new lgHraeSlider.lgb4(false, false, true, false));
        // Both sticks are told not to hide on touch-up, so they stay drawn after the finger lifts.
        LHraeSl.setEnableUpTouchHidden(false);
        RHraeSl.setEnableUpTouchHidden(false);
        //初始化降落框
        landBox.Set(0xFF5C8D9C,
                new int[]{0xFFBA9FEC, 0xFFFBA09D},
                new int[]{0, 0},
                getString(R.string.lgDBtn_Determine),
                getString(R.string.lgDBtn_Cancel),
                getString(R.string.ShowMsg_stop),
                getString(R.string.ShowMsg_land));
        //围栏显示设置
        onWeiLanVisit(isWeiLanIsOpen);
        // Listeners are wired only after every view above has been looked up, so click handlers
        // can rely on these fields being assigned; moving this call earlier risks null fields
        // inside them.
        onClick();


    }
}
