/*
 * Checks that the app's resources load in a Robolectric run: the application class, a string id
 * reached through com.symax30.R and this package's R, strings with placeholders, a mipmap bitmap,
 * an animation drawable and a raw sound file, all read in turn from the application context.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void theAppsOwnResourcesLoadThroughBothRClasses() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(ctx instanceof lgApplication);
        // Both R classes must give the same id number, so code using either one finds the same
        // string.
        assertEquals(com.symax30.R.string.main_StartTx, R.string.main_StartTx);
        assertEquals("Start", ctx.getString(R.string.main_StartTx));
        String agree = ctx.getString(R.string.main_UserAgree);
        // The agreement text must carry "*1" before "*2", with more than five characters between
        // them.
        assertTrue(agree.indexOf("*1") >= 0 && agree.indexOf("*2") > agree.indexOf("*1") + 5);
        assertEquals("Height must be 0 to 30 m",
                String.format(ctx.getString(R.string.set_tip_HeightErr), 0, 30));

        Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), com.symax30.R.mipmap.ctrl_bg);
        assertNotNull(bmp);
        assertTrue(bmp.getWidth() > 0);
        assertTrue(ContextCompat.getDrawable(ctx, R.drawable.anim_main_start_point) instanceof AnimationDrawable);

        try (InputStream in = ctx.getResources().openRawResource(R.raw.btnclick)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            // A raw file that begins with "RIFF" has the header that WAV audio uses.
            assertEquals("RIFF", new String(head, "US-ASCII"));
        }
    }
}
