/*
 * Exercises the MV editor screen. It covers opening it from the flight screen's Edit button, live
 * frames filling the movie view's YUV buffer, a split-mode tile, the music picker round trip, and
 * recording with and without music. It also covers how the view handles its surface, encoder and
 * decoder. Many checks read private fields through ReflectionHelpers, so those field names are
 * part of what the tests depend on. The recording tests register an AVC encoder with
 * ShadowMediaCodecList before opening the editor. One test also registers MediaExtractor tracks
 * for the files written, so the muxing step has samples to copy.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.adapter.lxFileItem;
import com.garsaTro.lgXxhView1;
import com.ixviVan.lgPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The MV editor: opened from the flight screen, live frames, split tiles, music, recording. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActMVTest {
    @Test
    public void editButtonOnTheFlightScreenOpensTheEditorOnceCardRecordingStops() {
        Host.prepareMedia();
        lgPro pro = Host.connect();
        ActivityController<ActStPlay> play = Robolectric.buildActivity(ActStPlay.class).setup();
        View edit = play.get().findViewById(R.id.ActStPlayEditBtn);
        edit.performClick();
        // With no card recording, Edit starts ActMV at once; getNextStartedActivity consumes that
        // start so the check below sees only the second one.
        assertEquals(ActMV.class.getName(), shadowOf(play.get()).getNextStartedActivity().getComponent().getClassName());

        // while the card records, Edit asks first; Determine stops it, then opens the editor
        pro.SdRecode(true);
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(play.get(), "isSDRec")));
        edit.performClick();
        // The positive button confirms the prompt; the editor must not open until the frame's
        // RecTimes reports 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> pro.lastFrame.RecTimes == 0));
        assertTrue(Host.runUntil(() -> shadowOf(play.get()).peekNextStartedActivity() != null));
        assertEquals(ActMV.class.getName(), shadowOf(play.get()).getNextStartedActivity().getComponent().getClassName());
        play.pause().stop().destroy();
    }

    @Test
    public void liveFramesReachTheMovieView() {
        Host.prepareMedia();
        lgPro pro = Host.connect();
        ActivityController<ActMV> mv = Robolectric.buildActivity(ActMV.class).setup();
        lgXxhView1 view = mv.get().findViewById(R.id.ActMVXxhView);
        Host.createSurface(view);
        // The buffer exists only after a surface is created and frames have arrived, so the test
        // polls for it.
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(view, "mYUVBuf") != null));
        byte[] yuv = ReflectionHelpers.getField(view, "mYUVBuf");
        // One 4:2:0 YUV frame is W*H luma bytes plus half that for chroma; a 640 by 360 frame, for
        // example, needs 230400 + 115200 = 345600 bytes.
        assertEquals(pro.lastFrame.W * pro.lastFrame.H * 3 / 2, yuv.length);
        mv.pause().stop().destroy();
    }

    @Test
    public void aTileSetsItsSplitMode() {
        Host.prepareMedia();
        ActMV mv = Robolectric.buildActivity(ActMV.class).setup().get();
        lgXxhView1 view = mv.findViewById(R.id.ActMVXxhView);
        RecyclerView tiles = mv.findViewById(R.id.ActMVFilterList);
        // The fifth tile, child index 4, must set the view's SplitScreen field to 6.
        tiles.getChildAt(4).findViewById(R.id.filterImage).performClick();
        assertEquals(6, (int) ReflectionHelpers.getField(view, "SplitScreen"));
    }

    @Test
    public void musicSetInTheMusicScreenShowsOnTheEditorAndBackWithoutMusicClearsIt() {
        Host.prepareMedia();
        ActMV mv = Robolectric.buildActivity(ActMV.class).setup().get();
        TextView music = mv.findViewById(R.id.ActMVMusicTx);

        mUSIC picker = openMusic(mv);
        RecyclerView rows = picker.findViewById(R.id.musiclist);
        // The adapter's player reads a row's duration; state END shows it was released after the
        // reading.
        MediaPlayer timed = ReflectionHelpers.getField(rows.getAdapter(), "mediaPlayer");    // read a row's duration
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(timed).getState());
        // The set button of the second row picks that track and finishes the picker.
        rows.getChildAt(1).findViewById(R.id.ms_set).performClick();
        returnResult(mv, picker);
        assertEquals("1797--1797", music.getText().toString());

        picker = openMusic(mv);
        // Back with no pick does not finish the picker; it raises a prompt, and its positive
        // button leaves with a result that clears the editor's music label.
        picker.findViewById(R.id.music_back).performClick();
        assertFalse(picker.isFinishing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(mv, picker);
        assertEquals("", music.getText().toString());
    }

    /**
     * Under the host the encoder gets no pixels (GLES draws nothing, MediaCodec reads no input
     * surface), so the recording holds no samples; Robolectric has no media parser, so the test
     * registers what MediaExtractor reads from the recording and the music copy.
     */
    @Test
    public void recordingGoesIntoTheMVFolderThatTheAlbumLists() {
        Host.prepareMedia();
        Host.connect();
        registerAvcEncoder();
        ActivityController<ActMV> c = Robolectric.buildActivity(ActMV.class).setup();
        ActMV mv = c.get();
        lgXxhView1 view = mv.findViewById(R.id.ActMVXxhView);
        Host.createSurface(view);
        File dir = new File(mv.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MV");
        TextView start = mv.findViewById(R.id.ActMVStartBtn);

        // without music the recording is written straight into the MV folder
        start.performClick();
        // The path is read only once the view reports state 2; stopping returns it to 0 before the
        // click returns.
        assertTrue(Host.runUntil(() -> view.getRecState() == 2));
        File plain = new File(view.getRecPath());
        assertEquals(dir, plain.getParentFile());
        start.performClick();
        assertEquals(0, view.getRecState());
        assertTrue(plain.exists());

        // with music it is recorded into the cache, then muxed with the track into the MV folder
        mv.findViewById(R.id.ActMVMusicBtn).performClick();
        // Result code 2 with the raw resource id, name and singer extras is the reply the editor
        // takes as a chosen track.
        shadowOf(mv).receiveResult(new Intent(mv, mUSIC.class), 2, new Intent()
                .putExtra("result", R.raw.a1).putExtra("name", "a").putExtra("singer", "b"));
        start.performClick();
        assertTrue(Host.runUntil(() -> view.getRecState() == 2));
        File rec = new File(view.getRecPath());
        // With music set, the recording is written to the cache directory rather than the MV
        // folder.
        assertEquals(mv.getCacheDir(), rec.getParentFile());
        // The video track of 1000 bytes and the audio track of 500 bytes for the cached music copy
        // make the muxed output 1000 + 500 = 1500 bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(rec.getPath()),
                MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[1000]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(mv.getCacheDir(), "mv_music").getPath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), new byte[500]);
        start.performClick();
        File out = new File(dir, rec.getName());
        // Both conditions must hold: the muxed file is complete in the MV folder and the cached
        // recording has been deleted.
        assertTrue(Host.runUntil(() -> out.length() == 1500 && !rec.exists()));
        c.pause().stop().destroy();

        ActivityController<ActAlbum> album = Robolectric.buildActivity(ActAlbum.class).setup();
        List<lxFileItem> local = ReflectionHelpers.getField(album.get(), "mLcList");
        // The album lists the two recordings written above, the plain one and the muxed one.
        assertTrue(Host.runUntil(() -> local.size() == 2));
        assertTrue(local.stream().anyMatch(f -> f.fName.equals(out.getName())));
        assertTrue(local.stream().anyMatch(f -> f.fName.equals(plain.getName())));
        album.pause().stop().destroy();
    }

    /** Frames the encoder still holds when recording stops reach the file, and its input surface is given back. */
    @Test
    public void stoppingARecordingKeepsTheFramesTheEncoderStillHolds() {
        Host.prepareMedia();
        Host.connect();
        registerAvcEncoder();
        ActivityController<ActMV> c = Robolectric.buildActivity(ActMV.class).setup();
        lgXxhView1 view = c.get().findViewById(R.id.ActMVXxhView);
        Host.createSurface(view);
        TextView start = c.get().findViewById(R.id.ActMVStartBtn);
        int egl = Host.eglSurfaces();
        start.performClick();
        assertTrue(Host.runUntil(() -> view.getRecState() == 2));
        File rec = new File(view.getRecPath());
        // Reaches the video encoder's MediaCodec through the view's ModEncoder field and its
        // mVEncoder field.
        MediaCodec codec = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "ModEncoder"), "mVEncoder");
        // Queues three 8-byte input buffers with timestamps 0, 33333 and 66666 µs while recording
        // is on.
        for (int i = 0; i < 3; i++) {
            int in = codec.dequeueInputBuffer(100000);
            codec.getInputBuffer(in).put(new byte[8]);
            codec.queueInputBuffer(in, 0, 8, i * 33333L, 0);
        }
        start.performClick();
        // 3 × 8 = 24 bytes must be in the file after stopping, so output still pending in the
        // encoder is drained before the file is closed.
        assertEquals(24, rec.length());
        // The EGL surface count is back to its value before recording, so the encoder's input
        // surface was released.
        assertEquals(egl, Host.eglSurfaces());
        c.pause().stop().destroy();
    }

    /** The app hidden and shown again: the view gives back its window surface and keeps its one decoder. */
    @Test
    public void theMovieViewGivesBackItsSurfaceWhileHiddenAndKeepsItsDecoder() {
        Host.prepareMedia();
        ActivityController<ActMV> c = Robolectric.buildActivity(ActMV.class).setup();
        lgXxhView1 view = c.get().findViewById(R.id.ActMVXxhView);
        Host.createSurface(view);
        Object decoder = ReflectionHelpers.getField(view, "mHwDecoder");
        int egl = Host.eglSurfaces();
        // Calls surfaceDestroyed on every registered callback, as happens when the app is hidden;
        // the view must release one EGL surface.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) cb.surfaceDestroyed(view.getHolder());
        assertEquals(egl - 1, Host.eglSurfaces());
        Host.createSurface(view);
        assertEquals(egl, Host.eglSurfaces());
        // The same decoder object survives the destroy-and-create cycle instead of being rebuilt.
        assertSame(decoder, ReflectionHelpers.getField(view, "mHwDecoder"));
        c.pause().stop().destroy();
    }

    /**
     * Clicks Music, consumes the start-for-result intent, and builds the picker from it so the
     * picker sees the editor's extras.
     */
    private static mUSIC openMusic(ActMV mv) {
        mv.findViewById(R.id.ActMVMusicBtn).performClick();
        ShadowActivity.IntentForResult next = shadowOf(mv).getNextStartedActivityForResult();
        assertNotNull(next);
        return Robolectric.buildActivity(mUSIC.class, next.intent).setup().get();
    }

    /**
     * Idling the main looper lets the picker's finish run; its result code and intent are then
     * handed back to the editor as the system would.
     */
    private static void returnResult(ActMV mv, mUSIC picker) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        shadowOf(mv).receiveResult(new Intent(mv, mUSIC.class), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** The host's part: an H.264 encoder the size of the stand-in's frames, as a phone has. */
    private static void registerAvcEncoder() {
        // Offers High profile at level 4.1 up to 1920 by 1080 with the Surface color format, so
        // the encoder can be fed from an input surface.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
    }
}
