/*
 * FrameLayout subclass that only forwards the three standard view constructors, so it lays out and
 * draws exactly as a plain FrameLayout.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TextStyleView extends FrameLayout {

    private TextView text1,text2;

    public TextStyleView(Context context) {
        super(context);
    }

    public TextStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
