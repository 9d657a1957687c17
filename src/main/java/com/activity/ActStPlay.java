package com.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgStateBarView;
import com.FenriBex.lgYawTrackView;
import com.FenriBex.lxTextImg;
import com.ixviVan.lgPro;
import com.cybeRel.AngleUtil;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActStPlay extends ActBasic implements lgPro.Callback , lxDialog.Callback {

    /**
     * Static lists outlive this activity and are shared by all instances. They are cleared when
     * follow mode ends.
     */
    public static List<lxGps.lxLoc> point = new ArrayList<>();
    public static List<lxSMRule.lxPt>  pointed = new ArrayList<>();

    private TextView FenceWarnTip;
    private lgStateBarView  StateImg   ;
    private lxTextImg       batImg     ;
    private lgYawTrackView  GpsStaIcon;
    private lgHDPanelView   HDPanel;
    private FrameLayout     funcView;
    private TextView        Speed;
    private lxHTextBtn      SpeedMode;
    private lxBtn           RecPhotoBtn;
    private lxBtn           RecPhotoMode;
    private boolean isGPSOnOff;
    private boolean isCancel;
    private boolean IsFirstStart = true;

    private enum PathModel {
        Close,
        Point,
        Track,
        Back,
    }
    private PathModel mPathModel = PathModel.Close;

    private enum SpMode{
        Low,
        Mid,
        Fast,
    }
    private SpMode spMode = SpMode.Low;
    /**
     * 飞行规则操作
     */
    public final lxSMRule mRule = new lxSMRule();


    /**
     * 顶部遥控器显示
     */
    float distanceRec = 0;
    float heightRec = 0;
    private int distance = 0;
    private boolean errflag = true;
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();

    private FlyLog mFlyLog = FlyLog.getInstance();
    /**
     * 飞行日志
     */
    private final FlyLog.RecInFo mFlyLogRecInFo = new FlyLog.RecInFo();
    private boolean mHasGpsSingal = false;                  //标记GPS信号
    private long homeTimeMs = 0;                            //准备返航的时间
    private boolean isFirstlow = true;                      //只发送一次低电量报警
    private final MyHandler mHandler = new MyHandler(this);
    private boolean LowBatWarn = false;
    private boolean isFollowFlag = true;
    private boolean isFly = true;
    private boolean isbackhome = true;
    private boolean isLandPlay = true;
    private boolean isUnLock = true;
    private boolean toMaxHeight = true;
    private boolean toMaxDis = true;
    private boolean IsReturnHome    = false;
    private boolean HaveGps         = false;
    private boolean firstUp = true;
    private float lyaw = -1;
    private float lFence = -1;
    boolean isRecording = false;
    AudioRecord audioRecord = null;
    File parent = null;
    int bufferSize = 0;
    /*
    采样率 11025
    */
    int sampleRateInHz = 11025;
    /*
    选择CHANNEL_CONFIGURATION_MONO单声道
     */
    int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    /*
    选择音频格式，选择的是16位
     */
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private double lLat=-1;
    private double lLon=-1;
    private boolean searchgps = true;
    private boolean firstlight = true;
    MuxAudio muxAudio = null;
    /**
     * Merges the recorded video and voice on a separate thread, so the UI thread is not blocked.
     * The paths are read when run() starts.
     */
    public class MuxAudio extends Thread{
        @Override
        public void run() {
            super.run();
            muxVideoAudio(mRecPath,voicepath,getDocumentPath(true),ActStPlay.this);
        }
    }
    /**
     * 飞机数据回调
     */
    private lxSMRule.CmdCbk mSMRuleCmk = new lxSMRule.CmdCbk() {
        private boolean isRecFlag    ;
        private boolean isPhotoFlag  ;
        private boolean isAplyLineFlag;

        private boolean isGps = true;
        private boolean isWeak = true;
        private int LogState    = 0;        //0=记录开始 1=记录结束
        private int GpsPathFlag = -1;      //-1=上电默认状态

        private boolean LowBatDialog = false;
        private boolean havedFly = false;
        private boolean mIsDialogShown = false;
        private boolean ResetFence = true;
        @Override
        public void onRecord(byte Info) {}
        @Override
        public void onPhoto(byte Info)  {}
        @Override
        public void onWiFiCnl(byte Info) {}
        // A single Message instance is kept as a field of this callback.
        Message message = new Message();
        @Override
        public void onGpsInFo(lxSMRule.GpsInfo info) {

            if( info == null ) return;

            boolean isLock          = info.isLock();                            //加锁
            boolean takeOff         = info.isTakeOff();                         //起飞
            boolean landing         = info.isLanding();                         //降落
            boolean idleSpin        = info.isIdling();                          //怠速
            boolean Photo_One       = info.isPhoto();                           //拍照
            boolean Record          = info.isRec();                             //录像
            info.isOptical();                                                   //航线飞行
            boolean IsAltNor        = info.getFlight_mode() == 0;               //一般模式
            boolean IsRTEL          = info.getFlight_mode() == 1;               //返航
            boolean IsCourse        = info.getFlight_mode() == 2;               //指点飞行
            boolean IsFollow        = info.getFlight_mode() == 4;               //跟随飞行
            boolean IsTrack         = info.getFlight_mode() == 3;               //航点飞行
            boolean istrueErr       = info.getmagErr() == 0 ;                   //罗盘错误
            byte    SpdMode         = info.getSpdMode();                        //切换速度
            byte    g_numSV         = info.getNumSV();                          //获取卫星数量
            int     power           = info.getPower();                          //电量
            byte    lowpower        = info.getLpower();                         //获取低电量报警
            float   hSpeed          = info.gethSpeed();                         //获取水平速度
            float   vSpeed          = info.getvSpeed();                         //获取垂直速度
            float   f_height        = info.getAltitude();                       //获取高度
            float   f_distance      = info.getDistance();                       //获取距离
            double  aircraftAngle   = AngleUtil.getAngle(
                    new AngleUtil.MyLatLng(
                            mMapUtil.getCurLocation().lon,                                //屏幕卫星自己数据
                            mMapUtil.getCurLocation().lat ),
                    new AngleUtil.MyLatLng(
                            info.getLon(),                                 //飞机卫星数据
                            info.getLat()));
            double  Distance        = lxGps.Distance( mMapUtil.getCurLocation(),
                    new lxGps.lxLoc(info.getLon(),
                            info.getLat()));

            float   f_yaw           = info.getYaw();

            // 卫星状态显示
            StateImg.setState(info.getPosMode(), g_numSV);
            onSetTakeOffLandState(takeOff, landing, idleSpin);
            //解锁为地面可执行操作
            if( isLock ) {
                isbackhome =true;
                isLandPlay = true;
                isUnLock = true;
                isLandPlay = true;
                // The low-battery dialog shows once, after a real flight has ended in the locked
                // state. havedFly is set by takeOff and cleared here, so relocking on the ground
                // without flying does not bring it back.
                if(LowBatWarn&&!LowBatDialog&&havedFly){
                    LowBatDialog = true;
                    havedFly = false;
                    mDialog.showSelBtn2(ActStPlay.this, ActStPlay.this, 117, getString(R.string.lowbatdialog));
                }
            }

            if( takeOff ){
                havedFly = true;
            }

            //解锁声音
            if( isUnLock & idleSpin ) {
                if(ActMain.LockPlayer!=null) {
                    isUnLock=false;
                    ActMain.LockPlayer.setLooping(false);
                    ActMain.LockPlayer.start();
                }
            }

            //GPS  声音提示
            if( info.getPosMode() == 0 && searchgps){
                searchgps = false;
                firstlight = true;
                isWeak = true;
                isGps = false;
                if(HaveGps){
                    // Message 103 is posted 3000 ms later, only when a good fix was seen earlier
                    // in this session.
                    handler1.sendEmptyMessageDelayed(103,3000);
                    if(ActMain.SearchGps!=null) {
                        ActMain.SearchGps.setLooping(false);
                        ActMain.SearchGps.start();
                    }
                }else{
                    if(ActMain.LightFlow!=null) {
                        ActMain.LightFlow.setLooping(false);
                        ActMain.LightFlow.start();
                    }
                }
            }else if(info.getPosMode() == 2&&firstlight){
                if(ActMain.LightFlow!=null) {
                    firstlight = false;
                    isGps = true;
                    isWeak = true;
                    if(HaveGps){
                        handler1.sendEmptyMessageDelayed(103,3000);
                        if(ActMain.SearchGps!=null) {
                            ActMain.SearchGps.setLooping(false);
                            ActMain.SearchGps.start();
                        }
                    }else{
                        ActMain.LightFlow.setLooping(false);
                        ActMain.LightFlow.start();
                    }
                }
            }else if(info.getPosMode() == 1 && isGps && g_numSV > 5) {
                if(ActMain.startEnterGpsPalyer!=null) {
                    Log.d("ActStPlay","GPS初始化成功");
                    HaveGps = true;
                    isGps = false;
                    isWeak = true;
                    firstlight = true;
                    searchgps = true;
                    ActMain.startEnterGpsPalyer.setLooping(false);
                    ActMain.startEnterGpsPalyer.start();
                }
            }else if(info.getPosMode() == 1 && isWeak && g_numSV <= 5){
                if(ActMain.GPSweakPalyer!=null) {
                    Log.d("ActStPlay","GPS初始化成功");
                    isWeak = false;
                    isGps = true;
                    firstlight = true;
                    ActMain.GPSweakPalyer.setLooping(false);
                    ActMain.GPSweakPalyer.start();
                }
            }

            //GPS状态显示
            if( mHasGpsSingal && g_numSV >= 5 ){
                GpsStaIcon.setRadius((float) Distance);
                GpsStaIcon.setDYaw( f_yaw - mMapUtil.getBearing() );
                GpsStaIcon.setPYaw( (float) getRAngle(mMapUtil.getBearing(), aircraftAngle));
            }
            double Distance1    =    lxGps.Distance( mMapUtil.getCurLocation(),
                    new lxGps.lxLoc(info.getLon(),
                            info.getLat()));
            float bearing = mMapUtil.getBearing();
            Log.d("ActStPlay", "回传GPS1: "+aircraftAngle+"  距离："+Distance1+"  飞机YAW:"+f_yaw+"    地图偏角："+bearing+"   显示方位角度："+getRAngle(mMapUtil.getBearing(), aircraftAngle));

            //罗盘正常后才能跳转模式
            if( !istrueErr && errflag ){
                errflag = false;
                btnPlay();
            }

            //设置起飞、降落和怠速的UI
            onSetTakeOffLandState(takeOff, landing, idleSpin);

            //距离处理算法
            if(f_distance > 50)
            {
                // Distances above 50 are stretched by 1.6 and then capped: a raw 100 gives
                // (100-50)*1.6+50 = 130, and anything from about 331 up shows as 500. Values of 50
                // or less pass through unchanged.
                distanceRec = (f_distance - 50)*1.6f+50;
                if(distanceRec > 500) {
                    distanceRec = 500;
                }
            }
            else
            {
                distanceRec = f_distance;
            }
            // From here on f_distance holds the scaled value, not the raw reading; the flight log
            // below still reads the raw distance from info.
            f_distance = distanceRec;

            //高度处理算法
            if(f_height > 50)
            {
                // Heights above 50 are doubled past the 50 mark and capped at 100: a raw 60 gives
                // (60-50)*2+50 = 70, and any raw height of 75 or more shows as 100.
                heightRec = (f_height - 50)*2+50;
                if(heightRec > 100)
                    heightRec = 100;
            }
            else
            {
                heightRec = f_height;
            }

            // The fence tip shows once each time the scaled values cross the limit. ResetFence is
            // set true again only while the tip is hidden and the values are back under the limit,
            // so a flight that stays over the limit does not flash the tip repeatedly.
            if(!mIsDialogShown&&ResetFence&&HDPanel.getMode()&&(heightRec>= 100||distanceRec>= 30)) {
                mIsDialogShown = true;
                ResetFence = false;
                FenceWarnTip.setVisibility(View.VISIBLE);
                // The tip hides itself after 2000 ms; mIsDialogShown stays true until then, so
                // both fence branches are skipped while it is showing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FenceWarnTip.setVisibility(View.GONE);
                        mIsDialogShown = false;
                    }
                }, 2000);
            }else if(HDPanel.getMode()&&!mIsDialogShown&&(heightRec< 100||distanceRec< 30)) {
                ResetFence = true;
            }
            if(idleSpin){
                isFly = true;
            }
            // The takeoff sound needs idle spin first, since isFly is set true only by idleSpin.
            // One spin-up gives at most one takeoff cue.
            if(takeOff&&isFly&&ActMain.FlyPlayer!=null){
                isFly=false;
                ActMain.FlyPlayer.setLooping(false);
                ActMain.FlyPlayer.start();
            }
            Log.d("ActStPlay","value="+HDPanel.getValueHeight()+"   "+HDPanel.getValueDis());
            //电子围栏范围提示
            if(distanceRec >=HDPanel.getValueDis()&&takeOff&&toMaxDis&&ActMain.MaxDisPlayer!=null){
                toMaxDis = false;
                handler1.sendEmptyMessageDelayed(102,5000);
                ActMain.MaxDisPlayer.setLooping(false);
                ActMain.MaxDisPlayer.start();
            }
            if(heightRec >=HDPanel.getValueHeight()&&takeOff&&toMaxHeight&&ActMain.MaxHeightPlayer!=null){
                toMaxHeight = false;
                handler1.sendEmptyMessageDelayed(101,5000);
                ActMain.MaxHeightPlayer.setLooping(false);
                ActMain.MaxHeightPlayer.start();
            }
            // 飞行速度信息更新
            Log.d("ActStPlay","显示高度--"+heightRec+"  "+takeOff);
            // Speeds and distance/height show 0.0 until takeoff. Locale.ENGLISH keeps the decimal
            // point a dot on every device locale.
            setGpsSpeedText(
                    String.format(Locale.ENGLISH, "%.1f", takeOff?hSpeed:0.0f),
                    String.format(Locale.ENGLISH, "%.1f", takeOff?vSpeed:0.0f));
            setGpsHDText(
                    String.format(Locale.ENGLISH, "%.1f", takeOff?distanceRec:0.0f),
                    String.format(Locale.ENGLISH, "%.1f", takeOff?heightRec:0.0f));

            // LogState changes 0 to 1 only on takeoff, so a long flight records a single start
            // time.
            if(takeOff&&LogState==0) {
                LogState = 1;
                mFlyLogRecInFo.setStartTimeMs(System.currentTimeMillis());
            }

            // Because && binds tighter than ||, this reads idleSpin || (isLock && LogState == 1).
            // Idle spin therefore always stamps an end time, even if no start time was recorded.
            if(idleSpin||isLock&&LogState==1){
                LogState = 0;
                mFlyLogRecInFo.setEndTimeMs(System.currentTimeMillis());
            }

            // 电池电量更新
            int PowerState = lowpower == 1 || lowpower == 2 ? lowpower == 1 ? 1 : 0 : 2;
            onUpPower(power, PowerState);

            //低电量播报
            if(lowpower == 2 & isFirstlow){
                Log.d("ActStPlay","\u53d1\u900111111111111\uff1a");
                handler1.sendEmptyMessage(100);
                batImg.setState(4);
                isFirstlow = false;
            }
            // 返航后不可再通过app控制返航
            int HmFlag  = lowpower == 0 && !IsRTEL ? 0 : IsRTEL ? 1 : 2;
            onSetTipsText(HmFlag);
            Log.d("ActStPlay","返航："+IsRTEL+" 状态：="+String.valueOf(mPathModel));
            //落地音频提示
            if(!landing & !isLandPlay){
                isLandPlay = true;
                if( ActMain.CancleLandPlayeer != null) {
                    isbackhome =true;
                    ActMain.CancleLandPlayeer.setLooping(false);
                    ActMain.CancleLandPlayeer.start();
                    ActMain.CancleLandPlayeer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if(IsReturnHome){
                                isbackhome = false;
                            }
                        }
                    });
                }
            }
            if(landing&&ActMain.LandPlayer!=null&&isLandPlay){
                isLandPlay = false;
                ActMain.LandPlayer.setLooping(false);
                ActMain.LandPlayer.start();
            }
            //取消返航
            if(IsAltNor & !isbackhome) {
                isbackhome =true;
                if(ActMain.CancleBackPlayer!=null) {
                    ActMain.CancleBackPlayer.setLooping(false);
                    ActMain.CancleBackPlayer.start();
                }
            }
            // 返航状态下
            boolean IsRuningPath;
            // While returning home, path running is forced off and the model is forced to Back,
            // whatever the other mode flags say.
            if( IsRTEL ) {
                mRule.mCtrl.isTrunBack = false;
                homeTimeMs = 0;
                mPathModel = PathModel.Back;
                if(ActMain.BackHomePlayer!=null&&isbackhome) {
                    isbackhome = false;
                    IsReturnHome = true;
                    ActMain.BackHomePlayer.setLooping(false);
                    ActMain.BackHomePlayer.start();
                }
                IsRuningPath = false;
            }else {
                IsRuningPath =
                        IsTrack ||
                                IsCourse ||
                                mPathModel == PathModel.Track ||
                                mPathModel == PathModel.Point;
            }

            //相关按钮状态改变
            onSetModelBtnState(IsRuningPath);

            //以下飞行模式之一时  关闭设置功能
            if((IsTrack || IsCourse || IsFollow ) ) funcView.setVisibility(View.GONE);

            //速度按键显示
            if( SpdMode != 3 ){
                SpeedMode.setText(getString(SpdMode == 0 ? R.string.bar_state_lowSpeed    : R.string.bar_state_highSpeed));
                Speed.setText(getString(SpdMode == 0 ? R.string.bar_state_highSpeed    : R.string.bar_state_lowSpeed));
                spMode = SpdMode == 0 ? SpMode.Low : SpMode.Fast;
            }

            //拍照
            if( Photo_One) {
                if (isPhotoFlag) {
                    RecPhotoMode.setSel(false);
                    RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel);
                    isPhotoFlag = false;
                    onScreenShot();
                }
            }else {
                isPhotoFlag = true;
            }

            //录像
            if( Record) {
                if (isRecFlag) {
                    RecPhotoMode.setSel(true);
                    RecPhotoBtn.Init(RecPhotoBtn.getSel(), R.mipmap.rec_nor, R.mipmap.recsta_sel);
                    isRecFlag = false;
                    // Recording toggles on the button's current selection: stop if it is selected,
                    // start if not.
                    if (RecPhotoBtn.getSel()) onStopRecode(true);
                    else onStartRecode(true);
                }
            }else{
                isRecFlag = true;
            }

            if(IsFollow&&isAplyLineFlag){
                isAplyLineFlag = false;
            }else{
                isAplyLineFlag = true;
            }

            if( IsCourse ){
                mDialog.close();
                if( !isGPSOnOff ){
                    isGPSOnOff = true;
                }
                if(ActMain.FllowPlayer!=null&&isFollowFlag){
                    isFollowFlag = false;
                    ActMain.FllowPlayer.setLooping(false);
                    ActMain.FllowPlayer.start();
                }
            }else if ( isGPSOnOff ){
                isGPSOnOff = false;
            }

            //GPS转发
            if( mRule.mGpsInFo.getNumSV() > 5 )
            {
                mMapUtil.setAircraftLatLng(info.getLat(), info.getLon(), info.getFence_Distance(), f_yaw);
                lLat = info.getLat();
                lLon = info.getLon();
                lFence = info.getFence_Distance();
                lyaw = f_yaw;
                firstUp = false;
            }else if(!firstUp){
                mMapUtil.setAircraftLatLng(lLat, lLon, lFence, lyaw);
            }

            //添加日志
            if( mFlyLogRecInFo.check( info.getLat(), info.getLon(),
                    info.getAltitude(), info.getDistance(), info.gethSpeed() )) {
                mFlyLog.update(mFlyLogRecInFo);
            }

            // Only the first packet is checked. Starting in track, course or follow mode sets
            // isCancel.
            if( IsFirstStart ) {
                IsFirstStart = false;
                Log.d("ActStPlay","进入判断");
                if((IsTrack||IsCourse||IsFollow)) {
                    isCancel = true;
                }
            }

            onSetGpsEditViewState();
            // GpsPathFlag starts at -1, so the first packet always counts as a change. Leaving
            // follow mode, including that first packet when not following, clears the markers and
            // both static point lists.
            if( GpsPathFlag != (IsFollow ? 1 : 0) ){
                GpsPathFlag = IsFollow ?  1 : 0;

                if( GpsPathFlag == 0 ){
                    Log.d("ActStPlay","退出轨迹自动清除");
                    onSetCleanMarkerList();
                    point.clear();
                    pointed.clear();
                }
            }
        }
    };
    private lxDialog mDialog = lxDialog.getInstance();
    public void setDebugIsVisb(Context ctn, boolean isVisb) {
        try {
            // commit() writes synchronously on the calling thread. Any exception is only printed.
            SharedPreferences.Editor EditView = ctn.getSharedPreferences("eDebugKey", Context.MODE_PRIVATE).edit();
            EditView.putBoolean("isVist",       isVisb); EditView.commit();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
