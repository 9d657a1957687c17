package com.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.FenriBex.InstructionItemView;
import com.FenriBex.lgSelView;
import com.FenriBex.lgStateBarView;
import com.FenriBex.lgYawTrackView;
import com.FenriBex.lxTextImg;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.cybeRel.cybeRel;
import com.belbeNor.belbeNorUtil;
import com.elveNia.lgHraeSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;
import com.elveNia.lxPtzSlider;
import java.util.Locale;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback{

    private lgXxhView mPlyView;
    private lgSelView landBox;
    private FrameLayout CtrlView;
    private View touchview;
    private lgHraeSlider LHraeSl;
    private lgHraeSlider RHraeSl;
    private lxPtzSlider mPtzSlider;
    private belbeNorUtil mMapUtil=belbeNorUtil.getInstance();

    private FrameLayout ChanglView;
    private lxBtn MapClosBtn;
    private InstructionItemView MapIntrct;
    private View TopLine;
    private InstructionItemView TakeOffLandIntrct;
    private lxImg GestureBtn;
    private lxBtn CameraChangeBtn;
    private FrameLayout TopBarView;
    private lxImg mReturnBtn;
    private InstructionItemView RtrnIntrct;
    private InstructionItemView SpdIntrct;
    private lxBtn ImgSetBtn;
    private lxImg droneSet;
    private lxHTextBtn SpeedMode;
    private TextView Speed;
    private TextView RecText;
    private InstructionItemView FlyTipsIntrct;
    private lxTextImg gesTimer;
    private lxTextImg batImg;
    private TextView batTx;
    private lgStateBarView StateImg;
    private lxTextImg SigImg;
    private float TopViewH=0;
    private float idn=0;
    private float BtnH=0;
    private float LitVW=0;
    private FrameLayout GpsEditView;
    private lxImg GpsDeleteBtn;
    private lxImg GpsSubmitBtn;
    private float LitVH=0;
    private float itH=0;
    private InstructionItemView FCIntrct;
    private InstructionItemView WFStaIntrct;
    private InstructionItemView BatStaIntrct;
    private InstructionItemView GpsStaIntrct;
    private InstructionItemView SetIntrct;
    private InstructionItemView PRSwtchIntrct;
    private InstructionItemView PicRecIntrct;
    private InstructionItemView PtzIntrct;
    private InstructionItemView AlbumIntrct;
    private InstructionItemView HomeIntrct;
    private InstructionItemView editIntrct;
    private InstructionItemView FenceIntrct;
    private lxImg HDPoint;
    private InstructionItemView YawIntrct;
    private lgYawTrackView GpsStaIcon;
    private InstructionItemView zidong;
    private TextView FenceWarnTip;
    private TextView SpeedTx;
    private TextView GpsTx;
    private TextView followBtn;
    private TextView TrackBtn;
    private TextView PointBtn;
    private TextView SearchBtn;
    private lxBtn AlbumBtn;
    private lxBtn RecPhotoBtn;
    private lxBtn RecPhotoMode;
    private TextView Vr3D;
    private TextView SdCapacity;
    private TextView ADTx;
    private TextView Save;
    private lxBtn ModelBtn;
    private TextView Logcat;
    private lxBtn HomeBtn;
    private lxBtn TakeOffLandBtn;
    private lxBtn EditBtn;
    private float tH;
    private String GpsSpeedHText = "N/A";
    private String GpsSpeedVText = "N/A";
    private FrameLayout TrkPotView;
    private FrameLayout funcView;
    private TextView CircleBtn;
    private TextView GpsPath;
    private TextView KnowBtn;
    private TextView lPowerTx;
    private TextView debugtext;

    /**
     * Lays out the control layer below the top bar. It reads LitVW and LitVH, which
     * onsetMapViewLaout sets, and itH, which onSetTopBarViewLaout sets, so both must run first or
     * these sizes fall back to 0.
     */
    private void onSetCtrlViewLaout(){
        Log.d("ActStPlay", "onSetCtrlViewLaout: "+LitVH);

        // The control layer starts under the top bar, so its height is the screen height minus the
        // bar.
        float H=Vy-TopViewH;//控制界面高度
        float restH=H-LitVH;
        // The height left above the map is split into 7 units that size most buttons. For example,
        // Vy=1080, TopViewH=80 and LitVH=216 give H=1000, restH=784 and tTxUnit=112.
        float tTxUnit=(restH)/7;//单个按键的宽度
        // cs is a button and a half wide. It sets the left column width for the hint and menu
        // views, and the size of the record button.
        float cs=tTxUnit *1.5f;
        float cs1 = idn * 2 + cs;
        // The function menu is 4 units tall and holds four equal rows, each cs2/4 high.
        float cs2=tTxUnit *4;
        float cs3 = LitVW * 0.8f;
        float cs4 = Vy * 0.12f;
        float cs5 = Vx;

        cybeRel.setViewFLayout(0,TopViewH,Vx,H,CtrlView);//控制界面本身
        cybeRel.setViewFLayout(Vx*0.1f,0,Vx *0.4f,H,LHraeSl);//左摇杆
        cybeRel.setViewFLayout(Vx*0.45f,0,Vx *0.4f,H,RHraeSl);//右摇杆
        cybeRel.setViewFLayout(0,Vy-LitVH-tTxUnit,Vx, Vy,lPowerTx);
        cybeRel.setViewFLayout((cs5 - cs4 * 1.5f) / 2, ((Vy-cs4)/2)-TopViewH, cs4 * 1.5f, cs4, gesTimer);
        cybeRel.setViewFLayout(tTxUnit * 3, tTxUnit * 1.4f, Vx * 0.6f, tTxUnit, Logcat);
        // The left buttons sit at 1.4, 3.4 and 5.4 units, one unit tall with a one-unit gap
        // between them. The matching hints below use the same offsets.
        cybeRel.setViewFLayout(tTxUnit * 0.5f, tTxUnit*1.4f, tTxUnit, tTxUnit, ModelBtn);
        cybeRel.setViewFLayout(tTxUnit * 0.5f, tTxUnit * 3.4f, tTxUnit, tTxUnit, HomeBtn);
        cybeRel.setViewFLayout(tTxUnit * 0.5f, tTxUnit * 5.4f, tTxUnit, tTxUnit, TakeOffLandBtn);
        cybeRel.setViewFLayout(tTxUnit * 2f, tTxUnit * 4.4f, tTxUnit * 5, tTxUnit * 2, landBox);

        // width of the instruction hints
        float intrctW = Vx * 0.22f;
        cybeRel.setViewFLayout(Idn + cs, tTxUnit * 0.2f, cs3, cs2, funcView);
        // The hints add TopViewH but the buttons they describe do not, so the hints are placed
        // from the top of the screen rather than from CtrlView.
        cybeRel.setViewFLayout(Idn + cs, TopViewH + tTxUnit * 1.4f, intrctW, tTxUnit, FCIntrct);
        cybeRel.setViewFLayout(Idn + cs, TopViewH + tTxUnit * 3.4f, intrctW, tTxUnit, HomeIntrct);
        cybeRel.setViewFLayout(Idn + cs, TopViewH + tTxUnit * 5.4f, intrctW, tTxUnit, TakeOffLandIntrct);

        // The four menu rows stack inside funcView at 0, 1/4, 2/4 and 3/4 of cs2.
        cybeRel.setViewFLayout(0, 0,cs3,cs2/4,followBtn);
        cybeRel.setViewFLayout(0, cs2/4,cs3, cs2/4,CircleBtn);
        cybeRel.setViewFLayout(0, cs2 * 2/4,cs3, cs2/4,GpsPath);
        cybeRel.setViewFLayout(0, cs2 * 3/4,cs3, cs2/4, Vr3D);

        cybeRel.setViewFLayout(Idn + cs + cs3, tTxUnit * 2.6f,cs3*0.8f,tTxUnit *2,TrkPotView);
        cybeRel.setViewFLayout(0, 0,cs3*0.8f,tTxUnit,TrackBtn);
        cybeRel.setViewFLayout(0, tTxUnit,cs3*0.8f,tTxUnit,PointBtn);

        cybeRel.setViewFLayout(Vx-Vx*0.25f-tTxUnit, tTxUnit * 0.25f, Vx*0.25f, tTxUnit, SdCapacity);
        // ImgSetBtn and CameraChangeBtn take the same rectangle, so they overlap.
        cybeRel.setViewFLayout(Vx - cs, tTxUnit * 0.25f, tTxUnit, tTxUnit, ImgSetBtn);
        cybeRel.setViewFLayout(Vx - cs, tTxUnit * 0.25f, tTxUnit, tTxUnit, CameraChangeBtn);

        cybeRel.setViewFLayout(Vx - tTxUnit * 1.75f, tTxUnit * 0.25f + tTxUnit * 1.25f, tTxUnit, tTxUnit, RecPhotoMode);
        cybeRel.setViewFLayout(Vx - tTxUnit * 2 - intrctW, tTxUnit * 0.25f + tTxUnit * 1.25f+TopViewH, intrctW, tTxUnit, PRSwtchIntrct);

        cybeRel.setViewFLayout(Vx - tTxUnit * 2.25f, tTxUnit * 0.25f + tTxUnit * 2.25f, tTxUnit * 2, tTxUnit * 0.5f, RecText);
        cybeRel.setViewFLayout(Vx - tTxUnit * 2, tTxUnit * 0.25f + tTxUnit * 2.75f, cs, cs, RecPhotoBtn);
        cybeRel.setViewFLayout(Vx - tTxUnit * 2 - intrctW, tTxUnit * 0.25f + tTxUnit * 2.75f - tTxUnit * 0.5f+TopViewH, intrctW, tTxUnit, PicRecIntrct);

        cybeRel.setViewFLayout(Vx - tTxUnit * 3.5f - intrctW, tTxUnit * 0.25f + tTxUnit * 2.75f+TopViewH, intrctW, tTxUnit * 2, PtzIntrct);
        cybeRel.setViewFLayout(Vx - tTxUnit * 1.75f, tTxUnit * 0.25f + tTxUnit * 4.75f, tTxUnit, tTxUnit, AlbumBtn);
        cybeRel.setViewFLayout(Vx - tTxUnit * 2 - intrctW, tTxUnit * 0.25f + tTxUnit * 4.75f+TopViewH, intrctW, tTxUnit, AlbumIntrct);

        cybeRel.setViewFLayout(Vx - tTxUnit * 1.75f, tTxUnit * 0.25f + tTxUnit * 6.25f, tTxUnit, tTxUnit, EditBtn);
        cybeRel.setViewFLayout(Vx-2*tTxUnit-intrctW, tTxUnit * 0.25f + tTxUnit * 6.25f+TopViewH, intrctW, tTxUnit, editIntrct);
        cybeRel.setViewFLayout(Vx - tTxUnit * 6, tTxUnit * 0.25f + tTxUnit * 6.25f, tTxUnit * 3, tTxUnit, GpsEditView);
        // Only GpsEditView gets this rounded, filled background. Its delete and submit buttons sit
        // at its left and right ends with a one-unit gap between them.
        cybeRel.setRadius(0xff3fb2dc, 0, 0, tTxUnit * 0.2f, GpsEditView);
        cybeRel.setViewFLayout(0, 0, tTxUnit , tTxUnit, GpsDeleteBtn);
        cybeRel.setViewFLayout(tTxUnit*2, 0, tTxUnit , tTxUnit, GpsSubmitBtn);

        cybeRel.setViewFLayout(Vx - tTxUnit * 3.5f, tTxUnit * 2.5f, tTxUnit, tTxUnit*4, mPtzSlider);

        // The touch area starts one unit above the control layer's top edge and covers the full
        // height below the top bar.
        cybeRel.setViewFLayout(Vx-5.7f*tTxUnit,TopViewH-tTxUnit,tTxUnit*4.5f,Vy-TopViewH,touchview);

        tH=LitVH *0.5f;

        // The distance card is 0.75·LitVH high and 1.75 times as wide as it is high. Both texts
        // beside it are sized from its width.
        float PilcLV[]={LitVH *0.75f,LitVH *0.75f *1.75f};//距离提示卡片
        // The GPS text takes the right half of the screen, minus half the card, two units and Idn.
        float TX=Vx/2-PilcLV[1]/2-tTxUnit*2-Idn;//GPS提示文本框宽度
        float py=tH*0.25f;
        float hdp[]={py*1.5f,py};

        float TxX = (Vx - PilcLV[1]) / 2 - LitVW - idn * 3;
        float txw = TxX / 2;
        // The ADTx and SpeedTx boxes get half the space left of the card, capped at 0.75·LitVW.
        txw = (txw > LitVW * 0.75f) ? LitVW * 0.75f : txw;
        // The 10 px lifts these texts slightly off the bottom of the control layer. HDPoint below
        // uses the same offset so it sits right on top of ADTx.
        cybeRel.setViewFLayout(LitVW + tTxUnit * 0.5f, H - tH - 10, txw, tH, ADTx);
        cybeRel.setViewFLayout(LitVW + tTxUnit * 0.5f, Vy - itH-tH - 10, txw, itH, FenceIntrct);
        cybeRel.setViewFLayout(LitVW + tTxUnit * 0.5f + Idn + txw, H - tH - 10, txw, tH, SpeedTx);
        cybeRel.setViewFLayout((Vx - PilcLV[1])/2, H-PilcLV[0], PilcLV[1], PilcLV[0], GpsStaIcon);
        cybeRel.setViewFLayout((Vx - PilcLV[1])/2-PilcLV[1]*0.09f, Vy -PilcLV[0]-itH, PilcLV[1], itH, YawIntrct);
        cybeRel.setViewFLayout((Vx - BtnH * 3) / 2, Vy -PilcLV[0]-itH - BtnH-Idn, BtnH * 3, BtnH, KnowBtn);
        cybeRel.setViewFLayout(0, TopViewH, -1, -2, FenceWarnTip);
        cybeRel.setViewFLayout(Idn+(Vx+PilcLV[1])/2,H-tH-PilcLV[0]*0.1f,TX,tH,GpsTx);
        cybeRel.setViewFLayout(Idn+(Vx+PilcLV[1])/2,Vy -tH-PilcLV[0]*0.1f-itH,TX*0.5f,itH,FlyTipsIntrct);
        // HDPoint is centred on ADTx horizontally. It is 1.5·py wide and py high, where py is
        // tH/4.
        cybeRel.setViewFLayout(LitVW+tTxUnit*0.5f+txw*0.5f-hdp[0]*0.5f,H-tH-10-hdp[1],hdp[0],hdp[1],HDPoint);

        RecText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tTxUnit*0.35f);
        GpsTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, tH*0.5f);
        // Every menu label uses 32% of one menu row's height, so the text scales with the menu.
        CircleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, cs2/4*0.32f);
        Vr3D.setTextSize(TypedValue.COMPLEX_UNIT_PX, cs2/4*0.32f);
        GpsPath.setTextSize(TypedValue.COMPLEX_UNIT_PX, cs2/4*0.32f);
        followBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, cs2/4*0.32f);
        TrackBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, cs2/4*0.32f);
        PointBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, cs2/4*0.32f);
        SearchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, cs2/4*0.32f);
        Save.setTextSize(TypedValue.COMPLEX_UNIT_PX, cs2/4*0.32f);
        lPowerTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.4f);
        KnowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.6f);
        // All instruction hints share one text size of 3% of the screen height, which keeps them
        // uniform across screens.
        RtrnIntrct.setTxSize(Vy * 0.03f);
        SpdIntrct.setTxSize(Vy * 0.03f);
        GpsStaIntrct.setTxSize(Vy * 0.03f);
        zidong.setTxSize(Vy * 0.03f);
        WFStaIntrct.setTxSize(Vy * 0.03f);
        BatStaIntrct.setTxSize(Vy * 0.03f);
        SetIntrct.setTxSize(Vy * 0.03f);
        PRSwtchIntrct.setTxSize(Vy * 0.03f);
        PicRecIntrct.setTxSize(Vy * 0.03f);
        PtzIntrct.setTxSize(Vy * 0.03f);
        AlbumIntrct.setTxSize(Vy * 0.03f);
        editIntrct.setTxSize(Vy * 0.03f);
        MapIntrct.setTxSize(Vy * 0.03f);
        FenceIntrct.setTxSize(Vy * 0.03f);
        YawIntrct.setTxSize(Vy * 0.03f);
        FCIntrct.setTxSize(Vy * 0.03f);
        HomeIntrct.setTxSize(Vy * 0.03f);
        TakeOffLandIntrct.setTxSize(Vy * 0.03f);
        FlyTipsIntrct.setTxSize(Vy * 0.03f);

        cybeRel.setTextClickClr(this, CircleBtn, Color.BLACK, 0xffffa500);
        cybeRel.setTextClickClr(this, Vr3D, Color.BLACK, 0xffffa500);
        cybeRel.setTextClickClr(this, followBtn, Color.BLACK, 0xffffa500);
        cybeRel.setTextClickClr(this, GpsPath, Color.BLACK, 0xffffa500);
        cybeRel.setTextClickClr(this, KnowBtn, Color.WHITE, Color.RED);

        cybeRel.setRadius(Color.TRANSPARENT, 0xa, Color.WHITE, BtnH * 0.2f, KnowBtn);

        cybeRel.setRadius(0x8048ff00, 0x1, 0x8048ff00, tH * 0.1f, ADTx);
        cybeRel.setRadius(0x5090c8fc, 0x1, 0x5090c8fc, tH * 0.1f, SdCapacity);

        // The left stick's right margin is one unit plus two gaps. The right stick uses cs1, so
        // its margin also includes the extra half unit of cs.
        LHraeSl.setMargin(new lgHraeSlider.lgf4(0,0,tTxUnit + idn * 2, 0));
        LHraeSl.setOfst(new lgHraeSlider.lgf2(0,0));
        LHraeSl.setVirtual(new lgHraeSlider.lgf2(0.06f,0.06f));

        RHraeSl.setMargin(new lgHraeSlider.lgf4(0,0,cs1,0));
        RHraeSl.setOfst(new lgHraeSlider.lgf2(0,0));
        RHraeSl.setVirtual(new lgHraeSlider.lgf2(0.06f,0.06f));

    }

    /**
     * Lays out the top bar in three columns of Vx/3. It also sets itH, which onSetCtrlViewLaout
     * reads later for hint heights.
     */
    private void onSetTopBarViewLaout(){

        float H = TopViewH;
        float BH = BtnH + idn * 2;
        float dBH = BH * 2;
        float TH = Vx / 3;
        // Hints are 1.5 times the bar height and start at 0.8 of the bar, so they hang just below
        // the items they describe.
        itH = TopViewH * 1.5f;

        cybeRel.setViewFLayout(0, 0, Vx, H, TopBarView);
        cybeRel.setViewFLayout(0, H - 1, Vx, 1, TopLine);
        cybeRel.setViewFLayout(0, 0, BH, H, mReturnBtn);
        cybeRel.setViewFLayout(0,TopViewH*0.8f,BH,itH,RtrnIntrct);
        // The speed box is two button widths wide and is centred in the left third after the
        // return button. For example, Vx=1920 and BH=100 give TH=640 and x = 100 + (640-100-200)/2
        // = 270. It sits one bar height down, directly under SpeedMode.
        cybeRel.setViewFLayout(0 + BH + ((TH - BH - dBH) * 0.5f), H, dBH, H, Speed);//速度视图位置
        cybeRel.setViewFLayout(0 + BH + ((TH - BH - dBH) * 0.5f), 0, dBH, H, SpeedMode);
        cybeRel.setViewFLayout(0 + BH + ((TH - BH - dBH) * 0.5f),TopViewH*0.8f,dBH,itH,SpdIntrct);

        cybeRel.setViewFLayout(0 + TH, 0,TH,H,StateImg);
        cybeRel.setViewFLayout(0 + TH, TopViewH*0.8f,TH,itH,GpsStaIntrct);

        float BtnH1=(0.6f*H);//无人机电量显示视图
        float BtnW1=BtnH1*1.5f;
        // The gesture, signal and battery group starts in the right third. It is offset by a ninth
        // of the width minus one button.
        float gesX = TH + (TH + (Vx / 9 - BH));
        cybeRel.setViewFLayout(gesX - BtnW1*0.5f, TopViewH*0.8f, BtnH1 + BtnW1, itH, zidong);

        cybeRel.setViewFLayout(gesX, (H-H)*0.5f, H, H, GestureBtn);
        float sigX = gesX + H;
        cybeRel.setViewFLayout(sigX, (H-H)*0.5f, 1.5f*H, H, SigImg);
        cybeRel.setViewFLayout(sigX, TopViewH*0.8f, 1.5f*H, itH, WFStaIntrct);

        // The battery icon is centred in a Vx/9 slot after the signal icon. Its text follows right
        // after the icon.
        float batX = sigX + ((Vx / 9 - BtnW1) * 0.5f + H);
        cybeRel.setViewFLayout(batX, (H-BtnH1)*0.5f, BtnH1, BtnH1, batImg);
        cybeRel.setViewFLayout(batX, TopViewH*0.8f, BtnH1 + BtnW1, itH, BatStaIntrct);
        cybeRel.setViewFLayout(batX+BtnH1, (H-BtnH1)*0.5f, BtnW1, BtnH1, batTx);

        cybeRel.setViewFLayout(Vx - BH, 0, BH, H, droneSet);
        cybeRel.setViewFLayout(Vx - BH, TopViewH*0.8f, BH, itH, SetIntrct);


        SpeedMode.setTextScl(1.0f);
        SpeedMode.setIndScl(0.3f);
        Speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, H * 0.5f);
        batTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH1 * 0.5f);
        // The top padding pushes the battery text down by a quarter of the icon height.
        batTx.setPadding(0, (int) (BtnH1 * 0.25f), 0, 0);

        // The first four radius values are zero and the last four are H·0.2, so only one side of
        // the speed box is rounded.
        float[] r = new float[8];
        r[0] = 0;
        r[1] = 0;
        r[2] = 0;
        r[3] = 0;
        r[4] = H * 0.2f;
        r[5] = H * 0.2f;
        r[6] = H * 0.2f;
        r[7] = H * 0.2f;
        cybeRel.setRadius(-13399387, 1, -13399387, r, Speed);
    }

    private void onSetPlayViewLayout(){
        float H=Vy;

        float h2=H*0.035f;
        cybeRel.setViewFLayout(0,0,Vx,H,mPlyView);
        cybeRel.setViewFLayout(0,TopViewH,Vx, h2*3,debugtext);
        // Debug text uses a smaller factor on tablets, because h2 follows screen height there as
        // well.
        debugtext.setTextSize(TypedValue.COMPLEX_UNIT_PX,h2*(cybeRel.isPad(this)?0.5f:0.7f));
        debugtext.setPadding((int)idn,0,(int)idn,0);

    }

    /**
     * Sets LitVW and LitVH, which both other layout passes depend on. The map is 20% of the screen
     * height with a 3:2 width to height ratio.
     */
    private void onsetMapViewLaout() {

        float H = Vy * 0.2f;
        float LW = H * 1.5f;
        float LH = H;
        float CSW = LH * 0.333f;

        LitVW = LW;
        LitVH = LH;

        cybeRel.setViewFLayout(0, Vy - H, LW, H, ChanglView);//地图视图大小
        // The close button is a third of the map height and sits in the map's top-right corner.
        cybeRel.setViewFLayout(LW - CSW, 0, CSW, CSW, MapClosBtn);//地图关闭按钮
        cybeRel.setViewFLayout(LW/4, Vy - H * 2, LW, H, MapIntrct);//地图简介
    }

    private void onSetGdMapType(boolean b) {
        mMapUtil.setMapMode(b);
    }

    /**
     * A null or empty argument keeps the previous value. Both values start as "N/A", so a missing
     * reading never blanks the line.
     */
    private void setGpsSpeedText(String HText, String VText) {
        if (!TextUtils.isEmpty(HText)) {
            GpsSpeedHText = HText;
        }
        if (!TextUtils.isEmpty(VText)) {
            GpsSpeedVText = VText;
        }

        // The padding shrinks by 1.5 for each character of the value. When one value is at least
        // two characters longer than the other, the shorter one gets 2 extra. For example, "3.2"
        // gives 12 - 4.5 = 7.5, which becomes 7.
        int charLen = 12;
        int padHLen = (int) (charLen - GpsSpeedHText.length() * 1.5f);
        int padVLen = (int) (charLen - GpsSpeedVText.length() * 1.5f);
        padHLen += (GpsSpeedVText.length() - GpsSpeedHText.length() >= 2) ? 2 : 0;
        padVLen += (GpsSpeedHText.length() - GpsSpeedVText.length() >= 2) ? 2 : 0;

        // "M/S" is appended only to real values, never after "N/A".
        String fmt = "%-" + padHLen + "s%s" + ("N/A".equals(GpsSpeedHText) ? "" : "M/S") + "\n"
                + "%-" + padVLen + "s%s" + ("N/A".equals(GpsSpeedVText) ? "" : "M/S");
        fmt = String.format(Locale.ENGLISH, fmt, "VS:", GpsSpeedVText, "HS:", GpsSpeedHText);

        SpannableStringBuilder ssb = new SpannableStringBuilder(fmt);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, fmt.indexOf("VS:") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), fmt.indexOf("HS:"), fmt.indexOf("HS:") + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpeedTx.setText(ssb);
        SpeedTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, Vx * 0.016f);
    }

}
