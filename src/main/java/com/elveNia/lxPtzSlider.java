/*
 * Vertical spring-return slider. Dragging moves a square thumb along a background strip and sets
 * Value between MinValue and MaxValue, and releasing snaps it back to the midpoint.
 * setLayoutParams derives the strip length and thumb size from the explicit layout size. setValue
 * clamps the value, positions the thumb from getPercent and notifies the Callback on every change.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybeRel.lgUtil;
import com.symax30.R;

public class lxPtzSlider extends FrameLayout {
    private static final String TAG = "lxPtzSlider";
    private Context Cntx = null;
    private View MainV = null;
    private FrameLayout BgV = null;
    private FrameLayout ThView = null;
    public Callback Interface = null;
    public float SlLen = 0;
    public float ThW = 40;
    public float ThH = 40;
    private float MaxValue = 1;
    private float MinValue = 0;
    /**
     * Evaluated with the defaults 0 and 1 above, so the slider starts at 0.5.
     */
    private float Value = (MaxValue - MinValue) * 0.5f + MinValue;
    public boolean Enable = true;

    public lxPtzSlider(Context context) {
        super(context);
        Init(context);
    }

    public lxPtzSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lxPtzSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context);
    }

    public enum Ev {
        Down, Up,
    }
    private float OldValue = 0;
    private float OldOfx = 0;

    public interface Callback {
        void onlxSclSliderValueChange(lxPtzSlider obj, Ev e);
    }

    private void Init(Context context) {
        Cntx = context;
        MainV = LayoutInflater.from(context).inflate(R.layout.lx_ptzslder, this, true);
        BgV = MainV.findViewById(R.id.lxPtzSliderBgView);
        ThView = MainV.findViewById(R.id.lxPtzSliderThView);
    }
    float x = 0;
    float y = 0;
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only fixed pixel sizes are used. Example: 40x200 gives SlLen 200, a 30x30 thumb and a
        // 20x200 background strip.
        if(params.width >= 0 && params.height >= 0){
            x = params.width;
            y = params.height;
            SlLen = y;
            ThW = x * 0.75f;
            ThH = x * 0.75f;
            lgUtil.setViewFLayout(0, 0, x * 0.5f, y, BgV);
            setValue(Value);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still sees every event; when disabled, returning false on the down event
        // stops the rest of the gesture from arriving.
        super.onTouchEvent(event);
        if (!Enable) {
            return false;
        }
        // Centres the touch on the thumb: with the strip top at 0 and ThW 30, y=100 gives 85, and
        // 85/(200-30)=0.5 of the range.
        float offsetY = event.getY() - BgV.getTop() - ThW / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel always returns the slider to the middle of the range.
                setValue(getMidValue());
                break;
            case MotionEvent.ACTION_MOVE:
                float a = offsetY / (SlLen - ThW);
                setValue(a * (MaxValue - MinValue) + MinValue);
                break;
        }

        return true;
    }

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        this.Enable = enable;
        this.setAlpha(enable ? 1.0f : 0.3f);
    }

    public float getMidValue() {
        return (MaxValue - MinValue) / 2.0f + MinValue;
    }

    public void setLimit(float min, float max) {
        // The bounds may come in either order: Min takes the smaller, Max the larger.
        this.MinValue = Math.min(min, max);
        this.MaxValue = Math.max(min, max);
        // Re-clamps the current value into the new bounds; for example, 0.5 under (10,-10) stays
        // 0.5 with a percent of 0.525.
        setValue(Value);
    }

    public float getPercent() {
        return (Value - MinValue) / (MaxValue - MinValue);
    }

    public void setValue(float v) {
        if (v <= MinValue) {
            v = MinValue;
        } else if (v >= MaxValue) {
            v = MaxValue;
        }
        Value = v;
        // The thumb top runs from 0 at MinValue to SlLen-ThH at MaxValue; for example, 0.5*170=85.
        lgUtil.setViewFLayout(0, getPercent() * (SlLen - ThH),
                ThW, ThH, ThView);
        if (Interface != null) {
            // Ev.Down is sent for every change, including the snap back on release.
            Interface.onlxSclSliderValueChange(this, Ev.Down);
        }
    }
}
