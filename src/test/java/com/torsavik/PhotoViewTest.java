/*
 * Checks PhotoView's zoom and click handling on a 400x400 view showing a 200x100 bitmap, which
 * fits at scale 2. Gestures are built as raw multi-pointer touch events with explicit down and
 * event times and dispatched straight to the view. The zoom level is read from the image matrix.
 * The tests cover double-tap zoom in and out, pinch zoom with its upper limit, and which taps
 * reach the click listener.
 */
package com.torsavik;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    /**
     * A new view per test, so its zoom state never carries over.
     */
    private PhotoView view;
    /**
     * Counts click-listener calls. It shows whether a tap was treated as a single tap.
     */
    private int clicks;

    @Before
    public void setUp() {
        // Measured and laid out before the drawable is set, so the fit to 400x400 is computed
        // against the real size.
        view = new PhotoView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        // 200x100 fitted into 400x400: scale 2, centred vertically
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        view.setOnClickListener(v -> clicks++);
    }

    /**
     * The matrix keeps x and y scale equal, so MSCALE_X alone gives the zoom.
     */
    private float scale() {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Sends one event whose pointers are the (x, y) pairs given, ids 0, 1, … */
    private void send(long down, long t, int action, float... xy) {
        // Pointer i takes xy[2i] and xy[2i+1]; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The source is the touchscreen, so gesture detection treats these as finger touches.
        MotionEvent e = MotionEvent.obtain(down, t, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Two 40 ms taps whose downs are 120 ms apart, close enough to count as a double tap.
     */
    private void doubleTap(long t, float x, float y) {
        send(t, t, MotionEvent.ACTION_DOWN, x, y);
        send(t, t + 40, MotionEvent.ACTION_UP, x, y);
        send(t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y);
        send(t + 120, t + 160, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void doubleTapAndPinchZoomWithinLimits() {
        assertEquals(2f, scale(), 0.01f);
        long t = SystemClock.uptimeMillis();
        doubleTap(t, 200, 200);
        // A double tap doubles the fitted scale, 2 to 4; a second one returns to the fitted 2.
        assertEquals(4f, scale(), 0.01f);
        doubleTap(t + 1000, 200, 200);
        assertEquals(2f, scale(), 0.01f);

        // spreading two fingers from 200 px apart to 400 px doubles the zoom
        t += 2000;
        send(t, t, MotionEvent.ACTION_DOWN, 100, 200);
        // The second pointer goes down 200 px from the first.
        send(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200);
        send(t, t + 20, MotionEvent.ACTION_MOVE, 80, 200, 320, 200);
        send(t, t + 30, MotionEvent.ACTION_MOVE, 40, 200, 360, 200);
        send(t, t + 40, MotionEvent.ACTION_MOVE, 0, 200, 400, 200);
        // The expected value starts from the 240 px gap of the first move, not the 200 px at
        // pointer-down: 2 × 400 / 240 ≈ 3.33.
        assertEquals(2f * 400f / 240f, scale(), 0.01f);
        // and no further than three times the fitted size
        send(t, t + 50, MotionEvent.ACTION_MOVE, -400, 200, 800, 200);
        // A 1200 px gap would give far more, but the scale stops at 6, three times the fitted 2.
        assertEquals(6f, scale(), 0.01f);
        send(t, t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -400, 200, 800, 200);
        send(t, t + 70, MotionEvent.ACTION_UP, -400, 200);
        // A pinch, including its final up, never counts as a click.
        assertEquals(0, clicks);
    }

    @Test
    public void aSingleTapReachesTheClickListenerAndADoubleTapDoesNot() {
        long t = SystemClock.uptimeMillis();
        doubleTap(t, 200, 200);
        // The double tap's zoom shows no click, even after the single-tap wait has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, clicks);

        t = SystemClock.uptimeMillis();
        send(t, t, MotionEvent.ACTION_DOWN, 200, 200);
        send(t, t + 40, MotionEvent.ACTION_UP, 200, 200);
        // A single tap is not reported at once; the view waits to see whether a second tap
        // follows.
        assertEquals(0, clicks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, clicks);
    }
}
