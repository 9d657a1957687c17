/*
 * Checks that LgFile.deleteFileUp removes a photo file and a video file from the app's files
 * folder and returns true for each; the name is the assertion message, so a failure shows which
 * file failed.
 */
package com.cybeRel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LgFileTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void deletingAPhotoOrVideoReportsItGone() throws Exception {
        for (String name : new String[]{"IMG_1.jpg", "REC_1.mp4"}) {
            File f = new File(ctx.getFilesDir(), name);
            assertTrue(f.createNewFile());
            assertTrue(name, LgFile.deleteFileUp(ctx, f.getPath()));
            assertFalse(f.exists());
        }
    }
}
