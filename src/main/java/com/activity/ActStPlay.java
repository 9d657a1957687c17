/*
 * Runs the live flight screen: it connects to the device link through lgPro, draws each received
 * video frame in mPlyView, and hands raw serial replies to lxSMRule, whose telemetry callback
 * mSMRuleCmk refreshes the status bar, voice prompts, fence warnings, map marker and flight log.
 * Buttons and dialogs either raise short-lived request flags or queue command packets in mCmdList.
 * CmdThread, started in onResume and stopped in onStop, sends the head of that queue on its own
 * cycle. While the queue is empty it builds a stick-and-flag control packet at most every 50 ms,
 * turning each request flag into a pulse of about one second. MyThread refreshes the debug text,
 * recording timer, cruise-upload timeout and hand-gesture detection on the UI thread. Photos and
 * videos go either to the aircraft's card or to phone storage, and a phone recording can
 * afterwards be muxed with microphone audio.
 */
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
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.FenriBex.FlyLog;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgStateBarView;
import com.FenriBex.lgYawTrackView;
import com.FenriBex.lxTextImg;
import com.ixviVan.lgPro;
import com.cybeRel.AngleUtil;
import com.belbeNor.lxGps;
import com.belbeNor.lxMapUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.FenriBex.InstructionItemView;
import com.FenriBex.lgSelView;
import com.FenriBex.lxImgSetView;
import com.amap.api.maps.TextureMapView;
import com.cybeRel.LgFile;
import com.cybeRel.MediaUtils;
import com.cybeRel.PlyaViedo;
import com.cybeRel.RecorderUtil;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.lgUtil;
import com.cybeRel.lxAnimation;
import com.cybeRel.lxWiFiUtil;
import com.elveNia.lgHraeSlider;
import com.elveNia.lx2ImgSlider;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;
import com.elveNia.lxPtzSlider;
import com.ixviVan.lxGesture;
import com.ixviVan.lxSigPro;
import com.talviVan.lgHwEncoder;
import com.talviVan.lgRectangle;
import com.talviVan.lgXxhView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import org.json.JSONException;
import org.json.JSONObject;

public class ActStPlay extends ActBasic implements lgPro.Callback , lxDialog.Callback {

    /**
     * Every map tap in Point mode is appended here, even a tap the fence check then rejects. The
     * list is static, so it outlives a single activity instance. Save writes it together with
     * pointed to logpoint.txt and then clears both, and the telemetry handler also clears it when
     * the aircraft leaves follow mode.
     */
    public static List<lxGps.lxLoc> point = new ArrayList<>();
    /**
     * Holds the first point of each waypoint packet queued by onSubmitGpsPointDada. Save refuses
     * to write anything unless both this list and point have entries.
     */
    public static List<lxSMRule.lxPt>  pointed = new ArrayList<>();

    /**
     * Made visible for 2 s by onGpsInFo when the scaled height or distance crosses the fence
     * thresholds while the fence panel's getMode is true.
     */
    private TextView FenceWarnTip;
    private lgStateBarView  StateImg   ;
    private lxTextImg       batImg     ;
    private lgYawTrackView  GpsStaIcon;
    private lgHDPanelView   HDPanel;
    private FrameLayout     funcView;
    private TextView        Speed;
    private lxHTextBtn      SpeedMode;
    private lxBtn           RecPhotoBtn;
    /**
     * While this is true and mCmdList is empty, CmdThread builds a follow packet from the phone
     * location on every cycle. It is switched on 120 ms after a follow confirmation (through
     * isFollow), or whenever telemetry reports flight mode 2. It is switched off when mode 2 ends,
     * on a cancel, or when the follow loading dialog times out.
     */
    private boolean isGPSOnOff;
    /**
     * Request flag read by CmdThread, which clears it and holds mCtrl.Cancel for about one second.
     */
    private boolean isCancel;

    /**
     * Path mode on the app side. Track or Point makes ModelBtn show the running state and enables
     * the waypoint edit bar in map view. Back is set while telemetry reports return-to-home.
     */
    private PathModel mPathModel = PathModel.Close;

    /**
     * Speed choice of the app. CmdThread sends mCtrl.isFast only when the value is Fast.
     */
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
    /**
     * distanceRec and heightRec are display values after onGpsInFo's scaling. Up to 50 m they
     * equal the raw reading. Above 50 m, distance grows 1.6 times as fast (capped at 500) and
     * height twice as fast (capped at 100). Example: raw distance 100 gives 130, and raw height 60
     * gives 70. setfence applies the inverse mapping to the stored fence values.
     */
    float heightRec = 0;
    /**
     * Arms the compass-error alarm. A telemetry packet with a nonzero magnetic error starts the
     * alarm only while this is true. It is re-armed by confirming dialog 114. If that dialog is
     * not confirmed, it is re-armed about 15 s after the dialog appears: 5 s of display, then
     * Errhandler message 2 after a further 10 s.
     */
    private boolean errflag = true;
    private lxMapUtil mMapUtil = lxMapUtil.getInstance();

