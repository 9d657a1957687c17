/*
 * Runs the compass calibration screen. It lays out a three-step progress row, arms calibration on
 * a button press, follows calibration reports and then opens ActStPlay. A background CmdThread
 * wakes every 5 ms. While the link state is 5 and AppCtrlSt is 1, it sends a control frame at most
 * every 100 ms, and each command flag in the frame stays set for 1000 ms after its timestamp.
 * Serial replies reach mRule for parsing, and its callback mSMRuleCmk, registered in onResume,
 * moves the step icons and tip text from horizontal rotation to vertical rotation to success. The
 * thread starts in onCreate and onRestart and stops in onStop, onDestroy and before each jump to
 * ActStPlay; any return from ActStPlay finishes this screen.
 */
package com.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.lgLocal;
import com.cybeRel.lgUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 罗盘校准
 */
public class ActGeoCheck extends ActBasic implements lgPro.Callback {
    private static final String TAG = "ActGyoCheck";

    /**
     * Request code for ActStPlay, checked in onActivityResult, so leaving ActStPlay also leaves
     * this screen.
     */
    private static final int eRequestCodeStPlay = 119;
    /**
     * Link object whose connection state gates both the calibrate button and the command thread;
     * its Interface is set to this activity in initLgLib and again on each resume.
     */
    private lgPro mPro = lxSigPro.getLogicInstance();
    /**
     * Parses incoming ack data and builds outgoing control frames from mCtrl; in this class only
     * the command thread writes mCtrl.
     */
    private final lxSMRule mRule = new lxSMRule();
    private VoicePlayerUtil VPlayer = VoicePlayerUtil.getInstance();
    private FrameLayout TopBar;
    private lxImg backBtn;
    private TextView title;
    private TextView Tip;
    private FrameLayout CtrlView;
    private TextView prepareTx, checkTx, finishTx;
    private TextView prepareTips, checkTips, finishTips;
    private ImageView prepareIcon, checkIcon, finishIcon;
    private TextView GyoCheckBtn;
    private FrameLayout nextBtn;
    private TextView nextTx;
    private ImageView nextPoint;
    private ImageView point1, point2;
    private View line1, line2;
    private AnimationDrawable animationDrawable;
    /**
     * Armed by the calibrate button; isCalX is cleared once a report shows Y without X, so the
     * horizontal step cannot be entered again.
     */
    private boolean isCalX, isCalY;
    /**
     * Handoff from the UI thread to the command thread: the button sets it, and the thread clears
     * it when it stamps calYTimeMs.
     */
    private boolean isStartCal;
    /**
     * Set once the vertical step has been seen; only then does a report with neither axis count as
     * success, so an idle report before calibration never does.
     */
    private boolean isCalFlag;
    /**
     * Recording state written by the command thread and copied into each frame's Video flag.
     */
    private boolean isSD;
    private final lxSMRule.CmdCbk mSMRuleCmk = new lxSMRule.CmdCbk() {
        private long GoTs = -1;

        @Override
        public void onWiFiCnl(byte value) {
        }

        @Override
        public void onPhoto(byte value) {
        }

        @Override
        public void onRecord(byte value) {
        }

        @Override
        public void onGpsInFo(lxSMRule.GpsInfo gps) {
            Log.d(TAG, "onGpsInFo: gps.isCalX():" + gps.isCalX() + "   gps.isStartCal():" + gps.isCalY());
            // 1 while either axis is reported, 0 when neither is; a 0 means success only after
            // isCalFlag has been set.
            int isCalNum = (gps.isCalX() || gps.isCalY()) ? 1 : 0;
            gps.isRec();
            long Tms = System.currentTimeMillis();
            // Trace after a press: a report with X=1 and Y=1, with isCalX armed, shows the
            // horizontal step; X=0 and Y=1 switches to the vertical step and sets isCalFlag; X=0
            // and Y=0 then gives isCalNum 0 and success.
            if (gps.isCalX() && gps.isCalY() && isCalX) {
                onStartAnim(checkIcon);
                onStopAnim(finishIcon);
                Tip.setText(R.string.set_tip_HorizontalRotateDrone);
            }

            // Clearing isCalX here stops a later report with both axes from switching the screen
            // back to the horizontal step.
            if (!gps.isCalX() && gps.isCalY()) {
                isCalFlag = true;
                isCalX = false;
                onStartAnim(finishIcon);
                onStopAnim(checkIcon);
                Tip.setText(R.string.set_tip_VerticalRotateDrone);
            }
            // Clearing isCalFlag makes success fire once, and GoTs stores the time for the delayed
            // jump below.
            if (isCalNum == 0 && isCalFlag) {
                isCalFlag = false;
                lgUtil.lgShowMsg(ActGeoCheck.this, getString(R.string.GyoCheck_set_ok));
                GoTs = Tms;
                // The success sound plays only if ActMain's player exists, and it plays once
                // without looping.
                if (ActMain.GyoSuccessPlayer != null) {
                    ActMain.GyoSuccessPlayer.setLooping(false);
                    ActMain.GyoSuccessPlayer.start();
                }
            }
            // GoTs starts at -1 and is -1 again once the next screen is started, so that screen
            // opens once, more than 2000 ms after success, on the first report after that, so the
            // success message stays visible for 2 s. The command thread is stopped first so it
            // sends no more frames from this screen.
            if (Tms - GoTs > 2000 && GoTs > 0) {
                GoTs = -1;
                destroyCmdThread();
                lgUtil.GotoActivityRs(ActGeoCheck.this, ActStPlay.class, null, eRequestCodeStPlay);
            }
        }
    };
    /**
     * createCmdThread always stops the previous thread before starting a new one, so at most one
     * is kept here.
     */
    private CmdThread mCmdThread = null;
    /**
     * Set to 1 when calibration starts, then recomputed in each frame: 1 while any pending command
     * timestamp is non-zero.
     */
    private int cmdState = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are found before layout and click handlers use them, and initLgLib
        // registers this screen for link callbacks before the command thread starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gyocheck);
        onFindView();
        onSetLayout();
        onClick();
        initLgLib();
        createCmdThread();
        VPlayer.init(this);
    }

    private void onFindView() {
        TopBar = findViewById(R.id.ActGyoCheckTopBar);
        backBtn = findViewById(R.id.ActGyoCheckBackBtn);
        backBtn.Init(false, R.mipmap.set_back_nor, R.mipmap.set_back_sel);
        title = findViewById(R.id.ActGyoCheckTitle);
        Tip = findViewById(R.id.tip);
        CtrlView = findViewById(R.id.ActGyoCheckCtrlView);
        prepareTx = findViewById(R.id.ActGyoCheckPrepareTx);
        checkTx = findViewById(R.id.ActGyoCheckCheckTx);
        finishTx = findViewById(R.id.ActGyoCheckFinishTx);
        prepareTips = findViewById(R.id.ActGyoCheckPrepareTips);
        checkTips = findViewById(R.id.ActGyoCheckCheckTips);
        finishTips = findViewById(R.id.ActGyoCheckFinishTips);
        prepareIcon = findViewById(R.id.ActGyoCheckPrepareIcon);
        checkIcon = findViewById(R.id.ActGyoCheckCheckIcon);
        finishIcon = findViewById(R.id.ActGyoCheckFinishIcon);
        GyoCheckBtn = findViewById(R.id.ActGyoCheckGyoCheckBtn);
        nextBtn = findViewById(R.id.ActGyoCheckNextBtn);
        nextTx = findViewById(R.id.ActGyoCheckNextTx);
        nextPoint = findViewById(R.id.ActGyoCheckNextPoint);
        point1 = findViewById(R.id.ActGyoCheckPoint1);
        point2 = findViewById(R.id.ActGyoCheckPoint2);
        line1 = findViewById(R.id.ActGyoCheckLine1);
        line2 = findViewById(R.id.ActGyoCheckLine2);
        // nextPoint's background must be an AnimationDrawable or this cast throws, just as the
        // step icon casts in onStartAnim would; all three step icons start animating, and
        // onGpsInFo later stops either the check icon or the finish icon.
        animationDrawable = (AnimationDrawable) nextPoint.getBackground();
        onStartAnim(prepareIcon);
        onStartAnim(checkIcon);
        onStartAnim(finishIcon);
    }

    private void onSetLayout() {
        // All sizes come from the base class's Vx, Vy and Idn. Example with Vx 1000 and Vy 500:
        // TopBarH 70, marH 70 and CfgCtTxH 42, so the back button sits at y (70-42)/2 = 14 and is
        // 84 wide.
        final float TopBarH = Vy * 0.14f;
        final float marH = Vx * 0.07f;
        final float CfgCtTxH = TopBarH * 0.6f;
        //顶部栏目
        lgUtil.setViewFLayout(0, 0, Vx, TopBarH, TopBar);
        lgUtil.setViewFLayout(marH, (TopBarH - CfgCtTxH) / 2f, 2 * CfgCtTxH, CfgCtTxH, backBtn);
        lgUtil.setViewFLayout(0, 0, Vx, TopBarH, title);
        final float stepW = Vx;
        // Three equal columns with four margins: cellW = (1000 - 4*70)/3 = 240, so the columns
        // start at x 70, 380 and 690; cellH is the space left below the top bar and an Idn gap.
        final float cellW = (stepW - 4 * marH) / 3f, cellH;
        cellH = Vy - TopBarH - Idn;

        prepareTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.6f * CfgCtTxH);
        checkTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.6f * CfgCtTxH);
        finishTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.6f * CfgCtTxH);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7f * CfgCtTxH);

        prepareTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * CfgCtTxH);
        checkTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * CfgCtTxH);
        finishTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * CfgCtTxH);

        // Connector length between two centred step titles, treating RefitText's result as the
        // text width. It is the right half-gap of one column, plus the margin, plus the left
        // half-gap of the next, less one Idn at each end. With cellW 240, marH 70 and both widths
        // 100, that is 70 + 70 + 70 - 2*Idn.
        float line1Width = marH + (cellW - lgUtil.RefitText(prepareTx)) / 2 + (cellW - lgUtil.RefitText(checkTx)) / 2 - 2 * Idn;
        float line2Width = marH + (cellW - lgUtil.RefitText(checkTx)) / 2 + (cellW - lgUtil.RefitText(finishTx)) / 2 - 2 * Idn;
        lgUtil.setViewFLayout(0, TopBarH + Idn, Vx, cellH, CtrlView);
        float top = 0;
        //标题
        lgUtil.setViewFLayout(marH, top, cellW, CfgCtTxH, prepareTx);
        lgUtil.setViewFLayout(marH + cellW + marH, top, cellW, CfgCtTxH, checkTx);
        lgUtil.setViewFLayout(marH + cellW + marH + cellW + marH, top, cellW, CfgCtTxH, finishTx);
        top += CfgCtTxH + Idn;
        //描述1
        float tipsH1 = lgUtil.RefitText(prepareTips);
        float tipsH2 = lgUtil.RefitText(checkTips);
        float tipsH3 = lgUtil.RefitText(finishTips);
        // One tip height shared by all three columns, scaled by finishTips' measure over the cell
        // width: with CfgCtTxH 42, a measure of 480 and cellW 240, th = 0.7*42*2 = 58.8.
        float th = 0.7f * CfgCtTxH * tipsH3 / cellW;
        Log.d(TAG, "th===" + th);
        lgUtil.setViewFLayout(marH, top, cellW, th, prepareTips);
        lgUtil.setViewFLayout(marH + cellW + marH, top, cellW, th, checkTips);
        lgUtil.setViewFLayout(marH + cellW + marH + cellW + marH, top, cellW, th, finishTips);
        top += th;
        float imgIconH1 = 0.2f * Vy;
        float imgIconH2 = 0.25f * Vy;
        float imgIconH3 = 0.3f * Vy;
        //图像
        lgUtil.setViewFLayout(marH, top, cellW * 0.7f, imgIconH1 * 0.7f, prepareIcon);
        // point1 is centred in the gap between the first two columns and vertically on the middle
        // icon's height; point2 does the same between the second and third columns.
        lgUtil.setViewFLayout(marH + (marH - CfgCtTxH) / 2 + cellW, top + (imgIconH2 - CfgCtTxH) / 2, CfgCtTxH, CfgCtTxH, point1);
        lgUtil.setViewFLayout(marH + cellW + 1.2f * marH, top, cellW * 0.7f, imgIconH2 * 0.7f, checkIcon);

        lgUtil.setViewFLayout(marH + 1.2f * marH + cellW * 2 + (marH - CfgCtTxH) / 2, top + (imgIconH2 - CfgCtTxH) / 2, CfgCtTxH, CfgCtTxH, point2);

        lgUtil.setViewFLayout(marH + cellW * 2 + 1.2f * marH * 2, top, cellW * 0.7f, imgIconH3 * 0.7f, finishIcon);
        // The button row starts below the prepare icon's height plus 3 Idn.
        top += imgIconH1 + 3f * Idn;
        // GyoCheckBtn is three title-heights wide and centred under the first column.
        lgUtil.setViewFLayout(cellW / 2 - 3 * CfgCtTxH / 2 + marH, top, 3 * CfgCtTxH, CfgCtTxH, GyoCheckBtn);
        // When lgLocal.isDe holds, Tip sits to the right of the button on the same row; otherwise
        // it goes under the middle column at 1.3 times the row's y.
        if (lgLocal.isDe(this))
            lgUtil.setViewFLayout(cellW / 2 - 3 * CfgCtTxH / 2 + marH + 3 * CfgCtTxH * 2, top, 3 * CfgCtTxH, CfgCtTxH, Tip);
        else
            lgUtil.setViewFLayout(cellW + 2 * marH, top * 1.3f, cellW , CfgCtTxH, Tip);

        // The next button is anchored to the bottom-right corner of CtrlView; its text fills the
        // left two squares and the animated nextPoint fills the right one.
        lgUtil.setViewFLayout(stepW - (marH + CfgCtTxH * 3), cellH - CfgCtTxH - Idn, CfgCtTxH * 3, CfgCtTxH, nextBtn);
        lgUtil.setViewFLayout(0, 0, CfgCtTxH * (3 - 1), CfgCtTxH, nextTx);
        lgUtil.setViewFLayout(CfgCtTxH * (3 - 1), 0, CfgCtTxH, CfgCtTxH, nextPoint);
        // line1 starts one Idn past the right edge of the centred prepare title; line2 starts
        // after line1, the check title width and one Idn on each side of it.
        float line1X = Idn + marH + (cellW + lgUtil.RefitText(prepareTx)) / 2;
        lgUtil.setViewFLayout(line1X, CfgCtTxH / 2, line1Width, 3, line1);
        lgUtil.setViewFLayout(line1X + (2 * Idn + line1Width + lgUtil.RefitText(checkTx)), CfgCtTxH / 2, line2Width, 3, line2);

        lgUtil.setTextClickClr(this, GyoCheckBtn, Color.WHITE, 0x55FFFFFF);
        GyoCheckBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * CfgCtTxH);
        Tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.5f * CfgCtTxH);
        nextTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * CfgCtTxH);
        lgUtil.setRadius(new int[]{0xffba9fec, 0xfffba09d}, 0, 0, 0.2f * CfgCtTxH, GyoCheckBtn);
    }

    private void onClick() {
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VPlayer.btnclick();
                // Disabled so repeated taps cannot queue more jumps; onResume enables it again
                // when this screen comes back.
                nextBtn.setClickable(false);
                // Stopped before leaving, so this screen sends no more frames.
                destroyCmdThread();
                // Only a stopped animation starts the timed jump; if nextPoint has no animation or
                // it is already running, the tap ends here with the button still disabled.
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                    // The delay is the sum of all frame durations, so the jump follows one full
                    // pass of the animation; for example, 10 frames of 50 ms give 500 ms.
                    int duration = 0;
                    for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                        duration += animationDrawable.getDuration(i);  // 累加每帧时长
                    }
                    Log.d(TAG, "duration==" + duration);
                    // 使用 Handler 延时执行跳转和停止的动画
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lgUtil.GotoActivityRs(ActGeoCheck.this, ActStPlay.class, null, eRequestCodeStPlay);
                            animationDrawable.stop();  // 停止动画
                            Log.d(TAG, "动画结束，界面跳转 ");
                        }
                    }, duration);  // 使用动画总时长来延迟
                }


            }

        });
        GyoCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VPlayer.btnclick();
                // Calibration is armed only when the link is connected and mRule.mGpsInFo reports
                // isLock; each failed check shows its own message.
                if (!onCheckConnect())
                    return;
                if (!mRule.mGpsInFo.isLock()) {
                    lgUtil.lgShowMsg(ActGeoCheck.this, getString(R.string.set_tip_KeepStandbyUnlocked));
                    return;
                }
                // isStartCal is read by the command thread, which turns it into the MagCor pulse;
                // isCalX is read by onGpsInFo to allow the horizontal step.
                isStartCal = true;
                isCalY = true;
                isCalX = true;

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VPlayer.btnclick();
                finish();
            }
        });
    }

    /**
     * Both animation helpers treat the icon's background as an AnimationDrawable and do nothing
     * when it is null.
     */
    private void onStartAnim(ImageView icon) {
        AnimationDrawable animationDrawable = (AnimationDrawable) icon.getBackground();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    private void onStopAnim(ImageView icon) {
        AnimationDrawable animationDrawable = (AnimationDrawable) icon.getBackground();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    private boolean onCheckConnect() {
        // State 5 is the value treated as connected, both here and in the command thread.
        boolean isConnect = (mPro.CntState() == 5);
        if (!isConnect) {
            lgUtil.lgShowMsg(ActGeoCheck.this, getString(R.string.set_tip_Disconnect));
        }
        return isConnect;
    }

    @Override
    public void onCntStateCbk(lgPro cmr, int state) {
    }

    @Override
    public void onDlStateCbk(lgPro cmr, int state, lgPro.lgDlState dlst) {
    }

    @Override
    public void onSrlDataCbk(lgPro cmr, byte[] data) {
        onParseSrlDataCbk(data);
    }

    @Override
    public void onFileListCbk(lgPro cmr, int pno, int total, lgPro.lgFileItem[] flst) {
    }

    @Override
    public void onDevInFoCbk(lgPro cmr, lgPro.lgDevInFo dev) {
    }

    @Override
    public void onBroadCastCbk(lgPro cmr, lgPro.lgBroadCast brd) {
    }

    @Override
    public void onCfgCbk(lgPro cmr, int ct, int id, String cfg) {
    }

    @Override
    public void onStreamCbk(lgPro cmr, lgPro.lgFrameInFo frame) {
    }

    @Override
    public void onHwInFoCbk(lgPro cmr, lgPro.lgHwInFo hwInfo) {
    }

    @Override
    public void onCaptureCbk(lgPro cmr, int ct, String nm) {
    }

    /**
     * Null buffers are dropped; other buffers are logged as a byte dump and parsed by mRule, whose
     * callback is mSMRuleCmk once onResume has run.
     */
    private void onParseSrlDataCbk(byte[] aBuff) {
        if (null == aBuff)
            return;
        lgUtil.lgShowByteArray("回传", true, aBuff, aBuff.length);
        mRule.onParseAckData(aBuff);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: 请求:"+requestCode+"  结果:"+resultCode);
        // Any return from ActStPlay closes this screen too, whatever its result code.
        if (requestCode == eRequestCodeStPlay) {
            finish();
        }
    }

    private void initLgLib() {
        mPro.Interface = this;
    }

    @Override
    protected void onResume() {
        // Both callback targets are set again on every resume, so this screen receives link data
        // and parsed reports each time it comes to the front; nextBtn is re-enabled after its tap
        // disabled it.
        mRule.cmdCbk = mSMRuleCmk;
        mPro.Interface = this;
        nextBtn.setClickable(true);
        VPlayer.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VPlayer.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The command thread onStop ended starts again when the screen is shown again.
        createCmdThread();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With the thread stopped here, no frames are sent while the screen is hidden.
        destroyCmdThread();
    }

    @Override
    protected void onDestroy() {
        // nextPoint is stopped as well, since its animation may still be running from the
        // next-button tap.
        onStopAnim(prepareIcon);
        onStopAnim(checkIcon);
        onStopAnim(finishIcon);
        onStopAnim(nextPoint);
        lgUtil.lgMsgCancel();
        // Does nothing if onStop has already cleared mCmdThread.
        destroyCmdThread();
        VPlayer.onDestroy();

        super.onDestroy();
    }

    /***********************************命令线程***************************************************************/
    private class CmdThread extends Thread {
        /**
         * isLock below needs this list to be empty; the list is also the monitor held while each
         * frame is built.
         */
        private final List<ActStPlay.lxCmdInFo> mCmdList = new ArrayList<>();
        /**
         * Cleared by destroyCmdThread; the loop checks it every 5 ms, and an interrupt during the
         * sleep ends run at once.
         */
        public boolean IsRun = true;
        private int CmdIndx = -1;
        /**
         * Frames go out at most once per 100 ms, even though the loop wakes every 5 ms.
         */
        private long cycleTimeMs = 100;
        private long oldTimeMs = 0;
        private long ctrlTimeMs = 0;
        //各个命名时间
        private long calXTimeMs = 0;
        private long calYTimeMs = 0; //罗盘校准
        private long tkOfTimeMs = 0; //起飞
        private long geoCheckTimeMs = 0; //水平校正
        private long landTimeMs = 0; //降落
        private long unLockTimeMs = 0; //解锁
        private long stopTimeMs = 0; //急停
        private long homeTimeMs = 0; //返航
        private long rollTimesMs = 0; //一键翻滚
        private long sdPicTimeMs = 0; //拍照
        private long sdRecTimeMs = 0; //录像
        private long followTimeMs = 0; //跟随
        private long cancelTimeMs = 0; //取消操作
        private long TrackTimeMs = 0; //跟踪操作

        @Override
        public void run() {
            while (IsRun) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    return;
                }
                // Nothing is sent unless the link reports state 5 and AppCtrlSt is non-zero;
                // building a frame also needs AppCtrlSt to be 1.
                if (mPro != null && mPro.CntState() == 5 && mPro.AppCtrlSt() != 0) {
                    // Recording counts as active only when the SD card is online, StState is 2 and
                    // the last frame has a positive RecTimes.
                    boolean isSdRecing = (mPro.sdCarIsOnline() && mPro.StState() == 2
                            && (mPro.lastFrame != null && mPro.lastFrame.RecTimes > 0));
                    Log.d(TAG, "isSdRecing: " + (mPro.lastFrame != null ? mPro.lastFrame.RecTimes : 0));
                    isSD = isSdRecing;
                    long Tms = System.currentTimeMillis();
                    // A press is taken only while no MagCor pulse is running; if calYTimeMs is
                    // still set, isStartCal stays true and starts a new pulse once the old one is
                    // cleared.
                    if (isStartCal && calYTimeMs == 0) {
                        cmdState = 1;
                        isStartCal = false;
                        calYTimeMs = Tms;
                    }
                    boolean isLock = mPro.AppCtrlSt() == 1 && mCmdList.size() == 0;
                    if ((Tms - oldTimeMs) >= cycleTimeMs) {
                        oldTimeMs = Tms;
                        synchronized (mCmdList) {
                            //检查是有有操作
                            if (isLock) {
                                // Sticks are set to 0.5 and trims to 32 in every frame, so only
                                // the flags below change from one frame to the next.
                                mRule.mCtrl.Aile = 0.5f;
                                mRule.mCtrl.Leve = 0.5f;
                                mRule.mCtrl.Rudd = 0.5f;
                                mRule.mCtrl.Htro = 0.5f;
                                mRule.mCtrl.tAile = 32;
                                mRule.mCtrl.tLeve = 32;
                                mRule.mCtrl.isFast = false;
                                mRule.mCtrl.CFMode = false;
                                if (Tms - geoCheckTimeMs <= 1000) {
                                    mRule.mCtrl.LevelCor = true;
                                } else {
                                    geoCheckTimeMs = 0;
                                    mRule.mCtrl.LevelCor = false;
                                }
                                // Example: a press stamped at 10000 ms makes every frame up to
                                // 11000 ms carry MagCor true, about ten frames at the 100 ms
                                // cycle; the first frame after that clears calYTimeMs, so another
                                // press can be taken.
                                if (Tms - calYTimeMs <= 1000) {
                                    mRule.mCtrl.MagCor = true;
                                } else {
                                    calYTimeMs = 0;
                                    mRule.mCtrl.MagCor = false;
                                }

                                if (Tms - unLockTimeMs <= 1000) {
                                    mRule.mCtrl.unLock = true;
                                } else {
                                    mRule.mCtrl.unLock = false;
                                    unLockTimeMs = 0;
                                }
                                if (Tms - tkOfTimeMs <= 1000) {
                                    mRule.mCtrl.isTakeOff = true;
                                } else {
                                    mRule.mCtrl.isTakeOff = false;
                                    tkOfTimeMs = 0;
                                }
                                if (Tms - landTimeMs <= 1000) {
                                    mRule.mCtrl.isLand = true;
                                } else {
                                    mRule.mCtrl.isLand = false;
                                    landTimeMs = 0;
                                }
                                if (Tms - stopTimeMs <= 1000) {
                                    mRule.mCtrl.isStop = true;
                                } else {
                                    mRule.mCtrl.isStop = false;
                                    stopTimeMs = 0;
                                }
                                if (Tms - homeTimeMs <= 1000) {
                                    mRule.mCtrl.isTrunBack = true;
                                } else {
                                    mRule.mCtrl.isTrunBack = false;
                                    homeTimeMs = 0;
                                }
                                if (Tms - cancelTimeMs <= 1000) {
                                    mRule.mCtrl.Cancel = true;
                                } else {
                                    mRule.mCtrl.Cancel = false;
                                    cancelTimeMs = 0;
                                }
                                if (Tms - TrackTimeMs <= 1000) {
                                    mRule.mCtrl.isTrack = true;
                                } else {
                                    mRule.mCtrl.isTrack = false;
                                    TrackTimeMs = 0;
                                }
                                if (Tms - sdPicTimeMs <= 1000) {
                                    mRule.mCtrl.Photo = true;
                                } else {
                                    mRule.mCtrl.Photo = false;
                                    sdPicTimeMs = 0;
                                }
                                mRule.mCtrl.Video = isSD;

                                mRule.mCtrl.FDis = 0;
                                // 1 while any of these timestamps is set, for example during the
                                // MagCor pulse, and 0 once all are back to 0.
                                cmdState = (calXTimeMs != 0 || calYTimeMs != 0  || tkOfTimeMs != 0 ||
                                        landTimeMs != 0 || stopTimeMs != 0 || rollTimesMs != 0)
                                        ? 1 : 0;
                                // The frame is built from mCtrl and forwarded while the list
                                // monitor is held, and only on cycles where isLock holds.
                                byte[] aFrame = mRule.setCtrlCmd(mRule.mCtrl);
                                String strIndexShow;
                                strIndexShow = String.format(Locale.ENGLISH, "罗盘校准界面  发码[%d] 操控", 0);
                                if (mPro != null) {
                                    mPro.DataForward(aFrame, 0, strIndexShow);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Any running thread is stopped first, so calling this twice still leaves exactly one thread.
     */
    private void createCmdThread() {
        destroyCmdThread();
        if (mCmdThread == null) {
            mCmdThread = new CmdThread();
            mCmdThread.start();
        }
    }

    /**
     * The thread is not waited for: it ends at its next IsRun check or when the interrupt breaks
     * its sleep. Clearing the field lets createCmdThread start a fresh thread.
     */
    private void destroyCmdThread() {
        if (mCmdThread != null) {
            mCmdThread.IsRun = false;
            mCmdThread.interrupt();
            mCmdThread = null;
        }
    }
}
