package com.activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.FenriBex.lgYawTrackView;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.ixviVan.lxSigPro;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.cybeRel;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;
import java.util.Locale;

/**
 * Live playback screen. It shows the device stream, flight telemetry and recording state, which a
 * polling thread refreshes.
 */
public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {

    private lxImg GestureBtn;
    private lgYawTrackView GpsStaIcon;
    private byte PointNum;
    private lxBtn RecPhotoBtn;
    private lxBtn RecPhotoMode;
    private TextView RecText;
    private TextView Vr3D;
    private TextView debugtext;
    private boolean isFollow;
    private boolean isGPSOnOff;
    private boolean isSDRec;
    private lxGesture mGesture;
    private lgXxhView mPlyView;
    private int Type = 0;
    private lgPro mPro = lxSigPro.getLogicInstance();
    public final lxSMRule mRule = new lxSMRule();
    int retSize = 0;
    private VoicePlayerUtil VPlayer = VoicePlayerUtil.getInstance();
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private boolean mHasGpsSingal = false;
    private String Cmdmsg = "";
    private long UpCruiseTimeMs = 0L;
    private String mRecPath = null;
    private int Count = 0;
    private lxDialog mDialog = lxDialog.getInstance();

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
         * Default resend period for a queued command, in milliseconds.
         */
        public static int eCycleTime = 350;    //ms
        public static int eSendCount = 5;          //重复5次
        public long mCycleTms = eCycleTime;    //执行周期
        public Object mUObj = null;                 //索引
        public byte[] mData = null;                 //发送命据发送
        public String mMsg = null;                 //提示命据发送
        public SendCmdEndCbk Cbk = null;           //回调接口
        public SMode mSMode = SMode.Count;

        private long mTimmingMs = 0;
        private long mTimeOutMs = 0;
        private long maxCount = 0;

        /**
         * The mode decides how init interprets its max argument.
         */
        public lxCmdInFo(SMode mode, Object obj) {
            mSMode = mode;
            mUObj = obj;
        }

        /**
         * In Count mode, max is the number of sends. In Times mode, max is a timeout in
         * milliseconds. The other fields are set the same way in both modes.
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
        /**
         * Display names for the link states, indexed by state number from 0 to 6.
         */
        private final String[] cntstr = {
                "断开", "连接中", "已经连接", "校验中", "校验错误", "校验成功", "未定义"
        };

        @Override
        public void run() {
            while (IsRun) {
                try {
                    // An interrupt during sleep ends the update thread, as does clearing IsRun.
                    sleep(10);
                } catch (Exception e) {
                    break;
                }
                // ts is shared with the posted UI runnables, which can read a newer value if they
                // run late.
                ts = System.currentTimeMillis();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Gesture detection runs at most once per second, only while the gesture
                        // button is selected and a frame is available. It runs on the UI thread
                        // because it can trigger a photo or recording.
                        if (ts - upHandtextTime > 1000 && GestureBtn.getSel() && mPro != null && mPro.lastFrame!=null) {
                            ret = ActStPlay.this.mGesture.onGestureDetect(new lxGesture.lxByteArray(mPro.lastFrame.FrameBuf), mPro.lastFrame.W, mPro.lastFrame.H, mPro.lastFrame.FrameNum);
                            upHandtextTime = ts;
                            Log.d("ActStPlay", "upHandtextTime: ");
                            onGestureRecPhoto(ret);
                        }
                    }
                });

                // The status, debug-text and recording checks run at most every 250 ms. The outer
                // loop itself wakes every 10 ms.
                if (ts - updebugtextTime > 250) {
                    updebugtextTime = ts;

                    runOnUiThread(() -> {

                        curts = System.currentTimeMillis();

                        if (mPro == null)
                            return;

                        cybeRel.setTextClickClr(ActStPlay.this, Vr3D, (mPlyView.EnableVR ? 0xffffa500 : 0xff000000), (mPlyView.EnableVR ? 0xff000000 : 0xffffa500));

                        if (Type == 1) {
                            // Voice prompts repeat every 2 s for Type 1 and every 1 s for Type 2.
                            // Any other Type stops them.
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

                        // With fewer than 5 satellites reported, the track icon collapses to
                        // radius 0 and follows only the phone's bearing.
                        if (mHasGpsSingal && mRule.mGpsInFo.getNumSV() < 5) {
                            GpsStaIcon.setRadius(0);
                            GpsStaIcon.setDYaw(mMapUtil.getBearing());
                            GpsStaIcon.setPYaw((float) getRAngle(mMapUtil.getBearing(), 0));
                        }
                        mPro.CntState();

                        int H = 0;

                        // H ends up holding the frame height; the width assignment just before it
                        // is always overwritten.
                        if (mPro.lastFrame != null) {
                            H = mPro.lastFrame.W;
                        }
                        if (mPro.lastFrame != null) {
                            H = mPro.lastFrame.H;
                        }
                        // Falls back to an empty location so the debug text can still be formatted
                        // when no phone fix exists yet.
                        if ((curloc = mMapUtil.getCurLocation()) == null)
                            curloc = new lxGps.lxLoc();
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




                        // Cruise-command watchdog: a nonzero UpCruiseTimeMs means a cruise command
                        // is waiting for its reply. The allowed wait grows with the number of
                        // waypoints, e.g. retSize 4 gives 2000 + 4*450 = 3800 ms. On timeout, the
                        // timestamp and PointNum are cleared so the error message is shown only
                        // once.
                        if (UpCruiseTimeMs > 0 && ts - UpCruiseTimeMs >= 2000 + retSize * 450) { //检查是否需要结束巡航指令
                            UpCruiseTimeMs = 0;
                            PointNum = 0;
                            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_TrackError));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();

                                }
                            });
                        }
                        // Outside link state 5, the stream's StEis is set to -1 on every tick.
                        if (mPro.CntState() != 5) {
                            mPro.mStreamCfig.StEis = -1;
                        }
                        // Re-enables the record/photo button about 1 s after it was last seen
                        // disabled. RecEnableTime tracks the most recent tick on which the button
                        // was disabled.
                        if (RecPhotoBtn.getIsEnable())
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
                        // TF-card recording counts as active only when the card is online, StState
                        // is 2 and the last frame reports a positive RecTimes. isSDRec also
                        // becomes true when local recording has started.
                        isSdRecing = (mPro.sdCarIsOnline() && mPro.StState() == 2 && mPro.lastFrame != null && mPro.lastFrame.RecTimes > 0);
                        isSDRec = isSdRecing || checkRecStateIsStart();
                        Log.d("ActStPlay","isSdRecing: " + isSDRec);
                        if (isSdRecing) {
                            RecPhotoBtn.setEnable(true);
                            // RecTimes is treated as seconds. For example, 125 shows "TF 02:05".
                            ts1 = mPro.lastFrame.RecTimes;
                            s = ts1 % 60;
                            m = (ts1 / 60);
                            Log.d("ActStPlay", "TF====");
                            RecText.setText(String.format(Locale.ENGLISH, "TF %02d:%02d", m, s));
                            // Link state 5 is the only state treated as fully connected. Any other
                            // state hides the timer and stops a running local recording. It then
                            // broadcasts a media-scanner request so the finished file at mRecPath
                            // appears in the gallery.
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
                            // Local recording time comes in ms and is truncated to whole seconds.
                            // For example, 61500 ms becomes 61 s, shown as "01:01".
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

                            // Local recording (no TF card, or TF card full) is cut into segments.
                            // It stops when the link drops or once the elapsed minutes reach 5.
                            // The stop is marked with isStop only for the 5-minute case, so a
                            // dropped link does not auto-restart recording.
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

                            // After a 5-minute segment ends, this counts ticks of the 250 ms loop
                            // while the link state is 5. At 8 ticks (about 2 s) recording starts
                            // again in a new segment. If the link leaves state 5, the counter
                            // pauses rather than resets.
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
}
