/*
 * Clips everything drawn inside this FrameLayout, its children included, to a rounded rectangle
 * the size of the view, with corner radii set through setRound.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * 圆角控件，只有setRound(float,float)方法用于设置圆角效果。
 */
public class FilletFrameLayout extends FrameLayout {

    private static final String TAG = "FilletFrameLayout";

    private float Rx = 0;
    private float Ry = 0;

    public FilletFrameLayout(Context context) {
        super(context);
    }

    public FilletFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilletFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        // The measured size is used, so on each draw the clip covers the whole view from its own
        // origin.
        RectF rectF = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        // With Rx and Ry both 0, their starting values, the path is a plain rectangle and nothing
        // is rounded.
        path.addRoundRect(rectF, Rx, Ry, Path.Direction.CW);
        Log.d(TAG, "dispatchDraw: Rx:" + Rx + "  Ry:" + Ry);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipPath(path);
        } else {
            // Region.Op.INTERSECT keeps drawing inside both the current clip and the path. From
            // API 28 only intersect and difference ops are accepted, and newer levels take the
            // other branch.
            canvas.clipPath(path, Region.Op.INTERSECT);
        }
        // Children are drawn only after the clip is set, which is what rounds their corners.
        super.dispatchDraw(canvas);
    }

    public void setRound(float rx, float ry) {
        this.Rx = rx;
        this.Ry = ry;
        invalidate();
    }
}
