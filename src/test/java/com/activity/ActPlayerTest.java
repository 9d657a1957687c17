/*
 * Checks the video player screen with ShadowMediaPlayer, whose media info provider gives the
 * source a 10000 ms duration. The video view adds a SurfaceView child, and a surface must be
 * created on it before playback starts. Touches on the seek view pause, drag and seek. Taps on the
 * video hide or show the top and bottom bars, and shown bars hide again after a delay. A source
 * whose opening throws ends in the open-fail toast. Each test builds its own screen and tears it
 * down.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FenriBex.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.time.Duration;

/** The video player: it plays, pauses, seeks by dragging, its bars hide and show, and a file it cannot open is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActPlayerTest {
    /**
     * Dispatches one event at x on the view's vertical middle; down and move times are equal,
     * which the player accepts.
     */
    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void playsPausesSeeksAndHidesItsBars() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent it = new Intent().putExtra(ActPlayer.PLAY_PATH_KEY, "/sdcard/v.mp4").putExtra(ActPlayer.PLAY_TITLE_KEY, "v.mp4");
        ActivityController<ActPlayer> screen = Robolectric.buildActivity(ActPlayer.class, it).setup();
        ActPlayer p = screen.get();
        IjkVideoView video = p.findViewById(R.id.lgPlayerXxhView);
        // Gives the view 600 ms to add its SurfaceView child before the surface is created on it.
        Host.run(600);
        Host.createSurface((SurfaceView) video.getChildAt(0));
        assertTrue(Host.runUntil(() -> video.isPlaying() && video.getCurPos() > 0));
        MediaPlayer mp = ReflectionHelpers.getField(video, "mMediaPlayer");
        assertEquals(DataSource.toDataSource("/sdcard/v.mp4"), shadowOf(mp).getDataSource());
        // The 10000 ms duration is shown as 00:10 at the end of the time text.
        assertTrue(Host.runUntil(() -> ((TextView) p.findViewById(R.id.lgPlayerTimeText)).getText().toString().endsWith("/00:10")));

        p.findViewById(R.id.lgPlayerPlayBtn).performClick();
        assertFalse(video.isPlaying());
        p.findViewById(R.id.lgPlayerPlayBtn).performClick();
        assertTrue(video.isPlaying());

        View seek = p.findViewById(R.id.lgPlayerTouchView);     // a release at the end lands 1 s before it
        // Pressing on the seek view pauses playback until the finger is released.
        touch(seek, MotionEvent.ACTION_DOWN, 10);
        assertFalse(video.isPlaying());
        touch(seek, MotionEvent.ACTION_MOVE, seek.getWidth() + 100);
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth() + 100);
        Host.run(100);
        assertTrue(video.isPlaying());
        // A drag past the right edge clamps to the end, and the release seeks 1 s before it: 10000
        // − 1000 = 9000 ms, within 300 ms.
        assertEquals(9000, video.getCurPos(), 300);

        View top = p.findViewById(R.id.lgPlayerTobBar), bottom = p.findViewById(R.id.lgPlayerStateView);
        touch(video, MotionEvent.ACTION_DOWN, 300);
        touch(video, MotionEvent.ACTION_UP, 300);
        Host.run(400);
        // A tap on the video hides both bars within 400 ms.
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        touch(video, MotionEvent.ACTION_DOWN, 300);
        touch(video, MotionEvent.ACTION_UP, 300);
        Host.run(400);
        assertEquals(View.VISIBLE, top.getVisibility());
        Host.run(4300);
        // A second tap brings the top bar back, and after 4300 ms more it hides again on its own.
        assertEquals(View.GONE, top.getVisibility());

        p.findViewById(R.id.lgPlayerBreakBtn).performClick();
        assertTrue(p.isFinishing());
        screen.pause().stop().destroy();
    }

    private static ActivityController<ActPlayer> open() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent it = new Intent().putExtra(ActPlayer.PLAY_PATH_KEY, "/sdcard/v.mp4").putExtra(ActPlayer.PLAY_TITLE_KEY, "v.mp4");
        return Robolectric.buildActivity(ActPlayer.class, it).setup();
    }

    /** One closed at once starts nothing; a pause left in one doesn't keep the next from showing its bars. */
    @Test
    public void aPlayerClosedOrLeftPausedDoesNotHoldTheNext() {
        // A player destroyed right after setup is given 1 s of idle time so any start it had
        // posted would run.
        open().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ActivityController<ActPlayer> first = open();
        ViewGroup video1 = first.get().findViewById(R.id.lgPlayerXxhView);
        assertTrue(Host.runUntil(() -> video1.getChildCount() > 0));
        first.get().findViewById(R.id.lgPlayerPlayBtn).performClick();
        // The first player is paused and left in the background before the second opens.
        first.pause();
        ActivityController<ActPlayer> second = open();
        View video = second.get().findViewById(R.id.lgPlayerXxhView);
        touch(video, MotionEvent.ACTION_DOWN, 300);
        touch(video, MotionEvent.ACTION_UP, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A tap on the second player hides its bars, so its bars were showing despite the pause
        // left in the first.
        assertEquals(View.GONE, second.get().findViewById(R.id.lgPlayerTobBar).getVisibility());
        second.pause().stop().destroy();
        // The first controller is already paused, so only stop and destroy remain.
        first.stop().destroy();
    }

    @Test
    public void theBarsStayWhileTheProgressIsDragged() {
        ActivityController<ActPlayer> screen = open();
        ViewGroup video = screen.get().findViewById(R.id.lgPlayerXxhView);
        assertTrue(Host.runUntil(() -> video.getChildCount() > 0));
        View seek = screen.get().findViewById(R.id.lgPlayerTouchView);
        touch(seek, MotionEvent.ACTION_DOWN, 10);
        // Holding the finger down for 4500 ms, more than the auto-hide wait above, must leave the
        // top bar visible.
        Host.run(4500);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.lgPlayerTobBar).getVisibility());
        touch(seek, MotionEvent.ACTION_UP, 10);
        screen.pause().stop().destroy();
    }

    @Test
    public void aVideoThatCannotBeOpenedShowsTheOpenFailMessage() {
        Host.prepareMedia();
        // Setting this source throws FileNotFoundException, so the player cannot open the file.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/bad.mp4"), new FileNotFoundException("/sdcard/bad.mp4"));
        // as on a phone, preparing a player that has no source throws
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        Intent it = new Intent().putExtra(ActPlayer.PLAY_PATH_KEY, "/sdcard/bad.mp4").putExtra(ActPlayer.PLAY_TITLE_KEY, "bad.mp4");
        ActivityController<ActPlayer> screen = Robolectric.buildActivity(ActPlayer.class, it).setup();
        IjkVideoView video = screen.get().findViewById(R.id.lgPlayerXxhView);
        assertTrue(Host.runUntil(() -> video.getChildCount() > 0));
        Host.createSurface((SurfaceView) video.getChildAt(0));
        Host.run(100);
        // The failure reaches the user as the open-fail toast.
        assertEquals(screen.get().getString(R.string.ShowMsg_OpenFail), ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
    }
}
