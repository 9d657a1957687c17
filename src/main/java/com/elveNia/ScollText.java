/*
 * Always reports focus and forwards only focus gains, so losing view or window focus never reaches
 * TextView, and its focus-dependent behaviour, such as marquee scrolling, keeps running.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScollText extends TextView{
    public ScollText(Context context) {
        super(context);
    }

    public ScollText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScollText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A loss of focus is dropped here, leaving TextView's state as focused.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

}
