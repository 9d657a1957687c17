/*
 * Finger-drawing view that records a smoothed stroke and can then step a marker along it. Touch
 * events build a quadratic Path for drawing and, in parallel, feed Custom a point list padded so
 * neighbouring points are about eStep apart. On release the marker is parked on the first point
 * and IsGo is set. MyThread, started through setThread(true), walks that list every 50 ms, reports
 * each step's offset through CmdCbk and posts redraws via lxHandler; at the end it posts a clean
 * and reports a zero offset. A new touch-down stops any running walker before the list is reset.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class lxPathView extends View {
    public static final String TAG = "lxPathView";
    private final Custom mCustom = new Custom();
    private final Paint mGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Set by clean so that the next onDraw draws nothing; onDraw clears it again.
     */
    private boolean IsClean = false;
    private PointF OldPt = new PointF();
    private boolean IsTouch = false;
    public interface CmdCbk {
        void      onlxPathViewTouchEvent(lxPathView obj, int action);
        void      onlxPathViewCmdCbk(lxPathView obj, PointF pt);
    }
    public CmdCbk		mCmdCbk	= null;
    public lxPathView(Context context) {
        super(context);
        this.Init(context);
    }
    public lxPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.Init(context);
    }
    public lxPathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.Init(context);
    }
    public void Init(Context context){
        mGPaint.setAntiAlias(true);
        mGPaint.setStyle(Paint.Style.STROKE);
        mGPaint.setStrokeWidth(8f);
        mGPaint.setColor(Color.BLACK);
        mTPaint.setColor(Color.RED);
        mTPaint.setStrokeJoin(Paint.Join.ROUND);     //设置画笔的转弯处
        mTPaint.setStrokeCap(Paint.Cap.ROUND);      //设置画笔的直线处开始和结束处
        // With a ROUND cap, drawPoint renders a disc 50px across as the marker.
        mTPaint.setStrokeWidth(50);
    }
    /**
     * Drops the path and the point list and stops marker drawing; the walker triggers it on the UI
     * thread through lxHandler when it finishes.
     */
    public void 	clean()
    {
        IsTouch = false;
        IsClean = true;
        mPath.reset();
        mCustom.reset();
        this.invalidate();
        Log.i(TAG, "clean: ");
    }
    /**
     * Minimum finger travel on either axis before a move is recorded, and also the target spacing
     * of padded points.
     */
    public static final float eStep = 20.0f;
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // After clean, one onDraw returns before drawing anything; the path is already empty and
        // IsGo is false by then.
        if(IsClean){
            IsClean = false;
            return;
        }
        canvas.drawPath(mPath, mGPaint);
        if(mCustom.IsGo){
            canvas.drawPoint(mCustom.DrawPt.x, mCustom.DrawPt.y, mTPaint);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            // Stops any walker first so it is not reading the list while the list is reset.
            case MotionEvent.ACTION_DOWN:{
                setThread(false);
                OldPt.set(x, y);
                mPath.reset();
                mPath.moveTo(OldPt.x, OldPt.y);
                mCustom.reset();
                mCustom.add(x, y);
                this.invalidate();
                IsTouch = true;
            }
            break;
            case MotionEvent.ACTION_MOVE:{
                if(!IsTouch){
                    break;
                }
                float dx = Math.abs(x - OldPt.x);
                float dy = Math.abs(y - OldPt.y);
                // Example: from (0,0) to (30,10), dx=30 passes; quadTo uses (0,0) as the control
                // point and (15,5) as the end point, so the curve runs through midpoints and
                // trails the finger by half a step.
                if (dx >= eStep || dy >= eStep) {
                    float cx = (OldPt.x + x) / 2;
                    float cy = (OldPt.y + y) / 2;
                    mPath.quadTo(OldPt.x, OldPt.y, cx, cy);
                    OldPt.set(x, y);
                    mCustom.add(x, y);
                    this.invalidate();
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                if(!IsTouch){
                    break;
                }
                IsTouch = false;
                // The straight segment closes the gap between the last midpoint and the lift
                // point.
                mPath.lineTo(x,y);
                mCustom.add(x,y);
                // A point was just added, so the size is at least 1 here; the marker starts at the
                // first point.
                if(mCustom.size() > 0){
                    mCustom.DrawPt.set(mCustom.get(0).x, mCustom.get(0).y);
                    mCustom.IsGo = true;
                }
                this.invalidate();
            }
            break;
        }
        // Reported for every action, including those ignored above when no stroke is active.
        if(mCmdCbk != null){
            mCmdCbk.onlxPathViewTouchEvent(this,event.getAction());
        }
        // Returning true claims the gesture, so MOVE and UP events keep arriving.
        return true;
    }
    /**
     * Returns the live internal list, so later touches and clean change what the caller holds.
     */
    public List<PointF> getPointList() {
        return mCustom.mList;
    }
    private MyThread mThread = null;
    /**
     * Any running walker is flagged and interrupted; the interrupt ends its sleep, so its run loop
     * exits at once.
     */
    private void setThread(boolean is) {
        if (mThread != null) {
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
        if (is) {
            mThread = new MyThread();
            mThread.start();
        }
    }
    private class MyThread extends Thread {
        private static final long T1000ms = 1200L;
        private static final double pxPs = 0.001;
        public boolean IsExit = false;
        private double distance = 0;
        private double dtDist = 0;
        private long Delay = 1;
        private long TimeOut = 0;
        private long OldTimeOut = 0;
        private long Tms;

        @Override
        public void run() {
            long tim = 0;
            while (!IsExit) {
                // An interrupt during the 50 ms sleep ends the loop.
                if (mSleep(50L)) break;
                tim = System.currentTimeMillis();
                // Offset 0 only positions the marker; each later offset reports the movement from
                // the previous point oPt.
                if (mCustom.IsGo && mCustom.Ofx >= 0 && mCustom.Ofx < mCustom.size()) {
                    PointF pt = mCustom.get(mCustom.Ofx);
                    mCustom.DrawPt.set(pt.x, pt.y);
                    if (mCustom.Ofx == 0) {
                        Delay = 1;
                    } else if (mCustom.Ofx > 0) {
                        distance += (dtDist = onSendCmd(mCustom));
                        Delay = 50;
                    }
                    mCustom.Ofx++;
                    mCustom.oPt = pt;
                    // invalidate is posted through the handler because this code runs off the UI
                    // thread.
                    mHdl.sendEmptyMessage(lxHandler.eMsgTimeOut);
                } else {
                    // Once past the end, or when IsGo is false, the walker stops itself, asks the
                    // UI thread to clean, and sends (0,0) as an end signal.
                    IsExit = true;
                    mHdl.sendEmptyMessage(lxHandler.eMsgClean);
                    if(mCmdCbk != null){
                        mCmdCbk.onlxPathViewCmdCbk(lxPathView.this, new PointF(0,0));
                    }
                }
            }
        }

        private boolean mSleep(long t) {
            try {
                Thread.sleep(t);
                return false;
            } catch (InterruptedException e) {
                return true;
            }
        }
        private double onSendCmd(Custom my){
            if(my.Ofx >= 0 && my.Ofx < my.size()){
                // Y is flipped so that upward screen motion is positive: oPt (100,200) to DrawPt
                // (120,185) gives (20,15), of length 25.
                PointF pt = new PointF(my.DrawPt.x - my.oPt.x, my.oPt.y - my.DrawPt.y);
                if(mCmdCbk != null){
                    mCmdCbk.onlxPathViewCmdCbk(lxPathView.this, pt);
                }
                return Math.sqrt(Math .pow(pt.x, 2.) + Math .pow(pt.y, 2.));
            }
            return 0;
        }
    }
    /**
     * Static, with a weak reference, so queued messages do not keep the view reachable. It is
     * created during field initialisation, so it binds to the looper of the thread that constructs
     * the view.
     */
    private static class lxHandler extends Handler {
        private static final int eMsgTimeOut = 1;
        private static final int eMsgClean = 2;
        private static final String TagLong = "TAGLONG";
        private WeakReference<lxPathView> mWeakView;
        private lxHandler(lxPathView view) {
            mWeakView = new WeakReference<lxPathView>(view);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object dt = null;
            long TagTmp = -1;
            if (msg == null) {
                dt = null;
            } else {
                dt = msg.getData();
            }
            if (dt != null) {
                TagTmp = ((Bundle) dt).getLong(TagLong);
            }
            lxPathView athis = mWeakView.get();
            if (msg == null || athis == null) {
                return;
            }
            switch (msg.what) {
                case eMsgTimeOut: {
                    athis.invalidate();
                }
                break;
                case eMsgClean: {
                    athis.clean();
                }
                break;
            }
        }

        /**
         * Packs Tag into the Bundle under TagLong, which handleMessage reads back into TagTmp.
         */
        public void SendMsg(int what, Object obj, long Tag) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            Bundle bundle = new Bundle();
            bundle.putLong(TagLong, Tag);
            msg.setData(bundle);
            sendMessage(msg);
        }
    }

    private final lxPathView.lxHandler mHdl = new lxPathView.lxHandler(this);
    private class Custom{
        private double distance = 0;
        public 		boolean IsGo = false;
        public 		int		Ofx	= 0;
        public 		PointF	oPt = null;
        public 		PointF	DrawPt = new PointF();
        private final 	List<PointF> mList = new ArrayList<>();
        /**
         * Leaves DrawPt and oPt as they are; IsGo=false keeps the stale marker from being drawn.
         */
        public void reset(){
            distance = 0;
            IsGo = false;
            Ofx = 0;
            mList.clear();
        }
        public void add(float x, float y){
            // get returns null on an empty list, so the first point adds no distance and no
            // padding.
            PointF old = get(mList.size() - 1);
            PointF cur = new PointF(x,y);
            if(old != null){
                double d = Math .sqrt(Math .pow(cur.x - old.x, 2.) + Math .pow(cur.y - old.y, 2.));
                distance += d;
                // fill in intermediate points so that consecutive points are about eStep apart
                if(d > (eStep * 2.1)){
                    // Example: old (0,0), cur (100,0): d=100 exceeds 42, c=5 and the step is 20,
                    // so 20, 40, 60 and 80 are inserted before 100 itself is added.
                    int c = (int) (d / eStep);
                    float ax = (cur.x - old.x) / c;
                    float ay = (cur.y - old.y) / c;
                    PointF pt = new PointF(old.x + ax,old.y + ay);
                    for (int i = 1; i < c; i++) {
                        mList.add(new PointF(pt.x, pt.y));
                        pt.set(pt.x + ax,pt.y + ay);
                    }
                    Log.i("dfe", String.format(Locale.ENGLISH,"count:    %6.2f  %3d/%-3d",d,c,mCustom.size()));
                    pt = null;
                }
            }
            mList.add(cur);
        }
        public PointF get(int Ofx){
            if(Ofx >= 0 && Ofx < mList.size()){
                return mList.get(Ofx);
            }
            return null;
        }
        public int size(){
            return mList.size();
        }
    }
}
