package com.activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgStateBarView;
import com.FenriBex.lxTextImg;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.ixviVan.lxSigPro;
import com.cybeRel.cybeRel;
import com.cybeRel.lxAnimation;
import com.cybeRel.lxWiFiUtil;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lgHraeSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;
import com.elveNia.lxPtzSlider;
import java.util.Locale;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback{

    public final lxSMRule mRule = new lxSMRule();

    private boolean isShowDefBg = false;

    private lgHraeSlider LHraeSl;
    private lgHraeSlider RHraeSl;

    private View touchview;

    private lgHDPanelView HDPanel;

    private int Type = 0;

    private ActStPlay.PathModel mPathModel = PathModel.Close;
    private boolean PathModeIsOpen = false;

    private lxTextImg batImg;
    private lxTextImg SigImg;
    private lxTextImg gesTimer;
    private lgStateBarView StateImg;
    private TextView lPowerTx;
    private TextView ADTx;

    private lgXxhView mPlyView;/*视频显示区域*/
    private FrameLayout mMapView;/*地图切换区域*/
    private FrameLayout ChanglView;/*地图切换区域中间View显示区域*/
    private FrameLayout GpsEditView;/*Gps模式下编辑地面区域*/
    private FrameLayout funcView;/*功能按钮区域*/

    private TextView SearchBtn;//Map中搜索飞机按钮
    private TextView Save;//Map中保存航点工程按钮
    private TextView GpsPath;//GPS航迹
    private lxImg GpsDeleteBtn;//GPS航迹删除
    private lxImg GpsSubmitBtn;//GPS航迹提交

    private FrameLayout TrkPotView;

    private lxPtzSlider mPtzSlider;//云台控制滑块
    private FrameLayout HraeView;//摇杆视图区域

    private TextView Logcat;

    private lxBtn HomeBtn;//返航按钮
    private lxBtn ModelBtn;//功能切换按钮
    private lxBtn RecPhotoBtn;
    private lxBtn RecPhotoMode;//拍照录像模式
    private lxBtn AlbumBtn;//相册按钮
    private lxBtn EditBtn;//编辑地点按钮
    private lxBtn TakeOffLandBtn;//起降按钮

    private boolean IsFirstStart = true;//第一进入该页面
    private static boolean isFirstLoadAPP = true;//第一次加载app

    private Animation animation;

    private lgPro mPro = lxSigPro.getLogicInstance();
    private int CtrlSet;//摇杆控制方式
    private int mFlipCount = 0;

    private lxPathView mPathView;

    private boolean isFirstlow = true;

    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private lxWiFiUtil mWifiUtil = lxWiFiUtil.getInstance();

    private boolean isMapMode = false;//判断是否在大图界面

    private boolean isCancel = false;

    private float LitVW = 0f, LitVH = 0f;

    private String GpsDistanceText = "N/A";//默认距离
    private String GpsHeightText = "N/A";//默认高度

    private boolean LowBatWarn = false;
    private boolean isFritlowbat = true;//第一次触发true

    private boolean enableHand = true;//开启手势识别

    private boolean isHandPhoto = false;//手势拍照

    private long HandTs = 0;

    private int Count = 0;

    private int mW = 0, mH = 0;

    private int isSetCfigFlag = 1;

    private int setFenceNum = 0;

    private void setGpsHDText(String Distance, String Height) {

        if (!TextUtils.isEmpty(Distance)) {
            GpsDistanceText = Distance;
        }

        if (!TextUtils.isEmpty(Height)) {
            GpsHeightText = Height;
        }

        int baseLimit = 12;
        int limitH = (int) (baseLimit - GpsHeightText.length() * 1.5f);
        int limitD = (int) (baseLimit - GpsDistanceText.length() * 1.5f);

        limitH = (GpsDistanceText.length() - GpsHeightText.length()) >= 1 ? limitH + 2 : limitH;
        limitD = (GpsHeightText.length() - GpsDistanceText.length()) >= 1 ? limitD + 2 : limitD;

        String text = String.format(Locale.ENGLISH, "%-" + limitH + "s%s"
                        + ("N/A".equals(GpsHeightText) ? "" : "M") + "\n%-" + limitD + "s%s"
                        + ("N/A".equals(GpsDistanceText) ? "" : "M")
                , "H:", GpsHeightText, "D:", GpsDistanceText);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("H:"), text.indexOf("H:") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("D:"), text.indexOf("D:") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ADTx.setText(builder);
        ADTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, Vx * 0.016f);

    }

    private enum PlayMapMode{
        Play,
        Map
    }

    private enum PathModel{
        Close,
        Point,
        Track,
        Back
    }

    /**
     * The tag is set first because every onCheckPlayAndMapMode call made later in this method, and
     * in the methods it calls, reads the mode back from ChanglView.
     */
    private void onSetPlayMapMode(PlayMapMode mode, boolean isCameraDef) {
        ChanglView.setTag(mode);
        isMapMode = mode.equals(PlayMapMode.Map);
        if (isMapMode) {
            // Map layout is applied only once the small-window size is known. Button height is 0.4
            // of that height and width is 2.5 times the height, so LitVH 200 gives 80 by 200
            // buttons. SearchBtn is vertically centred and Save sits 1.5 button heights above it.
            if (LitVW > 0 && LitVH > 0){
                float sbsize = 0.4f;
                float sbh = LitVH * sbsize;
                float sbw = sbh * 2.5f;
                cybeRel.setViewFLayout(0, 0, Vx, Vy, mMapView);
                cybeRel.setViewFLayout(0, Vy - LitVH, LitVW, LitVH, mPlyView);
                cybeRel.setViewFLayout(Vx - sbw - Idn, (Vy - sbh) / 2 - sbh * 1.5f, sbw, sbh, Save);
                cybeRel.setRadius(0xFF3FB2DC, 0, 0, sbh * 0.2f, Save);
                cybeRel.setViewFLayout(Vx - sbw - Idn, (Vy - sbh) / 2, sbw, sbh, SearchBtn);
                cybeRel.setRadius(0xFF3FB2DC, 0, 0, sbh * 0.2f, SearchBtn);
                cybeRel.setTextClickClr(this, SearchBtn, 0xFF000000, 0xFFFF0000);
                touchview.setVisibility(View.GONE);
            }
            mPlyView.bringToFront();
        } else {

            float size = LitVH * 0.45f;
            cybeRel.setViewFLayout(0, 0, Vx, Vy, mPlyView);

            // In play mode the map shrinks into the small window, and Save and SearchBtn get zero
            // size so they vanish without changing visibility.
            cybeRel.setViewFLayout(0, Vy - LitVH, LitVW, LitVH, mMapView);
            cybeRel.setViewFLayout(LitVW - size, Vy - size, 0, 0, SearchBtn);
            cybeRel.setViewFLayout(Vx - 0 - Idn, (Vy - size) / 2 - size * 1.5f, 0, 0, Save);
            touchview.setVisibility(View.VISIBLE);
            mMapView.bringToFront();

        }
        // The joystick area shows only for control mode 2 and never over the large map.
        HraeView.setVisibility(CtrlSet == 2 && !isMapMode ? View.VISIBLE : View.GONE);
        mPlyView.setDefScale();
        if (isCameraDef) {
            mMapUtil.moveCameraDef();
        }

        mMapUtil.setLocationType(!isMapMode);

        onSetRightBtnVit(isMapMode);
        onSetGpsEditViewState();
        // Leaving map mode keeps the current path model but marks it closed. onSetGpsPathModelOpen
        // only switches back to map when asked to open, so this call cannot loop.
        if (!isMapMode)
            onSetGpsPathModelOpen(mPathModel, false);

        Log.i("ActStPlay", "当前大图模式为: " + mode + "  isCameraDef:" + isCameraDef + "  isFollow:" + !isMapMode);
    }

    private void onSetRightBtnVit(boolean isMap) {
        mPtzSlider.setVisibility(isMap ? View.GONE : View.VISIBLE);
        RecPhotoBtn.setVisibility(isMap ? View.GONE : View.VISIBLE);
        RecPhotoMode.setVisibility(isMap ? View.GONE : View.VISIBLE);
        AlbumBtn.setVisibility(isMap ? View.GONE : View.VISIBLE);
        EditBtn.setVisibility(!isMap ? View.VISIBLE : View.GONE);
    }

    /**
     * The fields are stored before onSetGpsEditViewState runs, because that method reads
     * mPathModel.
     */
    private void onSetGpsPathModelOpen(ActStPlay.PathModel mPathModel, boolean isOpen) {
        this.mPathModel = mPathModel;
        PathModeIsOpen = isOpen;
        Log.d("ActStPlay", "onSetGpsPathModelOpen: " + isOpen);
        onSetGpsEditViewState();
        cybeRel.setTextClickClr(this, GpsPath, 0xFF000000, 0xFFFFA500);

        if (this.mPathModel == PathModel.Track) {
            funcView.setVisibility(View.GONE);
            onSetModelBtnState(true);
        }

        if (this.mPathModel == PathModel.Point) {
            funcView.setVisibility(View.GONE);
            onSetModelBtnState(true);
        }

        // The path drawing view appears only on the large map, in Track mode, and before any
        // marker is placed.
        mPathView.setVisibility(onCheckPlayAndMapMode(PlayMapMode.Map) && mPathModel == PathModel.Track
                && mMapUtil.getMarksCount() == 0 ?
                View.VISIBLE : View.GONE);

        // This is read before any switch to the map below, so it reflects the mode on entry.
        boolean playIsGpsPath = onCheckPlayIsGpsPath();

        //当前不是地图大屏时,切换到地图大屏
        if (!onCheckPlayAndMapMode(PlayMapMode.Map) && isOpen) {
            onSetPlayMapMode(PlayMapMode.Map, true);
            Log.d("ActStPlay", "openmapplay");
        }

        boolean mapMode = onCheckPlayAndMapMode(PlayMapMode.Map);
        TrkPotView.setVisibility((playIsGpsPath || mapMode) && isOpen && (mPathModel != PathModel.Point
                || mPathModel != PathModel.Track) ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Flight mode 4 also shows a cancel-track tip and sets isCancel.
     */
    private void onSetExitCruiseMode() {
        Log.w("ActStPlay", "退出 " + mPathModel + " 模式, 清除标注");
        onSetCleanMarkerList();
        onSetGpsPathModelOpen(PathModel.Close, false);
        onSetModelBtnState(false);
        if (mRule.mGpsInFo.getFlight_mode() == 4) {
            cybeRel.lgShowMsg(this, getString(R.string.set_tip_CancelTrack));
            isCancel = true;
        }
    }

    private void onSetCleanMarkerList() {
        mMapUtil.setCleanMarkerList();
        onSetGpsEditEnable(false);//删除航点后按钮置灰
    }

    /**
     * The edit area stays hidden in play mode, with no path model, or in flight mode 4. Its
     * buttons are enabled only while markers exist.
     */
    private void onSetGpsEditViewState() {
        boolean onCheckPlayAndMapMode = onCheckPlayAndMapMode(PlayMapMode.Play);
        boolean gpsMode = mRule.mGpsInFo.getFlight_mode() == 4;
        GpsEditView.setVisibility(!onCheckPlayAndMapMode && mPathModel != PathModel.Close && !gpsMode ?
                View.VISIBLE : View.GONE);
        onSetGpsEditEnable(mMapUtil.getMarksCount() > 0);
    }

    private void onSetGpsEditEnable(boolean isEnable) {
        GpsDeleteBtn.setEnable(isEnable);
        GpsSubmitBtn.setEnable(isEnable);
    }

    private boolean onCheckPlayIsGpsPath() {
        onCheckPlayAndMapMode(PlayMapMode.Play);
        return mRule.mGpsInFo.getFlight_mode() == 4;
    }

    /**
     * This returns false for both modes until onSetPlayMapMode has stored a tag.
     */
    private boolean onCheckPlayAndMapMode(PlayMapMode mode) {
        Object tag = ChanglView.getTag();
        if (tag instanceof PlayMapMode) {
            PlayMapMode mPlayMapMode = (PlayMapMode) tag;
            return mPlayMapMode.equals(mode);
        }
        return false;
    }
    /**
     * Levels: 80 and above is state 0, 60 to 79 is 1, 40 to 59 is 2. Below 40 with State other
     * than 1, the previous icon stays. State 1 overrides any level with state 3.
     */
    private void onUpPower(int power,int State){

        if (power >= 80) {
            batImg.setState(0);
        }

        if (power < 80 && power >= 60) {
            batImg.setState(1);
        }

        if (power < 60 && power >= 40) {
            batImg.setState(2);
        }

        if (State == 1) {
            batImg.setState(3);
            LowBatWarn = true;
            // The warning sound plays once per instance, since isFritlowbat is never set back to
            // true here.
            if (ActMain.Lowbat != null && isFritlowbat) {
                isFritlowbat = false;
                ActMain.Lowbat.setLooping(false);
                ActMain.Lowbat.start();
            }
        }
    }

    /**
     * Type 0 hides the tip. 1 shows the returning text in black. 2 shows low power in red. Any
     * other value shows the normal text with colour 0, which is fully transparent. The blink
     * starts only when none is running and stops only when one has started.
     */
    private void onSetTipsText(int Type){

        this.Type = Type;
        try {
            if (Type != 0 && animation == null) {
                onTextSpark(lPowerTx);
            }
            if (Type == 0 && animation != null && animation.hasStarted()) {
                cancelSpark();
            }
        } catch (Exception e) {
            Logcat.append("2:"+e.toString()+"\n");
        }
        lPowerTx.setVisibility(Type == 0?View.GONE:View.VISIBLE);
        lPowerTx.setText(getString(Type == 1?R.string.set_tip_returning:Type == 2?R.string.set_tip_LowPower:R.string.set_tip_nor));
        lPowerTx.setTextColor(Type == 1?Color.BLACK:Type == 2?Color.RED:0);
        HomeBtn.Init(Type == 1,Type == 1?R.mipmap.return_sel:R.mipmap.gohome_nor,Type == 1?R.mipmap.return_sel:R.mipmap.gohome_sel);
    }

    /**
     * The land icons apply while Flag is set. Otherwise TakeOff chooses between the takeoff and
     * locked icons. The selected state needs both Flag and Drop.
     */
    private void onSetTakeOffLandState(boolean Flag,boolean Drop,boolean TakeOff) {
        TakeOffLandBtn.Flag = Flag;
        TakeOffLandBtn.Init(Flag&&Drop,Flag?R.mipmap.land_nor:TakeOff?R.mipmap.takeoff:R.mipmap.takeoff_lock,Flag?R.mipmap.land_sel:TakeOff?R.mipmap.takeoff:R.mipmap.takeoff_lock);
    }
    private void onSetModelBtnState(boolean Flag) {
        ModelBtn.Flag = Flag;
        ModelBtn.Init(Flag,Flag?R.mipmap.founctionbtn_sel:R.mipmap.founctionbtn_nor,!Flag?R.mipmap.founctionbtn_n:R.mipmap.founctionbtn_sel);
    }
    /**
     * Control mode 1 swaps the two slider backgrounds.
     */
    private void onSetHraeSlBgImg(int CtrlSet) {
        LHraeSl.setBgImg(CtrlSet == 1?R.mipmap.slider_rbg:R.mipmap.slider_lbg);
        RHraeSl.setBgImg(CtrlSet == 1?R.mipmap.slider_lbg:R.mipmap.slider_rbg);
    }

    /**
     * True if any axis of either stick is off its centre of 0.5. The comparison is exact, so any
     * tiny offset counts as moved.
     */
    private boolean onSliderChange() {
        if (RHraeSl.xPercent() != 0.5f || LHraeSl.xPercent() != 0.5f
                || RHraeSl.yPercent() != 0.5f || LHraeSl.yPercent() != 0.5f) {
            return true;
        }
        return false;
    }

    /**
     * The device time is sent first as a realtime setting, then the state, SD card and string
     * configs are requested. The time string looks like 20240101-12300512.
     */
    private void onGetDevConfig(){
        isSetCfigFlag = 1;
        long now = lgPro.SystemTimeMs();

        String time = cybeRel.TimeLong2Str("yyyyMMdd-HHmmssSS",now);
        String param = lgPro.lgExtendCfg.getSetCmdData(lgPro.lgExtendCfg.keyRealtimeSet,time);

        mPro.SetCfg(lgPro.lgExtendCfg.getKId(),param);//设置

        mPro.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
        mPro.GetCfg(lgPro.lgSdCarCfg.getKId());
        mPro.GetCfg(lgPro.lgStrSet.getKId());
    }

    /**
     * Null buffers are dropped. Any other buffer is logged and handed to the rule parser.
     */
    private void onParseSrlDataCbk(byte[] _buf){
        if (_buf == null) {
            return;
        }
        cybeRel.lgShowByteArray("回传", true, _buf, _buf.length);
        mRule.onParseAckData(_buf);
    }
    private boolean checkRecStateIsStart() {
        Log.d("recstate", "recstate==" + mPro.RecState());
        return mPro != null && mPro.RecState() != 0;
    }
    /**
     * @return 录像时长
     */
    private long getRecTimeMs() {
        return mPro != null ? mPro.RecTimes() : 0;
    }
    /**
     * The text fades from 1 to 0 alpha over 1000 ms. The animation is kept so cancelSpark can stop
     * it.
     */
    private void onTextSpark(TextView tv){
        animation = lxAnimation.Alpha(1, 0, 1000, tv, null);
    }
    private void cancelSpark(){
        if (animation == null) {
            return;
        }
        animation.cancel();
        animation = null;
    }

    /**
     * The photo countdown starts at timer state 3. Each gesture callback while isHandPhoto is set
     * lowers it by one. At 0 it takes the screenshot, resets the timer to 3, hides it and ends the
     * countdown.
     */
    private void onGestureRecPhoto(String Content) {
        if(Content==null){
            return;
        }
        Log.d("ActStPlay", "onGestureRecPhoto: " + Content + "  ," + Count);
        long TS = System.currentTimeMillis();

        if (isHandPhoto ) {
            RecPhotoMode.setSel(false);
            RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel);
            int num = gesTimer.GetState();
            Log.d("ActStPlay", "handleMessage: " + num);
            if (num == 0) {
                onScreenShot();
                gesTimer.setState(3);
                gesTimer.setVisibility(View.GONE);
                HandTs = 0;
                isHandPhoto = false;
            } else {
                gesTimer.setState(num - 1);
                HandTs = TS;
            }
        }

        // Gesture 0, seen twice outside a countdown, turns gesture handling back on. Every other
        // accepted gesture turns it off.
        if (Content.equals(lxGesture.lxBox.classNamestrs[0])) {
            if (!isHandPhoto && ++Count == 2) {
                enableHand = true;
                Count = 0;
            }
        }

        if (!enableHand) {
            return;
        }

        // Gesture 3 starts a countdown only when the timer is idle at 3.
        if (Content.equals(lxGesture.lxBox.classNamestrs[3])) {
            if (gesTimer.GetState() == 3 && !isHandPhoto) {
                enableHand = false;
                isHandPhoto = true;
                HandTs = TS;
                gesTimer.setVisibility(View.VISIBLE);
                Log.d("ActStPlay", "onGestureRecPhoto: " + gesTimer.GetState());
            }
        }

        // Gesture 2 switches to record mode and toggles recording based on the current button
        // selection.
        if (Content.equals(lxGesture.lxBox.classNamestrs[2])) {
            //手势录像
            enableHand = false;
            RecPhotoMode.setSel(true);
            Log.d("ActStPlay", "isHandRec" + RecPhotoBtn.getSel() + "  ," + RecPhotoMode.getSel());
            RecPhotoBtn.Init(RecPhotoBtn.getSel(), RecPhotoMode.getSel() ? R.mipmap.rec_nor : R.mipmap.pic_nor,
                    RecPhotoMode.getSel() ? R.mipmap.recsta_sel : R.mipmap.pic_sel);
            if (RecPhotoBtn.getSel()) {
                onStopRecode(true);
            } else {
                onStartRecode(true);
            }
        }
    }

    @Override
    public void onCntStateCbk(lgPro _pro, int _State) {
        Log.d("ActStPlay", "onCntStateCbk: " + _State);
        // State 5 opens the stream with argument -1 and resets view scale and aircraft search. Any
        // other state resets battery, signal, GPS texts, tips and status bar to their disconnected
        // look.
        if (_State == 5) {
            int state = _pro.StPlay(-1);
            Log.i("ActStPlay", "打开流: " + state);
            isShowDefBg = true;
            mPlyView.setDefScale();
            mMapUtil.searchAircraftClean();
            isFirstlow = true;
        } else {
            batImg.setState(4);
            IsFirstStart = true;
            SigImg.setState(2);
            setGpsSpeedText("N/A", "N/A");
            setGpsHDText("N/A", "N/A");
            onSetTipsText(0);
            StateImg.setState(2, 0);
        }
    }

    @Override
    public void onStreamCbk(lgPro _pro, lgPro.lgFrameInFo _Frame) {
        if (_pro == null || _Frame == null)
            return;
        if (mPlyView == null)
            return;

        Log.d("ActStPlay", "onStreamCbk: " + _Frame.FrameType);

        // The fence is sent once per instance, on the first frame, while the static first-load
        // flag is still set. setFenceNum blocks repeats because isFirstLoadAPP is not cleared
        // here.
        if (isFirstLoadAPP && setFenceNum == 0) {
            setFenceNum += 1;
            HDPanel.getLocalValue(HDPanel.oldValue);
            onAddCmdInFoTime("设置围栏", 350, 2, lxSMRule.MsgId.SetFence,
                    mRule.setFence(HDPanel.oldValue.Height, HDPanel.oldValue.Distance,null,
                            (byte) 0xc8, mSetCfigCbk));
        }

        try {
            // While mFlipCount is positive, that many frames are dropped before drawing resumes.
            if (mFlipCount > 0) {
                --mFlipCount;
                return;
            }

            // A new frame size resets the view scale, so the first frame always triggers it when
            // mW and mH start at 0.
            if (mW != _Frame.W || mH != _Frame.H) {
                mW = _Frame.W;
                mH = _Frame.H;
                mPlyView.setDefScale();
            }

            // Type 0 goes to the H.264 hardware decoder. Type 1 is a compressed image decoded by
            // BitmapFactory. Type 2 is a raw buffer with its own size, and it also refreshes the
            // Wi-Fi signal icon.
            if (_Frame.FrameType == 0) {
                mPlyView.lgHwDecoderH264(_Frame.FrameBuf, _Frame.W, _Frame.H, _Frame.Pts);
            } else if (_Frame.FrameType == 1) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(_Frame.FrameBuf, 0, _Frame.FrameBuf.length);
                mPlyView.onDrawFrame(bitmap);
            } else if (_Frame.FrameType == 2){
                mPlyView.onDrawFrame(_Frame.FrameBuf, _Frame.W, _Frame.H);

                if (mWifiUtil != null)
                    SigImg.setState(mWifiUtil.checkWifiState());
            }
        } catch (Exception e) {
            Logcat.append("4:"+e.toString()+"\n");
        }
        Log.d("ActStPlay", "frametype==" + _Frame.FrameType);
    }
}
