package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixviVan.lgPro;
import com.talviVan.lgXxhView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The flight screen opens with its real layout, shows the drone's live frames and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActStPlayTest {
    @Test
    public void liveFramesReachTheVideoViewAndTheScreenClosesCleanly() {
        Host.prepareMedia();
        lgPro pro = Host.connect();
        ActivityController<ActStPlay> screen = Robolectric.buildActivity(ActStPlay.class).setup();
        lgXxhView video = screen.get().findViewById(R.id.ActStPLaylgXxhViewView);
        Host.createSurface(video);
        // The buffer is checked repeatedly for up to ten seconds because it appears only after
        // frames have come in asynchronously.
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(video, "mYUVBuf") != null));
        byte[] frame = ReflectionHelpers.getField(video, "mYUVBuf");
        assertNotNull(pro.lastFrame);
        // The buffer holds W*H*3/2 bytes, the size of a 4:2:0 YUV frame. For example, a 1280x720
        // frame gives 1,382,400 bytes.
        assertEquals(pro.lastFrame.W * pro.lastFrame.H * 3 / 2, frame.length);
        assertEquals(2, pro.StState());

        screen.pause().stop().destroy();
        // The screen's background work gets time to wind down before the test checks that the
        // screen is destroyed.
        Host.run(200);
        assertTrue(screen.get().isDestroyed());
    }
}
