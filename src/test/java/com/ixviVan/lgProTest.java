/*
 * Drives the shared lxSigPro instance end to end under Robolectric. It covers connecting, getting
 * and setting configuration, streaming, flight control through lxSMRule frames, listing,
 * downloading and deleting SD card files, and frame capture. Every test starts from connect(),
 * which installs a fresh recording callback and waits for state 5. Results arrive on the main
 * thread, so each step is followed by waitFor, which drains the main looper until the recorded
 * fields show the answer. Serial data from the connection is fed into the callback's own lxSMRule,
 * whose GpsInfo then follows the drone's replies.
 */
package com.ixviVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalmeRa.lxSMRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The drone's jobs, driven through lgPro as the screens drive it (lxSigPro and Callback). */
@RunWith(RobolectricTestRunner.class)
public class lgProTest {
    /**
     * One instance shared by all tests. The callback is replaced in connect() because a new test
     * object, and so a new Cbk, is made for each test.
     */
    private final lxSigPro mPro = lxSigPro.getLogicInstance();
    /**
     * Created anew for every test, so no events, frames or files leak from one test to the next.
     */
    private final Cbk mCbk = new Cbk();

    /** What lgPro hands its Callback, in order, on the main thread. */
    private static class Cbk implements lgPro.Callback {
        /**
         * Connection states, device and hardware events, plus the "gps" entries the flight test
         * adds; checked with contains and indexOf.
         */
        final List<String> events = new ArrayList<>();
        final List<lgPro.lgFrameInFo> frames = new ArrayList<>();
        final lxSMRule rule = new lxSMRule();
        /**
         * The raw JSON of the latest config reply; tests set it to null before a request so
         * waitFor sees only the new answer.
         */
        String cfg;
        int cfgKid;
        lgPro.lgFileItem[] files;
        lgPro.lgDlState dl;
        int dlState;
        String captured;

        public void onCntStateCbk(lgPro p, int state) { events.add("state " + state); }
        public void onStreamCbk(lgPro p, lgPro.lgFrameInFo f) { frames.add(f); }
        public void onCfgCbk(lgPro p, int state, int kid, String json) { cfgKid = kid; cfg = json; }
        public void onDevInFoCbk(lgPro p, lgPro.lgDevInFo info) { events.add("dev"); }
        public void onFileListCbk(lgPro p, int state, int pkg, lgPro.lgFileItem[] list) { files = list; }
        public void onDlStateCbk(lgPro p, int state, lgPro.lgDlState st) { dlState = state; dl = st; }
        public void onHwInFoCbk(lgPro p, lgPro.lgHwInFo hw) { events.add("hw " + hw.getFmtVer()); }
        /**
         * Feeding every serial buffer to the parser keeps rule.mGpsInFo current and triggers
         * rule.cmdCbk, which the flight test hooks.
         */
        public void onSrlDataCbk(lgPro p, byte[] buf) { rule.onParseAckData(buf); }
        public void onCaptureCbk(lgPro p, int state, String name) { captured = state + " " + name; }
        public void onBroadCastCbk(lgPro p, lgPro.lgBroadCast bc) { }
    }

