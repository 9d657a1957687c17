/*
 * Plays a video path in a SurfaceView created inside this FrameLayout, and turns touches into
 * numbered gesture callbacks. The first setPath only stores the path and adds the surface; the
 * surface's surfaceChanged callback then builds a MediaPlayer, and later setPath calls rebuild the
 * player directly. A caller-supplied VideoPlayerListener receives the player's prepared, error,
 * completion and seek events. The control methods forward to whatever player exists and do nothing
 * when there is none. Touch handling reports 1 for a single tap, 2 for a double tap, 4 while two
 * fingers are down and 5 when a two-finger gesture ends.
 */
package com.FenriBex;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Date;

public class IjkVideoView extends FrameLayout {
    public interface IjkVideoViewInterface{   // 接口类

        /**
         * EvenId is 1, 2, 4 or 5, as set in onTouchEvent and the handler.
         */
        void IjkVideoViewCallbackTouchEven(IjkVideoView IjkVideoView, int EvenId);  // 触摸事件回调

    }
    private static final String TAG = "IjkVideoView";

    /**
     * Posted on the first tap and removed by a second one, so it only fires for a lone tap.
     */
    private static final int MSG_SingleClick = 0x5555;
    private static final int MSG_UpdataDraw  = 0x5556;

    private Context mContext;

    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer = null;
    private VideoPlayerListener mVideoPlayerListener;

    private String mPath = "";

    public IjkVideoViewInterface Interface = null;          //定义一个接口类

    public boolean EnableTouches = true;                    //是否启用触摸事件

    private long ClickOldTime = 0;                          //上一次点击时间
    private int  isPointer = 0;                             //是否是多点触摸  1:第二个点按下
    private int  OldpointerCount = 0;                       //之前的触点数量
    private int  mMoveCount = 0;                            //移动多少次
    private int  mClickCount = 0;                           //点击了多少次  移动不超过10次的按下释放属于点击 否则属于滑动

    private boolean isScaleUp = false;                      //是否处于缩放中

    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    private void initVideoView(Context context){
        mContext = context;
        setFocusable(true);
    }


