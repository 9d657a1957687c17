/*
 * PlyaViedo keeps one MediaPlayer in its mediaPlayer field. The test reads that field after each
 * play to check that a second play releases the first player and starts a new one, and that
 * Destroy releases the last.
 */
package com.cybeRel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import com.activity.Host;
import com.symax30.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/** The buttons' click sound: one player at a time, each one released when it is done with. */
@RunWith(RobolectricTestRunner.class)
public class PlyaViedoTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void eachPlayAndDestroyReleaseTheLastPlayer() {
        Host.prepareMedia();
        PlyaViedo sound = new PlyaViedo();
        sound.play(R.raw.btnclick, ctx);
        MediaPlayer first = ReflectionHelpers.getField(sound, "mediaPlayer");
        sound.play(R.raw.btnclick, ctx);
        MediaPlayer second = ReflectionHelpers.getField(sound, "mediaPlayer");
        // END is the shadow's state after release, so the first player was released and not only
        // stopped.
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(State.STARTED, shadowOf(second).getState());
        sound.Destroy();
        // After Destroy the second player is in END as well, so no player is left unreleased.
        assertEquals(State.END, shadowOf(second).getState());
    }
}
