/*
 * Turns raw touch events on a SurfaceView into numeric gesture codes passed to one listener: 2 for
 * a double tap, 4 while two fingers are down, 5 when fingers lift after such a two-finger gesture.
 * Fields carry state across events, namely the last press time, tap count, move count and pointer
 * flags, and each ACTION_DOWN resets the per-gesture ones. The surface callbacks do nothing.
 */
package com.bradalio;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Date;

public class lgPlayerView extends SurfaceView implements SurfaceHolder.Callback {
    public interface lgPlayerViewInterface {
        void lgPlayerViewCallbackTouchEven(lgPlayerView view, int number);
    }

    public lgPlayerViewInterface Interface = null;

    //--------------------------------------------------------------------------------初始化
    public lgPlayerView(Context context) {
        super(context);
    }

    public lgPlayerView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public lgPlayerView(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    public void setInterface(lgPlayerViewInterface lpvi) {
        Interface = lpvi;
    }

    @Override
    public void surfaceCreated(@androidx.annotation.NonNull SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(@androidx.annotation.NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@androidx.annotation.NonNull SurfaceHolder holder) {

    }

    //======================================================================================触摸事件
    //-----------------------------------------------------手指操作参数
    public boolean EnableTouches = true;//启用触摸
    private long ClickOldTime = 0;//按下时间
    /**
     * Set to 1 when the second finger goes down and back to 0 when a pointer lifts. Together with
     * the finger count it gates code 4.
     */
    private int isPointer = 0;//判断多点触控是否按下
    /**
     * Becomes 2 once a two-finger event is seen and is cleared only on the next ACTION_DOWN. While
     * it is nonzero, moves are not counted and the release does not count as a tap.
     */
    private int OldpointerCount = 0;//记录上次的手指数量
    private int mMoveCount = 0;//移动过程中滑动的次数的次数
    private int mClickCount = 0;//点击屏幕的次数
    /**
     * Marks that code 4 was sent, so that the next code 5 is forwarded once.
     */
    private boolean isScaleUp = false;//已放大
    //-----------------------------------------------------多点触控
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("","onTouchEvent: " + EnableTouches);
        // Disabled touches are still consumed by returning true, so no further handling of the
        // event takes place.
        if(EnableTouches == false){return true;}
        int Number = -1;//-1：默认值   2.双击   4.放大   5.释放手指

        //-----------------------------触摸事件
        final int pointerCount = event.getPointerCount();//获取手指数量
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN://第一点按下
                isPointer = 0;
                OldpointerCount = 0;
                mMoveCount = 0;//更新移动次数
                Date date = new Date();
                long NowTime = date.getTime();//新的时间
                // The tap count survives only if this press comes within 300 ms of the previous
                // one. For example, presses at 1000 and 1250 give a second tap and so code 2,
                // while a press at 1400 resets the count.
                if(NowTime - ClickOldTime >= 300){mClickCount = 0;}
                ClickOldTime = NowTime;
                break;
            case MotionEvent.ACTION_UP://最后一点释放
                // A release counts as a tap only with no two-finger phase and at most 10 move
                // events.
                if (OldpointerCount == 0 && mMoveCount <= 10) {//点击
                    mClickCount++;//点击次数
                    //检测是否双击
                    if (mClickCount >= 2) {
                        Number = 2;//双击
                        mClickCount = 0;
                    } else {
                        Number = 5;
                    }

                } else {//滑动结束
                    Number = 5;
                }
                break;
            case MotionEvent.ACTION_MOVE://移动
                if (OldpointerCount == 0){//没有缩放事件时
                    mMoveCount++;//滑动次数++
                }
                break;
            case MotionEvent.ACTION_POINTER_UP://第一点释放（仍有其他手指）
                isPointer = 0;//判断多点触控是否按下
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN://第二点按下
                isPointer = 1;//判断多点触控是否按下
                break;
            case MotionEvent.ACTION_POINTER_2_UP://第二点释放
                isPointer = 0;//判断多点触控是否按下
                break;
        }

        Log.d("", "Player点击: " + Number);
        // This runs after the switch for every event, so each two-finger move also yields code 4.
        if(isPointer == 1 && pointerCount == 2){
            Number = 4;
            OldpointerCount = 2;
            isScaleUp = true;
            Log.d("", "缩放入口: ");
        }

        //-----------------------------回调
        if(Interface != null && Number == 2){
            Interface.lgPlayerViewCallbackTouchEven(this,Number);//回调双击
        }

        if(Interface != null && isPointer == 1 && pointerCount == 2){//放大
            Interface.lgPlayerViewCallbackTouchEven(this,Number);
        }

        // Plain single-tap releases also produce 5, but only a release after a zoom reaches the
        // listener.
        if(Interface != null && Number == 5 && isScaleUp){//当放大或缩小的手指释放时
            isScaleUp = false;
            Interface.lgPlayerViewCallbackTouchEven(this,Number);
        }
        return true;
    }

}
