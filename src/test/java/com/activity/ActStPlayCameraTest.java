/*
 * Exercises the flight screen's camera paths end to end under Robolectric. open() connects through
 * Host, builds ActStPlay, gives its video view a surface and waits for a frame and the device
 * info; the drone.sdcard property decides whether the drone reports a card. Results land either in
 * the card folder, drone_sd under the files folder, or in the app's Pictures folder, where the
 * content resolver's recorded inserts show what was registered with the gallery. Phone video needs
 * registerEncoder() first, and encode() queues bytes into the view's encoder itself. ShadowlgPro
 * setters feed pictures, JPEG frames and remote buttons, and close() tears down after each test.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybeRel.RecorderUtil;
import com.cybeRel.lgUtil;
import com.elveNia.lx2ImgSlider;
import com.elveNia.lxBtn;
import com.ixviVan.lgPro;
import com.lxDrone.ShadowlgPro;
import com.talviVan.lgHwEncoder;
import com.talviVan.lgXxhView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The flight screen's camera jobs through the real screen and the drone stand-in: photos and
 * videos on the drone's card or on the phone, hand gestures, the remote controller's buttons,
 * brightness and saturation, and formatting the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActStPlayCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by open(), so it stays null in a test that drives the encoder without a screen.
     */
    private ActivityController<ActStPlay> screen;
    private ActStPlay act;
    /**
     * The connection returned by Host.connect(); tests poll its last frame, record state and
     * stream settings.
     */
    private lgPro pro;

    @After
    public void close() {
        // The null check covers the encoder test, which never builds a screen; otherwise the
        // screen is taken through pause, stop and destroy in lifecycle order.
        if (screen != null) screen.pause().stop().destroy();
        // System properties are shared by the whole JVM, so both are cleared to keep one test's
        // card setup out of the next.
        System.clearProperty("drone.sdcard");
        System.clearProperty("drone.sdsize");
    }

    /** Opens the flight screen on the connected drone, with or without its card, once frames and the card's report came. */
    private void open(boolean card) {
        // With a card the property stays unset; without one it points at a folder that does not
        // exist.
        if (!card) System.setProperty("drone.sdcard", new File(app.getFilesDir(), "no_card").getPath());
        Host.prepareMedia();
        // Storage and microphone permissions are granted before the screen is built, since phone
        // photos and recordings need them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        pro = Host.connect();
        // setup() runs the activity through create, start and resume.
        screen = Robolectric.buildActivity(ActStPlay.class).setup();
        act = screen.get();
        Host.createSurface(act.findViewById(R.id.ActStPLaylgXxhViewView));
        // Waits for both a frame and the device info, so the card check below reads a report that
        // has arrived.
        assertTrue(Host.runUntil(() -> pro.lastFrame != null && pro.mDevInFo != null));
        // Confirms the property took effect before the test relies on where files go.
        assertEquals(card, pro.sdCarIsOnline());
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this also fails on a view
        // with no handler.
        assertTrue(act.findViewById(id).performClick());
    }

    private static File card() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "drone_sd");
    }

    /**
     * A missing folder gives null from listFiles and thus an empty list; the extension match is a
     * case-sensitive suffix test.
     */
    private static List<File> files(File dir, String ext) {
        List<File> out = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all != null) for (File f : all) if (f.getName().endsWith(ext)) out.add(f);
        return out;
    }

    private File pictures() {
        return app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Returns an empty string while the timer text is hidden, so tests compare with "" to mean no
     * recording is timed.
     */
    private String recText() {
        TextView t = act.findViewById(R.id.ActStPlayRecText);
        return t.isShown() ? t.getText().toString() : "";
    }

    /** The commit button of the shown lxDialog (its last button). */
    private static void commitDialog() {
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg != null && dlg.isShowing());
        List<Button> btns = views(dlg.getWindow().getDecorView(), Button.class, new ArrayList<>());
        // The last Button in depth-first order of the dialog's decor view is taken as its commit
        // button.
        btns.get(btns.size() - 1).performClick();
    }

    private static List<String> texts(Dialog dlg) {
        List<String> out = new ArrayList<>();
        for (TextView t : views(dlg.getWindow().getDecorView(), TextView.class, new ArrayList<>())) out.add(t.getText().toString());
        return out;
    }

    /**
     * Pre-order walk: a view is checked before its children, and the same list is filled and
     * returned through every level.
     */
    private static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * Insert statements accumulate over the whole test, so the result counts every registration
     * into that table so far, keyed by DISPLAY_NAME.
     */
    private List<String> gallery(android.net.Uri table) {
        List<String> names = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(app.getContentResolver()).getInsertStatements()) {
            if (s.getUri().equals(table)) names.add(s.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        return names;
    }

    @Test
    public void photoGoesToTheDroneCardWithThePhotoBitAndTheFlash() {
        open(true);
        // the screen's ticks enable the button again and again: it keeps its pressed image
        assertTrue(act.findViewById(R.id.ActStPlayRecPhotoBtn).getBackground() instanceof StateListDrawable);
        View flash = act.findViewById(R.id.ActStPlayCapturedView);
        ShadowChoreographer.setPaused(true);            // frames come with the looper's clock, so the flash can be watched
        click(R.id.ActStPlayRecPhotoBtn);
        long clicked = System.currentTimeMillis();
        float alpha = 0;
        // 25 steps of 16 ms move the looper clock 400 ms, past the 300 ms flash, so the peak alpha
        // is caught and the final alpha is back at 0.
        for (int i = 0; i < 25; i++) {                  // the flash: 300 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            alpha = Math.max(alpha, flash.getAlpha());
        }
        ShadowChoreographer.setPaused(false);
        assertTrue(alpha > 0.5f);
        assertEquals(0f, flash.getAlpha(), 0.01f);
        // The Photo flag must first rise and then fall, and the fall comes at least 1000 ms after
        // the click.
        assertTrue(Host.runUntil(() -> act.mRule.mCtrl.Photo));
        assertTrue(Host.runUntil(() -> !act.mRule.mCtrl.Photo));
        assertTrue(System.currentTimeMillis() - clicked >= 1000);
        assertTrue(Host.runUntil(() -> files(card(), ".jpg").size() == 1));
        assertEquals(act.getString(R.string.stPlay_TF_photo), ShadowToast.getTextOfLatestToast());
        // With a card the photo goes only to the card: none is saved in the phone's Pictures
        // folder.
        assertTrue(files(pictures(), ".jpg").isEmpty());
    }

    @Test
    public void aDisabledPhotoButtonIsEnabledAgainAboutASecondLater() {
        open(false);
        lxBtn btn = act.findViewById(R.id.ActStPlayRecPhotoBtn);
        // Disabling by hand and timing the return shows the re-enable comes from the screen
        // itself, at least 1000 ms later by the wall clock.
        btn.setEnable(false);
        long off = System.currentTimeMillis();
        assertTrue(Host.runUntil(btn::getIsEnable));
        assertTrue(System.currentTimeMillis() - off >= 1000);
    }

    @Test
    public void withoutACardThePhoneTakesThePhotoFromYuvAndFromJpegFramesAndRegistersIt() {
        open(false);
        click(R.id.ActStPlayRecPhotoBtn);
        // The file and its gallery insert are awaited together, since the registration can come
        // after the file is written.
        assertTrue(Host.runUntil(() -> files(pictures(), ".jpg").size() == 1 && gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size() == 1));
        File yuvShot = files(pictures(), ".jpg").get(0);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(yuvShot.getPath(), o);
        assertEquals(2560, o.outWidth);                 // the default resolution setting, 1440
        assertEquals(1440, o.outHeight);

        // Switches the stream to JPEG frames; the wait below treats FrameType 1 as such a frame
        // having arrived.
        ShadowlgPro.setJpegStream(true);
        assertTrue(Host.runUntil(() -> pro.lastFrame.FrameType == 1));
        click(R.id.ActStPlayRecPhotoBtn);
        assertTrue(Host.runUntil(() -> files(pictures(), ".jpg").size() == 2 && gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size() == 2));
        List<String> names = new ArrayList<>();
        for (File f : files(pictures(), ".jpg")) names.add(f.getName());
        // Every photo file's name appears among the gallery inserts, so both phone photos were
        // registered.
        assertTrue(gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).containsAll(names));
        assertEquals(act.getString(R.string.stPlay_APP_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoOnTheCardShowsTheTfTimerAndAStopBlocksANewStartFor2s() {
        open(true);
        // The mode button switches the shutter from photo to video.
        click(R.id.ActStPlayRecPhotoMode);
        click(R.id.ActStPlayRecPhotoBtn);
        // The "TF" prefix marks a timer for a recording on the card; the card then holds exactly
        // one .avi.
        assertTrue(Host.runUntil(() -> recText().equals("TF 00:02") && act.mRule.mCtrl.Video));
        assertEquals(1, files(card(), ".avi").size());

        click(R.id.ActStPlayRecPhotoBtn);
        // The 2 s block is checked against SystemClock.uptimeMillis, so the stop time is taken on
        // that clock.
        long stopped = SystemClock.uptimeMillis();
        assertTrue(Host.runUntil(() -> recText().isEmpty() && !act.mRule.mCtrl.Video && pro.lastFrame.RecTimes == 0));
        long size = files(card(), ".avi").get(0).length();
        // A press within the block: after 500 ms there is still one file and its length is
        // unchanged, so no recording started.
        click(R.id.ActStPlayRecPhotoBtn);
        Host.run(500);
        assertEquals(1, files(card(), ".avi").size());
        assertEquals(size, files(card(), ".avi").get(0).length());
        // Waits for the flag to clear, then checks at least 2000 ms passed since the stop, before
        // a final press makes a second file.
        assertTrue(Host.runUntil(ActStPlayCameraTest::canStart));
        assertTrue(SystemClock.uptimeMillis() - stopped >= 2000);
        click(R.id.ActStPlayRecPhotoBtn);
        assertTrue(Host.runUntil(() -> files(card(), ".avi").size() == 2));
    }

    /** A stop blocks a new start by the button for 2 s (a static flag, so it holds across screens). */
    private static boolean canStart() {
        // Reads the private static startClickRec by reflection; true means a press may start a
        // recording.
        return ReflectionHelpers.<Boolean>getStaticField(ActStPlay.class, "startClickRec");
    }

    // ---------------------------------------------------------------- phone recording
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1F}, PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};

    /**
     * What the host lacks for the phone's recording: an H.264 encoder. It is listed, and on
     * configure puts SPS and PPS into its output format as an encoder does; its output is its input.
     */
    private static void registerEncoder() {
        // The listed capabilities accept sizes up to 4096×2304, above the 1280×720 and 2560×1440
        // used in these tests.
        MediaFormat caps = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16);
        caps.setInteger("max-width", 4096);
        caps.setInteger("max-height", 2304);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        // addCodec makes the codec visible to MediaCodecList lookups, and COLOR_FormatSurface lets
        // the encoder take a surface as input.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(caps)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        // addEncoder sets how an AVC encoder behaves on the host: 1024-byte input and output
        // buffers, and process copies each input unchanged to output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Putting csd-0 and csd-1 into the format on configure makes the encoder's
                        // output format carry them.
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(SPS));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(PPS));
                    }
                }));
    }

    /** The GPU's part while the view records: a frame drawn into the encoder's input surface reaches the encoder. */
    private static void encode(lgXxhView video, long ptsUs) {
        // Reaches the view's private encoder and its MediaCodec by field name, so it only works
        // while the view is recording.
        lgHwEncoder enc = ReflectionHelpers.getField(video, "mHwEncoder");
        MediaCodec codec = ReflectionHelpers.getField(enc, "mVEncoder");
        // Waits up to 100 000 µs (100 ms) for a free input buffer.
        int i = codec.dequeueInputBuffer(100000);
        codec.getInputBuffer(i).put(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3});
        // Queues 8 bytes at the given timestamp marked as a key frame.
        codec.queueInputBuffer(i, 0, 8, ptsUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
    }

    @Test
    public void withoutACardThePhoneRecordsAtTheChosenResolutionWithTheMicrophoneAndMuxesThem() throws Exception {
        // The encoder is registered before the screen opens, so the lookup at record time finds
        // it.
        registerEncoder();
        // A 720 resolution setting makes the recording 1280×720, as checked below.
        lgUtil.saveDataInLocal(app, "eRSKey", 720);
        open(false);
        lgXxhView video = act.findViewById(R.id.ActStPLaylgXxhViewView);
        // EGL surfaces are counted before recording; one more while recording and back to this
        // count after the stop.
        int egl = Host.eglSurfaces();
        click(R.id.ActStPlayRecPhotoMode);
        click(R.id.ActStPlayRecPhotoBtn);
        // In these tests a record state of 2 means recording and 0 means stopped.
        assertTrue(Host.runUntil(() -> pro.RecState() == 2));
        assertEquals(egl + 1, Host.eglSurfaces());          // the encoder's input surface
        assertEquals(1280, (int) ReflectionHelpers.getField(video, "RecWidth"));
        assertEquals(720, (int) ReflectionHelpers.getField(video, "RecHeight"));
        // The path the view records into; after the stop it is removed and a different .mp4 is
        // left.
        String mp4 = ReflectionHelpers.getField(act, "mRecPath");
        assertEquals(pictures(), new File(mp4).getParentFile());
        assertTrue(new File(mp4).isFile());
        MediaRecorder[] mic = {null};
        // The static recorder appears after recording starts, so it is polled; the one-element
        // array lets the lambda store it.
        assertTrue(Host.runUntil(() -> (mic[0] = ReflectionHelpers.getStaticField(RecorderUtil.class, "mMediaRecorder")) != null));
        assertEquals(new File(pictures(), "voice2.m4a").getPath(), shadowOf(mic[0]).getOutputPath());

        // Timestamps 0 and 1 500 000 µs span 1.5 s, and the timer shows whole seconds: 00:01.
        encode(video, 0);
        encode(video, 1500000);
        assertTrue(Host.runUntil(() -> recText().equals("00:01") && act.mRule.mCtrl.Video));

        // The host's media extractor knows the tracks of the two files it will read.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp4), MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720), new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(pictures(), "voice2.m4a").getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[64]);
        click(R.id.ActStPlayRecPhotoBtn);
        // Both the connection and the view must report 0 before the surface count and output are
        // checked.
        assertTrue(Host.runUntil(() -> pro.RecState() == 0 && video.getRecState() == 0));
        assertEquals(egl, Host.eglSurfaces());
        // The recorded file is deleted and exactly one video is registered, so the merged output
        // replaced it.
        assertTrue(Host.runUntil(() -> !new File(mp4).exists() && gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).size() == 1));
        List<File> out = files(pictures(), ".mp4");
        assertEquals(1, out.size());
        assertNotEquals(mp4, out.get(0).getPath());
        assertEquals(out.get(0).getName(), gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).get(0));
        // A phone recording's stop also sets the 2 s start block, which clears afterwards.
        assertTrue(Host.runUntil(ActStPlayCameraTest::canStart));
    }

    /** Frames the encoder still holds when a recording stops reach the recording; an encoder never started stops at once. */
    @Test
    public void theEncoderHandsOnTheFramesItStillHoldsAtItsStop() throws Exception {
        registerEncoder();
        List<Long> got = new CopyOnWriteArrayList<>();
        // Built directly, without a screen, so its callbacks can be recorded in order.
        lgHwEncoder enc = new lgHwEncoder(1280, 720, null);
        enc.Interface = new lgHwEncoder.lgHwEncoderInterface() {
            // The SPS/PPS callback adds -1 to the same list, so the expected order puts it before
            // every frame.
            @Override public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h) { got.add(-1L); }
            @Override public void lgHwEncoderH264(byte[] h264, long pts, int flags) { got.add(pts); }
            @Override public void lgHwEncoderStop() { }
            @Override public void lgHwEncoderError() { }
        };
        enc.start();
        // The SPS/PPS callback fires after start, before any frame is queued.
        assertTrue(Host.runUntil(() -> !got.isEmpty()));
        MediaCodec codec = ReflectionHelpers.getField(enc, "mVEncoder");
        // Three frames with timestamps 1 to 3 and no flags are queued and not read before destroy.
        for (long pts = 1; pts <= 3; pts++) {
            int i = codec.dequeueInputBuffer(100000);
            codec.getInputBuffer(i).put(new byte[]{0, 0, 0, 1, 0x41, 1, 2, 3});
            codec.queueInputBuffer(i, 0, 8, pts, 0);
        }
        enc.destroy();
        // Destroy returned only after delivering all three held frames, in order.
        assertEquals(Arrays.asList(-1L, 1L, 2L, 3L), got);

        // destroy on an encoder never started runs on a daemon thread, so a hang fails the 2 s
        // join without keeping the JVM alive.
        Thread stop = new Thread(new lgHwEncoder(1280, 720, null)::destroy);
        stop.setDaemon(true);
        stop.start();
        stop.join(2000);
        assertFalse(stop.isAlive());
    }

    @Test
    public void phoneRecordingIsSplitEvery5MinutesAndGoesOnAbout2sLater() {
        registerEncoder();
        open(false);
        lgXxhView video = act.findViewById(R.id.ActStPLaylgXxhViewView);
        click(R.id.ActStPlayRecPhotoMode);
        click(R.id.ActStPlayRecPhotoBtn);
        assertTrue(Host.runUntil(() -> pro.RecState() == 2));
        String first = ReflectionHelpers.getField(act, "mRecPath");
        encode(video, 0);
        // 300 000 000 µs is 300 s, five minutes, so this frame reaches the split point.
        encode(video, 300000000L);
        assertTrue(Host.runUntil(() -> pro.RecState() == 0));
        long stopped = System.currentTimeMillis();
        // The restart is timed by the wall clock and must fall between 1.5 s and 6 s after the
        // stop.
        assertTrue(Host.runUntil(() -> pro.RecState() == 2));
        long gap = System.currentTimeMillis() - stopped;
        assertTrue("restarted after " + gap + " ms", gap > 1500 && gap < 6000);
        assertNotEquals(first, ReflectionHelpers.getField(act, "mRecPath"));
        // A new file path and the still-selected button show the recording went on rather than
        // ended.
        assertTrue(((lxBtn) act.findViewById(R.id.ActStPlayRecPhotoBtn)).getSel());
    }

    @Test
    public void aPhoneRecordingStoppedBeforeTheMicrophoneStartedEndsCleanly() throws Exception {
        registerEncoder();
        // A null filePath stands for the app's first recording.
        ReflectionHelpers.setStaticField(RecorderUtil.class, "filePath", null);     // the app's first recording
        open(false);
        lgXxhView video = act.findViewById(R.id.ActStPLaylgXxhViewView);
        lxBtn btn = act.findViewById(R.id.ActStPlayRecPhotoBtn);
        click(R.id.ActStPlayRecPhotoMode);
        click(R.id.ActStPlayRecPhotoBtn);
        ShadowChoreographer.setPaused(true);            // from here the looper's clock moves only when the test moves it
        // 1 ms frames keep the paused looper's clock steps small in idleUntil.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        assertTrue(Host.runUntil(() -> pro.RecState() == 2));
        Handler err = ReflectionHelpers.getField(act, "Errhandler");
        assertTrue(idleUntil(() -> btn.getSel() && err.hasMessages(101)));  // the screen's ticks mark the button; the microphone still waits
        click(R.id.ActStPlayRecPhotoBtn);               // within the 300 ms before the microphone starts
        assertTrue(idleUntil(() -> pro.RecState() == 0));   // the encoder's stop reaches lgPro from its own thread
        // The view's record state has also returned to 0.
        assertEquals(0, video.getRecState());
        ShadowChoreographer.setPaused(false);
        assertTrue(Host.runUntil(ActStPlayCameraTest::canStart));
        assertNull(ReflectionHelpers.getStaticField(RecorderUtil.class, "mMediaRecorder"));     // nor starts later
    }

    /**
     * Runs the main looper until done holds (at most 5 s), moving its clock only on to a frame the
     * screen asked for: until that frame a pending layout's barrier holds every other message. With
     * frames 1 ms apart the clock moves about 1 ms in each 20 ms of real time.
     */
    private static boolean idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The 5 s limit is wall-clock time, not looper time.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) return false;
            // Sleeping lets other threads, such as the encoder's, run and post before the looper
            // advances.
            Thread.sleep(20);
            // Gap from now to the next frame on the looper clock; a frame already due gives 0,
            // which still runs pending messages.
            long frame = ShadowChoreographer.getNextVsyncTime() - SystemClock.uptimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, frame)));
        }
        return true;
    }

    // ---------------------------------------------------------------- gestures and the remote controller
    /** A hand in the camera's picture: skin-coloured fingers on a dark ground (2 give YES, 4 a palm). */
    private static Bitmap hand(int fingers) {
        // A 160×120 picture.
        int w = 160, h = 120;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Finger index: from x = 20 the width is cut into 30-pixel strides whose first 16
                // pixels are skin; with 2 fingers skin covers x 20–35 and 50–65 over rows 20–99.
                int f = (x - 20) / 30;
                // Below x = 20 the division truncates toward zero and gives f = 0, so the x >= 20
                // check keeps that margin dark.
                boolean skin = y >= 20 && y < 100 && x >= 20 && f < fingers && (x - 20) % 30 < 16;
                px[y * w + x] = skin ? 0xFFE0AC8C : 0xFF202020;
            }
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    @Test
    public void gestureYesCountsDownAndTakesAPhotoAndAPalmStartsRecording() {
        open(true);
        click(R.id.ActStPlayGestureBtn);
        commitDialog();                                 // prompt 116: good light, within 3 m, palm records, YES takes a photo
        assertTrue(((com.elveNia.lxImg) act.findViewById(R.id.ActStPlayGestureBtn)).getSel());

        com.FenriBex.lxTextImg timer = act.findViewById(R.id.ActStPlayGesTimer);
        ShadowlgPro.setPicture(hand(2));
        long yes = System.currentTimeMillis();
        List<Integer> counts = new ArrayList<>();
        assertTrue(Host.runUntil(() -> {
            // Records the timer's state each time it changes while shown.
            if (timer.isShown() && (counts.isEmpty() || counts.get(counts.size() - 1) != timer.GetState())) counts.add(timer.GetState());
            return files(card(), ".jpg").size() == 1;
        }));
        // The card photo comes at least 3500 ms after the two-finger picture appears.
        assertTrue("photo after " + (System.currentTimeMillis() - yes) + " ms", System.currentTimeMillis() - yes >= 3500);
        assertTrue(counts.toString(), counts.size() >= 2 && List.of(3, 2, 1, 0).containsAll(counts));
        // The recorded states fall strictly, so the countdown never repeats or goes back.
        for (int i = 1; i < counts.size(); i++) assertTrue(counts.toString(), counts.get(i) < counts.get(i - 1));
        assertFalse(timer.isShown());
        // Afterwards the timer is hidden and back at 3.
        assertEquals(3, timer.GetState());

        ShadowlgPro.setPicture(null);                   // no hand twice turns the gestures back on
        Host.run(2500);
        ShadowlgPro.setPicture(hand(4));
        // A four-finger palm starts a recording on the card and switches the screen to video mode.
        assertTrue(Host.runUntil(() -> files(card(), ".avi").size() == 1));
        assertTrue(((lxBtn) act.findViewById(R.id.ActStPlayRecPhotoMode)).getSel());
    }

    @Test
    public void theRemoteControllersPhotoAndRecordButtonsActLikeTheScreens() {
        open(true);
        // Arguments are the photo and record buttons' pressed states; a press is followed by a
        // release.
        ShadowlgPro.setRemoteButtons(true, false);
        assertTrue(Host.runUntil(() -> files(card(), ".jpg").size() == 1));
        ShadowlgPro.setRemoteButtons(false, false);
        Host.run(1000);
        assertEquals(1, files(card(), ".jpg").size());  // one press, one photo

        // Press, release, press again: the second press stops the recording, leaving one .avi.
        ShadowlgPro.setRemoteButtons(false, true);
        assertTrue(Host.runUntil(() -> recText().equals("TF 00:01")));
        ShadowlgPro.setRemoteButtons(false, false);
        Host.run(500);
        ShadowlgPro.setRemoteButtons(false, true);
        assertTrue(Host.runUntil(() -> recText().isEmpty() && pro.lastFrame.RecTimes == 0));
        assertEquals(1, files(card(), ".avi").size());
    }

    // ---------------------------------------------------------------- camera settings and the card
    /** Drags the slider's thumb to the given share of its track. */
    private static void drag(lx2ImgSlider s, float share) {
        View main = s.findViewById(R.id.lx2imgSlderMainView), track = s.findViewById(R.id.lx2imgSlderView),
                thumb = s.findViewById(R.id.lx2imgSlderThView), bg = s.findViewById(R.id.lx2imgSlderViewBg);
        // x0 is the thumb's centre and x1 the point at the given share of the track's background,
        // both in the slider's coordinates.
        float y = s.getHeight() / 2f, x0 = main.getLeft() + thumb.getX() + thumb.getWidth() / 2f,
                x1 = main.getLeft() + track.getLeft() + bg.getWidth() * share;
        // A down at the thumb and an up at the target 10 ms later, with no move events between.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x1, y, 0));
    }

    private static String shown(lx2ImgSlider s) {
        return ((TextView) s.findViewById(R.id.lx2imgSlderViewThBText)).getText().toString();
    }

    @Test
    public void brightnessAndSaturationReachTheCameraAndAreReadBack() {
        open(true);
        pro.GetCfg(lgPro.lgStrSet.getKId());            // as the home screen does on connecting
        // 50 is the brightness reported once the config arrives, and the slider shows it.
        assertTrue(Host.runUntil(() -> pro.mStreamCfig.StBrightness == 50));
        click(R.id.ActStPlayImgSetBtn);
        // Gives the panel 100 ms before its sliders are read and dragged.
        Host.run(100);
        lx2ImgSlider brightness = act.findViewById(R.id.lxImgSetViewBrightness), saturation = act.findViewById(R.id.lxImgSetViewSaturation);
        assertEquals("50", shown(brightness));

        // Shares of 0.805 and 0.205 come through as 80 and 20 in the stream config.
        drag(brightness, 0.805f);
        drag(saturation, 0.205f);
        assertTrue(Host.runUntil(() -> pro.mStreamCfig.StBrightness == 80 && pro.mStreamCfig.StSaturation == 20));
        act.findViewById(R.id.lxImgSetViewbackBtn).performClick();
        assertFalse(act.findViewById(R.id.ActStPlayImgSetView).isShown());
        click(R.id.ActStPlayImgSetBtn);
        // Reopening the panel shows the values read back.
        assertEquals("80", shown(brightness));
        assertEquals("20", shown(saturation));
    }

    @Test
    public void aCardUnder50MbAsksOnceToBeFormattedAndTheSdTextFormatsItTooWithOkOrError() throws Exception {
        open(true);
        // A file on the card gives the format something to delete; the card must be empty
        // afterwards.
        new FileOutputStream(new File(card(), "IMG_1.jpg")).close();
        Host.run(2000);                                 // the fence sent on the first frame is answered (its answer closes any dialog)
        // 32L << 20 is 33 554 432 bytes (32 MiB), under the 50 MB that prompts a format.
        System.setProperty("drone.sdsize", String.valueOf(32L << 20));
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog()).contains(act.getString(R.string.ShowMsg_memoryErr))));
        commitDialog();                                 // prompt 111: format
        // After the commit the latest dialog is a wait dialog that closes when the format ends.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(Host.runUntil(() -> !wait.isShowing()));
        assertEquals(0, card().list().length);
        assertEquals(act.getString(R.string.set_Format_Ok), ShadowToast.getTextOfLatestToast());
        Host.run(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // asked once

        File locked = new File(card(), "DCIM");         // a folder the card can't delete: the format fails
        assertTrue(locked.mkdir() && new File(locked, "x").createNewFile());
        // Clicking the card capacity text asks to format as well.
        click(R.id.ActStPlaySdCapacity);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(act.getString(R.string.ShowMsg_Format)));
        commitDialog();
        assertTrue(Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // A failed format closes the dialog and shows the error toast instead of the OK one.
        assertEquals(act.getString(R.string.set_Format_Err), ShadowToast.getTextOfLatestToast());
    }
}
