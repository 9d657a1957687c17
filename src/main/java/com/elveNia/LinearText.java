/*
 * Keeps a single line of text scrolling sideways when it is wider than the view, and fades the
 * text out and back in whenever it changes. run reposts itself on the view's handler to step the
 * scroll, reading the text and view widths that onDraw captures. The text watcher clears isMeasure
 * so the next draw measures again, and it starts an alpha animation built from the two animators
 * created in init.
 */
package com.elveNia;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * 继承自TextView的一个控件，特色是文字改变时的动画效果。
 */
public class LinearText extends TextView implements Runnable {

    private static final String TAG = "LinearText";

    boolean isFirst = true;


    private int currentScrollX = 0;// 当前滚动的位置
    /**
     * False until onDraw has measured the current text; set back to false on each text change.
     */
    private boolean isMeasure = false;
    private int viewWidth;
    private int textWidth;
    private boolean isRoll = false;

    public LinearText(Context context) {
        super(context);
        isFirst = true;
        init();
    }

    public LinearText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        isFirst = true;
    }

    public LinearText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isFirst = true;
        init();
    }

    void init(){
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setSingleLine();
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        startScroll();
        addTextChangedListener(textWatcher);
        animator1 = ObjectAnimator.ofFloat(LinearText.this, "alpha", 0);
        animator2 = ObjectAnimator.ofFloat(LinearText.this, "alpha", 1);
    }

    @Override
    public boolean isFocused() {
        // Always reporting focus keeps TextView treating the view as focused, which its marquee
        // ellipsizing depends on.
        return true;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Widths are captured on the first draw and again after the text or the width changed.
        if(!isMeasure || viewWidth != getWidth()){
            // 文字宽度在文字改变后重新获取
            textWidth = getTextWidth();
            // 控件的宽度也是一样
            viewWidth = getWidth();
            isMeasure = true;
        }
    }

    @Override
    public void run() {
        // Before the first draw both widths are 0, so the loop waits in the else branch. With
        // viewWidth 200 and textWidth 500, the text moves 3 px every 20 ms until scrollX passes
        // 500, then jumps to -200 so it re-enters from the right edge.
        if(textWidth > viewWidth){
            // 移动的位置
            currentScrollX += 3;// 滚动速度
            // 滚动到变量的位置
            scrollTo(currentScrollX, 0);
            if (getScrollX() > textWidth) {
                // 当移动一个文本长度后重来
                currentScrollX = -viewWidth;
                scrollTo(currentScrollX, 0);
            }
            postDelayed(this, 20);
        }else{
            scrollTo(0, 0);
            // Short text is held at the start and checked again every 500 ms, so scrolling begins
            // once new text becomes wider than the view.
            postDelayed(this, 500);
        }
    }

    public void startScroll() {
        // 开始滚动
        post(this);
    }

    public void stopScroll() {
        // 停止滚动
        removeCallbacks(this);
    }

    public int getTextWidth() {
        Paint paint = this.getPaint();
        String str = getText().toString();
        return (int) paint.measureText(str);
    }



    /**
     * ----------------------------------
     * 以下部分是文字改变时的淡入动画效果。
     */

    ObjectAnimator animator1;
    ObjectAnimator animator2;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(TAG, "beforeTextChanged: ");
            // animator1 drops alpha to 0 at once; animator2 then waits 2000 ms and fades linearly
            // back to 1 over 2000 ms.
            animator1.setDuration(0);
            animator2.setStartDelay(2000);
            animator2.setDuration(2000);
            animator2.setInterpolator(new LinearInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animator1,animator2);
            animatorSet.start();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged: ");
            isMeasure = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "afterTextChanged: ");
        }
    };
}