    /**
     * Built without a Looper argument, so it runs on the thread that created the view. A delayed
     * MSG_SingleClick reaching it means no second tap came within 300 ms, and it reports event 1.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_SingleClick){
                mHandler.removeMessages(MSG_SingleClick);
                if (Interface != null)              //判断是否实现了接口
                {Interface.IjkVideoViewCallbackTouchEven(IjkVideoView.this,1);} //返回接口结果
            }
            return false;
        }
    });

    // 设置接口
    public void setInterface(IjkVideoViewInterface mInterface){
        this.Interface = mInterface;
    }

    // 触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: " + EnableTouches);
        // With touches disabled every event is still consumed, so nothing passes to views
        // underneath and no callback fires.
        if(!EnableTouches) return true;
        int pointerCount = event.getPointerCount();         //用户触控的入点的数量
        // getAction is not masked, so the pointer index stays in the value. ACTION_POINTER_UP
        // matches only when pointer 0 lifts, and the POINTER_2 cases match the pointer at index 1.
        int action = event.getAction();                     //用户触摸动作只做,搬运,释放等动作
        int Event = -1;                                     // 返回值
        switch (action) {
            case MotionEvent.ACTION_MOVE:                                   ////////////////////////移动
                // Moves count only while no two-finger gesture has been seen since the last
                // ACTION_DOWN; a tap allows at most 10.
                if(OldpointerCount == 0)
                    mMoveCount ++;
                break;
            case MotionEvent.ACTION_POINTER_UP:                                 //////////////////////把多点触摸中的一点进行释放
                isPointer = 0;
                break;
            case MotionEvent.ACTION_DOWN:                                         //////////////////////按下一个点
                isPointer = 0;
                OldpointerCount = 0;
                mMoveCount = 0;
                long time = new Date().getTime();
                // Downs more than 300 ms apart start a new tap count. Taps whose downs come at 0
                // and 200 ms give a double tap; at 0 and 400 ms they give two single taps.
                if(time - ClickOldTime >= 300){     //  超过300ms视为一次新的点击
                    mClickCount = 0;
                }
                ClickOldTime = time;
                break;
            case MotionEvent.ACTION_UP:                                         ///////////////////////释放一个点
                // OldpointerCount is 2 when a pinch happened since ACTION_DOWN, so lifting the
                // last finger then ends the gesture instead of counting as a tap.
                if(OldpointerCount == 0){
                    Log.i(TAG, "onTouchEvent: " + mMoveCount);
                    if(mMoveCount <= 10){
                        mClickCount++;
                        // The second tap cancels the pending single-tap message, so only event 2
                        // is reported.
                        if(mClickCount >= 2){    // 双击
                            mHandler.removeMessages(MSG_SingleClick);
                            mClickCount = 0;
                            Event = 2;
                        }else {  // 先设置单击
                            // The event 5 set here is not forwarded, because isScaleUp is false
                            // after a plain tap; the tap is reported later by the handler as event
                            // 1.
                            mHandler.sendEmptyMessageDelayed(MSG_SingleClick, 300);
                            Event = 5;
                        }
                    }else{  // 滑动事件
                        Event = 5;
                    }
                }else{  // 滑动事件
                    Event = 5;
                }
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:                                       //////////////////////第二个点按下
                isPointer = 1;
                break;
            case MotionEvent.ACTION_POINTER_2_UP:                                         //////////////////////第二个点释放
                isPointer = 0;
                break;
        }
        Log.d(TAG, "Player点击: " + Event);
        // Runs on every event while the second pointer is down, so event 4 is reported for each
        // move of a pinch. It also marks the gesture so that the final ACTION_UP reports 5 once.
        if(isPointer==1 && pointerCount==2){
            isScaleUp = true;
            Log.d(TAG, "缩放入口: ");
            Event = 4;
            OldpointerCount = 2;
        }

        // 点击事件
        if(null != Interface && Event == 2){
            Interface.IjkVideoViewCallbackTouchEven(this, Event);
        }
        if(null != Interface && isPointer==1 && pointerCount==2){
            Interface.IjkVideoViewCallbackTouchEven(this, Event);
        }
        if(null != Interface && Event == 5 && isScaleUp){
            isScaleUp = false;
            Interface.IjkVideoViewCallbackTouchEven(this, Event);
        }
        return true;
    }


    // 设置地址
    public void setPath(String path){
        Log.d(TAG, "setPath: " + TextUtils.equals("", mPath));
        // Later calls rely on the surface from the first call, since loadVideo sets its holder as
        // the display.
        if(TextUtils.equals("", mPath)) {   // 首先设置为视频地址,初始化显示图层
            mPath = path;
            initSurfaceView();
        }else {                             // 视频地址不为空,则直接显示视频
            mPath = path;
            loadVideo();
        }
    }

    // 初始化视频
    private void initSurfaceView(){
        mSurfaceView = new SurfaceView(mContext);
        mSurfaceView.getHolder().addCallback(new LmnSurfaceCallback());
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mSurfaceView.setLayoutParams(param);
        addView(mSurfaceView);
    }

    // 加载视频
    private void loadVideo(){
        // The old player is stopped and released before a new one is made, so each load starts
        // from a fresh player.
        if(mMediaPlayer != null) {    // 先关闭
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        // setListener also attaches to an existing player, so it and setPath may be called in
        // either order.
        if(mVideoPlayerListener != null){
            mMediaPlayer.setOnPreparedListener(mVideoPlayerListener);
            mMediaPlayer.setOnErrorListener(mVideoPlayerListener);
            mMediaPlayer.setOnCompletionListener(mVideoPlayerListener);
            mMediaPlayer.setOnSeekCompleteListener(mVideoPlayerListener);
        }
        try {
            mMediaPlayer.setDataSource(mPath);
        } catch (IOException e) {
            // A player with no source can't be prepared: the error listener, if one is set,
            // receives the failure instead.
            e.printStackTrace();
            if(mVideoPlayerListener != null) mVideoPlayerListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        // Preparation completes asynchronously through the listener's onPrepared; loadVideo never
        // calls start.
        mMediaPlayer.prepareAsync();
    }

    // 设置回调接口
    public void setListener(VideoPlayerListener videoPlayerListener){
        mVideoPlayerListener = videoPlayerListener;
        if(mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(videoPlayerListener);
            mMediaPlayer.setOnErrorListener(videoPlayerListener);
            mMediaPlayer.setOnCompletionListener(videoPlayerListener);
            mMediaPlayer.setOnSeekCompleteListener(videoPlayerListener);
        }
    }

    // 控制方法

    public boolean isPlaying(){
        if(mMediaPlayer != null) return mMediaPlayer.isPlaying();
        return false;
    }

    public void start(){
        if(mMediaPlayer != null) mMediaPlayer.start();
    }
    public void pause(){
        if(mMediaPlayer != null) mMediaPlayer.pause();
    }
    public void stop(){
        if(mMediaPlayer != null) mMediaPlayer.stop();
    }
    public void reset(){
        if(mMediaPlayer != null) mMediaPlayer.reset();
    }
    /**
     * After release the player reference is null, so the control methods do nothing and the
     * getters return 0 or false until the next load.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public long getCurPos(){
        return mMediaPlayer == null? 0:mMediaPlayer.getCurrentPosition();
    }

    public long getDuration(){
        return mMediaPlayer == null? 0:mMediaPlayer.getDuration();
    }

    public void seekTo(long position){
        if(mMediaPlayer != null) {
            // The position is in milliseconds and is narrowed to int for MediaPlayer.
            mMediaPlayer.seekTo((int)position);
        }
    }

    // 显示控件创建监听封装
    private class LmnSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        /**
         * Runs after creation and on every later size or format change, each time rebuilding the
         * player from mPath, so a surface resize reloads the video from its start.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, "surfaceChanged: ");
            loadVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }


    // 视频播放回调接口
    public abstract static class VideoPlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
            ,MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener{
    }

}