    private FlyLog mFlyLog = FlyLog.getInstance();
    /**
     * 飞行日志
     */
    private final FlyLog.RecInFo mFlyLogRecInFo = new FlyLog.RecInFo();
    /**
     * Phone location fix state copied from the map listener. onGpsInFo moves the aircraft
     * direction icon only while this is true.
     */
    private boolean mHasGpsSingal = false;                  //标记GPS信号
    /**
     * Start time of the return-home pulse in CmdThread, with 0 meaning no pulse. It is written by
     * both CmdThread and onGpsInFo. The telemetry handler zeroes it once the aircraft itself
     * reports return mode, so the pulse stops there.
     */
    private long homeTimeMs = 0;                            //准备返航的时间
    /**
     * Lets the lowpower-2 alarm fire once. onResume and every new connection re-arm it.
     */
    private boolean isFirstlow = true;                      //只发送一次低电量报警
    /**
     * Handler for UI messages that references the activity weakly. onStop removes everything still
     * pending on it.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Set by onUpPower at the first low-power level. Together with havedFly, it makes the
     * telemetry handler show the low-battery dialog when the aircraft locks after a flight.
     */
    private boolean LowBatWarn = false;
    /**
     * Makes the follow voice prompt play once per press of the follow button while flight mode 2
     * lasts.
     */
    private boolean isFollowFlag = true;
    /**
     * Re-armed whenever the motors idle, so the takeoff sound plays once per takeoff.
     */
    private boolean isFly = true;
    /**
     * Gates the return and cancel-return sounds. Playing the return prompt clears it, and playing
     * the cancel prompt in normal mode sets it back.
     */
    private boolean isbackhome = true;
    /**
     * Stays false from the landing sound until landing ends. When landing ends while this is
     * false, the landing-cancelled sound plays.
     */
    private boolean isLandPlay = true;
    /**
     * Makes the unlock sound play once, on the first idle spin after each lock.
     */
    private boolean isUnLock = true;
    /**
     * toMaxHeight and toMaxDis are re-armed by handler1 messages 101 and 102, 5 s after the prompt
     * played. Each limit prompt therefore repeats at most every 5 s while the limit stays
     * exceeded.
     */
    private boolean toMaxHeight = true;
    private boolean toMaxDis = true;
    /**
     * Set when the return prompt plays. The completion listener of the landing-cancelled sound
     * then clears isbackhome, so the cancel-return prompt can follow in normal mode.
     */
    private boolean IsReturnHome    = false;
    /**
     * Becomes true after the first good fix (position mode 1 with more than 5 satellites). From
     * then on, a lost fix plays the search prompt and, 3 s later, the attitude prompt. Before
     * that, a lost fix plays only the attitude prompt.
     */
    private boolean HaveGps         = false;
    /**
     * Until the first packet with more than 5 satellites, the aircraft marker is not moved. After
     * that, packets with a weak fix redraw it at the last good position kept in lLat, lLon, lFence
     * and lyaw.
     */
    private boolean firstUp = true;
    private float lyaw = -1;
    private float lFence = -1;
    /**
     * Recording state for rec_voice. Its thread keeps reading the microphone while isRecording is
     * true, and it uses parent as the directory for the PCM file.
     */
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
    /**
     * searchgps and firstlight keep the search and attitude prompts from replaying on every
     * packet. A good fix re-arms both.
     */
    private boolean searchgps = true;
    private boolean firstlight = true;
    /**
     * The mux thread object is created on the first mux request.
     */
    MuxAudio muxAudio = null;
    /**
     * Created while the activity is constructed, so it runs on the main thread. It times voice
     * prompts: 100 plays the low-battery sound, 101 and 102 re-arm the height and distance limit
     * prompts, and 103 plays the attitude prompt 3 s after the search prompt.
     */
    private final Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100://低电量报警
                    if (ActMain.Lowbat != null) ActMain.Lowbat.start();
                    break;
                case 101://5秒后可再次提示最高高度
                    toMaxHeight = true;
                    break;
                case 102://5秒后可再次提示最远距离
                    toMaxDis = true;
                    break;
                case 103://搜星提示播完后播报姿态模式
                    if (ActMain.LightFlow != null) ActMain.LightFlow.start();
                    break;
            }
        }
    };
    /**
     * Worker that muxes the last phone recording (mRecPath) with the microphone file voicepath
     * into a newly named video file. Errhandler's muxmp4 message starts it 500 ms after the
     * encoder stops.
     */
    public class MuxAudio extends Thread{
        @Override
        public void run() {
            super.run();
            // mRecPath and voicepath are read when the thread runs, not when it is created.
            muxVideoAudio(mRecPath,voicepath,getDocumentPath(true),ActStPlay.this);
        }
    }
    /**
     * 飞机数据回调
     */
    private lxSMRule.CmdCbk mSMRuleCmk = new lxSMRule.CmdCbk() {
        // Edge detectors for the remote's record and photo bits. They start false, so a bit
        // already set in the first packet is ignored until it has been seen cleared once.
        private boolean isRecFlag    ;
        private boolean isPhotoFlag  ;
        private boolean isAplyLineFlag;

        private boolean isGps = true;
        private boolean isWeak = true;
        private int LogState    = 0;        //0=记录开始 1=记录结束
        // -1 differs from both 0 and 1, so the first packet always runs the follow-mode comparison
        // at the end of onGpsInFo. If that packet is not in follow mode, markers and both point
        // lists are cleared.
        private int GpsPathFlag = -1;      //-1=上电默认状态

        // LowBatDialog is not cleared anywhere here, so the low-battery dialog appears at most
        // once per instance. havedFly requires a takeoff since the last lock check.
        private boolean LowBatDialog = false;
        private boolean havedFly = false;
        // mIsDialogShown blocks a second fence tip while one is visible. ResetFence requires both
        // values to fall back under the thresholds before the next tip.
        private boolean mIsDialogShown = false;
        private boolean ResetFence = true;
        @Override
        public void onRecord(byte Info) {}
        @Override
        public void onPhoto(byte Info)  {}
        @Override
        public void onWiFiCnl(byte Info) {}
        Message message = new Message();
        @Override
        public void onGpsInFo(lxSMRule.GpsInfo info) {

            // A null packet changes nothing.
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
            // Bearing from the phone position to the aircraft position. getRAngle turns it into
            // the direction icon's pointing angle.
            double  aircraftAngle   = AngleUtil.getAngle(
                    new AngleUtil.MyLatLng(
                            mMapUtil.getCurLocation().lon,                                //屏幕卫星自己数据
                            mMapUtil.getCurLocation().lat ),
                    new AngleUtil.MyLatLng(
                            info.getLon(),                                 //飞机卫星数据
                            info.getLat()));
            // Phone-to-aircraft distance, used as the radius of the direction icon.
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
                // Needs the first-level low-power warning and a takeoff since the last such
                // dialog. Dialog 117 only closes on confirm.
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
                // Yaw and pointing angle are taken relative to the map bearing, so the icon
                // matches the rotated map.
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
                Errhandler.sendEmptyMessage(3);
            }

            //设置起飞、降落和怠速的UI
            onSetTakeOffLandState(takeOff, landing, idleSpin);

            //距离处理算法
            if(f_distance > 50)
            {
                distanceRec = (f_distance - 50)*1.6f+50;
                if(distanceRec > 500) {
                    distanceRec = 500;
                }
            }
            else
            {
                distanceRec = f_distance;
            }
            f_distance = distanceRec;

            //高度处理算法
            if(f_height > 50)
            {
                heightRec = (f_height - 50)*2+50;
                if(heightRec > 100)
                    heightRec = 100;
            }
            else
            {
                heightRec = f_height;
            }

            // With the panel's getMode true, a scaled height of 100 or more (raw 75 m or more) or
            // a scaled distance of 30 or more shows the tip for 2 s. ResetFence stays false until
            // both values drop back below those thresholds.
            if(!mIsDialogShown&&ResetFence&&HDPanel.getMode()&&(heightRec>= 100||distanceRec>= 30)) {
                mIsDialogShown = true;
                ResetFence = false;
                FenceWarnTip.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FenceWarnTip.setVisibility(View.GONE);
                        mIsDialogShown = false;
                    }
                }, 2000);
            }else if(HDPanel.getMode()&&!mIsDialogShown&&(heightRec< 100&&distanceRec< 30)) {
                ResetFence = true;
            }
            if(idleSpin){
                isFly = true;
            }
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
            // Same rule for the scaled height against the panel's height value.
            if(heightRec >=HDPanel.getValueHeight()&&takeOff&&toMaxHeight&&ActMain.MaxHeightPlayer!=null){
                toMaxHeight = false;
                handler1.sendEmptyMessageDelayed(101,5000);
                ActMain.MaxHeightPlayer.setLooping(false);
                ActMain.MaxHeightPlayer.start();
            }
            // 飞行速度信息更新
            Log.d("ActStPlay","显示高度--"+heightRec+"  "+takeOff);
            // Speeds read 0.0 while the aircraft is not airborne, and so do distance and height on
            // the next call.
            setGpsSpeedText(
                    String.format(Locale.ENGLISH, "%.1f", takeOff?hSpeed:0.0f),
                    String.format(Locale.ENGLISH, "%.1f", takeOff?vSpeed:0.0f));
            setGpsHDText(
                    String.format(Locale.ENGLISH, "%.1f", takeOff?distanceRec:0.0f),
                    String.format(Locale.ENGLISH, "%.1f", takeOff?heightRec:0.0f));

            // LogState changes 0 to 1 only on takeoff, so a long flight records a single start
            // time; each takeoff starts a new record with its own maxima.
            if(takeOff&&LogState==0) {
                LogState = 1;
                mFlyLogRecInFo.clean();
                mFlyLogRecInFo.setStartTimeMs(System.currentTimeMillis());
            }

            // Back to idle or locked after a takeoff: the record ends and is stored.
            if((idleSpin||isLock)&&LogState==1){
                LogState = 0;
                mFlyLogRecInFo.setEndTimeMs(System.currentTimeMillis());
                mFlyLog.update(mFlyLogRecInFo);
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
            // The landing sound plays once per landing, and isLandPlay stays false until the
            // landing ends.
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
            // Once the aircraft itself reports return mode, the app's return pulse is dropped and
            // the path mode becomes Back. The path buttons are then treated as idle.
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
                // Outside return mode, a path counts as running if the aircraft reports track or
                // course mode, or if the app is in Track or Point mode.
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

            // Flight mode 2 closes any dialog and turns on the continuous follow packets sent by
            // CmdThread.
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

            // On the first packet after entering the screen or after a disconnect, a cancel pulse
            // is sent if the aircraft is still flying a track, course or follow.
            if( IsFirstStart ) {
                IsFirstStart = false;
                Log.d("ActStPlay","进入判断");
                if((IsTrack||IsCourse||IsFollow)) {
                    isCancel = true;
                }
            }

            onSetGpsEditViewState();
            // Runs on each change between follow and non-follow mode. Leaving follow mode, or the
            // first packet, clears the map markers and both point lists.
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
    /**
     * Shared dialog helper. Each prompt carries an id that comes back through onlxDialogCommit,
     * onlxDialogCancel or onlxDialogTimeOut.
     */
    private lxDialog mDialog = lxDialog.getInstance();
    /**
     * Stores the debug-text visibility under key isVisit with a synchronous commit. The five-tap
     * toggle on SigImg writes it, and onFindView reads it back through getDebugIsVisb.
     */
    public void setDebugIsVisb(Context ctn, boolean isVisb) {
        try {
            SharedPreferences.Editor editor = ctn.getSharedPreferences("eDebugKey", Context.MODE_PRIVATE).edit();
            editor.putBoolean("isVisit",       isVisb); editor.commit();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

	/**
	 * Shared link object. This activity registers itself as its Interface in initLgLib and
	 * onResume, and removes itself in onPause.
	 */
	private lgPro mPro = lxSigPro.getLogicInstance();								//模块基蕾 中的单例

	/**
	 * One-shot flag. MyHandler draws mBitmap as the default background once after it is set, which
	 * happens on resume and on each new connection.
	 */
	private boolean isShowDefBg=false;

	private TextureMapView gdMapView;												//高德地图控件
	private FrameLayout mMapView;
	private lgXxhView mPlyView;														//播流视图
	private FrameLayout HraeView;//进度显示视图
	private TextView GpsTx;
	/**
	 * Stream height from preference eRSKey (default 1440). getW can rewrite it to 1080.
	 */
	private int Pix;
	/**
	 * Decoded on Createthread, so it can still be null when the first default-background message
	 * runs.
	 */
	private Bitmap mBitmap;
	private lxGesture mGesture;
	/**
	 * Click-sound player created by Createthread, which runs alongside onCreate.
	 */
	private PlyaViedo mp4;
	private String voicepath = "";
	private lxWiFiUtil mWifiUtil = lxWiFiUtil.getInstance();

	/**
	 * Created anew by Errwarn on every resume, and its queue is cleared in onStop. onGpsInFo and
	 * the encoder callbacks post to it.
	 */
	private Handler Errhandler;

	/**
	 * Returns false when the preference is missing or reading it throws.
	 */
	public boolean getDebugIsVisb(Context activity) {
		try {
			SharedPreferences HSPData= activity.getSharedPreferences("eDebugKey",0);
			return HSPData.getBoolean("isVisit", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Voice player resumed, paused and destroyed with the activity. MyThread plays it for repeated
	 * return and low-power alarms.
	 */
	private VoicePlayerUtil VPlayer=VoicePlayerUtil.getInstance();

	/**
	 * Views are bound before the map utility and layout use them. Createthread meanwhile loads
	 * settings, the flight log, voice, Wi-Fi, the gesture engine and the fence. The flight-log
	 * record starts now and restarts at each takeoff.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_stplay);
		// Runs in parallel with the rest of onCreate, so the fields it fills may still be null
		// briefly.
		new Createthread().start();
		onFindView();

		mMapUtil.onCreate(getApplicationContext(), savedInstanceState, mMapView, gdMapView, Vy);


		Log.d("ActStPlay", "oncreate-actstplay" );
		mPlyView.EnableTouches = true;//首次创建enable 板控
		mFlyLogRecInFo.clean();
		mFlyLogRecInFo.setStartTimeMs(System.currentTimeMillis());

		onSetLayout();
		initLgLib();

		// Initial map type, then video view with the map camera moved to its default.
		onSetGdMapType(false);
		onSetPlayMapMode(PlayMapMode.Play,true);
		lgUtil.lgShowMsg(this, getString(R.string.set_tip_KeepSafe));
		// Microphone audio file that muxVideoAudio merges with a phone recording.
		voicepath=getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/voice2.m4a";
	}

	/** 录制设置变化时同步到模块 */
	private void setRecVoice() {
		if (RecSet != lgUtil.getDataInLocal(this, "eRecKey", 1)) {
			int rec = RecSet = lgUtil.getDataInLocal(this, "eRecKey", 1);
			mPro.AStCapture = rec == 1 ? 1 : 0;
			mPro.AStRecType = RecSet == 1 ? 2 : 0;
			if (RecSet == 1) {
				mPro.setCptEmpty(false);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mMapUtil.onStart();
	}

	/**Activity切到前台*/
	@Override
	protected void onResume() {
		mMapUtil.onResume();
		VPlayer.onResume();
		InitSPData();
		initLgLib();

		if (mWifiUtil!=null) {
			mWifiUtil.onResume();
		}

		mRule.cmdCbk= mSMRuleCmk;
		mPro.Interface=this;
		mPro.DecodeType=0;
		// The on-screen sticks are shown only in control mode 2 and only in video view.
		boolean showPager=CtrlSet==2&&onCheckPlayAndMapMode(PlayMapMode.Play);
		HraeView.setVisibility(showPager?View.VISIBLE:View.GONE);
		// The GPS text is shown only when eCapKey is 1.
		GpsTx.setVisibility((CapSet== 1?View.VISIBLE:View.GONE));

		Log.d("ActStPlay","---onResume---: "+mPro.StState()+"    "+mPro.CntState());
		if(mPro.CntState()== 5||mPro.StState() != 2){
			int Stop = mPro.StPlay(-1);
			mPlyView.setDefScale();
			Log.d("ActStPlay", "onResume打开流: "+ Stop);
		}
		// Re-arms the default background and the lowpower-2 alarm on every resume.
		isShowDefBg = true;
		isFirstlow = true;
		Log.d("ActStPlay", "onResume: "+((mPro.CntState()!=5 || mPro.StState() != 2)));
		// This test differs from the one above: it posts elxMsgShowDefBg unless the connection
		// state is 5 and the stream state is 2.
		if(mPro.CntState()!=5 || mPro.StState() != 2){
			mHandler.sendEmptyMessage(MyHandler.elxMsgShowDefBg);
		}


		Errwarn();
		createCmdThread();
		startMThread();
		super.onResume();
	}


	/**Activity切到后台*/
	@Override
	protected void onPause() {


		Log.d("ActStPlay", "onPause:1111 ");
		mMapUtil.onPause();
		VPlayer.onPause();

		// Dropping both callbacks stops telemetry and link events from touching views while
		// paused.
		mRule.cmdCbk=null;
		if (mWifiUtil!=null) {
			mWifiUtil.onPause();
		}

		mPro.Interface=null;

		super.onPause();

	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapUtil.onLowMemory();
	}

	@Override
	protected void onStop() {
		Log.d("ActStPlay", "onPause-onStop:1111 ");

		// A running phone recording is stopped first.
		if(mPlyView.getRecState()!=0){
			mPlyView.stopRecord();
		}

		mMapUtil.onStop();
		lgUtil.lgMsgCancel();
		// Drops every pending message, including the elxMsgShowDefBg posted in onResume, so no
		// handler work runs after the activity stops.
		mHandler.removeCallbacksAndMessages(null);
		Errhandler.removeCallbacksAndMessages(null);
		// Both worker threads end here and are recreated in onResume, so no control packets go out
		// while the screen is stopped.
		destroyCmdThread();
		stopMThread();
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Stops the stream, releases the player view and the background bitmap, and destroys the
		// gesture engine.
		mMapUtil.onDestroy();
		VPlayer.onDestroy();
		if (mWifiUtil!=null) {
			Log.d("ActStPlay", "ONDestoy--");
			mWifiUtil.onDestroy();
		}
		if(mPro!=null)mPro.StStop();

		mPlyView.onfinish();
		if(mBitmap!=null){
			mBitmap.recycle();
			mBitmap=null;
		}
		if(mGesture!=null) mGesture.Destroy();
		mp4=null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Falls back to 1440 when the preference is missing.
	 */
	private void getPixNewStau(){
		Pix = lgUtil.getDataInLocal(this, "eRSKey", 1440);//默认1440
	}

	/**
	 * Settings read by InitSPData: control mode (eCtrlKey), GPS text (eCapKey) and recording audio
	 * (eRecKey, applied through setRecVoice). RecSet starts at 0, so the first setRecVoice always
	 * applies.
	 */
	private int CtrlSet,CapSet, RecSet = 0;//控制模式 、 GPS捕获 、 视频录制
	/**
	 * 初始化设置信息
	 */
	private void InitSPData() {

		CapSet = lgUtil.getDataInLocal(this, "eCapKey", 1);//默认GPS
		CtrlSet = lgUtil.getDataInLocal(this, "eCtrlKey", 1);//默认Mode1

		getPixNewStau();
		isFirstLoadAPP = lgUtil.getDataInLocal(this, "eISFIRSTKey",true);//默认第一次启动

		Log.d("ActStPlay", "InitSPData22: "+isFirstLoadAPP);
		Log.d("ActStPlay", "InitSPData:  CtrlSet:"+CtrlSet+"   RecSet:"+RecSet+"    CapSet:"+CapSet);
		setRecVoice();
	}

    //播放相关
    private FrameLayout CtrlMainView, TopBarView, CtrlView, mPlayMapView, GpsEditView;
    private ImageView mCapturedView;
    private FrameLayout ChanglView;//图传模块总view
    private FrameLayout IntrcutView, TrkPotView;
    private View TopLine;
    private lxImg GestureBtn, GpsDeleteBtn, HDPoint, GpsSubmitBtn, mReturnBtn, droneSet;
    private lxTextImg SigImg, gesTimer;//信号图片，手势倒计时
    private lxPathView mPathView;
    private lxBtn ModelBtn, HomeBtn, TakeOffLandBtn, CameraChangeBtn;//模式，返航，起飞，图传切换，
    private lxBtn ImgSetBtn, AlbumBtn, EditBtn, MapClosBtn;
    private ActSet ActSetView;//设置模块
    private lgHraeSlider LHraeSl, RHraeSl;//手动操纵杆
    private lgSelView landBox;
    private View touchview;
    private TextView lPowerTx,Save,Logcat,followBtn,CircleBtn,GpsPath,Vr3D,PointBtn,TrackBtn,ADTx,SpeedTx,RecText, debugtext, batTx, SdCapacity,SearchBtn;

    private lxPtzSlider mPtzSlider;//云台移动

    //教学说明相关
    private InstructionItemView RtrnIntrct, TakeOffLandIntrct, FCIntrct, HomeIntrct, editIntrct,SpdIntrct,
            GpsStaIntrct, WFStaIntrct, BatStaIntrct, SetIntrct, PRSwtchIntrct,
            PicRecIntrct, PtzIntrct, AlbumIntrct,
            MapIntrct, FenceIntrct, YawIntrct, FlyTipsIntrct,zidong;

    private TextView KnowBtn;
    private boolean isWeiLanIsOpen = false;//围栏功能是否开启




    //#################################################################################################

    //所有页面初始化
    private void onFindView() {
        //播放相关
        Save = (TextView) findViewById(R.id.save_point);
        touchview=findViewById(R.id.touchview);
        Logcat = (TextView) findViewById(R.id.Logcat); Logcat.setVisibility(View.GONE);
        // Debug overlay visibility is restored from preferences.
        debugtext = (TextView) findViewById(R.id.ActStPlayDebugText);debugtext.setVisibility(getDebugIsVisb(this)?View.VISIBLE: View.GONE);
        mCapturedView = (ImageView) findViewById(R.id.ActStPlayCapturedView);
        mPlayMapView = (FrameLayout) findViewById(R.id.ActStPLayAndMapView);
        mMapView = (FrameLayout) findViewById(R.id.ActStPLayMapView);
        mPathView = (lxPathView) findViewById(R.id.ActStPlayPathView); mPathView.setVisibility(View.GONE);
        ChanglView = (FrameLayout) findViewById(R.id.ActStPlayChanglView);
        MapClosBtn    = (lxBtn) findViewById(R.id.ActStPlayMapClosBtn); MapClosBtn.Init(false, R.mipmap.mapb_btn_nor, R.mipmap.mapb_btn_sel);//关闭地图按钮
        SearchBtn= (TextView) findViewById(R.id.ActStPlayMapSearchBtn);
        gdMapView=(TextureMapView) findViewById(R.id.ActStPlayGDMapView);
        //图传处理
        mPlyView  = (lgXxhView) findViewById(R.id.ActStPLaylgXxhViewView);

        //功能教学说明
        IntrcutView = (FrameLayout) findViewById(R.id.ActStPlayInstructionView);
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
        SpeedMode  = (lxHTextBtn) findViewById(R.id.ActStPlaySpeedSel);SpeedMode.Set(R.mipmap.speedmodel_nor, R.mipmap.speedmodel_sel, getString(R.string.bar_state_lowSpeed), Color.WHITE,0xFFDADAEA);  //初始化速度模式，默认为低速模式
        Speed      = (TextView) findViewById(R.id.ActStPlaySpeed);
        // Initial status before any telemetry: position state 2 with 0 satellites, and signal
        // state 2.
        StateImg = (lgStateBarView) findViewById(R.id.ActStPlayFlyStateImg); StateImg.setState(2, 0);  //飞行状态
        SigImg = (lxTextImg) findViewById(R.id.ActStPlaySigStateImg); SigImg.Set(new int[]{R.mipmap.nor_sig, R.mipmap.weak_sig, R.mipmap.no_sig}); SigImg.setState(2);   //图传信号

        GestureBtn   = (lxImg) findViewById(R.id.ActStPlayGestureBtn); GestureBtn.Init(false, R.mipmap.ges_nor, R.mipmap.ges_sel);//手势操作
        gesTimer     = (lxTextImg) findViewById(R.id.ActStPlayGesTimer); gesTimer.Set(new int[]{R.mipmap.countdown_1, R.mipmap.countdown_2, R.mipmap.countdown_3, R.mipmap.countdown_4}); gesTimer.setState(3); //手势倒计时
        batImg       = (lxTextImg) findViewById(R.id.ActStPlayBattreyImg); batImg.Set(new int[]{R.mipmap.battok_icon, R.mipmap.battmid_icon, R.mipmap.battlow_icon,R.mipmap.battlow1_icon,R.mipmap.battlow2_icon});
        batTx = (TextView) findViewById(R.id.ActStPlayBattreyTx); batTx.setVisibility(View.GONE);//电量 剩余飞行时间
        lPowerTx= (TextView) findViewById(R.id.ActStPlayTipsTx);//电量剩余时间提示信息
        droneSet     = (lxImg) findViewById(R.id.ActStPlayDroneSetBtn); droneSet.Init(false, R.mipmap.set_nor_icon, R.mipmap.set_sel_icon); //设置按钮

        //显示层-控制层 CtrlView   操作栏
        CtrlView = (FrameLayout) findViewById(R.id.ActStPlayCtrlView);
        HraeView = (FrameLayout) findViewById(R.id.ActStPlayHraeView);
         LHraeSl  = (lgHraeSlider) findViewById(R.id.ActStPlayCtrlLHraeSl);
         RHraeSl  = (lgHraeSlider) findViewById(R.id.ActStPlayCtrlRHraeSl);
         // ModelBtn and TakeOffLandBtn get their first icons through the same helpers the
         // telemetry uses later, so both must be bound before the helpers run.
         ModelBtn = (lxBtn) findViewById(R.id.ActStPlayModelBtn); onSetModelBtnState(false);
         HomeBtn        = (lxBtn) findViewById(R.id.ActStPlayHomeBtn);  HomeBtn.Init(false, R.mipmap.gohome_nor, R.mipmap.gohome_sel);    //返航按钮，显示返航图片
         TakeOffLandBtn = (lxBtn) findViewById(R.id.ActStPlayTakeOffLandBtn); onSetTakeOffLandState(false, false, false);
         landBox        = (lgSelView) findViewById(R.id.ActStPlayLandBox); landBox.setVisibility(View.GONE);
         CameraChangeBtn= (lxBtn) findViewById(R.id.ActStPlayCameraChangeBtn); CameraChangeBtn.Init(false, R.mipmap.carmer_nor, R.mipmap.carmer_sel);
         //选择图传参数
         ImgSetBtn = (lxBtn) findViewById(R.id.ActStPlayImgSetBtn); ImgSetBtn.Init(false, R.mipmap.caomerset_nor, R.mipmap.caomerset_sel);
         ImgSetView= (lxImgSetView) findViewById(R.id.ActStPlayImgSetView);
         RecPhotoMode = (lxBtn) findViewById(R.id.ActStPlayRecPhotoMode); RecPhotoMode.Init(false, R.mipmap.photo_sel, R.mipmap.rec_sel);   //拍照或录像模式
         RecPhotoBtn = (lxBtn) findViewById(R.id.ActStPlayRecPhotoBtn); RecPhotoBtn.Init(false, R.mipmap.pic_nor, R.mipmap.pic_sel); //录像/拍照
         RecText = (TextView) findViewById(R.id.ActStPlayRecText);

         //云台调节
         mPtzSlider =  (lxPtzSlider) findViewById(R.id.ActStPlayPtzSlider);
         AlbumBtn = (lxBtn) findViewById(R.id.ActStPlayAlbumBtn); AlbumBtn.Init(false, R.mipmap.file_nor, R.mipmap.file_sel);
         EditBtn = (lxBtn) findViewById(R.id.ActStPlayEditBtn); EditBtn.Init(false, R.mipmap.edic_nor, R.mipmap.edic_sel);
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

        // The function menu and the track/point menu start hidden; ModelBtn and the path buttons
        // open them.
        funcView = (FrameLayout) findViewById(R.id.ActStPlayFunctionMode); funcView.setVisibility(View.GONE);
        TrkPotView= (FrameLayout) findViewById(R.id.ActStPlayTrackPointView);TrkPotView.setVisibility(View.GONE);
        TrackBtn  = (TextView) findViewById(R.id.ActStPlayTrackBtn);
        PointBtn  = (TextView) findViewById(R.id.ActStPlayPointBtn);
        GpsEditView = (FrameLayout) findViewById(R.id.ActStPlayGpsEditView);//删除航点，提交航点按钮
        GpsDeleteBtn = (lxImg) findViewById(R.id.ActStPlayGpsDeleteBtn);GpsDeleteBtn.Init(false, R.mipmap.gps_delete_nor, R.mipmap.gps_delete_sel);
        GpsSubmitBtn = (lxImg) findViewById(R.id.ActStPlayGpsSubmitBtn); GpsSubmitBtn.Init(false, R.mipmap.submit_nor, R.mipmap.submit_sel);
        SdCapacity = (TextView) findViewById(R.id.ActStPlaySdCapacity);//显示SD容量

        //初始化xxhHraeSl
        onSetHraeSlBgImg(2);
        LHraeSl.setEnMg(new lgHraeSlider.lgb4(false, false, false, true));
        RHraeSl.setEnMg(new lgHraeSlider.lgb4(false, false, true, false));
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
        onClick();


    }
    /**
     * Set by setfence from the stored fence distance. While it is 0 the check "d < distance" on a
     * map tap fails for every point, so no waypoint marker is added.
     */
    private int distance = 0;//距离需小于用户设置的距离
    /**
     * Set by the first phone location callback. Point mode, follow and circle refuse to start
     * without it.
     */
    private boolean havalocated = false;//判断是否获取到了GPS信号
    /**
     * Latest phone coordinates from onLocationChanged; map taps measure their distance from here.
     */
    private double localat;
    private double localon;
    /**
     * Request flags read by CmdThread: unLock, isLand, cancelLand, isHome, TakeOff, isSDPhoto,
     * isCancel, isTrack, isCircle and isFollow. Each becomes a timed bit in the control packet and
     * is then cleared.
     */
    private boolean unLock = false;
    private boolean isLand = false;
    /**
     * Set when the user cancels a landing that is in progress; the command thread reads and
     * clears it.
     */
    private boolean cancelLand;
    private boolean isHome = false;
    /**
     * True while a card or phone recording runs, as computed by MyThread. CmdThread sends it as
     * the video bit, and EditBtn asks for confirmation before leaving.
     */
    private boolean isSDRec;

    /**
     * True in map view; VR switching is refused there.
     */
    private boolean isMapMode = false;  //判断视图状态

    /**
     * Passed in by onSetGpsPathModelOpen. TrackBtn and PointBtn change the path mode only while it
     * is true, and otherwise exit cruise mode.
     */
    private boolean PathModeIsOpen = false;

    //连续点击计数
    private int count = 0;
    private long clkTS = 0;

    /**
     * Static 2 s lock after stopping a recording from the button, so a quick second tap cannot
     * start a new one.
     */
    private static boolean startClickRec = true;

    /**
     * The map type is chosen once, from the first valid fix with positive coordinates.
     */
    private boolean isCheckMapType = true;

    /**
     * 飞行模式----几个飞行模式的界面显示。
     */
    private enum PathModel {
        Close,
        Point,
        Track,
        Back;
    }

    /**
     * 飞行显示状态  播放视频  或者播放地图
     */
    private enum PlayMapMode {
        Play,         //播放VR视频
        Map;            //显示地图状态
    }
    /**
     * 封装mjx
     */
    private final lgPro.lgExtendCfg.Mjx mSetCfig = new lgPro.lgExtendCfg.Mjx();

    /**
     * 注册界面点击事件
     */
    private void onClick() {
        // Writes both point lists with a timestamp to logpoint.txt and clears them, so the next
        // save starts fresh.
        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (point.size() == 0||pointed.size() == 0)
                    return;
                Log.d("ActStPlay", "日志路线==" + getApplicationContext().getPackageResourcePath());
                LgFile.createFile(lgPro.getLgoPath(ActStPlay.this, "logpoint.txt"));
                LgFile.writefile(point, pointed, lgPro.getLgoPath(ActStPlay.this, "logpoint.txt"), lgUtil.TimeLong2Str(null, System.currentTimeMillis()));
                lgUtil.lgShowMsg(ActStPlay.this, "坐标数据保存成功！请不要重复保存！");
                pointed.clear();
                point.clear();
            }
        });
        // The empty listener makes the strip clickable, so taps on it do not reach the views
        // below.
        touchview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //记录错误日志
        mPlyView.setInterface(new lgXxhView.lgXxhViewInterface() {
            @Override
            public void lgXxhViewCallbackTouchEven(lgXxhView view, int event) {

            }

            @Override
            public void lgXxhViewCallbackScaleChange(lgXxhView view) {

            }

            @Override
            public void Geterrors(String s) {
                // Player errors are appended to the hidden Logcat view with the prefix 1.
                Logcat.append("1:" + s + "\n");
            }
        });

        // Five taps, each within 500 ms of the previous one, toggle the debug overlay through
        // MyHandler.
        SigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long curTs = System.currentTimeMillis();
                // Trace: on the first tap clkTS is set to now, the gap is 0 and count becomes 1;
                // each tap within 500 ms adds one. A slower tap sets count to 1 and clkTS to 0, so
                // that tap counts as the first of a new series.
                if (clkTS == 0) {
                    clkTS = curTs;
                }
                Log.d("ActStPlay", "onClick: " + (curTs - clkTS));
                if ((curTs - clkTS) < 500) {//连续点击的时间间隔
                    ++count;
                    clkTS = curTs;
                } else {
                    clkTS = 0;
                    count = 1;
                }
                Log.d("ActStPlay", "onClick: " + count);
                if (count == 5) {//连续点击5次

                    mHandler.sendEmptyMessage(MyHandler.elxMsgLongClick);

                    clkTS = 0;
                    count = 0;
                }
            }
        });

        // The empty listener keeps taps on the instruction overlay from reaching the controls
        // beneath it.
        IntrcutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        //切换视图
        ChanglView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!mPlyView.EnableVR) {
                    Log.i("ActStPlay", "onClick: 切换视图");
                    Object tag = ChanglView.getTag();
                    // A missing or non-Play tag switches to Play, and Play switches to Map.
                    onSetPlayMapMode(((tag != null && tag instanceof PlayMapMode) && PlayMapMode.Play.equals(tag)) ? PlayMapMode.Map : PlayMapMode.Play,
                            true);
                } else {
                    lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.noopenmap));
                }
            }
        });

        Log.d("ActStPlay", "mMaputil==null?  " + (mMapUtil == null));
        mMapUtil.setOnMapListener(new lxMapUtil.OnMapListener() {
            @Override
            public void onMapClick(double lat, double lng) {
                // While the controls are hidden, a map tap only shows them again.
                if(CtrlMainView.getVisibility()!=View.VISIBLE){
                    CtrlMainView.setVisibility(View.VISIBLE);
                }else{
                    // In flight mode 4, taps are ignored so the waypoints cannot change.
                    if (mRule.mGpsInFo.getFlight_mode() == 4) {
                        return;
                    }
                    switch (mPathModel) {
                        case Point:
                            // At most 10 markers can be placed.
                            if (mMapUtil.getMarksCount() >= 10) {
                                lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.set_Point_Max));
                                return;
                            } else {
                                double phoneLon = localon;
                                double phoneLat = localat;
                                // The tapped coordinates are rounded to 6 fraction digits with an
                                // English format, so Double.parseDouble reads them on a device
                                // locale with a comma decimal separator too.
                                NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
                                format.setMaximumFractionDigits(6);//保留6位小数
                                double tapLon = Double.parseDouble(format.format(lng));
                                double tapLat = Double.parseDouble(format.format(lat));
                                // The point is recorded before the fence check, so rejected taps
                                // are in the list too.
                                point.add(new lxGps.lxLoc(lng, lat));
                                Log.d("ActStPlay", "点击坐标-距离=-=" + lng + "，" + lat);
                                Log.d("ActStPlay", "通过LatLng对象计算：两个点之间的距离为：" + lxGps.Distance(new lxGps.lxLoc(phoneLon, phoneLat), new lxGps.lxLoc(tapLon, tapLat)) + " 米");
                                double d = lxGps.Distance(new lxGps.lxLoc(phoneLon, phoneLat), new lxGps.lxLoc(tapLon, tapLat));
                                // distance is the stored fence distance converted by setfence.
                                // Example: stored 100 gives 81, so a tap 90 m from the phone is
                                // rejected and a tap 60 m away gets a marker.
                                if (d < distance) {
                                    mMapUtil.addMarkerAndUpLine(lat, lng);
                                } else {
                                    lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_ErrFence));
                                }
                            }
                            break;
                        case Track:
                            break;
                        case Back:
                        case Close:
                            break;
                    }
                }
            }

            @Override
            public void onLocationChanged(double lat, double lon, boolean state) {
                havalocated = true;
                localat = lat;
                localon = lon;
                Log.d("ActStPlay", "onLocationChanged: "+ isCheckMapType +"  state:"+state);
                // Only a valid fix with positive coordinates chooses the map type, and only once.
                if (isCheckMapType && lat > 0 && lon > 0 && state) {
                    isCheckMapType = false;
                    mMapUtil.checkAndSetMapType(lat, lon);
                }

                mHasGpsSingal = state;
                if (mHasGpsSingal) {
                    mFlyLogRecInFo.setPhone(lat, lon);
                }
            }

            @Override
            public void onMapMarkSumChange(int sum) {
                // The edit buttons stay enabled while at least one marker exists.
                onSetGpsEditEnable(sum > 0);
            }

            @Override
            public void onMapTypeChange(lxMapUtil.MapType type) {

            }

            @Override
            public void onMapScaleChanged(double meter, double scale, float factor, float lat) {

            }
        });

        //选择模式
        RecPhotoMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                RecPhotoMode.setSel(!RecPhotoMode.getSel());
                RecPhotoBtn.Init(false, RecPhotoMode.getSel() ? R.mipmap.rec_nor : R.mipmap.pic_nor
                        , RecPhotoMode.getSel() ? R.mipmap.recsta_sel : R.mipmap.pic_sel);
            }
        });
        //录像 / 拍照
        RecPhotoBtn.setOnClickListener(new View.OnClickListener() {
            // Reloads the stream height and audio settings before acting, since the settings panel
            // may have changed them.
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                getPixNewStau();
                setRecVoice();
                if (RecPhotoMode.getSel()) {
                    // Taps are ignored during the 2 s lock after a stop.
                    if (!startClickRec) {
                        return;
                    }
                    if (RecPhotoBtn.getSel()) {
                        Log.d("ActStPlay", "停止录像");
                        onStopRecode(true);
                        startClickRec = false;

                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startClickRec = true;
                            }
                        }, 2000);

                    } else {
                        Log.d("ActStPlay", "开始录像");
                        onStartRecode(true);
                    }
                } else {
                    onScreenShot();//拍照
                }
            }
        });

        //打开视图库
        AlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                Bundle args = new Bundle();
                args.putInt("AlbumFromAct", 1);
                args.putInt("AlbumTypeKey", 0);
                lgUtil.GotoActivityRs(ActStPlay.this, ActAlbumSel.class, args, 100);

            }
        });
        //视图编辑
        EditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (isSDRec) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActStPlay.this);
                    builder.setTitle(getString(R.string.lgDTitle_Prompt));
                    builder.setMessage(getString(R.string.irec1));
                    builder.setNegativeButton(getString(R.string.lgDBtn_Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.lgDBtn_Determine), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            onStopRecode(true);
                            Log.d("ActStPlay", "跳转停止录像");
                            //延迟0.5s跳转
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lgUtil.GotoActivity(ActStPlay.this
                                            , ActMV.class, null);
                                }
                            }, 500);
                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    lgUtil.GotoActivity(ActStPlay.this, ActMV.class, null);
                }
            }
        });

        // Opens the speed drop-down only when the aircraft lets the app choose (speed mode 3) and
        // the link is connected.
        SpeedMode.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn image) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (mRule.mGpsInFo.getSpdMode() != 3) {
                    lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_ReCtrlFirst));
                    return;
                }
                if (!onCheckConnect()) {
                    return;
                }

                SpeedMode.Select(!SpeedMode.isSelect());
                Speed.setVisibility(SpeedMode.isSelect() ? View.VISIBLE : View.GONE);
            }
        });

        // Flips between Low and Fast; SpeedMode then shows the new choice and Speed the
        // alternative.
        Speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                spMode = spMode == SpMode.Low ? SpMode.Fast : SpMode.Low;
                Log.d("ActStPlay", "onClick: " + String.valueOf(spMode));

                SpeedMode.setText(getString((spMode == SpMode.Low) ? R.string.bar_state_lowSpeed : R.string.bar_state_highSpeed));
                Speed.setText(getString((spMode == SpMode.Low) ? R.string.bar_state_highSpeed : R.string.bar_state_lowSpeed));

                Speed.setVisibility(View.GONE);
                SpeedMode.Select(false);
            }
        });

        // Turning gestures off is immediate. Turning them on requires confirming dialog 116, whose
        // commit toggles the button.
        GestureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GestureBtn.getSel()) {
                    GestureBtn.setSel(!GestureBtn.getSel());
                } else {
                    mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 116, "\u6e29\u99a8\u63d0\u793a",
                            "\u8bf7\u5728\u5149\u7ebf\u5145\u8db3,\u6444\u50cf\u5149\u987a\u5149,3\u7c73\u8303\u56f4\u5185\u64cd\u4f5c,\u624b\u638c\u4e3a\u5f55\u50cf,YES\u4e3a\u62cd\u7167",
                            "\u786e\u5b9a");
                }
            }
        });

        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                onReturn();
            }
        });

        //起飞 / 降落
        TakeOffLandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                Log.i("ActStPlay", "onClick: 起飞/降落");

                if (!onCheckConnect()) {
                    return;
                }
                // Flag is the airborne bit that onSetTakeOffLandState copies from telemetry.
                boolean sel = TakeOffLandBtn.Flag;
                if (mRule.mGpsInFo.isLock()) {
                    unLock = true;
                    mDialog.showPrompt4(ActStPlay.this, ActStPlay.this, 112, getString(R.string.ShowMsg_unLockTips));
                    return;
                }
                if (mRule.mGpsInFo.isIdling()) {
                    mDialog.showPrompt1(ActStPlay.this, ActStPlay.this, 105, getString(R.string.ShowMsg_TakeOff));
                } else {
                    if (mRule.mGpsInFo.isLanding()) {
                        cancelLand = true;
                        if (ActMain.CancleLandPlayeer != null) {
                            ActMain.CancleLandPlayeer.setLooping(false);
                            ActMain.CancleLandPlayeer.start();
                        }
                    } else {
                        // Flag marks the button as showing "land"; the landing menu is shown only
                        // if onCheckCanLanding passes.
                        if (sel) {
                            if (!onCheckCanLanding()) {
                                return;
                            }
                            landBox.setVisibility(landBox.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        });
        // Menu buttons: 1 requests a landing, 2 closes the menu and cancels a landing in progress,
        // and 3 asks through dialog 115, whose commit also sets isLand.
        landBox.setOnBtnClick(new lgSelView.onSelBtnClick() {
            @Override
            public void onClick(int type) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (type == 1) {
                    isLand = true;
                    landBox.setVisibility(View.GONE);
                } else if (type == 2) {
                    landBox.setVisibility(View.GONE);
                    if (mRule.mGpsInFo.isLanding()) {
                        cancelLand = true;
                    }
                } else if (type == 3) {
                    mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 115, getString(R.string.stop));
                }
            }
        });
        //打开设置界面
        droneSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                ActSetView.setVisibility(View.VISIBLE);
            }
        });

        //设置界面
        ActSetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //添加事件回调
        ActSetView.SetCallCbk(new ActSet.CallCbk() {
            @Override
            public void OnReturn() {
                ActSetView.setVisibility(View.GONE);
                InitSPData();
                HraeView.setVisibility(CtrlSet == 2&&onCheckPlayAndMapMode(PlayMapMode.Play)?View.VISIBLE:View.GONE);
            }

            @Override
            public void CheckPermission() {
                hasRecordEnablePermission();
                checkRecordEnablePermission(true);
            }

            @Override
            public void ShowSetDialog(int idx) {

                if (idx == 1 && !HDPanel.getMode()) {
                    HDPanel.onHandSel(lgHDPanelView.HandMode.New);
                    HDPanel.saveData();
                    lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                    Log.d("ActStPlay", "value=" + value.Height + "   " + value.Distance);
                    onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence,
                            mRule.setFence(value.Height, value.Distance, null, (byte) 200, mSetCfigCbk));
                    mDialog.close();
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, 2000, getString(R.string.ShowMsg_Setting));
                    onWeiLanVisit(false);
                } else if (idx == 2 && HDPanel.getMode()) {
                    HDPanel.onHandSel(lgHDPanelView.HandMode.Old);
                    HDPanel.saveData();
                    lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                    Log.d("ActStPlay", "value=" + value.Height + "   " + value.Distance);

                    onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence,
                            mRule.setFence(value.Height, value.Distance, null, (byte) 200, mSetCfigCbk));
                    mDialog.close();
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, 2000, getString(R.string.ShowMsg_Setting));
                    onWeiLanVisit(false);
                } else {
                    HDPanel.OnUpdateData(mRule.mGpsInFo, mPro.CntState() == 5);
                }
                isWeiLanIsOpen = !isWeiLanIsOpen;
                onWeiLanVisit(isWeiLanIsOpen);
            }
        });

        //模式
        ModelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (ModelBtn.Flag) {
                    if (mPathModel == PathModel.Track || mPathModel == PathModel.Point) {//若为 航点/绕点模式
                        onSetExitCruiseMode();
                    } else {//其他模式
                        if (mRule.mGpsInFo.getFlight_mode() == 2) {
                            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelFollow));
                            isGPSOnOff = false;
                        }
                        isCancel = true;
                    }
                } else {
                    funcView.setVisibility(funcView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (mPathModel == PathModel.Track || mPathModel == PathModel.Point) {
                        onSetExitCruiseMode();
                    } else {
                        onSetGpsPathModelOpen(PathModel.Close, false);
                    }
                }
            }
        });

        //跟随模式
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!onCheckConnect()) {
                    return;
                }
                //自动跟踪
                if (mRule.mGpsInFo.getFlight_mode() == 2) {
                    lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelFollow));
                    if (ActMain.CancleFllowPlayer != null) {
                        ActMain.CancleFllowPlayer.setLooping(false);
                        ActMain.CancleFllowPlayer.start();
                    }
                    isCancel = true;
                    isGPSOnOff = false;
                } else {
                    if (!onCheckCanUse()) {
                        return;
                    }
                    if (!onCheckIsPointMode(0)) {
                        return;
                    }
                    if (mRule.mGpsInFo.getAltitude() <= 3) {
                        lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err_follow));
                        return;
                    }
                    if (mRule.mGpsInFo.getDistance() <= 3) {
                        lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err_follow1));
                        return;
                    }
                    if (mRule.mGpsInFo.getDistance() >= 50 ||
                            mRule.mGpsInFo.getAltitude() >= 50) {

                        lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err0_follow));
                        return;
                    }
                    mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 101, getString(R.string.ShowMsg_openFollow));
                }
                // Reset on every tap, so the next follow prompt can play.
                isFollowFlag = true;
            }
        });

        //环绕模式
        CircleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!onCheckConnect()) {
                    return;
                }
                //环绕
                if (mRule.mGpsInFo.getFlight_mode() == 3) {
                    lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelCircle));
                    if (ActMain.CanclecriculePlayer != null) {
                        ActMain.CanclecriculePlayer.setLooping(false);
                        ActMain.CanclecriculePlayer.start();
                    }
                    isCancel = true;
                } else {
                    if (!onCheckCanUse()) {
                        return;
                    }
                    if (!onCheckIsPointMode(2)) {
                        return;
                    }
                    if (mRule.mGpsInFo.getAltitude() <= 3) {
                        lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err_circle));
                        return;
                    }
                    Log.d("ActStPlay", "onlxDialogCommit: lat:" + mMapUtil.getCurLocation().lat + "   lon:" + mMapUtil.getCurLocation().lon);

                    onAddCmdInFoTime("进入环绕", 350, lxCmdInFo.eSendCount, lxSMRule.MsgId.SetCircle,
                            mRule.sendCircleData(mMapUtil.getCurLocation().lat, mMapUtil.getCurLocation().lon, 5, 0, 10, 0, mSetCfigCbk));
                    if (ActMain.CriculePlayer != null) {
                        ActMain.CriculePlayer.setLooping(false);
                        ActMain.CriculePlayer.start();
                    }

                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, 350 * lxCmdInFo.eSendCount + 100, getString(R.string.ShowMsg_Setting));
                }
            }
        });

        //返航
        HomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!onCheckConnect()) {
                    return;
                }
                if (!HomeBtn.getSel()) {//未返航时
                    if (!mRule.mGpsInFo.isGpsPosition()) {
                        lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
                        return;
                    }
                    isHome = true;
                } else {
                    lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Cancelreturning));
                    isCancel = true;
                    if (ActMain.CancleBackPlayer != null) {
                        ActMain.CancleBackPlayer.setLooping(false);
                        ActMain.CancleBackPlayer.start();
                    }
                }
            }
        });

        //VR 3D切换
        Vr3D.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            if (isMapMode) {
                lgUtil.lgShowMsg(this, getString(R.string.ismap));
            } else {
                mPlyView.setEnableVR(! mPlyView.EnableVR);
                funcView.setVisibility(View.GONE);
            }
        });
        //巡航
        GpsPath.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            if (!PathModeIsOpen) {
                if (!onCheckCanUse()) {
                    return;
                }
            } else {
                if (!onCheckConnect()) {
                    return;
                }
            }
            if (!mRule.mGpsInFo.isTakeOff()) {
                lgUtil.lgShowMsg(this, getString(R.string.take_off));
                return;
            }
            if (!onCheckCanPoint()) {
                return;
            }
            if (!havalocated) {// 检查地图是否加载完成
                lgUtil.lgShowMsg(this, "地图加载未完成，无法启用功能！");
                return;
            }
            Log.d("ActStPlay", "BtnOnClick: " + (mPathModel == PathModel.Track || mPathModel == PathModel.Point));
            if (mPathModel == PathModel.Track || mPathModel == PathModel.Point) {
                onSetExitCruiseMode();
                return;
            }
            onSetPlayMapMode(PlayMapMode.Map, true);
            onSetGpsPathModelOpen(PathModel.Point, false);
        });
        //航线
        TrackBtn.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            Log.d("ActStPlay", "onClick: " + PathModeIsOpen);
            if (PathModeIsOpen) {//巡航按钮的状态
                onSetGpsPathModelOpen(PathModel.Track, false);
            } else {//退出巡航
                onSetExitCruiseMode();
            }
        });
        //航点
        PointBtn.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            if (PathModeIsOpen) {
                onSetGpsPathModelOpen(PathModel.Point, false);
                Object tag = ChanglView.getTag();//切换页面状态
                onSetPlayMapMode(((tag != null && tag instanceof PlayMapMode) && PlayMapMode.Play.equals(tag)) ? PlayMapMode.Map : PlayMapMode.Play,
                        true);
            } else {
                onSetExitCruiseMode();
            }
        });

        //航线点
        mPathView.mCmdCbk = new lxPathView.CmdCbk() {
            @Override
            public void onlxPathViewTouchEvent(lxPathView ein, int e) {
                switch (e) {
                    case 3:
                    case 1:
                        List<PointF> ls = ein.getPointList();
                        if (ls == null) {
                            return;
                        }
                        mMapUtil.setPathLine(ls);
                        ein.clean();
                        ein.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onlxPathViewCmdCbk(lxPathView mPathView, PointF p) {

            }
        };

        //提交航线点
        GpsSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                onSubmitGpsPointDada();
            }
        });
        //删除航线点
        GpsDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (mRule.mGpsInFo.getFlight_mode() == 4) {
                    lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_DontDelPoint));
                    return;
                }
                mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 110, getString(R.string.ShowMsg_delPoint));
            }
        });

        //打开围栏面板
        ADTx.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            isWeiLanIsOpen = !isWeiLanIsOpen;
            Log.d("ActStPlay", "onClick: ");
            HDPanel.OnUpdateData(mRule.mGpsInFo, mPro.CntState() == 5);
            onWeiLanVisit(isWeiLanIsOpen);
        });
        // OK saves the panel values and queues the fence 5 times at 350 ms behind a 2 s loading
        // dialog. Both OK and dismiss close the panel.
        HDPanel.setCallback(new lgHDPanelView.Callback() {
            @Override
            public void onSaveData(lgHDPanelView view, boolean isOK, boolean isStop) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (isOK) {
                    HDPanel.saveData();
                    lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                    Log.d("ActStPlay", "value=" + value.Height + "   " + value.Distance);
                    onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence,
                            mRule.setFence(value.Height, value.Distance, null, (byte) 200, mSetCfigCbk));
                    mDialog.close();
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, 2000, getString(R.string.ShowMsg_Setting));
                }
                onWeiLanVisit(false);
            }

            @Override
            public void onBtnMiss(lgHDPanelView view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                onWeiLanVisit(false);
            }
        });
        //定位
        SearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // With more than 5 satellites the camera follows the live aircraft; otherwise it
                // uses the latest logged record, and with no records nothing happens.
                if (mRule.mGpsInFo.getNumSV() > 5) {
                    mMapUtil.searchAircraftClean();
                    mMapUtil.moveCameraAir();
                } else {
                    int last = mFlyLog.getList().size() - 1;
                    if (last < 0) return;
                    if (mFlyLog.getList().get(last) == null) return;
                    mMapUtil.searchAircraftLatLng(mFlyLog.getList().get(last));
                }

            }
        });

        //SDK控制面板
        ImgSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                ImgSetView.onSetDataInFo(mSetCfig, mPro);
                ImgSetView.setVisibility(View.VISIBLE);
            }
        });

        //SDK控制面板传值
        ImgSetView.setCallback(new lxImgSetView.Callback() {
            @Override
            public void onlxSettingViewCmdCbk(lxImgSetView vs, int Id, String bd) {
                int v = mPro.SetCfg(Id, bd);
                mPro.GetCfg(lgPro.lgStrSet.getKId());
                mPro.GetCfg(lgPro.lgExtendCfg.getKId());
                Log.d("ActStPlay", String.format(Locale.ENGLISH, "发送命令:0x%08x kid:0x%08x  %s", v, Id, bd));
            }

            @Override
            public void onlxSettingSliderCbk(lxImgSetView ims, lx2ImgSlider s, lx2ImgSlider.Ev ev) {
                // The slider value sets the link's buffered frame count.
                mPro.ListCount=(int)s.tValue;
                Log.i("ActStPlay", "缓存设置: "+ mPro.ListCount);
            }
        });

        //点击提示不再显示
        KnowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                IntrcutView.setVisibility(View.GONE);
            }
        });
        //SD卡容量  格式化接口
        SdCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                mDialog.showPrompt3(ActStPlay.this, ActStPlay.this, 111, getString(R.string.ShowMsg_Format), getString(R.string.lgDBtn_format));
            }
        });
    }
    /**
     * Request flag raised by every screenshot; CmdThread turns it into the photo bit for about 1
     * s.
     */
    private boolean isSDPhoto;
    /**
     * Number of waypoint packets from the last submit. Acks are counted against it, and it sets
     * the 2000 + retSize*450 ms timeout.
     */
    int retSize = 0;
    /**
     * Submit time of a pending waypoint upload, 0 when none is pending. The final ack or
     * MyThread's timeout clears it.
     */
    private long UpCruiseTimeMs = 0;
    /**
     * Phone recording file; null while recording on the card.
     */
    private String mRecPath = null;
    //设置
    private lxImgSetView ImgSetView;// 设置里面
    /**
     * Count of distinct waypoint acks for the current upload.
     */
    private byte PointNum;
    private float TopViewH = 0, idn = 0, BtnH = 0;

    /**
     * HDPoint's selection is the inverse of the panel's visibility.
     */
    private void onWeiLanVisit(boolean isOpen) {
        isWeiLanIsOpen = isOpen;
        HDPanel.setVisibility(isWeiLanIsOpen ? View.VISIBLE : View.GONE);
        HDPoint.setSel(!isWeiLanIsOpen);
    }

    /**
     * Connection state 5 is the state that every command path requires.
     */
    private boolean onCheckConnect() {
        if (mPro.CntState() != 5) {
            return false;
        }
        return true;
    }

    /**
     * LandMode picks the message when the aircraft has no GPS position: 0 for follow, 1 for
     * circle, and anything else the generic one (the circle button passes 2). A missing phone fix
     * is refused too.
     */
    private boolean onCheckIsPointMode(int LandMode) {
        if (!mRule.mGpsInFo.isGpsPosition()) {
            String ShowMsg = LandMode == 0 ? getString(R.string.set_tip_FollowOrGpsLow) :
                    (LandMode == 1 ? getString(R.string.set_tip_CircleOrGpsLow) : getString(R.string.set_tip_TheModeNeedPointMode));
            lgUtil.lgShowMsg(ActStPlay.this, ShowMsg);
            return false;
        }
        if (!havalocated) {
            String ShowMsg = "地图加载未完成，无法启用功能！";
            lgUtil.lgShowMsg(ActStPlay.this, ShowMsg);
            return false;
        }
        return true;
    }

    /**
     * Landing is allowed only in flight mode 0, while airborne and not already landing.
     */
    private boolean onCheckCanLanding() {
        if (mRule.mGpsInFo.isLanding()) {
            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_unLanding));
            return false;
        }
        if (mRule.mGpsInFo.getFlight_mode() == 0x00 && mRule.mGpsInFo.isTakeOff()) {
            return true;
        }
        lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_unLanding));
        return false;
    }

    /**
     * Refuses while landing, while returning, or at either low-power level.
     */
    private boolean onCheckCanUse() {
        if (mRule.mGpsInFo.isLanding()) {
            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_Landing_notUse));
            return false;
        }
        if (mRule.mGpsInFo.isRtrnSta()) {
            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_returning_notUse));
            return false;
        }
        if (mRule.mGpsInFo.getLpower() == 1) { //电池
            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }
        if (mRule.mGpsInFo.getLpower() == 2) { //电池
            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }

        return true;
    }

    /**
     * Cruise checks: connected, fine location permission, location service on, no low power, and
     * an aircraft GPS position.
     */
    private boolean onCheckCanPoint() {
        if (!onCheckConnect()) {
            return false;
        }

        if (!hasAccessFineLocationPermission()) {
            lgUtil.lgShowMsg(ActStPlay.this, ActStPlay.this.getString(R.string.set_tip_PlsEnableLocationPermission));
            return false;
        }
        if (!lxGps.isOPen(this)) {
            lgUtil.lgShowMsg(ActStPlay.this, ActStPlay.this.getString(R.string.set_tip_PlsOpenLocationService));
            return false;
        }
        if (mRule.mGpsInFo.getLpower() == 1) {
            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }
        if (mRule.mGpsInFo.getLpower() == 2) { //电池
            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }
        if (!mRule.mGpsInFo.isGpsPosition()) {
            lgUtil.lgShowMsg(ActStPlay.this, ActStPlay.this.getString(R.string.set_tip_TheModeNeedPointMode));
            return false;
        }
        return true;
    }

    /**
     * Clears the ack bits and lets the map utility split the markers into packets. Each callback
     * stores its first point in pointed and queues it once with a 250 ms cycle. The loading dialog
     * then waits retSize*450 + 2000 ms; example: 3 points give 3350 ms. onSendCmdEndCbk keeps
     * resending each point until its ack bit is set.
     */
    private void onSubmitGpsPointDada() {
        if (!onCheckCanUse()) {
            return;
        }
        if (!onCheckCanPoint()) {
            return;
        }
        if (mMapUtil.getMarksCount() == 0) {
            lgUtil.lgShowMsg(ActStPlay.this, ActStPlay.this.getString(R.string.set_tip_SetPointFirst));
        } else {
            CruiseOk = 0;
            retSize = mMapUtil.submitGpsPointDada(1, new lxMapUtil.OnSubmitGpsDadaListenr() {
                @Override
                public void OnSubmitGpsDadaCbk(int num, int size, lxSMRule.lxPt... pts) {
                    Log.d("ActStPlay", "OnSubmitGpsDadaCbk: num" + num);
                    pointed.add(pts[0]);
                    onAddCmdInFoTime("提交航点数据", 250, 1, lxSMRule.MsgId.SetCruise, mRule.sendPointData(pts[0], num, mSetCfigCbk, 100, 50, 0));
                }
            });
            Log.d("ActStPlay", "航点数: " + retSize);
            PointNum = 0;
            UpCruiseTimeMs = System.currentTimeMillis();
            mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, retSize * 450 + 2000, getString(R.string.ShowMsg_Setting));
        }
    }


    /**
     * Below API 29 the file goes to the directory from lgPro.getLCPath, which is created first.
     * From API 29 on it goes to the app's external pictures directory. The name is the formatted
     * current time with .mp4 or .jpg.
     */
    private String getDocumentPath(boolean isVideo) {
        String photoPath = "";
        Date date = new Date();
        boolean isAndroidQ = Build.VERSION.SDK_INT >= 29;
        if (isAndroidQ) {
            isAndroidQ = false;
        } else {
            isAndroidQ = true;
        }
        if (isAndroidQ) {
            LgFile.createDir(lgPro.getLCPath(this));
            if (isVideo) {
                photoPath = lgPro.getLCPath(this) + dateTimeFormat.format(date) + ".mp4";
            } else {
                photoPath = lgPro.getLCPath(this) + dateTimeFormat.format(date) + ".jpg";
            }
        } else {
            if (isVideo) {
                photoPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + dateTimeFormat.format(date) + ".mp4";
            } else {
                photoPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + dateTimeFormat.format(date) + ".jpg";
            }
        }
        Log.i("ActStPlay", " "+isAndroidQ + " getLCPath11:" + photoPath);
        return photoPath;
    }


    /**
     * Needs a connected, playing link with a frame. Card state 0 shoots on the card. Any other
     * state (state 1 after a full-card message) saves the current frame in the app and adds it to
     * the gallery 500 ms later. Every path raises the photo request and flashes mCapturedView.
     */
    private void onScreenShot() {
        if (mPro.CntState() == 5 && mPro.PlayState() == 1 && mPro.lastFrame != null) {
            int TFState = mPro.sdCarIsFull();//TF卡
            if (TFState == 1) {
                lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.stPlay_TF_full));
            }
            int w = getW(Pix);
            Log.d("ActStPlay", "onScreenShot: " + TFState + "w " + w);
            String PicPath = getDocumentPath(false);
            if (TFState == 0) {
                int Result = mPro.SdCapture(1);
                if (Result > 0) {
                    lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.stPlay_TF_photo));
                }
            } else {
                if (0 == onAppTakerPhoto(PicPath)) {
                    // The app-photo message waits 500 ms when it follows the full-card message.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.stPlay_APP_photo));
                        }
                    }, TFState == 1 ? 500 : 0);
                }
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PicPath != null) {
                            MediaUtils.saveImageToGallery(ActStPlay.this, PicPath);
                        }
                    }
                }, 500);
            }
            isSDPhoto = true;
            // Animates mCapturedView's alpha through 0, 0.8 and 0 as a capture flash.
            lxAnimation.Animator(300, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object obj = animation.getAnimatedValue();
                    if (obj instanceof lxAnimation.Anim) {
                        lxAnimation.Anim aim = (lxAnimation.Anim) obj;
                        mCapturedView.setAlpha(aim.x);  //设置透明度
                    }
                }
            }, null, new Object[]{new lxAnimation.Anim(0f, 0f), new lxAnimation.Anim(0.8f, 0.8f), new lxAnimation.Anim(0f, 0f)});

        } else {
            Log.i("ActStPlay", "onStartRecode: 没有连接或没有图传");
            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Disconnect));
        }
    }


    /**
     * Returns -1 without write permission, -2 when the link or path is not ready, and otherwise 0
     * even if the save failed. FrameType 2 is captured by the link at getW(Pix) by Pix, FrameType
     * 1 is decoded as an image and saved, and any other type is a snapshot of the player view.
     */
    private int onAppTakerPhoto(String path) {
        if (!checkWriteExternalPermission(true)) {
            return -1;
        }
        if (mPro.CntState() == 5 && mPro.PlayState() == 1 && mPro.lastFrame != null && !TextUtils.isEmpty(path)) {
            long ret = -1;
            if (mPro.lastFrame.FrameType == 2) {
                ret = mPro.Capture(getW(Pix), Pix, path);
            } else if (mPro.lastFrame.FrameType == 1) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(mPro.lastFrame.FrameBuf, 0, mPro.lastFrame.FrameBuf.length);
                lgUtil.saveImageToGallery(this, bitmap, path);
            } else {
                ret = mPlyView.lxSnapshot(getW(Pix), Pix, path);
            }
            Log.i("ActStPlay", "onScreenshot: " + lgPro.GetEidInFo((int) ret) + "  " + path + "  FrameType:" + mPro.lastFrame.FrameType);
            return 0;
        }
        return -2;
    }

    /**
     * Stops card recording when the card is usable, plays the end tone if asked, and stops a phone
     * recording, then broadcasts the file to the media scanner. Shares the instance lock with
     * onStartRecode, so a start and a stop never interleave.
     */
    private synchronized void onStopRecode(boolean isTone) {
        if (mPro != null && mPro.sdCarIsFull() == 0) {
            mPro.SdRecode(false);
            isSDRec = false;
        }
        Log.d("ActStPlay", "Output-- onStopRecode 停止录像: " + mRecPath);
        if (isTone) {
            VPlayer.playRecS(R.raw.recording_end);
        }   // 录相结束提示音
        if (mPlyView.getRecState() != 0) {
            mPlyView.stopRecord();
            //生成录像文件通知媒体库刷新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mRecPath));
            sendBroadcast(intent);
        }
    }

    /**
     * Needs write and microphone permission and a connected, playing link. Card state 0 records on
     * the card; otherwise a new phone file is started through the hardware encoder.
     */
    private synchronized void onStartRecode(boolean isTone) {
        if (!checkWriteExternalPermission(true)) {
            return;
        }
        if (!hasRecordEnablePermission()) {
            if (!checkRecordEnablePermission(true)) {
                return;
            }
        }
        if (mPro == null || mPro.CntState() != 5 || mPro.PlayState() != 1) {
            Log.i("ActStPlay", "onStartRecode: 没有连接或没有图传");
            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Disconnect));
            return;
        }
        int w = getW(Pix);
        if (isTone) {
            VPlayer.playRecS(R.raw.recording_star);
        }// 开始录相提示音
        int TFState = mPro.sdCarIsFull();//TF卡
        if (TFState == 1) {
            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.stPlay_TF_full));
        }
        // Cleared first, so a card recording leaves no phone path for the later media scan.
        mRecPath = null;
        Log.d("ActStPlay", "onStartRecode: " + w + "   h:" + Pix + "   ," + TFState);
        if (TFState == 0) {
            mPro.SdRecode(true);
            RecText.setText("TF 00:00");
        } else {
            mRecPath = getDocumentPath(true);
            int ret = onAppStartRecord(mRecPath);
            RecText.setText("00:00");
            Log.d("ActStPlay", "onAppStartRecord: " + ret + " mPro.AStCapture " + mPro.AStCapture + " mPro.AStRecType" + mPro.AStRecType);
        }
    }


    /**
     * Returns -1 without permissions or when the player view is already recording, the
     * startLRecord result once started, and -2 when the link is not ready.
     */
    private int onAppStartRecord(String path) {
        if (!checkWriteExternalPermission(true)) {
            return -1;
        }
        if (!checkRecordEnablePermission(true)) {
            return -1;
        }
        if (mPro.CntState() == 5 && mPro.PlayState() == 1 && mPro.lastFrame != null && !TextUtils.isEmpty(path)) {
            if (mPlyView.getRecState() != 0) {
                return -1;
            }
            return mPlyView.startLRecord(getW(Pix), Pix, new lgHwEncoder.lgHwEncoderInterface() {
                @Override
                public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h) {
                    if (sps == null || pps == null) {
                        return;
                    }
                    Log.d("ActStPlay", "startRec 停止录像: " + mRecPath);
                    if (mPro.RecState() == 0) {
                        int ret = mPro.SlRecStart(w, h, true, mRecPath, 0);
                        Log.d("ActStPlay", "是否卡顿录制: " + path + "state " + ret);
                        if (ret == 0) {
                            // Parameter sets are handed over only when the writer opened.
                            mPro.RecSpsPps(sps, pps);
                        }
                        if (RecSet == 1) {
                            Errhandler.sendEmptyMessageDelayed(101, 300);
                        }
                    } else {
                        Log.e("lgHwEncoderSpsPps", "  mPro.RecState() :" + mPro.RecState() + "  w:" + w + "  h:" + h);
                    }
                }

                @Override
                public void lgHwEncoderH264(byte[] h264Data, long pts, int KeyFrame) {
                    if (h264Data == null) return;
                    Log.d("lgHwEncoderH264", "keyFrame: " + KeyFrame + "  pts:" + pts + " us  recstate:" + mPro.RecState() + "  " + mPro.RecMode());
                    if (mPro.RecState() == 2 && mPro.RecMode() == 1) {
                        mPro.RecH264(h264Data, pts, KeyFrame);
                    }
                }

                @Override
                public void lgHwEncoderStop() {
                    if (mPro.RecState() != 0) {
                        int Result = mPro.RecStop();
                        if (RecSet == 1) {
                            Errhandler.removeMessages(101);     // a microphone start still pending
                            RecorderUtil.stopRecord();
                            Errhandler.sendEmptyMessageDelayed(MyHandler.muxmp4, 500);
                        }
                        Log.d("lgHwEncoderStop", "停止录像:" + Result);
                    }
                }

                @Override
                public void lgHwEncoderError() {
                    Log.d("ActStPlay", "不支持的分辨率--");
                    lgUtil.lgShowMsg(ActStPlay.this, "设备不支持改分辨率录像，请尝试修改其他分辨率进行录像!");
                    mPlyView.stopRecord();
                }
            });

        }
        return -2;
    }


    /**
     * Width for a stream height: 480→640, 720→1280, 1440→2560, 2160→4096. Any other value gives
     * 1920 and, as a side effect, rewrites Pix to 1080. Example: a stored 1000 becomes 1920×1080.
     */
    private int getW(int pixHeight) {
        int w;
        switch (pixHeight) {
            case 480:
                w = 640;
                break;
            case 720:
                w = 1280;
                break;
            case 1440:
                w = 2560;
                break;
            case 2160:
                w = 4096;
                break;
            default:
                w = 1920;
                break;
        }
        if (w == 1920) {
            Pix = 1080;
        }
        return w;
    }

    @Override
    public void onBackPressed() {
        onReturn();
    }

    private void onReturn() {
        finish();
    }


    /**
     * Called from onCreate and again on every resume. It connects to a fixed host and logs the
     * result.
     */
    private void initLgLib() {
        mPro.Interface = this;
        Log.d("ActStPlay", "mpro create");
        int ret = mPro.Connect("172.16.11.1");
        Log.d("ActStPlay", "建立连接：" + ret);
    }

    /**
     * Sizes derive from the screen: TopViewH is 9% of Vy, idn 2%, and BtnH 122/1063 of Vy. The map
     * layout runs first because it sets LitVW and LitVH, and the top bar sets itH; the control
     * layout uses all three.
     */
    private void onSetLayout() {
        TopViewH = Vy * 0.09f;
        idn = Vy * 0.02f;
        BtnH = Vy * 122f / 1063f;

        // Full-screen overlays cover the whole window.
        lgUtil.setViewFLayout(0, 0, Vx, Vy, CtrlMainView);
        lgUtil.setViewFLayout(0, 0, Vx, Vy, mCapturedView);
        lgUtil.setViewFLayout(0, 0, Vx, Vy, ImgSetView);
        lgUtil.setViewFLayout(0, 0, Vx, Vy, IntrcutView);
        lgUtil.setViewFLayout(0, 0, Vx, Vy, HDPanel);

        lgUtil.setViewFLayout(0, 0, Vx, Vy, ActSetView);
        onsetMapViewLaout();
        onSetTopBarViewLaout();
        onSetPlayViewLayout();
        onSetCtrlViewLaout();
    }


    private float LitVW=0;
    private float LitVH=0;
    private float itH=0;
    private float tH;
    private String GpsSpeedHText = "N/A";
    private String GpsSpeedVText = "N/A";

    /**
     * Control area height H is Vy - TopViewH, and the space left above the small map is split into
     * 7 units. Example at Vy 1080: TopViewH is 97.2, LitVH 216, and one unit (982.8-216)/7 ≈ 109.5
     * px. Left buttons sit at 1.4, 3.4 and 5.4 units; the right column steps down from 0.25 units.
     */
    private void onSetCtrlViewLaout(){
        Log.d("ActStPlay", "onSetCtrlViewLaout: "+LitVH);

        float H=Vy-TopViewH;//控制界面高度
        float restH=H-LitVH;
        float tTxUnit=(restH)/7;//单个按键的宽度
        float cs=tTxUnit *1.5f;
        float cs1 = idn * 2 + cs;
        float cs2=tTxUnit *4;
        float cs3 = LitVW * 0.8f;
        float cs4 = Vy * 0.12f;
        float cs5 = Vx;

        lgUtil.setViewFLayout(0,TopViewH,Vx,H,CtrlView);//控制界面本身
        lgUtil.setViewFLayout(Vx*0.1f,0,Vx *0.4f,H,LHraeSl);//左摇杆
        lgUtil.setViewFLayout(Vx*0.45f,0,Vx *0.4f,H,RHraeSl);//右摇杆
        lgUtil.setViewFLayout(0,Vy-LitVH-tTxUnit,Vx, Vy,lPowerTx);
        // The gesture countdown is centred on the screen.
        lgUtil.setViewFLayout((cs5 - cs4 * 1.5f) / 2, ((Vy-cs4)/2)-TopViewH, cs4 * 1.5f, cs4, gesTimer);
        lgUtil.setViewFLayout(tTxUnit * 3, tTxUnit * 1.4f, Vx * 0.6f, tTxUnit, Logcat);
        lgUtil.setViewFLayout(tTxUnit * 0.5f, tTxUnit*1.4f, tTxUnit, tTxUnit, ModelBtn);
        lgUtil.setViewFLayout(tTxUnit * 0.5f, tTxUnit * 3.4f, tTxUnit, tTxUnit, HomeBtn);
        lgUtil.setViewFLayout(tTxUnit * 0.5f, tTxUnit * 5.4f, tTxUnit, tTxUnit, TakeOffLandBtn);
        lgUtil.setViewFLayout(tTxUnit * 2f, tTxUnit * 4.4f, tTxUnit * 5, tTxUnit * 2, landBox);

        // width of the instruction hints
        float intrctW = Vx * 0.22f;
        // The menu and instruction hints sit right of the left buttons. Hint y adds TopViewH
        // because the hints live in the full-screen overlay.
        lgUtil.setViewFLayout(Idn + cs, tTxUnit * 0.2f, cs3, cs2, funcView);
        lgUtil.setViewFLayout(Idn + cs, TopViewH + tTxUnit * 1.4f, intrctW, tTxUnit, FCIntrct);
        lgUtil.setViewFLayout(Idn + cs, TopViewH + tTxUnit * 3.4f, intrctW, tTxUnit, HomeIntrct);
        lgUtil.setViewFLayout(Idn + cs, TopViewH + tTxUnit * 5.4f, intrctW, tTxUnit, TakeOffLandIntrct);

        lgUtil.setViewFLayout(0, 0,cs3,cs2/4,followBtn);
        lgUtil.setViewFLayout(0, cs2/4,cs3, cs2/4,CircleBtn);
        lgUtil.setViewFLayout(0, cs2 * 2/4,cs3, cs2/4,GpsPath);
        lgUtil.setViewFLayout(0, cs2 * 3/4,cs3, cs2/4, Vr3D);

        lgUtil.setViewFLayout(Idn + cs + cs3, tTxUnit * 2.6f,cs3*0.8f,tTxUnit *2,TrkPotView);
        lgUtil.setViewFLayout(0, 0,cs3*0.8f,tTxUnit,TrackBtn);
        lgUtil.setViewFLayout(0, tTxUnit,cs3*0.8f,tTxUnit,PointBtn);

        lgUtil.setViewFLayout(Vx-Vx*0.25f-tTxUnit, tTxUnit * 0.25f, Vx*0.25f, tTxUnit, SdCapacity);
        lgUtil.setViewFLayout(Vx - cs, tTxUnit * 0.25f, tTxUnit, tTxUnit, ImgSetBtn);
        lgUtil.setViewFLayout(Vx - cs, tTxUnit * 0.25f, tTxUnit, tTxUnit, CameraChangeBtn);

        lgUtil.setViewFLayout(Vx - tTxUnit * 1.75f, tTxUnit * 0.25f + tTxUnit * 1.25f, tTxUnit, tTxUnit, RecPhotoMode);
        lgUtil.setViewFLayout(Vx - tTxUnit * 2 - intrctW, tTxUnit * 0.25f + tTxUnit * 1.25f+TopViewH, intrctW, tTxUnit, PRSwtchIntrct);

        lgUtil.setViewFLayout(Vx - tTxUnit * 2.25f, tTxUnit * 0.25f + tTxUnit * 2.25f, tTxUnit * 2, tTxUnit * 0.5f, RecText);
        lgUtil.setViewFLayout(Vx - tTxUnit * 2, tTxUnit * 0.25f + tTxUnit * 2.75f, cs, cs, RecPhotoBtn);
        lgUtil.setViewFLayout(Vx - tTxUnit * 2 - intrctW, tTxUnit * 0.25f + tTxUnit * 2.75f - tTxUnit * 0.5f+TopViewH, intrctW, tTxUnit, PicRecIntrct);

        lgUtil.setViewFLayout(Vx - tTxUnit * 3.5f - intrctW, tTxUnit * 0.25f + tTxUnit * 2.75f+TopViewH, intrctW, tTxUnit * 2, PtzIntrct);
        lgUtil.setViewFLayout(Vx - tTxUnit * 1.75f, tTxUnit * 0.25f + tTxUnit * 4.75f, tTxUnit, tTxUnit, AlbumBtn);
        lgUtil.setViewFLayout(Vx - tTxUnit * 2 - intrctW, tTxUnit * 0.25f + tTxUnit * 4.75f+TopViewH, intrctW, tTxUnit, AlbumIntrct);

        lgUtil.setViewFLayout(Vx - tTxUnit * 1.75f, tTxUnit * 0.25f + tTxUnit * 6.25f, tTxUnit, tTxUnit, EditBtn);
        lgUtil.setViewFLayout(Vx-2*tTxUnit-intrctW, tTxUnit * 0.25f + tTxUnit * 6.25f+TopViewH, intrctW, tTxUnit, editIntrct);
        lgUtil.setViewFLayout(Vx - tTxUnit * 6, tTxUnit * 0.25f + tTxUnit * 6.25f, tTxUnit * 3, tTxUnit, GpsEditView);
        lgUtil.setRadius(0xff3fb2dc, 0, 0, tTxUnit * 0.2f, GpsEditView);
        lgUtil.setViewFLayout(0, 0, tTxUnit , tTxUnit, GpsDeleteBtn);
        lgUtil.setViewFLayout(tTxUnit*2, 0, tTxUnit , tTxUnit, GpsSubmitBtn);

        lgUtil.setViewFLayout(Vx - tTxUnit * 3.5f, tTxUnit * 2.5f, tTxUnit, tTxUnit*4, mPtzSlider);

        lgUtil.setViewFLayout(Vx-5.7f*tTxUnit,TopViewH-tTxUnit,tTxUnit*4.5f,Vy-TopViewH,touchview);

        tH=LitVH *0.5f;

        // Direction card: its height is 0.75 of the small map, and its width is 1.75 times that
        // height.
        float PilcLV[]={LitVH *0.75f,LitVH *0.75f *1.75f};//距离提示卡片
        float TX=Vx/2-PilcLV[1]/2-tTxUnit*2-Idn;//GPS提示文本框宽度
        float py=tH*0.25f;
        float hdp[]={py*1.5f,py};

        // Each bottom text box gets half the gap between the small map and the card, capped at
        // 0.75 of the map width.
        float TxX = (Vx - PilcLV[1]) / 2 - LitVW - idn * 3;
        float txw = TxX / 2;
        txw = (txw > LitVW * 0.75f) ? LitVW * 0.75f : txw;
        lgUtil.setViewFLayout(LitVW + tTxUnit * 0.5f, H - tH - 10, txw, tH, ADTx);
        lgUtil.setViewFLayout(LitVW + tTxUnit * 0.5f, Vy - itH-tH - 10, txw, itH, FenceIntrct);
        lgUtil.setViewFLayout(LitVW + tTxUnit * 0.5f + Idn + txw, H - tH - 10, txw, tH, SpeedTx);
        lgUtil.setViewFLayout((Vx - PilcLV[1])/2, H-PilcLV[0], PilcLV[1], PilcLV[0], GpsStaIcon);
        lgUtil.setViewFLayout((Vx - PilcLV[1])/2-PilcLV[1]*0.09f, Vy -PilcLV[0]-itH, PilcLV[1], itH, YawIntrct);
        lgUtil.setViewFLayout((Vx - BtnH * 3) / 2, Vy -PilcLV[0]-itH - BtnH-Idn, BtnH * 3, BtnH, KnowBtn);
        lgUtil.setViewFLayout(0, TopViewH, -1, -2, FenceWarnTip);
        lgUtil.setViewFLayout(Idn+(Vx+PilcLV[1])/2,H-tH-PilcLV[0]*0.1f,TX,tH,GpsTx);
        lgUtil.setViewFLayout(Idn+(Vx+PilcLV[1])/2,Vy -tH-PilcLV[0]*0.1f-itH,TX*0.5f,itH,FlyTipsIntrct);
        lgUtil.setViewFLayout(LitVW+tTxUnit*0.5f+txw*0.5f-hdp[0]*0.5f,H-tH-10-hdp[1],hdp[0],hdp[1],HDPoint);

        RecText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tTxUnit*0.35f);
        GpsTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, tH*0.5f);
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

        lgUtil.setTextClickClr(this, CircleBtn, Color.BLACK, 0xffffa500);
        lgUtil.setTextClickClr(this, Vr3D, Color.BLACK, 0xffffa500);
        lgUtil.setTextClickClr(this, followBtn, Color.BLACK, 0xffffa500);
        lgUtil.setTextClickClr(this, GpsPath, Color.BLACK, 0xffffa500);
        lgUtil.setTextClickClr(this, KnowBtn, Color.WHITE, Color.RED);

        lgUtil.setRadius(Color.TRANSPARENT, 0xa, Color.WHITE, BtnH * 0.2f, KnowBtn);

        lgUtil.setRadius(0x8048ff00, 0x1, 0x8048ff00, tH * 0.1f, ADTx);
        lgUtil.setRadius(0x5090c8fc, 0x1, 0x5090c8fc, tH * 0.1f, SdCapacity);

        // Stick margins keep the left stick clear of the left button column and the right stick
        // clear of the right column.
        LHraeSl.setMargin(new lgHraeSlider.lgf4(0,0,tTxUnit + idn * 2, 0));
        LHraeSl.setOfst(new lgHraeSlider.lgf2(0,0));
        LHraeSl.setVirtual(new lgHraeSlider.lgf2(0.06f,0.06f));

        RHraeSl.setMargin(new lgHraeSlider.lgf4(0,0,cs1,0));
        RHraeSl.setOfst(new lgHraeSlider.lgf2(0,0));
        RHraeSl.setVirtual(new lgHraeSlider.lgf2(0.06f,0.06f));

    }

    /**
     * The top bar is split into three equal thirds: return and speed in the first, status in the
     * second, and gesture, signal, battery and settings in the last. Hints hang 1.5 bar heights
     * below it.
     */
    private void onSetTopBarViewLaout(){

        float H = TopViewH;
        float BH = BtnH + idn * 2;
        float dBH = BH * 2;
        float TH = Vx / 3;
        itH = TopViewH * 1.5f;

        lgUtil.setViewFLayout(0, 0, Vx, H, TopBarView);
        lgUtil.setViewFLayout(0, H - 1, Vx, 1, TopLine);
        lgUtil.setViewFLayout(0, 0, BH, H, mReturnBtn);
        lgUtil.setViewFLayout(0,TopViewH*0.8f,BH,itH,RtrnIntrct);
        // Speed is the drop-down directly under SpeedMode.
        lgUtil.setViewFLayout(0 + BH + ((TH - BH - dBH) * 0.5f), H, dBH, H, Speed);//速度视图位置
        lgUtil.setViewFLayout(0 + BH + ((TH - BH - dBH) * 0.5f), 0, dBH, H, SpeedMode);
        lgUtil.setViewFLayout(0 + BH + ((TH - BH - dBH) * 0.5f),TopViewH*0.8f,dBH,itH,SpdIntrct);

        lgUtil.setViewFLayout(0 + TH, 0,TH,H,StateImg);
        lgUtil.setViewFLayout(0 + TH, TopViewH*0.8f,TH,itH,GpsStaIntrct);

        float BtnH1=(0.6f*H);//无人机电量显示视图
        float BtnW1=BtnH1*1.5f;
        // The gesture button starts in the last third, shifted by a ninth of the width minus the
        // return-button width.
        float gesX = TH + (TH + (Vx / 9 - BH));
        lgUtil.setViewFLayout(gesX - BtnW1*0.5f, TopViewH*0.8f, BtnH1 + BtnW1, itH, zidong);

        lgUtil.setViewFLayout(gesX, (H-H)*0.5f, H, H, GestureBtn);
        float sigX = gesX + H;
        lgUtil.setViewFLayout(sigX, (H-H)*0.5f, 1.5f*H, H, SigImg);
        lgUtil.setViewFLayout(sigX, TopViewH*0.8f, 1.5f*H, itH, WFStaIntrct);

        float batX = sigX + ((Vx / 9 - BtnW1) * 0.5f + H);
        lgUtil.setViewFLayout(batX, (H-BtnH1)*0.5f, BtnH1, BtnH1, batImg);
        lgUtil.setViewFLayout(batX, TopViewH*0.8f, BtnH1 + BtnW1, itH, BatStaIntrct);
        lgUtil.setViewFLayout(batX+BtnH1, (H-BtnH1)*0.5f, BtnW1, BtnH1, batTx);

        lgUtil.setViewFLayout(Vx - BH, 0, BH, H, droneSet);
        lgUtil.setViewFLayout(Vx - BH, TopViewH*0.8f, BH, itH, SetIntrct);


        SpeedMode.setTextScl(1.0f);
        SpeedMode.setIndScl(0.3f);
        Speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, H * 0.5f);
        batTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH1 * 0.5f);
        batTx.setPadding(0, (int) (BtnH1 * 0.25f), 0, 0);

        float[] r = new float[8];
        r[0] = 0;
        r[1] = 0;
        r[2] = 0;
        r[3] = 0;
        r[4] = H * 0.2f;
        r[5] = H * 0.2f;
        r[6] = H * 0.2f;
        r[7] = H * 0.2f;
        lgUtil.setRadius(0xFF338AA5, 1, 0xFF338AA5, r, Speed);
    }

    private void onSetPlayViewLayout(){
        float H=Vy;

        float h2=H*0.035f;
        lgUtil.setViewFLayout(0,0,Vx,H,mPlyView);
        lgUtil.setViewFLayout(0,TopViewH,Vx, h2*3,debugtext);
        // Tablets get smaller debug text.
        debugtext.setTextSize(TypedValue.COMPLEX_UNIT_PX,h2*(lgUtil.isPad(this)?0.5f:0.7f));
        debugtext.setPadding((int)idn,0,(int)idn,0);

    }

    /**
     * The small view is 20% of Vy high and 1.5 times as wide; at Vy 1080 it is 324×216. Its size
     * is kept in LitVW and LitVH for the other layouts.
     */
    private void onsetMapViewLaout() {

        float H = Vy * 0.2f;
        float LW = H * 1.5f;
        float LH = H;
        float CSW = LH * 0.333f;

        LitVW = LW;
        LitVH = LH;

        lgUtil.setViewFLayout(0, Vy - H, LW, H, ChanglView);//地图视图大小
        lgUtil.setViewFLayout(LW - CSW, 0, CSW, CSW, MapClosBtn);//地图关闭按钮
        lgUtil.setViewFLayout(LW/4, Vy - H * 2, LW, H, MapIntrct);//地图简介
    }

    private void onSetGdMapType(boolean b) {
        mMapUtil.setMapMode(b);
    }

    /**
     * Keeps the last non-empty values and pads the labels so both lines end near the same column.
     * Pad is 12 - 1.5×length, plus 2 when the other value is at least 2 characters longer.
     * Example: "2.5" and "0.0" both give a pad of 7. The unit is left off an N/A value.
     */
    private void setGpsSpeedText(String HText, String VText) {
        if (!TextUtils.isEmpty(HText)) {
            GpsSpeedHText = HText;
        }
        if (!TextUtils.isEmpty(VText)) {
            GpsSpeedVText = VText;
        }

        int charLen = 12;
        int padHLen = (int) (charLen - GpsSpeedHText.length() * 1.5f);
        int padVLen = (int) (charLen - GpsSpeedVText.length() * 1.5f);
        padHLen += (GpsSpeedVText.length() - GpsSpeedHText.length() >= 2) ? 2 : 0;
        padVLen += (GpsSpeedHText.length() - GpsSpeedVText.length() >= 2) ? 2 : 0;

        String fmt = "%-" + padVLen + "s%s" + ("N/A".equals(GpsSpeedVText) ? "" : "M/S") + "\n"
                + "%-" + padHLen + "s%s" + ("N/A".equals(GpsSpeedHText) ? "" : "M/S");
        fmt = String.format(Locale.ENGLISH, fmt, "VS:", GpsSpeedVText, "HS:", GpsSpeedHText);

        SpannableStringBuilder ssb = new SpannableStringBuilder(fmt);
        // Each span bolds only the first character of its label.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, fmt.indexOf("VS:") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), fmt.indexOf("HS:"), fmt.indexOf("HS:") + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpeedTx.setText(ssb);
        SpeedTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, Vx * 0.016f);
    }


    /**
     * Tip type from onSetTipsText. MyThread repeats the voice alarm every 2 s for type 1 and every
     * 1 s for type 2.
     */
    private int Type = 0;
    private lxBtn RecPhotoMode;//拍照录像模式

    /**
     * Re-armed on disconnect, so the next telemetry can cancel a mode the aircraft is still in.
     */
    private boolean IsFirstStart = true;//第一进入该页面
    /**
     * Static, loaded from eISFIRSTKey. While true, the first frame sends the stored fence and
     * setfence sends nothing.
     */
    private static boolean isFirstLoadAPP = true;//第一次加载app

    private Animation animation;
    /**
     * Number of frames still to drop after a stream-settings reply.
     */
    private int mFlipCount = 0;

    private String GpsDistanceText = "N/A";//默认距离
    private String GpsHeightText = "N/A";//默认高度
    /**
     * The first-level low-power sound plays once per instance.
     */
    private boolean isFritlowbat = true;//第一次触发true

    /**
     * enableHand blocks new gestures after one has been acted on, until label 0 has been seen
     * twice.
     */
    private boolean enableHand = true;//开启手势识别

    /**
     * isHandPhoto and HandTs track a running photo countdown.
     */
    private boolean isHandPhoto = false;//手势拍照

    private long HandTs = 0;

    private int Count = 0;

    /**
     * Last frame size; a change resets the player scale.
     */
    private int mW = 0, mH = 0;

    private int isSetCfigFlag = 1;

    /**
     * Guards the one-time fence send on the first frame.
     */
    private int setFenceNum = 0;

    /**
     * Same layout as the speed text, except the +2 already applies at a difference of 1 character.
     * The unit M is left off an N/A value.
     */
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

    /**
     * Stores the mode as ChanglView's tag, the only record of it, and swaps which view fills the
     * screen. Returning to Play also reapplies the path mode with PathModeIsOpen false, which
     * hides TrkPotView.
     */
    private void onSetPlayMapMode(PlayMapMode mode, boolean isCameraDef) {
        ChanglView.setTag(mode);
        isMapMode = mode.equals(PlayMapMode.Map);
        if (isMapMode) {
            // Before the first layout, LitVW and LitVH are 0 and the map-view sizing is skipped.
            if (LitVW > 0 && LitVH > 0){
                float sbsize = 0.4f;
                float sbh = LitVH * sbsize;
                float sbw = sbh * 2.5f;
                lgUtil.setViewFLayout(0, 0, Vx, Vy, mMapView);
                lgUtil.setViewFLayout(0, Vy - LitVH, LitVW, LitVH, mPlyView);
                lgUtil.setViewFLayout(Vx - sbw - Idn, (Vy - sbh) / 2 - sbh * 1.5f, sbw, sbh, Save);
                lgUtil.setRadius(0xFF3FB2DC, 0, 0, sbh * 0.2f, Save);
                lgUtil.setViewFLayout(Vx - sbw - Idn, (Vy - sbh) / 2, sbw, sbh, SearchBtn);
                lgUtil.setRadius(0xFF3FB2DC, 0, 0, sbh * 0.2f, SearchBtn);
                lgUtil.setTextClickClr(this, SearchBtn, 0xFF000000, 0xFFFF0000);
                touchview.setVisibility(View.GONE);
            }
            mPlyView.bringToFront();
        } else {

            float size = LitVH * 0.45f;
            lgUtil.setViewFLayout(0, 0, Vx, Vy, mPlyView);

            lgUtil.setViewFLayout(0, Vy - LitVH, LitVW, LitVH, mMapView);
            // Zero sizes hide the search and save buttons in video view.
            lgUtil.setViewFLayout(LitVW - size, Vy - size, 0, 0, SearchBtn);
            lgUtil.setViewFLayout(Vx - 0 - Idn, (Vy - size) / 2 - size * 1.5f, 0, 0, Save);
            touchview.setVisibility(View.VISIBLE);
            mMapView.bringToFront();

        }
        HraeView.setVisibility(CtrlSet == 2 && !isMapMode ? View.VISIBLE : View.GONE);
        mPlyView.setDefScale();
        if (isCameraDef) {
            mMapUtil.moveCameraDef();
        }

        // The map follows the location only in video view.
        mMapUtil.setLocationType(!isMapMode);

        onSetRightBtnVit(isMapMode);
        onSetGpsEditViewState();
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
     * The parameter shadows the field; after the assignment both hold the same value. The drawing
     * view shows only in map view, in Track mode, while no markers exist.
     */
    private void onSetGpsPathModelOpen(ActStPlay.PathModel mPathModel, boolean isOpen) {
        this.mPathModel = mPathModel;
        PathModeIsOpen = isOpen;
        Log.d("ActStPlay", "onSetGpsPathModelOpen: " + isOpen);
        onSetGpsEditViewState();
        lgUtil.setTextClickClr(this, GpsPath, 0xFF000000, 0xFFFFA500);

        if (this.mPathModel == PathModel.Track) {
            funcView.setVisibility(View.GONE);
            onSetModelBtnState(true);
        }

        if (this.mPathModel == PathModel.Point) {
            funcView.setVisibility(View.GONE);
            onSetModelBtnState(true);
        }

        mPathView.setVisibility(onCheckPlayAndMapMode(PlayMapMode.Map) && mPathModel == PathModel.Track
                && mMapUtil.getMarksCount() == 0 ?
                View.VISIBLE : View.GONE);

        boolean playIsGpsPath = onCheckPlayIsGpsPath();

        //当前不是地图大屏时,切换到地图大屏
        if (!onCheckPlayAndMapMode(PlayMapMode.Map) && isOpen) {
            onSetPlayMapMode(PlayMapMode.Map, true);
            Log.d("ActStPlay", "openmapplay");
        }

        boolean mapMode = onCheckPlayAndMapMode(PlayMapMode.Map);
        // The track menu needs isOpen and either map view or aircraft flight mode 4.
        TrkPotView.setVisibility((playIsGpsPath || mapMode) && isOpen && (mPathModel != PathModel.Point
                || mPathModel != PathModel.Track) ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Clears markers, closes the path mode and resets ModelBtn. In flight mode 4 it also raises a
     * cancel request.
     */
    private void onSetExitCruiseMode() {
        Log.w("ActStPlay", "退出 " + mPathModel + " 模式, 清除标注");
        onSetCleanMarkerList();
        onSetGpsPathModelOpen(PathModel.Close, false);
        onSetModelBtnState(false);
        if (mRule.mGpsInFo.getFlight_mode() == 4) {
            lgUtil.lgShowMsg(this, getString(R.string.set_tip_CancelTrack));
            isCancel = true;
        }
    }

    private void onSetCleanMarkerList() {
        mMapUtil.setCleanMarkerList();
        onSetGpsEditEnable(false);//删除航点后按钮置灰
    }

    /**
     * The waypoint bar shows in map view, with a path mode open, and only while the aircraft is
     * not in mode 4.
     */
    private void onSetGpsEditViewState() {
        boolean isPlayMode = onCheckPlayAndMapMode(PlayMapMode.Play);
        boolean gpsMode = mRule.mGpsInFo.getFlight_mode() == 4;
        GpsEditView.setVisibility(!isPlayMode && mPathModel != PathModel.Close && !gpsMode ?
                View.VISIBLE : View.GONE);
        onSetGpsEditEnable(mMapUtil.getMarksCount() > 0);
    }

    private void onSetGpsEditEnable(boolean isEnable) {
        GpsDeleteBtn.setEnable(isEnable);
        GpsSubmitBtn.setEnable(isEnable);
    }

    /**
     * Reports whether the aircraft is in flight mode 4.
     */
    private boolean onCheckPlayIsGpsPath() {
        onCheckPlayAndMapMode(PlayMapMode.Play);
        return mRule.mGpsInFo.getFlight_mode() == 4;
    }

    /**
     * Returns false while the tag is unset.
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
     * Battery image by level: 80 and up is 0, 60–79 is 1, and 40–59 is 2. Below 40, this method
     * changes the image only on state 1 (image 3). Example: power 35 with state 2 keeps the
     * previous image.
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
            if (ActMain.Lowbat != null && isFritlowbat) {
                isFritlowbat = false;
                ActMain.Lowbat.setLooping(false);
                ActMain.Lowbat.start();
            }
        }
    }

    /**
     * A nonzero type starts the alpha animation on lPowerTx once, since animation stays non-null;
     * type 0 cancels it. Type 1 shows the black returning text and selects HomeBtn, and type 2
     * shows the red low-power text.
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
     * Called with airborne, landing and idling. Airborne shows the land icons, selected while
     * landing. On the ground, idling shows the takeoff icon and otherwise the locked one. Flag is
     * what the click handler reads.
     */
    private void onSetTakeOffLandState(boolean Flag,boolean Drop,boolean TakeOff) {
        TakeOffLandBtn.Flag = Flag;
        TakeOffLandBtn.Init(Flag&&Drop,Flag?R.mipmap.land_nor:TakeOff?R.mipmap.takeoff:R.mipmap.takeoff_lock,Flag?R.mipmap.land_sel:TakeOff?R.mipmap.takeoff:R.mipmap.takeoff_lock);
    }
    /**
     * Flag is read by ModelBtn's click handler.
     */
    private void onSetModelBtnState(boolean Flag) {
        ModelBtn.Flag = Flag;
        ModelBtn.Init(Flag,Flag?R.mipmap.founctionbtn_sel:R.mipmap.founctionbtn_nor,!Flag?R.mipmap.founctionbtn_n:R.mipmap.founctionbtn_sel);
    }
    /**
     * Control mode 1 swaps the two stick backgrounds.
     */
    private void onSetHraeSlBgImg(int CtrlSet) {
        LHraeSl.setBgImg(CtrlSet == 1?R.mipmap.slider_rbg:R.mipmap.slider_lbg);
        RHraeSl.setBgImg(CtrlSet == 1?R.mipmap.slider_lbg:R.mipmap.slider_rbg);
    }

    /**
     * Any stick axis away from 0.5 counts as moved, and a pending flip request then lapses.
     */
    private boolean onSliderChange() {
        if (RHraeSl.xPercent() != 0.5f || LHraeSl.xPercent() != 0.5f
                || RHraeSl.yPercent() != 0.5f || LHraeSl.yPercent() != 0.5f) {
            return true;
        }
        return false;
    }

    /**
     * Sends a realtime-set command stamped with the current time, then requests the supported
     * states, the card config and the stream config; the answers arrive in onCfgCbk.
     */
    private void onGetDevConfig(){
        isSetCfigFlag = 1;
        long now = lgPro.SystemTimeMs();

        String time = lgUtil.TimeLong2Str("yyyyMMdd-HHmmssSS",now);
        String param = lgPro.lgExtendCfg.getSetCmdData(lgPro.lgExtendCfg.keyRealtimeSet,time);

        mPro.SetCfg(lgPro.lgExtendCfg.getKId(),param);//设置

        mPro.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
        mPro.GetCfg(lgPro.lgSdCarCfg.getKId());
        mPro.GetCfg(lgPro.lgStrSet.getKId());
    }

    /**
     * Raw replies go to mRule, which calls the telemetry and result callbacks.
     */
    private void onParseSrlDataCbk(byte[] _buf){
        if (_buf == null) {
            return;
        }
        lgUtil.lgShowByteArray("回传", true, _buf, _buf.length);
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
     * Handles one detected gesture label; MyThread calls it at most once per second. During a
     * countdown each call steps the timer from 3 to 2, 1 and 0, and the photo is taken on the call
     * after that, about 4 s after the trigger. Label 0 seen twice re-enables gestures, label 3
     * starts the countdown, and label 2 toggles recording.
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

        if (Content.equals(lxGesture.lxBox.classNamestrs[0])) {
            if (!isHandPhoto && ++Count == 2) {
                enableHand = true;
                Count = 0;
            }
        }

        if (!enableHand) {
            return;
        }

        if (Content.equals(lxGesture.lxBox.classNamestrs[3])) {
            if (gesTimer.GetState() == 3 && !isHandPhoto) {
                enableHand = false;
                isHandPhoto = true;
                HandTs = TS;
                gesTimer.setVisibility(View.VISIBLE);
                Log.d("ActStPlay", "onGestureRecPhoto: " + gesTimer.GetState());
            }
        }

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

    /**
     * State 5 opens the stream and re-arms the default background and the low-battery alarm. Any
     * other state resets the status widgets and marks the next telemetry as a first start.
     */
    @Override
    public void onCntStateCbk(lgPro _pro, int _State) {
        Log.d("ActStPlay", "onCntStateCbk: " + _State);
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

        // While isFirstLoadAPP is true, the first frame queues the stored fence twice.
        if (isFirstLoadAPP && setFenceNum == 0) {
            setFenceNum += 1;
            HDPanel.getLocalValue(HDPanel.oldValue);
            // compressed like every other fence sent (lgHDPanelView.WeiLanValue)
            lgHDPanelView.WeiLanValue value = new lgHDPanelView.WeiLanValue(HDPanel.oldValue.isNewHand,
                    HDPanel.oldValue.Distance, HDPanel.oldValue.Height);
            onAddCmdInFoTime("设置围栏", 350, 2, lxSMRule.MsgId.SetFence,
                    mRule.setFence(value.Height, value.Distance,null,
                            (byte) 0xc8, mSetCfigCbk));
        }

        try {
            // Frames arriving after a stream-settings reply are dropped.
            if (mFlipCount > 0) {
                --mFlipCount;
                return;
            }

            if (mW != _Frame.W || mH != _Frame.H) {
                mW = _Frame.W;
                mH = _Frame.H;
                mPlyView.setDefScale();
            }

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

    Handler handlertimer;
    private MediaPlayer mediaPlayer;

    File recordingFile;
    /**
     * Command queue shared by the UI thread and CmdThread. Every change to it, and every read of
     * its head, is synchronized on the list.
     */
    private final List<lxCmdInFo> mCmdList = new ArrayList<>();
    /**
     * Request flag raised by confirming the cruise dialog 103.
     */
    private boolean isTrack;

    /**
     * The low-capacity prompt appears once per instance.
     */
    private boolean isCapFlag = true;

    private MyThread mThread = null;
    private CmdThread mCmdThread = null;

    /**
     * Ignores failed or empty replies. The extended config is applied only with result 0, a
     * stream-config reply drops the next 6 frames, and a card-config reply closes the format
     * dialog with success for format 1.
     */
    @Override
    public void onCfgCbk(lgPro pro, int ret, int id, String data) {
        Log.d("ActStPlay", "onCfgCbk: " + data);
        if (ret != 0 || TextUtils.isEmpty(data)) {
            return;
        }
        if (lgPro.lgExtendCfg.getKId() == id) {
            try {
                int cmd = -1, result = -1;
                JSONObject jObj = new JSONObject(data);
                if (jObj.has(lgPro.lgExtendCfg.keyCmd)) {
                    cmd = jObj.getInt(lgPro.lgExtendCfg.keyCmd);
                }
                if (jObj.has(lgPro.lgExtendCfg.keyResult)) {
                    result = jObj.getInt(lgPro.lgExtendCfg.keyResult);
                }
                JSONObject jSet = null;
                if (jObj.has(lgPro.lgExtendCfg.keyData)) {
                    jSet = jObj.getJSONObject(lgPro.lgExtendCfg.keyData);
                }
                if (result != 0)
                    return;
                // eSupState fills the cached settings from the data object; eSetState updates them
                // from the whole reply.
                if (cmd == lgPro.lgExtendCfg.eSupState) {
                    mSetCfig.parse(jSet);
                } else if (cmd == lgPro.lgExtendCfg.eSetState) {
                    mSetCfig.updata(data);
                }
            } catch (Exception ignored) {
            }
        } else if (lgPro.lgStrSet.getKId() == id) {
            int cur_mode = pro.mStreamCfig.StMirrorImg;
            if (!TextUtils.isEmpty(data) && mPro.mStreamCfig.hasEis()) {
                mSetCfig.updata(data);
            }
            mFlipCount = 6;
        } else if (lgPro.lgSdCarCfg.getKId() == id) {
            int format = -1;
            try {
                JSONObject jObj = new JSONObject(data);

                if (jObj.has(lgPro.lgSdCarCfg.KeyFormat)) {
                    format = jObj.getInt(lgPro.lgSdCarCfg.KeyFormat);
                }
                Log.d("ActStPlay", "onCfgCbk: " + format);
                if (mDialog.isShowing()) {
                    if (format == 1) {
                        mDialog.close();
                        lgUtil.lgShowMsg(this, getString(R.string.set_Format_Ok));
                    } else {
                        mDialog.close();
                        lgUtil.lgShowMsg(this, getString(R.string.set_Format_Err));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSrlDataCbk(lgPro lgPro, byte[] bytes) {
        onParseSrlDataCbk(bytes);
    }

    @Override
    public void onDevInFoCbk(final lgPro lgPro, final lgPro.lgDevInFo lgDevInFo) {
        if (lgDevInFo == null)
            return;

        Log.d("ActStPlay", "SdUse: " + lgDevInFo.SdUse + "  SdCap:" + lgDevInFo.SdCap);
        //在要显示的位置控制内存余量显示
        SdCapacity.setVisibility(View.VISIBLE);

        //若sd卡容量小于50兆则对话框提示格式化
        float CapMB = lgDevInFo.SdCap / 1024 / 1024;
        Log.d("ActStPlay", "onDevInFoCbk: " + CapMB);
        if (CapMB < 50 && isCapFlag && mPro.sdCarIsOnline()) {
            Log.d("ActStPlay", "SD卡不支持存储，请格式化SD卡!");
            isCapFlag = false;
            mDialog.showPrompt3(ActStPlay.this, ActStPlay.this, 111, getString(R.string.ShowMsg_memoryErr), getString(R.string.lgDBtn_format));
        }
        Log.d("ActStPlay", "SD卡--" + mPro.sdCarIsOnline());
        if (!mPro.sdCarIsOnline())
            SdCapacity.setText(getString(R.string.nosd));
        else
            SdCapacity.setText(String.format(Locale.ENGLISH, "SD:%s/%s", mPro.sdCarIsOnline() ? lgUtil.getSizeStr(lgDevInFo.SdUse) : "N", mPro.sdCarIsOnline() ? lgUtil.getSizeStr(lgDevInFo.SdCap) : "A"));
    }


    /**
     * Stops any running thread first, so each resume has exactly one.
     */
    private void startMThread() {
        stopMThread();
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    /**
     * The interrupt ends the sleep, so the thread exits at once.
     */
    private void stopMThread() {
        if (mThread != null) {
            mThread.IsRun = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    private void createCmdThread() {
        destroyCmdThread();
        if (mCmdThread == null) {
            mCmdThread = new CmdThread();
            mCmdThread.start();
        }
    }

    private void destroyCmdThread() {
        if (mCmdThread != null) {
            mCmdThread.IsRun = false;
            mCmdThread.interrupt();
            mCmdThread = null;
        }
    }

    /**
     * Queues a Count command: count sends, one every timeout ms. The log line reads mData[0] and
     * mData[1], so data must hold at least two bytes.
     */
    private void onAddCmdInFoTime(String Msg, long timeout, int count, Object cmd, byte[] data) {
        lxCmdInFo cmdInFo = new lxCmdInFo(lxCmdInFo.SMode.Count, cmd);
        cmdInFo.init(count, timeout, Msg, data, null);
        Log.d("ActStPlay", "cmdinfo" + cmdInFo.mMsg + " mData " + cmdInFo.mData[0] + " " + cmdInFo.mData[1]);
        synchronized (mCmdList) {
            mCmdList.add(cmdInFo);
        }
    }

    /**
     * Same as above, with lxCmdInFo.eSendCount sends.
     */
    private void onAddCmdInFoTime(String Msg, long timeout, Object cmd, byte[] data) {
        lxCmdInFo cmdInFo = new lxCmdInFo(lxCmdInFo.SMode.Count, cmd);
        cmdInFo.init(lxCmdInFo.eSendCount, timeout, Msg, data, null);
        synchronized (mCmdList) {
            mCmdList.add(cmdInFo);
        }
    }

    /**
     * Like the others, but with an end callback that runs on the UI thread.
     */
    private void onAddCmdInFo(String Msg, int count, long timeout, Object cmd, byte[] data, SendCmdEndCbk endcbk) {
        lxCmdInFo cmdInFo = new lxCmdInFo(lxCmdInFo.SMode.Count, cmd);
        cmdInFo.init(count, timeout, Msg, data, endcbk);
        synchronized (mCmdList) {
            mCmdList.add(cmdInFo);
        }
    }

    /**
     * 设置应答: 航点应答 (第 3 字节即 ver 为航点序号) 让该航点停发, 每个航点只计一次,
     * 全部航点应答后询问开始巡航; 环绕应答开始环绕 (isCircle);
     * 围栏、环绕应答关闭设置中的加载框。围栏回传 (FenceInFo) 第 3 字节是机型首字母而不是应答码,
     * 收到回传即为设置成功。
     */
    private final lxSMRule.ResultCbk mSetCfigCbk = new lxSMRule.ResultCbk() {
        @Override
        public void onCmdResultCbk(lxSMRule.MsgId msgid, boolean result, byte ver) {
            if (msgid == lxSMRule.MsgId.CruiseRecOk) {
                // One bit per waypoint index, masked to 0–31; example: ver 3 sets bit 8. Repeated
                // acks for the same point are ignored. The upload completes when PointNum reaches
                // retSize while UpCruiseTimeMs is still set.
                if ((CruiseOk & 1 << (ver & 0x1F)) == 0) {
                    CruiseOk |= 1 << (ver & 0x1F);
                    if (UpCruiseTimeMs > 0 && ++PointNum >= retSize) onSubmitGpsPointCbk();
                }
                return;
            }
            // A circle ack raises the circle request for CmdThread.
            if (msgid == lxSMRule.MsgId.CircleRecOk) isCircle = true;
            if (mDialog.isShowing()) {
                mDialog.close();
                // A fence report counts as success.
                int id = lxSMRule.getErrorId(msgid, result || msgid == lxSMRule.MsgId.FenceInFo, ver, (byte) 0);
                if (id != 0) lgUtil.lgShowMsg(ActStPlay.this, getString(id));
            }
        }
    };

    /**
     * Asks through dialog 103 to start the cruise; its commit raises isTrack.
     */
    private void onSubmitGpsPointCbk() {
        UpCruiseTimeMs = 0;
        mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 103, getString(R.string.ShowMsg_upCrusie));
        PointNum = 0;
    }


    /**
     * 计算结果为角度值
     *
     * @param frontdegree 前灯角度
     * @param carHeading  航向角
     * @return 角度值
     */
    private double getRAngle(double frontdegree, double carHeading) {
        double angle;
        if (frontdegree >= 180 && frontdegree <= 360) {
            angle = 360 - frontdegree + carHeading;
        } else if (frontdegree < 180 && frontdegree >= 0) {
            if (frontdegree > carHeading) {
                angle = 360 - (frontdegree - carHeading);
            } else if (frontdegree <= carHeading) {
                angle = -(frontdegree - carHeading);
            } else {
                angle = 0;
            }
        } else {
            angle = 0;
        }
        if (angle > 360) {
            angle -= 360;
        }
        Log.d("ActStPlay", "getRAngle: " + angle);
        //更加相对角度正北为基准0的航向角
        double cruseangle = 0;
        if (angle >= 270 && angle <= 360) {
            cruseangle = 90 - (360 - angle);
        } else if (angle >= 0 && angle <= 90) {
            cruseangle = angle + 90;
        } else if (angle < 180 && angle > 90) {
            cruseangle = 180;
        } else if (!(angle >= 180) || !(angle < 270)) {
            cruseangle = angle;
        }
        return cruseangle;
    }


    /**
     * Timeouts 113 (follow) and 107 (loading) both show a timeout message; 113 also stops the
     * follow packets.
     */
    @Override
    public void onlxDialogTimeOut(int OutId) {
        mDialog.close();
        switch (OutId) {
            case 113://跟随模式设置超时
                isGPSOnOff = false;
                lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Timeout));
                break;
            case 107:
                lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Timeout));
                break;
        }
    }

    /**
     * Cancelling dialog 105 raises the unlock request.
     */
    @Override
    public void onlxDialogCancel(int Id) {
        if (Id == 105) {
            unLock = true;
        }
    }
    /**
     * Takeoff request raised by confirming dialog 105.
     */
    private boolean TakeOff;

    @Override
    public void onlxDialogCommit(int Id) {
        switch (Id) {
            case 102:
                mDialog.close();
                Log.d("ActStPlay", "onlxDialogCommit: lat:" + mMapUtil.getCurLocation().lat + "   lon:" + mMapUtil.getCurLocation().lon);
                // Circle around the phone position, queued 5 times at 350 ms.
                onAddCmdInFoTime("进入环绕", 350, lxCmdInFo.eSendCount, lxSMRule.MsgId.SetCircle, (mRule.sendCircleData(mMapUtil.getCurLocation().lat, mMapUtil.getCurLocation().lon, 5, 0, 10, 0, mSetCfigCbk)));
                mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, lxCmdInFo.eSendCount * 350 + 100, getString(R.string.ShowMsg_Setting));
                break;
            // Deleting clears the markers; in Track mode the drawing layer reopens for a new line.
            case 110:
                mDialog.close();
                onSetCleanMarkerList();
                ModelBtn.setSel(false);
                if (mPathModel == PathModel.Track) {
                    mPathView.clean();
                    mPathView.setVisibility(View.VISIBLE);
                }
                break;
            case 103:
                isTrack = true;
                mDialog.close();
                break;
            case 104:
                unLock = true;
                mDialog.close();
                break;
            case 108:
                mDialog.close();
                break;
            case 111:
                // Format, with a 60 s loading dialog.
                mDialog.close();
                int ret = mPro.SdFormat();
                mDialog.showLoad(this, ActStPlay.this, 107, 60 * 1000, getString(R.string.ShowMsg_Setting));
                Log.i("ActStPlay", String.format(Locale.ENGLISH, "mPro.SdFormat(): ret = 0x%08x", ret));
                break;
            // Takeoff is refused at either low-power level.
            case 105:
                if (mRule.mGpsInFo.getLpower() == 1 || mRule.mGpsInFo.getLpower() == 2) {
                    lgUtil.lgShowMsg(this, getString(R.string.bar_state_Lpower_notUse));
                    mDialog.close();
                } else {
                    lgUtil.lgShowMsg(this, getString(R.string.set_tip_TakeOffNote));
                    TakeOff = true;
                    mDialog.close();
                }
                break;
            case 106:
                // (byte) -56 is the same byte as the (byte) 200 used by the other fence sends.
                lgHDPanelView.WeiLanValue curData = HDPanel.getValue();
                onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence, mRule.setFence(curData.Height, curData.Distance, null, (byte) -56, mSetCfigCbk));
                mDialog.close();
                mDialog.showLoad(this, ActStPlay.this, 107, 2000, getString(R.string.ShowMsg_Setting));
                break;
            // Stops the compass alarm and re-arms errflag.
            case 114:
                btnPause();
                errflag = true;
                mp4.play(R.raw.btnclick, ActStPlay.this);
                mDialog.close();
                break;
            case 115:
                isLand = true;
                landBox.setVisibility(View.GONE);
                mDialog.close();
                break;
            case 116:
                mDialog.close();
                mp4.play(R.raw.btnclick, ActStPlay.this);
                GestureBtn.setSel(!GestureBtn.getSel());
                break;
            case 117:
                mDialog.close();
                break;
            case 101:
                mp4.play(R.raw.btnclick, ActStPlay.this);
                mDialog.close();
                Log.d("ActStPlay", "eDialogFollow: ");
                // Queued 3 times at 350 ms. When the sends end, isFollow starts the follow pulse
                // and, 120 ms later, the continuous follow packets. The loading dialog waits
                // 2*(240+1100) = 2680 ms.
                onAddCmdInFo("跟随数据", 3, 350, lxSMRule.MsgId.FollowCmd, mRule.sendFollowGpsInFo(mMapUtil.getCurLocation().lat, mMapUtil.getCurLocation().lon), new SendCmdEndCbk() {
                    @Override
                    public void onSendCmdEndCbk(lxCmdInFo lxCmdInFo) {
                        isFollow = true;
                    }
                });
                mDialog.showLoad(ActStPlay.this, ActStPlay.this, 113, 2 * (80 * 3L + 1100), getString(R.string.ShowMsg_Setting));
                break;
        }
    }

    private boolean isFollow;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ActStPlay", "onActivityResult: 请求:" + requestCode + "  结果:" + resultCode);
        // An album result of 1 finishes this screen.
        if (requestCode == 100) {
            if (resultCode == 1) {
                finish();
            }
        }
    }

    private void releaseImageView(lxImg imageView) {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            d.setCallback(null);
        }
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
    }

    private void outofmemory() {
        new HashMap<>();
        Vector v = new Vector<>(10);
        while (true) {
            v.add(new Object());
        }
    }


    /**
     * Logs the link state every second. It is reposted through mHandler, whose queue onStop
     * clears.
     */
    private void timer() {
        handlertimer = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d("ActStPlay", "流连接状态=" + mPro.CntState() + "流播放状态=" + mPro.PlayState() + "流传输==" + mPro.StState());
                mHandler.postDelayed(this, 1000);
            }
        };
        handlertimer.postDelayed(runnable, 1000);//定时器1秒后执行，之后每隔一秒执行一次
    }


    /**
     * Message 1 closes a dialog and schedules re-arming. Message 2 re-arms the compass alarm.
     * Message 3 shows the compass dialog, closes it after 5 s, and re-arms 10 s after that. muxmp4
     * runs the mux, and 101 starts the microphone.
     */
    private void Errwarn() {
        Errhandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        Log.d("00000000000==1", String.valueOf(mDialog.isShowing()));
                        if (mDialog.isShowing()) {
                            mDialog.close();
                        }
                        if (!errflag) {
                            Errhandler.removeMessages(2);
                            Errhandler.sendEmptyMessageDelayed(2, 1000 * 10);
                        }
                        break;
                    case 2:
                        if (!errflag) {
                            errflag = true;
                            dialogflag = true;
                            Log.d("00000000000==", "10S重置");
                        }
                        break;
                    // errflag stays false from here until dialog 114 is confirmed or message 2
                    // arrives.
                    case 3:
                        errflag = false;
                        mDialog.showSelBtn1(ActStPlay.this, ActStPlay.this, 114, getString(R.string.mgeer));
                        Handler handler = new Handler();
                        //实例化Runnable对象
                        Runnable runnable = new Runnable() {
                            public void run() {
                                Log.d("00000000000==", String.valueOf(mDialog.isShowing()));
                                if (mDialog.isShowing() && dialogflag) {
                                    mDialog.close();
                                }
                                if (!errflag) {
                                    Errhandler.removeMessages(2);
                                    Errhandler.sendEmptyMessageDelayed(2, 1000 * 10);
                                }
                            }
                        };
                        handler.postDelayed(runnable, 5 * 1000);//打开定时器，延迟执行
                        break;

                    case MyHandler.muxmp4:
                        // The first request creates and starts the mux thread.
                        if (muxAudio==null){
                                muxAudio = new MuxAudio();
                                muxAudio.start();
                            Log.d("ActStPlay", "合成音频1--");
                        }else {
                            muxAudio.run();
                            Log.d("ActStPlay", "合成音频--");
                        }
                        break;
                    case 101:
                        RecorderUtil.startRecord(ActStPlay.this, "voice2.m4a");
                        break;
                }
            }
        };
    }

    /**
     * stop_flag prevents a second alarm player while one is looping.
     */
    private void btnPlay() {
        if (stop_flag) {
            {
                mediaPlayer = MediaPlayer.create(this, R.raw.center);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                stop_flag = false;
            }
        }
    }

    private void btnPause() {
        if ((!stop_flag)) {

            mediaPlayer.stop();
            mediaPlayer.release();
            stop_flag = true;
        }
    }
    private boolean dialogflag = true;


    /**
     * Converts stored fence values back through the inverse of onGpsInFo's scaling; values up to
     * 50 pass unchanged. Example: distance 500 gives (500-50)/1.6+50 = 331, and height 100 gives
     * 75. The distance feeds the map-tap check.
     */
    private void setfence() {
        lgHDPanelView.WeiLanValue value = new lgHDPanelView.WeiLanValue();
        getLocalValue(value);
        if (value.Distance > 50) {//判断是否是斜率1的直线
            distance = (int) ((value.Distance - 50) / 1.6f + 50.0f);//设置成斜率变小的直线
        } else if (value.Distance <= 50) {
            distance = value.Distance;
        }
        int height = 0;
        if (value.Height > 50) {//判断是否是斜率1的直线
            height = (int) ((value.Height - 50) / 2.0f + 50.0f);//设置成斜率变小的直线
        } else if (value.Height <= 50) {
            height = value.Height;
        }
        // The fence command is queued only when isFirstLoadAPP is false; nothing in the app stores
        // false under its key eISFIRSTKey.
        if (!isFirstLoadAPP)
            onAddCmdInFoTime("设置围栏", 350, 2, lxSMRule.MsgId.SetFence, mRule.setFence(height, distance, null, (byte) -56, null));
    }

    private boolean stop_flag = true;

    /**
     * Defaults are New mode with height 30 and distance 100; Old mode defaults to height 100 and
     * distance 500.
     */
    public void getLocalValue(lgHDPanelView.WeiLanValue curData) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        curData.isNewHand = sp.getBoolean("NewHand", true);
        curData.Height = sp.getInt("Height", curData.isNewHand ? 30 : 100);
        curData.Distance = sp.getInt("Distance", curData.isNewHand ? 100 : 500);
    }

    /**
     * Writes raw 16-bit mono PCM at 11025 Hz to audiotest.pcm under parent, replacing any existing
     * file, until isRecording becomes false.
     */
    private void rec_voice(){
        audioRecord = null;
        bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSize);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        isRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRecording = true;
                recordingFile = new File(parent, "audiotest" + ".pcm");
                if (recordingFile.exists()) {
                    recordingFile.delete();
                }
                try {
                    recordingFile.createNewFile();//创建储存音频文件
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("ActStPlay", "创建储存音频文件出错");
                }

                try {
                    OutputStream os = new FileOutputStream(recordingFile);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(os);
                    DataOutputStream dos = new DataOutputStream(bufferedOutputStream);
                    // The buffer has the minimum size AudioRecord reported for this format.
                    byte[] buffer = new byte[bufferSize];
                    audioRecord.startRecording();//开始录音

                    while(isRecording){
                        int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);

                        // A negative read result writes nothing.
                        for (int i = 0; i < bufferReadResult; i++) {
                            dos.write(buffer[i]);
                        }
                    }
                    audioRecord.stop();
                    dos.close();

                } catch (Throwable t) {
                    Log.e("ActStPlay","Recording Failed");
                }

            }
        }).start();
    }


    private static final String TAG = "ActStPlay";
    private static Handler uihandler = new Handler();
    private int CruiseOk = 0; // 已应答航点的位 (1 << 航点序号)
    private boolean isCircle;
    private boolean isStop;

    /**
     * Message of the last sent command, shown in the debug text.
     */
    private String Cmdmsg = "";
    private int cmdState = 0;

    /**
     * Loops every 5 ms. It services the queue head on that command's cycle, and only when the
     * queue is empty builds a control packet, at most every 50 ms. Request flags from the UI
     * become timestamps here and hold their bit for about 1 s.
     */
    private class CmdThread extends Thread {
        public boolean IsRun = true;
        private int CmdIndx = -1;
        private long cycleTimeMs = 0;
        private long oldTimeMs = 0, ctrlTimeMs = 0;
        private long calXTimeMs = 0, calYTimeMs = 0, tkOfTimeMs = 0, landTimeMs = 0, unLockTimeMs = 0;
        private long stopTimeMs = 0, rollTimesMs = 0, sdPicTimeMs = 0, sdRecTimeMs = 0, followTimeMs = 0, cancelTimeMs = 0, CancelLandTimeMs = 0, TrackTimeMs = 0, CircleTimeMs = 0;
        boolean isCtrl;
        private long ts, DelayFollowTs, cmdTs;

        @Override
        public void run() {
            while (IsRun) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    break;
                }
                ts = System.currentTimeMillis();
                // DelayFollowTs tracks ts while isFollow is set; 120 ms after its last refresh,
                // the continuous follow packets start.
                if (isFollow) {
                    DelayFollowTs = ts;
                }
                if (DelayFollowTs != 0) {
                    if (ts - DelayFollowTs >= 120) {
                        isGPSOnOff = true;
                        DelayFollowTs = 0;
                    }
                }

                // cycleTimeMs comes from the last serviced command and is 0 at start.
                if (ts - oldTimeMs >= cycleTimeMs) {
                    oldTimeMs = ts;
                    synchronized (mCmdList) {
                        lxCmdInFo cmdinfo = ((mCmdList.size() > 0) ? mCmdList.get(0) : null);
                        // When the queue size changes, the head command's timer restarts.
                        if (CmdIndx != mCmdList.size()) {
                            CmdIndx = mCmdList.size();
                            if (cmdinfo != null) {
                                cmdinfo.mTimmingMs = System.currentTimeMillis();
                            }
                        }
                        /* 这里插入跟随命令*/
                        // Only while no command is queued: in its place the head would never be sent.
                        if (isGPSOnOff && cmdinfo == null) {
                            cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Times, lxSMRule.MsgId.FollowCmd);
                            lxGps.lxLoc loc = mMapUtil.getCurLocation();
                            if (loc == null) {
                                loc = new lxGps.lxLoc();
                            }
                            // With no valid location the synthetic command carries no data, so
                            // nothing is sent and the default 350 ms cycle applies. Otherwise its
                            // timeout of 0 never ends and it repeats every 120 ms.
                            if (!loc.isInvalid()) {
                                cmdinfo.init(0, 120, "跟随数据", mRule.sendFollowGpsInFo(loc.lat, loc.lon), null);
                            }
                        }
                        if (cmdinfo != null) {
                            cycleTimeMs = cmdinfo.mCycleTms;
                            switch (cmdinfo.mSMode) {
                                case Count:
                                    onSendModeCount(cmdinfo);
                                    break;
                                case Times:
                                    onSendModeTime(cmdinfo);
                                    break;
                            }
                        }
                    }
                }
                // Control packets are skipped while any command is queued.
                isCtrl = mCmdList.size() == 0;
                if (isCtrl) {
                    /*这里插入下位机控制命令*/
                } else {
                    continue;
                }
                if (ts - ctrlTimeMs < 50) {
                    continue;
                }
                ctrlTimeMs = ts;
                /*倒计时一个命令*/
                if (cancelLand && CancelLandTimeMs == 0) {
                    cmdState = 1;
                    CancelLandTimeMs = ts;
                    cancelLand = false;
                }
                if (TakeOff && tkOfTimeMs == 0) {
                    cmdState = 1;
                    tkOfTimeMs = ts;
                    TakeOff = false;
                }
                if (isLand && landTimeMs == 0) {
                    cmdState = 1;
                    landTimeMs = ts;
                    isLand = false;
                }
                if (isStop && stopTimeMs == 0) {
                    cmdState = 1;
                    stopTimeMs = ts;
                    isStop = false;
                }
                if (isFollow && followTimeMs == 0) {
                    cmdState = 1;
                    followTimeMs = ts;
                    isFollow = false;//跟随
                }
                if (isHome && homeTimeMs == 0) {
                    cmdState = 1;
                    homeTimeMs = ts;
                    isHome = false;//返航
                }
                if (isSDPhoto && sdPicTimeMs == 0) {
                    cmdState = 1;
                    sdPicTimeMs = ts;
                    isSDPhoto = false;//拍照
                }
                if (isCancel && cancelTimeMs == 0) {
                    cmdState = 1;
                    cancelTimeMs = ts;
                    isCancel = false;
                }
                if (unLock && unLockTimeMs == 0) {
                    cmdState = 1;
                    unLockTimeMs = ts;
                    unLock = false;
                }
                if (isTrack && TrackTimeMs == 0) {
                    cmdState = 1;
                    TrackTimeMs = ts;
                    isTrack = false;
                }
                if (isCircle && CircleTimeMs == 0) {
                    cmdState = 1;
                    CircleTimeMs = ts;
                    isCircle = false;
                }
                // The right stick gives aileron and elevator; the left stick gives rudder and
                // throttle.
                mRule.mCtrl.Aile = RHraeSl.xPercent();
                mRule.mCtrl.Leve = RHraeSl.yPercent();
                mRule.mCtrl.Rudd = LHraeSl.xPercent();
                // A landing cancel holds full throttle for 100 ms.
                if (ts - CancelLandTimeMs <= 100) {
                    mRule.mCtrl.Htro = 1.0f;
                } else {
                    CancelLandTimeMs = 0;
                    mRule.mCtrl.Htro = LHraeSl.yPercent();
                }
                mRule.mCtrl.tAile = 32;
                mRule.mCtrl.tLeve = 32;
                mRule.mCtrl.isFast = spMode == SpMode.Fast;
                mRule.mCtrl.CFMode = false;
                // Window pattern: the bit is set while within 1000 ms of its timestamp. Afterwards
                // the stamp returns to 0, and ts - 0 lies far outside the window.
                if (ts - calXTimeMs <= 1000) {
                    mRule.mCtrl.LevelCor = true;
                } else {
                    calXTimeMs = 0;
                    mRule.mCtrl.LevelCor = false;
                }
                if (ts - calYTimeMs <= 1000) {
                    mRule.mCtrl.MagCor = true;
                } else {
                    calYTimeMs = 0;
                    mRule.mCtrl.MagCor = false;
                }
                if (ts - unLockTimeMs <= 1000) {
                    mRule.mCtrl.unLock = true;
                } else {
                    mRule.mCtrl.unLock = false;
                    unLockTimeMs = 0;
                }
                if (ts - tkOfTimeMs <= 1000) {
                    mRule.mCtrl.isTakeOff = true;
                } else {
                    mRule.mCtrl.isTakeOff = false;
                    tkOfTimeMs = 0;
                }
                if (ts - CircleTimeMs <= 1000) {
                    mRule.mCtrl.isCircle = true;
                } else {
                    mRule.mCtrl.isCircle = false;
                    CircleTimeMs = 0;
                }
                if (ts - landTimeMs <= 1000) {
                    mRule.mCtrl.isLand = true;
                } else {
                    mRule.mCtrl.isLand = false;
                    landTimeMs = 0;
                }
                if (ts - stopTimeMs <= 1000) {
                    mRule.mCtrl.isStop = true;
                } else {
                    mRule.mCtrl.isStop = false;
                    stopTimeMs = 0;
                }
                // onGpsInFo also zeroes homeTimeMs once the aircraft reports return mode.
                if (ts - homeTimeMs <= 1000) {
                    mRule.mCtrl.isTrunBack = true;
                } else {
                    mRule.mCtrl.isTrunBack = false;
                    homeTimeMs = 0;
                }
                if (ts - cancelTimeMs <= 1000) {
                    mRule.mCtrl.Cancel = true;
                } else {
                    mRule.mCtrl.Cancel = false;
                    cancelTimeMs = 0;
                }
                if (ts - TrackTimeMs <= 1000) {
                    mRule.mCtrl.isTrack = true;
                } else {
                    mRule.mCtrl.isTrack = false;
                    TrackTimeMs = 0;
                }
                // A flip needs centred sticks; moving one ends the 2 s window.
                if (ts - rollTimesMs <= 2000 && !onSliderChange()) {
                    mRule.mCtrl.FlipMode = true;
                } else {
                    rollTimesMs = 0;
                    mRule.mCtrl.FlipMode = false;
                }
                if (ts - sdPicTimeMs <= 1000) {
                    mRule.mCtrl.Photo = true;
                } else {
                    mRule.mCtrl.Photo = false;
                    sdPicTimeMs = 0;
                }
                if (ts - followTimeMs <= 1000) {
                    mRule.mCtrl.isFollow = true;
                } else {
                    mRule.mCtrl.isFollow = false;
                    followTimeMs = 0;
                }
                mRule.mCtrl.Video = isSDRec;
                // Gimbal dead band: above 0.55 sends 1, below 0.45 sends 2, and anything in
                // between sends 0. Example: 0.5 gives 0.
                mRule.mCtrl.isPTZ_V = (byte) (mPtzSlider.getPercent() > 0.55f ? 0x01 : mPtzSlider.getPercent() < 0.45f ? 0x02 : 0x00);
                mRule.mCtrl.FDis = 0;
                cmdState = (calXTimeMs == 0 && calYTimeMs == 0 && tkOfTimeMs == 0 && landTimeMs == 0 && stopTimeMs == 0 && rollTimesMs == 0) ? 0 : 1;
                int temp = 0;
                // The packet is built from mCtrl and forwarded on channel 0.
                byte[] x = mRule.setCtrlCmd(mRule.mCtrl);
                String msg = String.format(Locale.ENGLISH, "发码[%d] %s", temp, "操控");
                if (mPro != null)
                    mPro.DataForward(x, temp, msg);
            }
        }

        /**
         * Times mode: a timeout of -1 means finished and 0 repeats forever. Otherwise the command
         * ends once the timeout has passed since mTimmingMs.
         */
        private void onSendModeTime(lxCmdInFo cmdinfo) {
            if (cmdinfo == null) {
                return;
            }
            if (cmdinfo.mTimeOutMs < 0) {
                return;
            }
            long ts = System.currentTimeMillis();
            Log.i(TAG, "run: " + cmdinfo.mMsg + "  " + cmdinfo.mTimeOutMs + " " + cmdinfo.mTimmingMs + " " + (ts - cmdinfo.mTimmingMs));
            if (cmdinfo.mTimeOutMs != 0 && ts - cmdinfo.mTimmingMs > cmdinfo.mTimeOutMs) {
                cmdinfo.mTimeOutMs = -1;
                Log.d(TAG, "跟随发码回调 sendmodetime");
                onSendCmdEndCbk(cmdinfo);
            } else {
                onSendCmdData(cmdinfo);
            }
        }

        /**
         * Count mode: a positive count sends and decrements, and at 0 it is marked -1 and ends; a
         * count of 0 sends forever. Example: 5 at 350 ms sends five times over about 1.4 to 1.75
         * s.
         */
        private void onSendModeCount(lxCmdInFo cmdinfo) {
            if (cmdinfo == null) {
                return;
            }
            if (cmdinfo.maxCount < 0) {
                return;
            }
            if (cmdinfo.maxCount > 0) {
                cmdinfo.maxCount--;
                onSendCmdData(cmdinfo);
                if (cmdinfo.maxCount == 0) {
                    cmdinfo.maxCount = -1;
                    onSendCmdEndCbk(cmdinfo);
                    Log.d(TAG, "跟随发码回调 sendmodecount");
                }
            } else {
                onSendCmdData(cmdinfo);
            }
        }

        /**
         * Removes every queued command for one message id, or all commands when given null.
         */
        public void stopCmd(lxSMRule.MsgId Uobj) {
            synchronized (mCmdList) {
                if (Uobj != null) {
                    Iterator<lxCmdInFo> iterator = mCmdList.iterator();
                    while (iterator.hasNext()) {
                        lxCmdInFo next = iterator.next();
                        if (Uobj.equals(next.mUObj)) {
                            iterator.remove();
                            Log.i(TAG, "stopCmd: " + Uobj);
                        }
                    }
                } else {
                    mCmdList.clear();
                }
            }
        }

        /**
         * 以一定的周期时间发送数据
         *
         * @param cycleTms  周期时间
         * @param msg       发送消息提示
         * @param Uobj      发送对象,取消发送判断条件
         * @param data      发送数据
         * @param Cbk       发送回调(未使用)
         */
        public void sendTime(long cycleTms, String msg, Object Uobj, byte[] data, SendCmdEndCbk Cbk) {
            synchronized (mCmdList) {
                lxCmdInFo cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Times, Uobj);
                cmdinfo.init(cycleTms, lxCmdInFo.eCycleTime, msg, data, null);
                mCmdList.add(cmdinfo);
            }
        }

        /**
         * 发送某个数据的个数
         *
         * @param count     发送个数
         * @param msg       发送消息提示
         * @param Uobj      发送对象,取消发送判断条件
         * @param data      发送数据
         * @param Cbk       发送回调(未使用)
         */
        public void sendCount(int count, String msg, Object Uobj, byte[] data, SendCmdEndCbk Cbk) {
            synchronized (mCmdList) {
                lxCmdInFo cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Count, Uobj);
                cmdinfo.init(count, lxCmdInFo.eSendCount, msg, data, null);
                mCmdList.add(cmdinfo);
            }
        }

        /**
         * Null or empty data is not sent; the message is kept for the debug text.
         */
        private void onSendCmdData(lxCmdInFo cmdinfo) {
            if (cmdinfo == null) {
                return;
            }
            if (cmdinfo.mData != null && cmdinfo.mData.length != 0) {
                String msg = String.format(Locale.ENGLISH, "发码[%d] %s", 0, cmdinfo.mMsg);
                Cmdmsg = msg;
                int res = (mPro != null) ? mPro.DataForward(cmdinfo.mData, 0, msg) : -1;
                Log.d(TAG, "onSendCmdData: " + res + " msg" + msg);
            }
        }

        /**
         * A command whose second payload byte is 0x4 stays queued and is rearmed for one more send
         * (count 1, or one more cycle when timed), so it repeats until the drone acknowledged that
         * point (its bit in CruiseOk; the point's index is the stay value in byte 11); other
         * commands are removed when they end.
         */
        private void onSendCmdEndCbk(lxCmdInFo cmdinfo) {
            synchronized (mCmdList) {
                if (cmdinfo != null) {
                    if (mCmdList.size() > 0) {
                        // mData[1] equal to 0x4 marks a waypoint packet whose point index is in
                        // mData[11], so such packets need at least 12 bytes. An unacknowledged
                        // point is rearmed for one more send, and an acknowledged one is removed.
                        if (cmdinfo.mData[1] == 0x4) {
                            if ((CruiseOk & 1 << (cmdinfo.mData[11] & 0x1F)) != 0) {
                                mCmdList.remove(cmdinfo);
                            }
                            cmdinfo.maxCount = 1;
                            if (cmdinfo.mTimeOutMs < 0) {
                                cmdinfo.mTimeOutMs = cmdinfo.mCycleTms;
                                cmdinfo.mTimmingMs = System.currentTimeMillis();
                            }
                        } else {
                            mCmdList.remove(cmdinfo);
                        }
                    }
                }
            }
            // The end callback runs on the UI thread, even for a rearmed waypoint.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cmdinfo != null) {
                        if (cmdinfo.Cbk != null) {
                            cmdinfo.Cbk.onSendCmdEndCbk(cmdinfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * 视频和音频混合, 完成后删除原视频文件并保存到相册
     *
     * @param video_path  视频文件
     * @param audio_path  音频文件
     * @param output_path 输出文件
     * @param context     上下文
     */
    public static void muxVideoAudio(String video_path, String audio_path, final String output_path, final Context context) {
        try {
            int format_video_index;
            int format_audio_index;
            // 分离器
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(video_path);
            //提取Audio
            MediaExtractor extractor1 = new MediaExtractor();
            extractor1.setDataSource(audio_path);
            //合成器
            MediaMuxer mmux = new MediaMuxer(output_path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            extractor.selectTrack(0);
            MediaFormat input_format = extractor.getTrackFormat(0);
            format_video_index = mmux.addTrack(input_format);
            extractor1.selectTrack(0);
            MediaFormat input_format1 = extractor1.getTrackFormat(0);
            format_audio_index = mmux.addTrack(input_format1);
            Log.d(TAG, "Video Format " + input_format.toString());
            Log.d(TAG, "Audio Format " + input_format1.toString());
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            ByteBuffer buffer1 = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo info1 = new MediaCodec.BufferInfo();
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            extractor1.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            mmux.start();

            boolean ok_video = false;
            // 写入video直到结束
            while (!ok_video) {
                info.offset = 100;
                info.size = extractor.readSampleData(buffer, info.offset);
                if (info1.size < 0 || info.size < 0) {
                    info.size = 0;
                    ok_video = true;
                } else {
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = extractor.getSampleFlags();
                    mmux.writeSampleData(format_video_index, buffer, info);
                    extractor.advance();
                }
            }

            boolean ok_audio = false;
            // 写入audio直到结束
            while (!ok_audio) {
                info1.offset = 100;
                info1.size = extractor1.readSampleData(buffer1, info1.offset);
                if (info.size < 0 || info1.size < 0) {
                    info1.size = 0;
                    ok_audio = true;
                } else {
                    info1.presentationTimeUs = extractor1.getSampleTime();
                    info1.flags = extractor1.getSampleFlags();
                    mmux.writeSampleData(format_audio_index, buffer1, info1);
                    extractor1.advance();
                }
            }
            mmux.stop();
            mmux.release();
            Log.d(TAG, "Output--: " + output_path);
            while (!LgFile.deleteFile(video_path)) {
                Log.d(TAG, "Output--未删除");
            }

            uihandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (output_path != null) {
                        MediaUtils.saveVideoToAlbumIfNeed(context, output_path);
                    }
                }
            }, 500);

        } catch (IOException e) {
            Log.d(TAG, "Mixer Error 1 " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Mixer Error 2 " + e.getMessage());
        }
    }

    @Override
    public void onHwInFoCbk(lgPro uavPro, lgPro.lgHwInFo info) {

    }

    @Override
    public void onBroadCastCbk(lgPro uavPro, lgPro.lgBroadCast cast) {

    }

    @Override
    public void onCaptureCbk(lgPro uavPro, int temp, String path) {

    }

    @Override
    public void onlxDialotChose(int id, Map.Entry<String, Integer> data) {

    }

    @Override
    public void onlxDialogDismiss(int id) {

    }

    @Override
    public void onFileListCbk(lgPro uavPro, int DIndex, int mCount, lgPro.lgFileItem[] FItems) {

    }

    @Override
    public void onDlStateCbk(lgPro uavPro, int FIndex, lgPro.lgDlState DlState) {

    }

    /**
     * 发送命令的接口
     */
    public interface SendCmdEndCbk {
        void onSendCmdEndCbk(lxCmdInFo Out);
    }

    /**
     * 发送命令
     */
    public static class lxCmdInFo {
        public enum SMode {
            Times,
            Count,
        }

        /**
         * Static and mutable: the default period is 350 ms and the default send count is 5.
         */
        public static int eCycleTime = 350;    //ms
        public static int eSendCount = 5;          //重复5次
        public long mCycleTms = eCycleTime;    //执行周期
        public Object mUObj = null;                 //索引
        public byte[] mData = null;                 //发送命据发送
        public String mMsg = null;                 //提示命据发送
        public SendCmdEndCbk Cbk = null;           //回调接口
        public SMode mSMode = SMode.Count;

        /**
         * mTimmingMs is the start of the Times window and mTimeOutMs its length (0 forever, -1
         * done); maxCount is the number of Count sends left (0 forever, -1 done).
         */
        private long mTimmingMs = 0;
        private long mTimeOutMs = 0;
        private long maxCount = 0;

        public lxCmdInFo(SMode mode, Object obj) {
            mSMode = mode;
            mUObj = obj;
        }

        /**
         * max is the send count in Count mode and the timeout in Times mode.
         */
        public void init(long max, long cycletms, String msg, byte[] data, SendCmdEndCbk cbk) {
            switch (mSMode) {
                case Count:
                    maxCount = max;
                    break;
                case Times:
                    mTimeOutMs = max;
                    break;
                default:
            }
            mCycleTms = cycletms;
            mMsg = msg;
            mData = data;
            Cbk = cbk;
        }
    }

    /**
     * 更新线程处理
     */
    private class MyThread extends Thread {
        lxGps.lxLoc curloc;
        private long curts;
        private boolean isPlay;
        boolean isSdRecing;
        /**
         * This isStop belongs to MyThread, separate from the activity field of the same name.
         */
        private boolean isStop;
        private long m;
        String ret;
        private long s;
        private long ts;
        private long ts1;
        public boolean IsRun = true;
        private long updebugtextTime = 0L;
        private long upHandtextTime = 0L;
        private long RecEnableTime = 0L;
        private long upVoiceTime = 0L;
        private long recordNextTime = 0L;
        private final String[] cntstr = {
                "断开", "连接中", "已经连接", "校验中", "校验错误", "校验成功", "未定义"
        };

        @Override
        public void run() {
            while (IsRun) {
                try {
                    sleep(10);
                } catch (Exception e) {
                    break;
                }
                ts = System.currentTimeMillis();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Detection runs on the last frame at most once a second while gestures
                        // are on.
                        if (ts - upHandtextTime > 1000 && GestureBtn.getSel() && mPro != null && mPro.lastFrame!=null) {
                            ret = ActStPlay.this.mGesture.onGestureDetect(new lxGesture.lxByteArray(mPro.lastFrame.FrameBuf), mPro.lastFrame.W, mPro.lastFrame.H, mPro.lastFrame.FrameNum);
                            upHandtextTime = ts;
                            Log.d("ActStPlay", "upHandtextTime: ");
                            onGestureRecPhoto(ret);
                        }
                    }
                });

                if (ts - updebugtextTime > 250) {
                    updebugtextTime = ts;

                    runOnUiThread(() -> {

                        curts = System.currentTimeMillis();

                        if (mPro == null)
                            return;

                        lgUtil.setTextClickClr(ActStPlay.this, Vr3D, (mPlyView.EnableVR ? 0xffffa500 : 0xff000000), (mPlyView.EnableVR ? 0xff000000 : 0xffffa500));

                        if (Type == 1) {
                            if (curts - upVoiceTime > 2000) {
                                upVoiceTime = System.currentTimeMillis();
                                isPlay = true;
                            }
                        } else if (Type == 2) {
                            if (curts - upVoiceTime > 1000) {
                                upVoiceTime = System.currentTimeMillis();
                                isPlay = true;
                            }
                        } else {
                            isPlay = false;
                        }
                        if (isPlay) {
                            VPlayer.play();
                            isPlay = false;
                        }

                        // With a phone fix but fewer than 5 satellites, the icon is centred and
                        // points by the map bearing only.
                        if (mHasGpsSingal && mRule.mGpsInFo.getNumSV() < 5) {
                            GpsStaIcon.setRadius(0);
                            GpsStaIcon.setDYaw(mMapUtil.getBearing());
                            GpsStaIcon.setPYaw((float) getRAngle(mMapUtil.getBearing(), 0));
                        }
                        mPro.CntState();

                        int H = 0;

                        if (mPro.lastFrame != null) {
                            H = mPro.lastFrame.W;
                        }
                        if (mPro.lastFrame != null) {
                            H = mPro.lastFrame.H;
                        }
                        if ((curloc = mMapUtil.getCurLocation()) == null)
                            curloc = new lxGps.lxLoc();
                        // The debug text is refreshed every 250 ms and also logged.
                        debugtext.setText(String.format(Locale.ENGLISH, "flightMode:%s，  flySta:%2s, 收星数:%2s,  电量:%2s,  围栏高度:%2s,  围栏距离:%2s，  定点模式：%2s，  人机夹角：%2s,   飞机坐标(经纬度)：（%s,%2s)， \n定位坐标:（%s,%2s)    固件版本号:%2s,  SDCard离线：%2s  设备温度:%s Yaw:%s    跟随开关：（%s,%2s),  地磁错误:%2s  \n发码数据：（%s）", mRule.mGpsInFo.getFlightmodeStr(mRule.mGpsInFo.getFlight_mode()),
                                mRule.mGpsInFo.getFlysta(),
                                mRule.mGpsInFo.getNumSV(),
                                mRule.mGpsInFo.getPower(),
                                mRule.mGpsInFo.getFence_Altitude(),
                                mRule.mGpsInFo.getFence_Distance(),
                                mRule.mGpsInFo.getPosMode(),
                                lxGps.getAngle(new lxGps.lxLoc(mRule.mGpsInFo.getLon(), mRule.mGpsInFo.getLat()), mMapUtil.getCurLocation()),
                                mRule.mGpsInFo.getLon(), mRule.mGpsInFo.getLat(),
                                curloc.lon, curloc.lat
                                , mPro.mHwInFo == null ? null : mPro.mHwInFo.getFmtVer(), mPro.sdCarIsOnline() ? "在线" : "离线"
                                , (mPro != null && mPro.mDevInFo != null) ? mPro.mDevInFo.DevTemp : 0, mRule.mGpsInFo.getYaw(), isGPSOnOff, isFollow,
                                mRule.mGpsInFo.getmagErr(),Cmdmsg));
                        Log.e("ActStPlay",String.format(Locale.ENGLISH, "flightMode:%s，  flySta:%2s, 收星数:%2s,  电量:%2s,  围栏高度:%2s,  围栏距离:%2s，  定点模式：%2s，  人机夹角：%2s,   飞机坐标(经纬度)：（%s,%2s)， \n定位坐标:（%s,%2s)    固件版本号:%2s,  SDCard离线：%2s  设备温度:%s Yaw:%s    跟随开关：（%s,%2s),  地磁错误:%2s  \n发码数据：（%s）", mRule.mGpsInFo.getFlightmodeStr(mRule.mGpsInFo.getFlight_mode()),
                                mRule.mGpsInFo.getFlysta(),
                                mRule.mGpsInFo.getNumSV(),
                                mRule.mGpsInFo.getPower(),
                                mRule.mGpsInFo.getFence_Altitude(),
                                mRule.mGpsInFo.getFence_Distance(),
                                mRule.mGpsInFo.getPosMode(),
                                lxGps.getAngle(new lxGps.lxLoc(mRule.mGpsInFo.getLon(), mRule.mGpsInFo.getLat()), mMapUtil.getCurLocation()),
                                mRule.mGpsInFo.getLon(), mRule.mGpsInFo.getLat(),
                                curloc.lon, curloc.lat
                                , mPro.mHwInFo == null ? null : mPro.mHwInFo.getFmtVer(), mPro.sdCarIsOnline() ? "在线" : "离线"
                                , (mPro != null && mPro.mDevInFo != null) ? mPro.mDevInFo.DevTemp : 0, mRule.mGpsInFo.getYaw(), isGPSOnOff, isFollow,
                                mRule.mGpsInFo.getmagErr(),Cmdmsg));




                        // Cruise upload timeout: if not every ack arrived within 2000 +
                        // retSize*450 ms of the submit, the upload is dropped with an error.
                        // Example: 3 points give 3350 ms.
                        if (UpCruiseTimeMs > 0 && ts - UpCruiseTimeMs >= 2000 + retSize * 450) { //检查是否需要结束巡航指令
                            UpCruiseTimeMs = 0;
                            PointNum = 0;
                            lgUtil.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_TrackError));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();

                                }
                            });
                        }
                        // Stream stabilisation is marked unknown while disconnected.
                        if (mPro.CntState() != 5) {
                            mPro.mStreamCfig.StEis = -1;
                        }
                        // Re-enables the record/photo button about 1 s after it was disabled.
                        // RecEnableTime tracks the most recent tick on which the button was
                        // enabled.
                        if (!RecPhotoBtn.getIsEnable())
                        {
                            if (curts - RecEnableTime > 1000)
                            {
                                RecPhotoBtn.setEnable(true);
                            }
                        }
                        else
                        {
                            RecEnableTime = curts;
                        }
                        // Card recording is detected through RecTimes in the frame, counted in
                        // seconds; example: 125 shows TF 02:05.
                        isSdRecing = (mPro.sdCarIsOnline() && mPro.StState() == 2 && mPro.lastFrame != null && mPro.lastFrame.RecTimes > 0);
                        // isSDRec covers both card and phone recordings.
                        isSDRec = isSdRecing || checkRecStateIsStart();
                        Log.d("ActStPlay","isSdRecing: " + isSDRec);
                        if (isSdRecing) {
                            RecPhotoBtn.setEnable(true);
                            ts1 = mPro.lastFrame.RecTimes;
                            s = ts1 % 60;
                            m = (ts1 / 60);
                            Log.d("ActStPlay", "TF====");
                            RecText.setText(String.format(Locale.ENGLISH, "TF %02d:%02d", m, s));
                            // A disconnect during card recording hides the timer and stops any
                            // phone recording.
                            if (mPro.CntState() != 5) {
                                RecText.setVisibility(View.GONE);
                                if (mPlyView.getRecState() != 0 && mPro.CntState() != 5) {
                                    mPlyView.stopRecord();
                                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    scanIntent.setData(Uri.parse("file://" + mRecPath));
                                    sendBroadcast(scanIntent);
                                }
                            } else {
                                if (RecText.getVisibility() != View.VISIBLE) {
                                    RecText.setVisibility(View.VISIBLE);
                                }

                                if (!RecPhotoBtn.getSel()) {
                                    if (RecPhotoMode.getSel()) {
                                        RecPhotoBtn.setSel(true);
                                    }
                                }

                            }

                        } else if(checkRecStateIsStart() && (!mPro.sdCarIsOnline() || mPro.sdCarIsFull() == 1) ) {

                            Log.d("ActStPlay", "NO TF====");
                            ts1 = getRecTimeMs() / 1000; //精度到秒

                            s = ts1 % 60;
                            m = ts1 / 60;
                            RecText.setText(String.format(Locale.ENGLISH, "%02d:%02d", m, s));

                            if (RecText.getVisibility() != View.VISIBLE) {
                                RecText.setVisibility(View.VISIBLE);
                            }


                            if (!RecPhotoBtn.getSel()) {
                                if (RecPhotoMode.getSel()) {
                                    RecPhotoBtn.setSel(true);
                                }
                            }

                            Log.d("ActStPlay", "isLocationRecing11: " + m);

                            if (mPro.CntState() != 5 || m >= 5) {
                                Log.d("ActStPlay", "isLocationRecing22: "+m);
                                if (RecText.getVisibility() == View.VISIBLE) {
                                    RecText.setVisibility(View.GONE);
                                }

                                if (RecPhotoBtn.getSel() && (mPro.RecState() == 2 || mPlyView.getRecState() != 0)) {
                                    onStopRecode(false);
                                    RecPhotoBtn.setSel(false);
                                }

                                if (m >= 5) {

                                    isStop = true;

                                    recordNextTime = 0;

                                } else {
                                    isStop = false;
                                }
                            }

                        } else {  // 停止后等待若干周期，再重新开始录像
                            if (RecText.getVisibility() == View.VISIBLE) {
                                RecText.setVisibility(View.GONE);
                            }

                            // Restarts 8 refresh ticks (about 2 s) after an automatic stop while
                            // connected, so long phone recordings are split into 5-minute files.
                            if (isStop && mPro.CntState() == 5) {

                                recordNextTime++;

                                if (recordNextTime >= 8) {
                                    recordNextTime = 0;
                                    isStop = false;

                                    if (!RecPhotoBtn.getSel() || !RecPhotoMode.getSel())
                                        RecPhotoBtn.setSel(true);

                                    Log.d("ActStPlay", "isLocationRecing22: " + isStop+"RecPhotoBtn.getSel()"+RecPhotoBtn.getSel());

                                    if (RecPhotoBtn.getSel()) {
                                        onStartRecode(false);
                                    }

                                }
                            } else {
                                if (RecPhotoBtn.getSel() && RecPhotoMode.getSel())
                                    RecPhotoBtn.setSel(false);
                            }


                        }

                    });
                }

            }
        }
    }

    /**
     * Background setup started from onCreate: background bitmap, settings, flight log, voice,
     * Wi-Fi, gesture engine, fence and screen size. setfence runs after InitSPData because it
     * reads isFirstLoadAPP.
     */
    private class Createthread extends Thread{
        public void run() {
            super.run();
            mBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ctrl_bg);
            InitSPData();
            mFlyLog.init(ActStPlay.this);
            VPlayer.init(ActStPlay.this);
            if(mWifiUtil != null)
                mWifiUtil.onCreate(ActStPlay.this);
            mGesture = new lxGesture(getApplicationContext());
            setfence();
            mp4 = new PlyaViedo();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Screen size in pixels is published to lgRectangle's static fields.
            lgRectangle.ViewSizeW = dm.widthPixels;
            lgRectangle.ViewSizeH = dm.heightPixels;
        }
    }

    /**
     * Holds the activity weakly, so queued messages do not keep it alive. It handles the debug
     * toggle, the default background, scale resets and the gesture countdown.
     */
    private static class MyHandler extends Handler {
        private static final String elxBufKey = "elxBufKey";
        private static final String elxLongKey = "elxLongKey";
        public static final int muxmp4 = 100;
        public static final int elxMsgLongClick = 0x1001;
        public static final int elxMsgShowDefBg = 0x1002;
        public static final int elxMsgSetDefScale = 0x1003;
        public static final int elxMsgSetGesTimer = 0x1004;

        private WeakReference<ActStPlay> mObj = null;

        private MyHandler(ActStPlay src) {
            super();
            this.mObj = new WeakReference<>(src);
        }

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            byte[] bytes = null;
            // The activity may already be gone; then the message is dropped.
            ActStPlay src = this.mObj.get();
            if(src == null)
                return;

            if (msg == null)
                return;
            Bundle data = msg.getData();
            if (data != null)
                bytes = data.getByteArray(elxBufKey);

            switch(msg.what) {
                case elxMsgLongClick:
                    Log.w("ActStPlay","handleMessage: 长按");
                    // Toggles the debug overlay and persists the choice.
                    boolean state = (src.debugtext.getVisibility() != View.VISIBLE);
                    src.debugtext.setVisibility(state ?View.VISIBLE :View.GONE );
                    src.setDebugIsVisb(src,state);
                    break;
                case elxMsgShowDefBg:
                    Log.d("ActStPlay","isshowdefbg="+src.isShowDefBg+"  "+(src.mPlyView==null?false:true));
                    // Draws the default bitmap once per setting of isShowDefBg.
                    if(src.isShowDefBg && (src.mPlyView != null)) {
                        src.isShowDefBg = false;
                        src.mPlyView.onDrawFrame(src.mBitmap);
                    }
                    break;
                case elxMsgSetDefScale:
                    src.mPlyView.setDefScale();
                    break;
                case elxMsgSetGesTimer:
                    src.RecPhotoBtn.Init(false,R.mipmap.pic_nor,R.mipmap.pic_sel);
                    // Counts down once a second, shooting at 0 and hiding the timer.
                    int mvalue = src.gesTimer.GetState();
                    Log.d("ActStPlay","handleMessage: "+mvalue);
                    if(mvalue == 0){
                        src.onScreenShot();
                        src.gesTimer.setState(3);
                        src.gesTimer.setVisibility(View.GONE);
                    }else{
                        src.gesTimer.setState(mvalue -1);
                        src.mHandler.sendEmptyMessageDelayed(elxMsgSetGesTimer,1000);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Packs the id, mode, argument and object; buf goes into the bundle only when it is
         * non-empty.
         */
        public void lxSendMessage(int msg,int mode,int arg1,Object obj,byte[] buf) {
            Message mmsg = Message.obtain();
            mmsg.what = msg;
            mmsg.arg1 = mode;
            mmsg.arg2 = arg1;
            mmsg.obj = obj;
            Bundle data = new Bundle();
            if(buf != null && buf.length > 0)
            {
                data.putByteArray(elxBufKey,buf);
            }
            mmsg.setData(data);
            sendMessage(mmsg);
        }
    }

}
