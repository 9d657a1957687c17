/*
 * Draws a horizontal row of count filled dots centred in the view, 50 px above its bottom edge.
 * The dot at choosePosition is painted red and larger, and the rest are white. choose and
 * SetCircleNum store a value and invalidate, so onDraw repaints from the fields.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 白色实心圆点控件，继承自View，SetCircleNum(int)修改圆点数量，choose(int)设置选中的圆点。
 */
public class Circle extends View {

    private int radius = 16;
    private int count = 0;
    private int choosePosition = 0;
    /**
     * Distance in pixels between the centres of neighbouring dots.
     */
    private int gap = 70;
    private Paint paint = new Paint();


    public Circle(Context context) {
        this(context, null);
    }

    public Circle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Circle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
    }

    public void choose(int position){
        choosePosition = position;
        invalidate();
    }

    public void SetCircleNum(int count){
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // Centres the row: with width 300, count 3 and gap 70, start is (300 - 140) / 2 = 80,
        // giving centres at 80, 150 and 220.
        int start = (width - (count - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            if (choosePosition == i){
                paint.setColor(Color.RED);
                canvas.drawCircle(start + gap * i, height - 50, radius + 4, paint);
            }else {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(start + gap * i, height - 50, radius, paint);
            }
        }
    }
}
