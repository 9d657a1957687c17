package com.elveNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class lgHraeSliderTest {
    /** A stick set up as ActStPlay does: 400x400 view, margin on the right, 6 % dead zone. */
    private static lgHraeSlider stick(lgHraeSlider.lgb4 mask) {
        lgHraeSlider s = new lgHraeSlider(RuntimeEnvironment.getApplication(), null);
        s.setEnMg(mask);
        s.setEnableUpTouchHidden(false);
        // The 100 px right margin leaves a 300 px pad: 400 - 100.
        s.setMargin(new lgHraeSlider.lgf4(0, 0, 100, 0));
        s.setOfst(new lgHraeSlider.lgf2(0, 0));
        // A 6 % dead zone of the 300 px pad is 18 px.
        s.setVirtual(new lgHraeSlider.lgf2(0.06f, 0.06f));
        s.layout(0, 0, 400, 400);
        return s;
    }

    private static boolean touch(lgHraeSlider s, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean r = s.dispatchTouchEvent(e);
        e.recycle();
        return r;
    }

    @Test
    public void leftStickKeepsThrottleOnReleaseAndRudderSpringsBack() {
        // This mask gives the left-stick behaviour: throttle held, rudder springing back.
        lgHraeSlider left = stick(new lgHraeSlider.lgb4(false, false, false, true));
        // Both axes start centred before any touch.
        assertEquals(0.5f, left.xPercent(), 0f);
        assertEquals(0.5f, left.yPercent(), 0f);
        // the right margin is not the stick's: the touch is left to the view below
        assertFalse(touch(left, MotionEvent.ACTION_DOWN, 350, 200));

        touch(left, MotionEvent.ACTION_DOWN, 150, 200);
        // Far outside the pad clamps to the ends; y runs upward, so up is 1.
        touch(left, MotionEvent.ACTION_MOVE, -500, -500);   // full left, full up
        assertEquals(0f, left.xPercent(), 0f);
        assertEquals(1f, left.yPercent(), 0f);
        touch(left, MotionEvent.ACTION_UP, -500, -500);
        assertEquals(0.5f, left.xPercent(), 0f);
        // On release x returns to the centre while y keeps its value.
        assertEquals(1f, left.yPercent(), 0f);

        // a new touch elsewhere does not make the held throttle jump; dragging down lowers it
        touch(left, MotionEvent.ACTION_DOWN, 150, 300);
        // Movement is relative to the new down point, so touching elsewhere changes nothing.
        assertEquals(1f, left.yPercent(), 0f);
        touch(left, MotionEvent.ACTION_MOVE, 150, 1000);
        assertEquals(0f, left.yPercent(), 0f);
    }

    @Test
    public void rightStickSpringsBackOnBothAxesAndHasADeadZone() {
        lgHraeSlider right = stick(new lgHraeSlider.lgb4(false, false, true, false));
        touch(right, MotionEvent.ACTION_DOWN, 150, 200);
        touch(right, MotionEvent.ACTION_MOVE, 160, 190);     // 10 px of a 300 px pad: inside 6 %
        assertEquals(0.5f, right.xPercent(), 0f);
        assertEquals(0.5f, right.yPercent(), 0f);
        touch(right, MotionEvent.ACTION_MOVE, 900, 900);     // full right, full down
        assertEquals(1f, right.xPercent(), 0f);
        // y runs upward, so full down is 0.
        assertEquals(0f, right.yPercent(), 0f);
        touch(right, MotionEvent.ACTION_UP, 900, 900);
        // On this stick both axes return to the centre.
        assertEquals(0.5f, right.xPercent(), 0f);
        assertEquals(0.5f, right.yPercent(), 0f);
    }
}
