package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The file helpers: a video's duration, a cover picture, a saved picture. */
@RunWith(RobolectricTestRunner.class)
public class FileManageSysTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDurationsPlayerIsReleased() {
        // Without media info, MediaPlayer.create returns null. With it, every source lasts 1000
        // ms, which is the duration expected below.
        Host.prepareMedia();
        List<ShadowMediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
        assertEquals(1000, FileManageSys.getVideoDuration(app, "/sdcard/v.mp4"));
        // END is the state after release(), so the helper must not leave its player open.
        assertEquals(ShadowMediaPlayer.State.END, made.get(0).getState());
    }

    @Test
    public void aCoverForAMissingFolderWritesNothingAndAPictureSavedTwiceFailsTheSecondTime() {
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File dir = new File(app.getFilesDir(), "none");
        // The folder "none" is never created, so the cover must not appear in it either.
        FileManageSys.write_cover(dir.getPath() + "/", app, bm, "c.jpg");
        assertFalse(new File(dir, "c.jpg").exists());

        assertTrue(FileManageSys.savePicture(app, bm, true, "1200"));
        // Saving under the same name a second time returns false.
        assertFalse(FileManageSys.savePicture(app, bm, true, "1200"));
    }
}
