/*
 * Tests lgUtil's helpers: extension checks, size and time formatting, the local key-value store,
 * and setViewFLayout, which places a view by pixels in its parent. The layout test measures and
 * lays out each parent at 400 by 300 before reading positions and sizes.
 */
package com.cybeRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class lgUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void fileTypeIsTheLastExtensionOnly() {
        // Only the text after the last dot counts, compared without case: the "a.b" folder makes
        // no difference and "JPG" matches "jpg".
        assertTrue(lgUtil.checkFType("/sd/DCIM/a.b/IMG_1.JPG", "jpg", "jpeg", "png"));
        // ".pic" is the last extension, so a thumbnail is not taken for the video; a name with no
        // dot matches nothing.
        assertFalse(lgUtil.checkFType("/sd/REC_1.avi.pic", "avi"));   // thumbnail of a video
        assertFalse(lgUtil.checkFType("/sd/avi", "avi"));
        // checkFType1 is given the extensions with their leading dot.
        assertTrue(lgUtil.checkFType1("clip.MP4", ".mov", ".mp4"));
        assertFalse(lgUtil.checkFType1("clip.mp4.pic", ".mov", ".mp4"));
    }

    @Test
    public void sizesAndTimesAreFormatted() {
        assertEquals("512B", lgUtil.getSizeStr(512));
        // 1536 / 1024 = 1.5 is printed with two decimals and its unit; below 1024 the byte count
        // is printed whole with B.
        assertEquals("1.50KB", lgUtil.getSizeStr(1536));
        // 3 << 30 is 3 × 1024³ bytes, so the GB unit is chosen.
        assertEquals("3.00GB", lgUtil.getSizeStr(3L << 30));
        long ms = new GregorianCalendar(2024, 0, 1, 12, 30, 5).getTimeInMillis() + 12;
        // The 12 extra milliseconds show as "12" under the SS pattern, and a null pattern gives
        // the "yyyy-MM-dd HH:mm:ss" form.
        assertEquals("20240101-12300512", lgUtil.TimeLong2Str("yyyyMMdd-HHmmssSS", ms));
        assertEquals("2024-01-01 12:30:05", lgUtil.TimeLong2Str(null, ms));
    }

    @Test
    public void localDataRoundTripsByTypeWithDefaults() {
        // With nothing saved, each getter returns the default it is given: an int, a boolean, or
        // null for a string.
        assertEquals(1, lgUtil.getDataInLocal(ctx, "eCapKey", 1));
        assertTrue(lgUtil.getDataInLocal(ctx, "FirstLoadAPP", true));
        assertNull(lgUtil.getDataInLocal(ctx, "FMWVerKey", null));
        // saved by one screen, read by another part of the app: one store
        Activity screen = Robolectric.setupActivity(Activity.class);
        lgUtil.saveDataInLocal(screen, "eCapKey", 0);
        lgUtil.saveDataInLocal(screen, "FirstLoadAPP", false);
        lgUtil.saveDataInLocal(screen, "FMWVerKey", "v1.2.3.4");
        assertEquals(0, lgUtil.getDataInLocal(ctx, "eCapKey", 1));
        assertFalse(lgUtil.getDataInLocal(ctx, "FirstLoadAPP", true));
        assertEquals("v1.2.3.4", lgUtil.getDataInLocal(ctx, "FMWVerKey", null));
    }

    private static void layout(ViewGroup parent) {
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 300);
    }

    @Test
    public void setViewFLayoutPlacesViewsByPixelsInTheirParent() {
        FrameLayout frame = new FrameLayout(ctx);
        View box = new View(ctx), hidden = new View(ctx);
        TextView wide = new TextView(ctx);
        wide.setText("tip");
        frame.addView(box, new FrameLayout.LayoutParams(50, 50, Gravity.CENTER));  // gravity from XML
        frame.addView(wide);
        frame.addView(hidden);
        // The box lands at 10, 20 in spite of its centre gravity, and the fractional 10.7 becomes
        // 10.
        lgUtil.setViewFLayout(10.7f, 20, 30, 40, box);
        // -1 and -2 pass through as MATCH_PARENT and WRAP_CONTENT: the text fills the 400-pixel
        // width at top 60 and takes its own height.
        lgUtil.setViewFLayout(0, 60, -1, -2, wide);
        // A width and height of 0 leave the view with no size at all.
        lgUtil.setViewFLayout(5, 5, 0, 0, hidden);
        layout(frame);
        assertEquals(10, box.getLeft());
        assertEquals(20, box.getTop());
        assertEquals(30, box.getWidth());
        assertEquals(40, box.getHeight());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, wide.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, wide.getLayoutParams().height);
        assertEquals(400, wide.getWidth());
        assertEquals(60, wide.getTop());
        assertTrue(wide.getHeight() > 0);
        assertEquals(0, hidden.getWidth());
        assertEquals(0, hidden.getHeight());

        RelativeLayout rel = new RelativeLayout(ctx);
        View inRel = new View(ctx);
        rel.addView(inRel);
        // A RelativeLayout child is placed the same way, so the helper handles that parent's
        // params too.
        lgUtil.setViewFLayout(7, 8, 9, 11, inRel);
        layout(rel);
        assertEquals(7, inRel.getLeft());
        assertEquals(8, inRel.getTop());
        assertEquals(9, inRel.getWidth());
    }
}
