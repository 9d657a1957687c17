/*
 * Full-screen landscape video player. It reads a path and title from the launching Intent, lays
 * out overlay controls by hand from the display size, and starts IjkVideoView playback 500 ms
 * after creation. A MyThread started in onResume and stopped in onPause ticks every 50 ms. It
 * posts a time-refresh message to mHandler and, 4 s after the last interaction stamp mTimeOut, a
 * hide-controls message. Drag callbacks from lgTouchView pause, seek and resume playback, and taps
 * on the video view toggle both control bars. The video view is released in onDestroy, or earlier
 * by the break button if it is playing.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.FenriBex.IjkVideoView;
import com.cybeRel.lgUtil;
import com.elveNia.lgTouchView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActPlayer extends Activity
        implements View.OnClickListener, lgTouchView.lgTouchViewInterface, IjkVideoView.IjkVideoViewInterface {

    private static final String TAG = "ActPlayer";
    /**
     * Intent extra keys; onCreate reads the path and the title under the first two.
     */
    public static final String PLAY_PATH_KEY = "PlayPathKey";
    public static final String PLAY_TITLE_KEY = "PlayTitleKey";
    public static final String PLAY_DateTime_KEY = "PlayDateTimeKey";
    public static SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat nameFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);

    /**
     * Values of msg.what that MyThread sends to mHandler.
     */
    private static final int MSG_GONE_TIMEOUT = 0x0001;
    private static final int MSG_Exit = 0x0002;
    private static final int MSG_UpPlyTIme = 0x0003;
    /**
     * Each player starts in the play state; a pause left in an earlier player does not carry over.
     */
    private boolean PlyPlayBtnFlag = true;

    private DisplayMetrics dmSize = null;
    private int PWidth = 0;
    private int PHeight = 0;

    private MyThread mThread = null;

    private IjkVideoView mXxhView = null;
    private ProgressBar LoadProgressBar = null;

    private FrameLayout PlyTbrView = null;
    private Button PlyBreakBtn = null;
    private TextView PlyTitle = null;
    private Button PlyPhotoBtn = null;

    private FrameLayout PlyStateView = null;
    private Button PlyPlayBtn = null;
    private lgTouchView PlyTouchView = null;
    private TextView PlyTimeText = null;
    private ProgressBar PlyProgressBar = null;

    /**
     * Created on the main thread, so handleMessage runs there; MyThread only sends messages and
     * never touches views itself.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_GONE_TIMEOUT :
                    setPlayGoneView(View.GONE);
                    break;
                case MSG_UpPlyTIme:
                    // A refresh already queued can arrive after onStopPlay or onDestroy has nulled
                    // the view.
                    if (mXxhView == null) return false;
                    // Refreshes only while playing, so a drag, which pauses first, is not
                    // overwritten by the player position.
                    if (mXxhView.isPlaying()) {
                        SetTimeText((int) mXxhView.getCurPos(),(int) mXxhView.getDuration());
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored Intent for later getIntent calls; onCreate has already read its
        // extras.
        if (intent != null) setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on during playback, wakes it, and shows the player over the lock
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.act_player);

        // Registers with the application's activity list; onDestroy removes it through
        // finishActivity.
        lgApplication.getInstance().addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//设置横屏
        // Must run before lgSetLayoutLand, which sizes the views found here.
        lgFindPlyView();

        dmSize = getResources().getDisplayMetrics();
        lgSetLayoutLand(dmSize);

        Intent mIntent = getIntent();
        String mPlayPath = mIntent.getStringExtra(PLAY_PATH_KEY);
        String mPlayTitle = mIntent.getStringExtra(PLAY_TITLE_KEY);

        PlyTitle.setText(mPlayTitle);
        // Placeholder until SetTimeText writes real positions once playback is running.
        PlyTimeText.setText("00:00/00:00");
        PlyProgressBar.setProgress(0);
        PlyTouchView.Value = 0;

        // The new Handler is bound to the main looper because onCreate runs there.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A player closed within the 500 ms has released its video view.
                if (mXxhView == null) return;
                initPlayer(mPlayPath);
                // Besides starting, this sets the play flag and icon and starts the 4 s hide
                // countdown.
                SetPlayBtnState(true);
            }
        },500);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Touch callbacks are only wired while resumed; onPause clears the touch view's.
        PlyTouchView.Interface = this;
        // The video view's touch callback is attached while the play flag is set, as it is when a
        // player opens; once attached it stays.
        if (mXxhView != null && PlyPlayBtnFlag) mXxhView.Interface = this;
        // No-op if a ticker thread already exists.
        startMThread();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        // Playback is paused here, but onResume does not restart it; the play button or a finished
        // drag does.
        stopMThread();

        PlyTouchView.Interface = null;
        if (mXxhView != null) mXxhView.pause();

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // The view is stopped and released, then nulled so the handler and callbacks skip it.
        if (mXxhView != null) {
            mXxhView.stop();
            mXxhView.release();
            mXxhView = null;
        }

        lgUtil.lgMsgCancel();
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaves without onStopPlay; onDestroy still releases the video view.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.w(TAG, "onConfigurationChanged: " );
        dmSize = getResources().getDisplayMetrics();
        lgSetLayoutLand(dmSize);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // onStopPlay acts only while playing; a paused view is released later in onDestroy.
        if (id == R.id.lgPlayerBreakBtn) {
            onStopPlay();
            finish();
        } else if (id == R.id.lgPlayerPlayBtn) {
            SetPlayBtnState(!PlyPlayBtnFlag);
        }
    }

    private void lgFindPlyView() {
        mXxhView = (IjkVideoView) findViewById(R.id.lgPlayerXxhView);
        LoadProgressBar = (ProgressBar) findViewById(R.id.lgPlayerLoadProgress);

        PlyTbrView = (FrameLayout) findViewById(R.id.lgPlayerTobBar);
        PlyBreakBtn = (Button) findViewById(R.id.lgPlayerBreakBtn);
        PlyTitle = (TextView) findViewById(R.id.lgPlayerTitle);
        PlyPhotoBtn = (Button) findViewById(R.id.lgPlayerPhotoBtn);

        PlyStateView = (FrameLayout) findViewById(R.id.lgPlayerStateView);
        PlyPlayBtn = (Button) findViewById(R.id.lgPlayerPlayBtn);
        PlyTouchView = (lgTouchView) findViewById(R.id.lgPlayerTouchView);
        PlyTimeText = (TextView) findViewById(R.id.lgPlayerTimeText);
        PlyProgressBar = (ProgressBar) findViewById(R.id.lgPlayerTimeProgress);

        PlyBreakBtn.setOnClickListener(this);
        PlyPhotoBtn.setVisibility(View.GONE);
        PlyPlayBtn.setOnClickListener(this);
        // Provisional 0..1000 range; SetTimeText replaces it with the duration once playback runs.
        PlyTouchView.MaxValue = 1000;
        PlyTouchView.MinValue = 0;
        PlyTouchView.Value = 0;
        PlyProgressBar.setMax(1000);
        PlyProgressBar.setProgress(0);

    }

    /**
     * All sizes derive from the display height, with bar size 11% and gap scale 2.5%. For
     * 1920x1080, size is 118.8 and scale is 27. The top bar spans 1920x118.8 with square back and
     * photo buttons at the ends, and the title fills 1682.4 between them. The bottom bar starts at
     * y 961.2; the seek area starts at x 145.8 and is 1747.2 wide. The progress bar is an eighth
     * of the bar high (14.85) and centred at y 51.975. The loading spinner is a centred square.
     */
    private void lgSetLayoutLand(DisplayMetrics dm) {
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        float scale = 0.025f * height;
        float size = 0.11f * height;


        lgUtil.setViewFLayout(0, 0, width, height, mXxhView);
        lgUtil.setViewFLayout(
                (width - size)/2, (height - size)/2, size, size, LoadProgressBar);

        lgUtil.setViewFLayout(
                0, 0, width, size, PlyTbrView);
        lgUtil.setViewFLayout(
                0, 0, size, size, PlyBreakBtn);
        lgUtil.setViewFLayout(
                size, 00, (width - size * 2), size, PlyTitle);
        lgUtil.setViewFLayout(
                (width - size), 0, size, size, PlyPhotoBtn);

        lgUtil.setViewFLayout(0, (height - size), width, size, PlyStateView);
        lgUtil.setViewFLayout(
                (scale/2), 0, size, size, PlyPlayBtn);
        lgUtil.setViewFLayout(
                size + scale, (size - size/8)/2, width - scale - size - scale, size/8, PlyProgressBar);
        lgUtil.setViewFLayout(
                size + scale, 0, width - scale - size - scale, size, PlyTouchView);
        lgUtil.setViewFLayout(
                0, (size/2), width, (size/2), PlyTimeText);

        // Title text is 40% of the bar height, and the time text is 30% of it (60% of the
        // half-height row).
        PlyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,  size * 0.4f);
        PlyTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (size/2) *  0.6f);
    }

    private void initPlayer(String playerPath){
        mXxhView.setListener(new IjkVideoView.VideoPlayerListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.d("视频播放监听", "onSeekComplete: " + mp.getCurrentPosition());
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("视频播放监听", "onPrepared: ");
                // The spinner is hidden only once the player is prepared.
                mp.start();
                LoadProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("视频播放监听", "onCompletion: " + mp.getCurrentPosition());
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("视频播放监听", "onError: " + what + "  ," + extra);
                lgUtil.lgShowMsg(ActPlayer.this,getString(R.string.ShowMsg_OpenFail));
                return false;
            }
        });
        // The path must be set before start.
        mXxhView.setPath(playerPath);
        mXxhView.start();
    }

    private void onStopPlay() {
        if (mXxhView != null && mXxhView.isPlaying()) {
            mXxhView.stop();
            mXxhView.release();
            mXxhView = null;
            Log.i(TAG, "onStopVodPlay: 停止播放");
        }
    }

    /**
     * A true flag means playing and shows the horizontal_play icon. Every call restamps mTimeOut,
     * so the controls hide 4 s after the last button use.
     */
    private void SetPlayBtnState(boolean flag) {
        PlyPlayBtnFlag = flag;
        if (flag){
            mXxhView.start();
            PlyPlayBtn.setBackgroundResource(R.mipmap.horizontal_play);
        }else {
            mXxhView.pause();
            PlyPlayBtn.setBackgroundResource(R.mipmap.horizontal_stop);
        }
        if (mThread != null) mThread.mTimeOut = System.currentTimeMillis();
    }

    @Override
    public void lgTouchViewCallback(float progress, int env) {
        switch (env) {
            case 1:
                SetPlayBtnState(false);
                mThread.mTimeOut = -1;
                break;
            case 2:
                PlyProgressBar.setProgress((int) progress);
                SetTimeText((int) PlyTouchView.Value,(int) PlyTouchView.MaxValue);
                mXxhView.seekTo((long) PlyTouchView.Value);
                break;
            case 3:
                // Releasing at the very end steps back one second when possible. For example,
                // MaxValue 60000 gives 59000, while MaxValue 800 stays 800.
                if (PlyTouchView.Value >= PlyTouchView.MaxValue) {
                    PlyTouchView.Value = (PlyTouchView.MaxValue > 1000) ? (PlyTouchView.MaxValue - 1000) : PlyTouchView.MaxValue;
                }
                mXxhView.seekTo((long) PlyTouchView.Value);
                SetPlayBtnState(true);
                mThread.mTimeOut = System.currentTimeMillis();
                Log.i(TAG, "点播偏移: " + (long) PlyTouchView.Value + "    env:" + env);
                break;
            default:
                break;
        }
    }

    /**
     * For pos 125500 and max 3723000 the text is "02:05/62:03". Minutes are not folded into hours.
     * It also resyncs the touch range and the progress bar to the duration and enables dragging.
     */
    private void SetTimeText(int pos,int max) {
        // Guards against views that were not found in the layout.
        if (PlyTimeText == null || PlyTouchView == null || PlyProgressBar == null) return;
        int posSecond = (pos / 1000) % 60;
        int posMinute = (pos / 1000) / 60;
        int maxSecond= (max / 1000) % 60;
        int maxMinute = (max / 1000) / 60;
        PlyTimeText.setText(String.format(Locale.ENGLISH,
                "%02d:%02d/%02d:%02d",
                posMinute,posSecond, maxMinute,maxSecond));
        PlyTouchView.Enable = true;
        PlyTouchView.MaxValue = max;
        PlyTouchView.MinValue = 0;
        PlyTouchView.Value = pos;
        PlyProgressBar.setMax(max);
        PlyProgressBar.setProgress(pos);

    }

    private void startMThread() {
        // Keeps at most one ticker thread at a time.
        if (mThread == null) {
            mThread = new MyThread(); mThread.start();
        }
    }

    private void stopMThread() {
        if (mThread != null) {
            // The interrupt wakes the sleep so the loop breaks at once; IsExit also ends it if the
            // interrupt lands outside the sleep.
            mThread.IsExit = true;
            mThread.interrupt(); mThread = null;
        }
    }

    private class MyThread extends Thread {
        /**
         * Any value of zero or below disables the hide countdown.
         */
        public long mTimeOut = System.currentTimeMillis(); //超时会触发处理事件（毫秒为单位）
        public boolean IsExit = false; //运行线程停止标志符
        /**
         * Starting at 0 makes the first tick send a refresh immediately.
         */
        public long upTimems = 0;
        @Override
        public void run() {
            while (!IsExit) { //判断线程循环标志符
                try{Thread.sleep(50);} //线程暂停时间
                catch (InterruptedException ex) { break; }
                long curtimems = System.currentTimeMillis();
                //不停重复发消息刷新时间
                if (curtimems - upTimems > 200) {
                    upTimems = curtimems;
                    mHandler.sendEmptyMessage(MSG_UpPlyTIme);
                }
                if (mTimeOut > 0) {
                    // If the clock steps backwards, the countdown restarts from now instead of
                    // stalling.
                    if (curtimems < mTimeOut) mTimeOut = curtimems;
                    // For example, mTimeOut 10000 and a tick at 14050 give 4050, so the bars hide.
                    if (curtimems - mTimeOut > 4000) { //判断超过4秒触发
                        mTimeOut = -1; //防止重复触发
                        mHandler.sendEmptyMessage(MSG_GONE_TIMEOUT);
                    }
                }
            }
        }
    }

    @Override
    public void IjkVideoViewCallbackTouchEven(IjkVideoView view, int env) {
        Log.d(TAG, "IjkVideoViewCallbackTouchEven: " + env);
        switch (env) {
            case 1: //View有点击时事件
            {
                if (mXxhView == view) {
                    // The new state is decided from the top bar alone and applied to both bars.
                    final int nVisibility = (PlyTbrView.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE;
                    setPlayGoneView(nVisibility);
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * Showing starts a fresh 4 s countdown; hiding disables it until the next interaction.
     */
    private void setPlayGoneView(int state) {
        if (PlyTbrView == null || PlyStateView == null) return;
        PlyTbrView.setVisibility(state);
        PlyStateView.setVisibility(state);
        if (mThread != null) {
            mThread.mTimeOut = (state == View.VISIBLE) ? System.currentTimeMillis() : -1;
        }
    }

}