    /**
     * Runs queued main-thread work, then tests the condition, every 10 ms for up to 10 s. Idling
     * first matters because callbacks only run when the main looper is drained.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        fail("timed out");
    }

    @Before
    public void connect() throws InterruptedException {
        // Must be set before Connect so the state and hardware callbacks of this connection reach
        // this test's recorder.
        mPro.Interface = mCbk;
        assertEquals(0, mPro.Connect("172.16.11.1"));
        waitFor(() -> mCbk.events.contains("state 5"));
    }

    @Test
    public void connectingReportsHardwareBeforeState5AndDisconnectDropsIt() throws Exception {
        int hw = -1;
        // Keeps the index of the last "hw v…" entry. It stays -1 if none was seen, which fails the
        // check on the next line.
        for (int i = 0; i < mCbk.events.size(); i++) if (mCbk.events.get(i).startsWith("hw v")) hw = i;
        assertTrue(mCbk.events.toString(), hw >= 0 && hw < mCbk.events.indexOf("state 5"));
        assertEquals(5, mPro.CntState());
        assertTrue(mPro.mHwInFo.bSdCar && mPro.mHwInFo.RltList.length > 0);
        assertTrue(mPro.sdCarIsOnline());

        // After disconnecting, the card must read as offline even though the hardware info was
        // filled in while connected.
        mPro.DisConnect();
        waitFor(() -> mCbk.events.contains("state 0"));
        assertEquals(0, mPro.CntState());
        assertFalse(mPro.sdCarIsOnline());
    }

    @Test
    public void aSettingSetIsReadBackAndTheExtendedConfigNamesTheModel() throws Exception {
        int kid = lgPro.lgStrSet.getKId();
        assertEquals(0, mPro.SetCfg(kid, lgPro.lgStrSet.getSetBrightnessCmd(70)));
        waitFor(() -> mCbk.cfg != null);
        // Clearing the cached brightness and the last reply means the 70 checked next can only
        // come from the GetCfg read-back.
        mPro.mStreamCfig.StBrightness = 0;
        mCbk.cfg = null;
        assertEquals(0, mPro.GetCfg(kid));
        waitFor(() -> mCbk.cfg != null);
        assertEquals(70, mPro.mStreamCfig.StBrightness);
        assertEquals(kid, mCbk.cfgKid);
        assertEquals(70, new JSONObject(mCbk.cfg).getInt(lgPro.lgStrSet.keyBrightness()));

        mPro.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
        waitFor(() -> mCbk.cfgKid == lgPro.lgExtendCfg.getKId());
        // The "data" member is itself a JSON string, so it is parsed a second time.
        JSONObject data = new JSONObject(new JSONObject(mCbk.cfg).getString("data"));
        assertFalse(data.getString("curmodel").isEmpty());
    }

    @Test
    public void playingStreamsNumberedYuvFramesUntilStopped() throws Exception {
        assertEquals(0, mPro.StPlay(-1));
        waitFor(() -> mCbk.frames.size() >= 3);
        assertEquals(2, mPro.StState());
        lgPro.lgFrameInFo a = mCbk.frames.get(0), b = mCbk.frames.get(2);
        assertEquals(2, a.FrameType);
        // The buffer holds a 4:2:0 YUV frame of W*H*3/2 bytes, e.g. 640x480 gives 307200 + 153600
        // = 460800.
        assertEquals(a.W * a.H * 3 / 2, a.FrameBuf.length);
        assertTrue(b.FrameNum > a.FrameNum && b.Pts > a.Pts);

        // StStop takes effect at once: the state is checked without waiting.
        mPro.StStop();
        assertEquals(0, mPro.StState());
    }

    @Test
    public void unlockThenTakeOffIsReportedAsFlyingInGpsInfo1() throws Exception {
        lxSMRule rule = mCbk.rule;
        rule.cmdCbk = new lxSMRule.CmdCbk() {
            public void onGpsInFo(lxSMRule.GpsInfo g) { mCbk.events.add("gps " + g.getFlysta()); }
            public void onWiFiCnl(byte c) { }
            public void onRecord(byte b) { }
            public void onPhoto(byte b) { }
        };
        // The first GPS report with flight state 0 shows the parser is receiving telemetry before
        // any command is sent.
        waitFor(() -> mCbk.events.contains("gps 0"));
        lxSMRule.Ctrl c = rule.mCtrl;
        // All four sticks at 0.5 is centre, so only the unlock and take-off flags change between
        // the two frames.
        c.Aile = c.Leve = c.Htro = c.Rudd = 0.5f;
        c.unLock = true;
        assertEquals(0, mPro.DataForward(rule.setCtrlCmd(c), 0, "发码[0] 操控"));
        // Unlocking alone must leave the drone idling; take-off is then requested by a separate
        // frame with unLock cleared.
        waitFor(() -> rule.mGpsInFo.isIdling());
        c.unLock = false;
        c.isTakeOff = true;
        mPro.DataForward(rule.setCtrlCmd(c), 0, "发码[0] 操控");
        waitFor(() -> rule.mGpsInFo.isTakeOff() && rule.mGpsInFo.getAltitude() > 0);
    }

    @Test
    public void aCardPhotoIsListedDownloadedAndDeleted() throws Exception {
        // This call reports 1, not 0, on success; the card then holds one photo for the listing.
        assertEquals(1, mPro.SdCapture(1));
        mPro.GetSdDir(3);
        waitFor(() -> mCbk.files != null && mCbk.files.length == 1);
        lgPro.lgFileItem item = mCbk.files[0];
        assertEquals(1, item.FType);

        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/" + item.Name);
        assertEquals(0, mPro.SdDlStart(1, local.getPath(), item.Name, 0));
        // Download states are reported repeatedly; a PkgType of 2 or more is taken as the end of
        // the transfer.
        waitFor(() -> mCbk.dl != null && mCbk.dl.PkgType >= 2);
        assertEquals(0, mCbk.dlState);
        assertEquals(item.Size, local.length());
        byte[] head = new byte[2];
        System.arraycopy(Files.readAllBytes(local.toPath()), 0, head, 0, 2);
        // A complete JPEG begins with the start-of-image marker FF D8, so a wrong or truncated
        // file fails here.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);

        assertEquals(0, mPro.SdFileDel(1, item.Name));
        // Cleared so the wait below sees the listing made after the delete, not the earlier one.
        mCbk.files = null;
        mPro.GetSdDir(3);
        waitFor(() -> mCbk.files != null);
        assertEquals(0, mCbk.files.length);
    }

    @Test
    public void captureWritesTheCurrentFrameAsAJpegOfTheAskedSize() throws Exception {
        mPro.StPlay(-1);
        // Capture needs a frame to be shown, so the test waits for a decoded frame and play state
        // 1 first.
        waitFor(() -> !mCbk.frames.isEmpty() && mPro.PlayState() == 1);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic/1.jpg");
        assertEquals(0, mPro.Capture(320, 180, photo.getPath()));
        waitFor(() -> mCbk.captured != null);
        assertEquals("0 " + photo.getPath(), mCbk.captured);
        BufferedImage img = ImageIO.read(photo);
        assertEquals(320, img.getWidth());
        assertEquals(180, img.getHeight());
    }
}
