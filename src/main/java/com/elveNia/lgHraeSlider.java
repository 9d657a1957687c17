package com.elveNia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On-screen flight stick (手动操纵杆). A finger that goes down inside the active area (the view
 * minus its margins) drags the knob by as much as it moves, so touching again does not make a
 * held axis jump. xPercent()/yPercent() are 0..1 (1 = full right / full up) and exactly 0.5 at
 * the centre; they are read by the command thread, hence volatile.
 */
public class lgHraeSlider extends View {
    /**
     * Release mask (松手回中): each flag is one way the stick behaves when the finger lifts.
     * HoldXY: both axes stay; BackY: only y springs back to the centre; BackXY: both spring
     * back; BackX: only x springs back and y stays where it was left (a throttle stick).
     */
    public static class lgb4 {
        public boolean HoldXY, BackY, BackXY, BackX;
        public lgb4(boolean holdXY, boolean backY, boolean backXY, boolean backX) {
            HoldXY = holdXY; BackY = backY; BackXY = backXY; BackX = backX;
        }
    }
    /** left, top, right, bottom */
    public static class lgf4 {
        public float l, t, r, b;
        public lgf4(float l, float t, float r, float b) {
            this.l = l; this.t = t; this.r = r; this.b = b;
        }
    }
    public static class lgf2 {
        public float x, y;
        public lgf2(float x, float y) {
            this.x = x; this.y = y;
        }
    }

    /**
     * By default both axes spring back to the centre on release.
     */
    private lgb4 mEnMg = new lgb4(false, false, true, false);
    private lgf4 mMargin = new lgf4(0, 0, 0, 0);   //px, 触摸区域的内边距
    private lgf2 mOfst = new lgf2(0, 0);           //px, 摇杆盘相对触摸区域中心的偏移
    private lgf2 mVirtual = new lgf2(0, 0);        //中心死区, 每轴的比例
    private boolean UpTouchHidden = true;
    private Drawable mBg = null;
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mPad = new RectF();

    /** knob position in the pad, 0..1, y up */
    private float Px = 0.5f, Py = 0.5f;
    private volatile float ValueX = 0.5f, ValueY = 0.5f;
    /**
     * -1 means no finger owns the stick.
     */
    private int PointerId = -1;
    private float DownX, DownY, DownPx, DownPy;

    public lgHraeSlider(Context context) {
        super(context);
        // Knob is white with alpha 0xC0, about 75% opaque.
        mKnobPaint.setColor(0xC0FFFFFF);
    }

    public lgHraeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mKnobPaint.setColor(0xC0FFFFFF);
    }

    public void setEnMg(lgb4 mg) { mEnMg = mg; }

    public void setEnableUpTouchHidden(boolean hidden) {
        UpTouchHidden = hidden;
        invalidate();
    }

    public void setMargin(lgf4 margin) {
        mMargin = margin;
        invalidate();
    }

    public void setOfst(lgf2 ofst) {
        mOfst = ofst;
        invalidate();
    }

    public void setVirtual(lgf2 v) {
        mVirtual = v;
        // Recomputes at once so the new dead zone applies without waiting for a touch.
        upValue();
    }

    public void setBgImg(int resId) {
        mBg = getResources().getDrawable(resId, null);
        invalidate();
    }

    public float xPercent() { return ValueX; }

    public float yPercent() { return ValueY; }

    /** The square pad: as large as the active area allows, centred in it, moved by mOfst. */
    private RectF getPad() {
        float l = mMargin.l, t = mMargin.t;
        float w = getWidth() - mMargin.l - mMargin.r, h = getHeight() - mMargin.t - mMargin.b;
        // side is never negative. Margins larger than the view give an empty pad that is not drawn
        // and ignores moves.
        float side = Math.max(0, Math.min(w, h));
        float cx = l + w / 2 + mOfst.x, cy = t + h / 2 + mOfst.y;
        mPad.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
        return mPad;
    }

    /** Inside the dead zone dz the value is exactly 0.5; beyond it the rest is stretched to 0..1. */
    private static float deadZone(float p, float dz) {
        float d = p - 0.5f;
        // With dz 0.1 and p 0.75: d is 0.25 and k is 0.15/0.4 × 0.5 = 0.1875, so the value is
        // 0.6875; p 1 still gives 1. A dz of 0.5 or more always returns 0.5 and never divides by
        // zero.
        if (Math.abs(d) <= dz)
            return 0.5f;
        float k = (Math.abs(d) - dz) / (0.5f - dz) * 0.5f;
        return d > 0 ? 0.5f + k : 0.5f - k;
    }

    private void upValue() {
        ValueX = deadZone(Px, mVirtual.x);
        ValueY = deadZone(Py, mVirtual.y);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int idx = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears any owner left from one that ended without UP, then falls
                // through to POINTER_DOWN.
                PointerId = -1;
            case MotionEvent.ACTION_POINTER_DOWN: {
                float x = event.getX(idx), y = event.getY(idx);
                // Only the first finger inside the area steers; later fingers are consumed and
                // ignored.
                if (PointerId >= 0)
                    return true;
                // Outside the active area the touch is left to the views below.
                if (x < mMargin.l || y < mMargin.t
                        || x > getWidth() - mMargin.r || y > getHeight() - mMargin.b)
                    return false;
                PointerId = event.getPointerId(idx);
                // These four stay the reference for every MOVE until this finger lifts.
                DownX = x; DownY = y; DownPx = Px; DownPy = Py;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                int i = event.findPointerIndex(PointerId);
                float side = getPad().width();
                if (i < 0 || side <= 0)
                    return true;
                // Offsets are divided by the pad side, so dragging one full side moves an axis
                // from 0 to 1. Screen y grows downward, hence the minus. Both axes clamp to 0..1.
                Px = Math.max(0, Math.min(1, DownPx + (event.getX(i) - DownX) / side));
                Py = Math.max(0, Math.min(1, DownPy - (event.getY(i) - DownY) / side));
                upValue();
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Another finger lifting leaves the stick as it is.
                if (event.getPointerId(idx) != PointerId)
                    return true;
                // the stick's own finger: same as ACTION_UP
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                PointerId = -1;
                // HoldXY has no branch here: with no Back flag set, both axes simply stay.
                if (mEnMg.BackXY || mEnMg.BackX)
                    Px = 0.5f;
                if (mEnMg.BackXY || mEnMg.BackY)
                    Py = 0.5f;
                upValue();
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF pad = getPad();
        if (pad.width() <= 0)
            return;
        if (mBg != null) {
            mBg.setBounds((int) pad.left, (int) pad.top, (int) pad.right, (int) pad.bottom);
            mBg.draw(canvas);
        }
        // With UpTouchHidden the knob shows only while a finger holds the stick; the pad
        // background is drawn either way.
        if (UpTouchHidden && PointerId < 0)
            return;
        // y is measured up from the bottom because Py grows upward; the knob radius is 15% of the
        // pad side.
        canvas.drawCircle(pad.left + Px * pad.width(), pad.bottom - Py * pad.height(),
                pad.width() * 0.15f, mKnobPaint);
    }
}
