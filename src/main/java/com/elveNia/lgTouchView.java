/*
 * Turns horizontal finger drags into a Value kept between MinValue and MaxValue, and reports each
 * down, move and up through lgTouchViewCallback. A move does not jump to the finger. It adds the
 * distance since the last event to the position the current Value stands for, so Value changes by
 * relative steps. The width comes from a fixed size in setLayoutParams or from onSizeChanged, and
 * the move step divides by it.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.symax30.R;

public class lgTouchView extends FrameLayout {
    public interface lgTouchViewInterface {
        void lgTouchViewCallback(float Value, int TouchEvent);
    }

    public lgTouchViewInterface Interface = null;
    public boolean    Enable = true;
    /**
     * Holds 1 for down, 2 for move and 3 for up. Any other action sets it to 0, and 0 is never
     * passed to the callback.
     */
    public int      TouchEvent = 0;
    public float    MaxValue = 1.0f;
    public float    MinValue = 0.0f;
    /**
     * A value assigned here directly is not clamped. Only a move clamps it.
     */
    public float    Value = 0.0f;

    /**
     * 控件宽度
     */
    private float width = 0.0f;

    /**
     * 控件高度
     */
    private float height = 0.0f;

    private FrameLayout thView = null;

    /**
     * 触摸时的坐标
     */
    private float tmpidx = 0.0f;


    public lgTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.view_touch, this, true);
        thView = v.findViewById(R.id.View_TouchLayout);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only fixed sizes are stored; MATCH_PARENT and WRAP_CONTENT are negative, so they leave
        // width and height to onSizeChanged.
        if (params.width >= 0 && params.height >= 0) {
            width  = params.width;
            height = params.height;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width  = w;
        height = h;
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // A disabled view still returns true, so it consumes the gesture without changing Value or
        // calling back.
        if (!Enable) return true;
        float xDistance, xx = event.getX();
        switch (event.getAction()) {
            default:
                TouchEvent = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                TouchEvent = 1;
                tmpidx = xx;
                break;
            case MotionEvent.ACTION_MOVE:
                TouchEvent = 2;
                xDistance = xx - tmpidx;
                // The last Value is turned back into a pixel offset and the drag is added to it.
                // For example, with range 0..1, width 200 and Value 0.25, the offset is 50; a 20
                // px move gives 70, so Value becomes 0.35.
                xDistance = xDistance + ((Value - MinValue)/(MaxValue-MinValue) * width);
                // Width is 0 until the view is sized, and MaxValue equal to MinValue also divides by
                // zero, so both must be set before dragging.
                Value = (xDistance/width)*(MaxValue-MinValue) + MinValue;
                if (Value < MinValue) {
                    Value = MinValue;
                } else if (Value > MaxValue) {
                    Value = MaxValue;
                }
                // Moving the reference point to the latest x makes the next move count only the
                // new distance.
                tmpidx = xx;
                break;
            case MotionEvent.ACTION_UP:
                TouchEvent = 3;
                break;
        }
        if (Interface != null && TouchEvent > 0)
            Interface.lgTouchViewCallback(Value, TouchEvent);
        return true;
    }
}
