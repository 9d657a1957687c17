/*
 * Checks five custom views: lgTouchView's value after a drag, lxPtzSlider's percent, lxPathView's
 * marker at the start of a stroke, LinearText's scrolling, and RegionNumEditText's range handling.
 * The touch helper sends one MotionEvent straight to a view, and each view is sized by layout,
 * measuring or an activity as it needs.
 */
package com.elveNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The touch, slider, path, text and number-field views on their own, as their screens set them up. */
@RunWith(RobolectricTestRunner.class)
public class ElveNiaViewsTest {
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void touchViewSizedByItsParentDragsOverItsWidth() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        lgTouchView t = new lgTouchView(RuntimeEnvironment.getApplication(), null);
        parent.addView(t, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 50);
        // The view fills a 200 by 50 parent, so moving 50 pixels from the left edge is a quarter
        // of the width, giving a Value of 0.25.
        touch(t, MotionEvent.ACTION_DOWN, 0, 25);
        touch(t, MotionEvent.ACTION_MOVE, 50, 25);                 // a quarter of the width
        assertEquals(0.25f, t.Value, 0.001f);
    }

    @Test
    public void ptzSliderHoldsValuesInsideItsLimits() {
        lxPtzSlider s = new lxPtzSlider(RuntimeEnvironment.getApplication());
        s.setLimit(0, 100);
        // Within limits of 0 to 100, a value of 30 is 30 percent, 0.3.
        s.setValue(30);
        assertEquals(0.3f, s.getPercent(), 0.001f);
    }

    @Test
    public void aFinishedStrokeShowsItsMarkerOnTheFirstPoint() {
        lxPathView v = new lxPathView(RuntimeEnvironment.getApplication());
        v.layout(0, 0, 300, 300);
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_MOVE, 40, 10);
        touch(v, MotionEvent.ACTION_UP, 70, 10);
        List<PointF> points = new ArrayList<>();
        // The Canvas subclass records each drawPoint call, so the test sees where markers go
        // without reading pixels.
        v.draw(new Canvas() {
            @Override
            public void drawPoint(float x, float y, Paint paint) {
                points.add(new PointF(x, y));
            }
        });
        // Three touches yield a single point, at the DOWN position 10, 10.
        assertEquals(1, points.size());
        assertEquals(new PointF(10, 10), points.get(0));
    }

    @Test
    public void linearTextScrollsATextThatBecameTooLong() {
        // LinearText gets an activity and is attached to its content view; the main looper is
        // idled so that layout runs before the first draw.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearText t = new LinearText(a);
        FrameLayout root = new FrameLayout(a);
        root.addView(t, new FrameLayout.LayoutParams(200, 30));
        a.setContentView(root);
        t.setText("short");
        shadowOf(Looper.getMainLooper()).idle();
        Canvas c = new Canvas(Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888));
        t.draw(c);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 600 ms the short text, which fits in 200 pixels, has not scrolled.
        assertEquals(0, t.getScrollX());

        // 400 'x' characters are far wider than 200 pixels, so after a draw and 600 ms the view
        // has scrolled.
        t.setText(new String(new char[400]).replace('\0', 'x'));
        t.draw(c);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(t.getScrollX() > 0);
    }

    @Test
    public void aValueWhoseFirstDigitIsBelowTheMinimumCanBeTyped() {
        RegionNumEditText ed = new RegionNumEditText(RuntimeEnvironment.getApplication());
        // 100 acts as the upper bound and 10 as the lower, as the assertions below show.
        ed.setRegion(100, 10);
        ed.setTextWatcher();
        ed.getText().clear();
        ed.getText().append("1");
        ed.getText().append("5");
        // "1" alone is below 10 yet stays, so a value can be typed digit by digit: "15" then reads
        // as 15.
        assertEquals("15", ed.getText().toString());
        assertEquals(15, ed.getVl());
        ed.getText().append("0");                                    // 150: above the maximum at once
        // A value over the bound is replaced at once by 100.
        assertEquals("100", ed.getText().toString());
    }
}
