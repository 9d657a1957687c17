package com.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgSelView;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.PlyaViedo;
import com.cybeRel.RecorderUtil;
import com.cybeRel.cybeRel;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {

    Handler handlertimer;
    private static boolean isFirstLoadAPP = true;

    public class MuxAudio extends Thread{

        @Override
        public void run() {
            super.run();
            ActStPlay.muxVideoAudio(mRecPath, voicepath, getDocumentPath(true),ActStPlay.this);
        }
    }

    private enum PathModel {
        Close,
        Point,
        Track,
        Back
    }

    private final MyHandler mHandler = new MyHandler(this);

    private lgSelView landBox;

    private lgHDPanelView HDPanel;
    private lxPathView mPathView;
    private lxImg GestureBtn;
    private MediaPlayer mediaPlayer;
    private lxBtn ModelBtn;
    private TextView SdCapacity;

    private PlyaViedo mp4;

    File recordingFile;

    public interface SendCmdEndCbk {
        void onSendCmdEndCbk(lxCmdInFo in);
    }

    public final lxSMRule mRule = new lxSMRule();
    private final List<lxCmdInFo> mCmdList = new ArrayList<>();
    private PathModel mPathModel = PathModel.Close;
    private lgPro mPro = lxSigPro.getLogicInstance();
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private boolean isGPSOnOff;
    private boolean isTrack;

    private byte PointNum;

    private long UpCruiseTimeMs = 0L;
    private int mFlipCount = 0;
    private final lgPro.lgExtendCfg.Mjx mSetCfig = new lgPro.lgExtendCfg.Mjx();

    private boolean isCapFlag = true;

    private MyThread mThread = null;
    private CmdThread mCmdThread = null;

    private boolean isLand;
    private lxDialog mDialog = lxDialog.getInstance();

    //音视频合成线程
    MuxAudio muxAudio = null;

    @Override
    public void onCfgCbk(lgPro pro, int ret, int id, String data) {
        Log.d("ActStPlay", "onCfgCbk: " + data);
        // Failed or empty configuration replies are ignored before any parsing takes place.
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
                // Both commands are acted on only when the device reports result 0; a missing
                // result key keeps the default of -1 and is ignored as well.
                if (result != 0)
                    return;
                if (cmd == lgPro.lgExtendCfg.eSupState) {
                    mSetCfig.parse(jSet);
                } else if (cmd == lgPro.lgExtendCfg.eSetState) {
                    mSetCfig.updata(data);
                }
            } catch (Exception ignored) {
            }
        } else if (lgPro.lgStrSet.getKId() == id) {
            int cur_mode = pro.mStreamCfig.StMirrorImg;
            // The stream setting reply is merged into the extended config only when the stream
            // supports EIS.
            if (!TextUtils.isEmpty(data) && mPro.mStreamCfig.hasEis()) {
                mSetCfig.updata(data);
            }
            // Any stream-setting reply resets the flip counter to 6, whether or not the EIS data
            // was applied.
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
                        cybeRel.lgShowMsg(this, getString(R.string.set_Format_Ok));
                    } else {
                        mDialog.close();
                        cybeRel.lgShowMsg(this, getString(R.string.set_Format_Err));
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
        // isCapFlag is cleared on the first prompt, so the format prompt appears at most once per
        // activity instance even though device info keeps arriving.
        if (CapMB < 50 && isCapFlag && mPro.sdCarIsOnline()) {
            Log.d("ActStPlay", "SD卡不支持存储，请格式化SD卡!");
            isCapFlag = false;
            mDialog.showPrompt3(ActStPlay.this, ActStPlay.this, 111, getString(R.string.ShowMsg_memoryErr), getString(R.string.lgDBtn_format));
        }
        Log.d("ActStPlay", "SD卡--" + mPro.sdCarIsOnline());
        if (!mPro.sdCarIsOnline())
            SdCapacity.setText(getString(R.string.nosd));
        else
            SdCapacity.setText(String.format(Locale.ENGLISH, "SD:%s/%s", mPro.sdCarIsOnline() ? cybeRel.getSizeStr(lgDevInFo.SdUse) : "N", mPro.sdCarIsOnline() ? cybeRel.getSizeStr(lgDevInFo.SdCap) : "A"));
    }


    /**
     * The old worker is stopped first, so at most one MyThread runs; the null check after
     * stopMThread always passes.
     */
    private void startMThread() {
        stopMThread();
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    /**
     * The IsRun flag and the interrupt are both set, so the loop ends whether it is polling or
     * blocked in a sleep or wait.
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

    private void onAddCmdInFoTime(String Msg, long timeout, int count, Object cmd, byte[] data) {
        lxCmdInFo cmdInFo = new lxCmdInFo(lxCmdInFo.SMode.Count, cmd);
        cmdInFo.init(count, timeout, Msg, data, null);
        // This log line reads mData[0] and mData[1], so the data passed in must hold at least two
        // bytes or it throws.
        Log.d("ActStPlay", "cmdinfo" + cmdInFo.mMsg + " mData " + cmdInFo.mData[0] + " " + cmdInFo.mData[1]);
        // The command list is shared with the command thread, so every add is made while holding
        // its lock.
        synchronized (mCmdList) {
            mCmdList.add(cmdInFo);
        }
    }

    private void onAddCmdInFoTime(String Msg, long timeout, Object cmd, byte[] data) {
        lxCmdInFo cmdInFo = new lxCmdInFo(lxCmdInFo.SMode.Count, cmd);
        cmdInFo.init(lxCmdInFo.eSendCount, timeout, Msg, data, null);
        synchronized (mCmdList) {
            mCmdList.add(cmdInFo);
        }
    }

    private void onAddCmdInFo(String Msg, int count, long timeout, Object cmd, byte[] data, SendCmdEndCbk endcbk) {
        lxCmdInFo cmdInFo = new lxCmdInFo(lxCmdInFo.SMode.Count, cmd);
        cmdInFo.init(count, timeout, Msg, data, endcbk);
        synchronized (mCmdList) {
            mCmdList.add(cmdInFo);
        }
    }

    /**
     * The cruise timer and the collected point count are reset together, so the next route starts
     * from an empty count.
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
        // Front angles in [180, 360] are folded onto the heading; for example, frontdegree 270
        // with heading 10 gives 360 - 270 + 10 = 100.
        if (frontdegree >= 180 && frontdegree <= 360) {
            angle = 360 - frontdegree + carHeading;
        } else if (frontdegree < 180 && frontdegree >= 0) {
            // When the front angle is ahead of the heading, the difference wraps; for example, 100
            // against 30 gives 360 - 70 = 290.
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
        // Only one wrap is applied, so the angle stays within (0, 360] for inputs in [0, 360] and
        // headings up to 360.
        if (angle > 360) {
            angle -= 360;
        }
        Log.d("ActStPlay", "getRAngle: " + angle);
        //更加相对角度正北为基准0的航向角
        double cruseangle = 0;
        // Relative angles are remapped to the north-based cruise angle; for example, 300 gives 90
        // - 60 = 30, and 45 gives 135.
        if (angle >= 270 && angle <= 360) {
            cruseangle = 90 - (360 - angle);
        } else if (angle >= 0 && angle <= 90) {
            cruseangle = angle + 90;
        } else if (angle < 180 && angle > 90) {
            // Any angle strictly between 90 and 180 is clamped to 180.
            cruseangle = 180;
        } else if (!(angle >= 180) || !(angle < 270)) {
            cruseangle = angle;
        }
        return cruseangle;
    }


    @Override
    public void onlxDialogTimeOut(int OutId) {
        mDialog.close();
        switch (OutId) {
            case 113://跟随模式设置超时
                isGPSOnOff = false;
                cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Timeout));
                break;
            case 107:
                cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Timeout));
                break;
        }
    }

    @Override
    public void onlxDialogCancel(int Id) {
        if (Id == 105) {
            unLock = true;
        }
    }

    private boolean unLock;
    private boolean TakeOff;

    @Override
    public void onlxDialogCommit(int Id) {
        switch (Id) {
            case 102:
                mDialog.close();
                Log.d("ActStPlay", "onlxDialogCommit: lat:" + mMapUtil.getCurLocation().lat + "   lon:" + mMapUtil.getCurLocation().lon);
                onAddCmdInFoTime("进入环绕", 350, lxCmdInFo.eSendCount, lxSMRule.MsgId.SetCircle, (mRule.sendCircleData(mMapUtil.getCurLocation().lat, mMapUtil.getCurLocation().lon, 5, 0, 10, 0, mSetCfigCbk)));
                // The loading timeout matches the command's retry budget: eSendCount sends at 350
                // ms each, plus 100 ms of slack.
                mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, lxCmdInFo.eSendCount * 350 + 100, getString(R.string.ShowMsg_Setting));
                break;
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
                mDialog.close();
                int ret = mPro.SdFormat();
                // Formatting can take a long time, so the load dialog waits up to 60 s; onCfgCbk
                // closes it early once the SD format result arrives.
                mDialog.showLoad(this, ActStPlay.this, 107, 60 * 1000, getString(R.string.ShowMsg_Setting));
                Log.i("ActStPlay", String.format(Locale.ENGLISH, "mPro.SdFormat(): ret = 0x%08x", ret));
                break;
            case 105:
                // Takeoff is refused while the low-power state from the GPS info is 1 or 2;
                // otherwise TakeOff is set for the flight logic to read.
                if (mRule.mGpsInFo.getLpower() == 1 || mRule.mGpsInFo.getLpower() == 2) {
                    cybeRel.lgShowMsg(this, getString(R.string.bar_state_Lpower_notUse));
                    mDialog.close();
                } else {
                    cybeRel.lgShowMsg(this, getString(R.string.set_tip_TakeOffNote));
                    TakeOff = true;
                    mDialog.close();
                }
                break;
            case 106:
                lgHDPanelView.WeiLanValue curData = HDPanel.getValue();
                onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence, mRule.setFence(curData.Height, curData.Distance, null, (byte) -56, mSetCfigCbk));
                mDialog.close();
                mDialog.showLoad(this, ActStPlay.this, 107, 2000, getString(R.string.ShowMsg_Setting));
                break;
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
                onAddCmdInFo("跟随数据", 3, 350, lxSMRule.MsgId.FollowCmd, mRule.sendFollowGpsInFo(mMapUtil.getCurLocation().lat, mMapUtil.getCurLocation().lon), new SendCmdEndCbk() {
                    @Override
                    public void onSendCmdEndCbk(lxCmdInFo lxCmdInFo) {
                        isFollow = true;
                    }
                });
                // The follow timeout allows twice the cost of 3 sends at 80 ms plus 1100 ms, which
                // is 2 * (240 + 1100) = 2680 ms; if it expires first, case 113 in
                // onlxDialogTimeOut clears isGPSOnOff.
                mDialog.showLoad(ActStPlay.this, ActStPlay.this, 113, 2 * (80 * 3L + 1100), getString(R.string.ShowMsg_Setting));
                break;
        }
    }

    private boolean isFollow;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ActStPlay", "onActivityResult: 请求:" + requestCode + "  结果:" + resultCode);
        if (requestCode == 100) {
            // Result code 1 from request 100 closes this screen as well.
            if (resultCode == 1) {
                finish();
            }
        }
    }

    private void releaseImageView(lxImg imageView) {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            // The drawable's callback is detached before the view drops it, so the drawable keeps
            // no link back to the view.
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


    private void timer() {
        handlertimer = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d("ActStPlay", "流连接状态=" + mPro.CntState() + "流播放状态=" + mPro.PlayState() + "流传输==" + mPro.StState());
                // The first run is posted on handlertimer, but each repeat goes through mHandler,
                // so removing callbacks from handlertimer alone stops only the first run.
                mHandler.postDelayed(this, 1000);
            }
        };
        handlertimer.postDelayed(runnable, 1000);//定时器1秒后执行，之后每隔一秒执行一次
    }

    private Handler Errhandler;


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
                        // After the dialog is closed, a 10 s reset is scheduled unless an error is
                        // already flagged; removing any pending message 2 first keeps just one
                        // reset timer.
                        if (!errflag) {
                            Errhandler.removeMessages(2);
                            Errhandler.sendEmptyMessageDelayed(2, 1000 * 10);
                        }
                        break;
                    case 2:
                        if (!errflag) {
                            // Message 2 marks the error as handled, so the warning dialog from
                            // message 3 may be dismissed and shown again.
                            errflag = true;
                            dialogflag = true;
                            Log.d("00000000000==", "10S重置");
                        }
                        break;
                    case 3:
                        errflag = false;
                        // Message 3 clears errflag and shows the warning; after 5 s the dialog
                        // auto-closes if dialogflag allows, and the 10 s reset is armed again.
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

                    case 100:
                        // The first request starts the mux thread; later requests call run()
                        // directly, so that mux runs on the handler's thread, which is the UI
                        // thread.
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

    private void btnPlay() {
        // stop_flag guards the player, so btnPlay creates a new looping player only when none is
        // playing, and btnPause releases it only when one is.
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

    private boolean errflag = true;
    private boolean dialogflag = true;
    private int distance = 0;


    private void setfence() {
        lgHDPanelView.WeiLanValue value = new lgHDPanelView.WeiLanValue();
        getLocalValue(value);
        // Distances above 50 are compressed on a gentler slope; for example, a stored distance of
        // 500 becomes (500 - 50) / 1.6 + 50 = 331 after truncation to int.
        if (value.Distance > 50) {//判断是否是斜率1的直线
            distance = (int) ((value.Distance - 50) / 1.6f + 50.0f);//设置成斜率变小的直线
        } else if (value.Distance <= 50) {
            distance = value.Distance;
        }
        int height = 0;
        // Heights above 50 are halved past the knee; for example, a stored height of 100 becomes
        // (100 - 50) / 2 + 50 = 75.
        if (value.Height > 50) {//判断是否是斜率1的直线
            height = (int) ((value.Height - 50) / 2.0f + 50.0f);//设置成斜率变小的直线
        } else if (value.Height <= 50) {
            height = value.Height;
        }
        // The fence command is queued only when isFirstLoadAPP is false; the shown code never
        // clears that static flag.
        if (!isFirstLoadAPP)
            onAddCmdInFoTime("设置围栏", 350, 2, lxSMRule.MsgId.SetFence, mRule.setFence(height, distance, null, (byte) -56, null));
    }

    private boolean stop_flag = true;

    public void getLocalValue(lgHDPanelView.WeiLanValue curData) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        curData.isNewHand = sp.getBoolean("NewHand", true);
        // A new-hand profile defaults to a fence of height 30 and distance 100; otherwise the
        // defaults are 100 and 500.
        curData.Height = sp.getInt("Height", curData.isNewHand ? 30 : 100);
        curData.Distance = sp.getInt("Distance", curData.isNewHand ? 100 : 500);
    }

    //for rec voices
    File parent = null;

    boolean isRecording = false;
    int bufferSize = 0;
    AudioRecord audioRecord = null;
    int sampleRateInHz = 11025;
    int channelConfig = 2;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private void rec_voice(){
        audioRecord = null;
        // The buffer is the platform minimum for 11025 Hz, the given channel setting and 16-bit
        // PCM; reads below use this same size.
        bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSize);
        // parent must be set before recording starts, or this line throws.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        isRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRecording = true;
                // Each recording overwrites the same audiotest.pcm file in parent.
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
                    byte[] buffer = new byte[bufferSize];
                    audioRecord.startRecording();//开始录音

                    // Recording continues until another thread clears isRecording; the stream is
                    // closed only on a normal exit from this loop.
                    while(isRecording){
                        int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);

                        // Only the bytes actually read are written; a negative error result writes
                        // nothing and the loop goes on.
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


}
