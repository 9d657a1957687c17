/*
 * Opens the flight screen against the ShadowlgPro drone and checks live video, flight commands,
 * stick frames, the status display and alerts. open stores the control source, connects through
 * Host and builds ActStPlay. It then gives the live view a surface and waits for the first fence
 * replies and a fresh control frame; close tears down the dialog and the screen after each test.
 * Taps, touches and dialog answers drive the screen. Results are read from ShadowlgPro.ctrlFrames
 * bytes, from the drone's reports in act.mRule.mGpsInFo and from view fields read by reflection,
 * while ShadowlgPro setters change what the drone reports.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FenriBex.lgHDPanelView;
import com.FenriBex.lxTextImg;
import com.cybeRel.lgUtil;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.ixviVan.lgPro;
import com.lxDrone.ShadowlgPro;
import com.talviVan.lgXxhView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** The flight screen with the drone stand-in: live view, flying and the flight data display (jobs 11-19, 25, 26). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActStPlayFlyTest {
    /**
     * Set by open and destroyed in close; a test that destroys the screen itself sets it to null
     * so close does not destroy it twice.
     */
    private ActivityController<ActStPlay> screen;
    private ActStPlay act;
    /**
     * The connection Host.connect returned; tests call its SetCfg, StState and DisConnect and feed
     * it frames.
     */
    private lgPro pro;

    /** The flight screen, the drone connected and reporting; ctrlKey 2 is the "APP" control source. */
    private void open(int ctrlKey) {
        Host.prepareMedia();
        // Stored before the activity is built, so the screen starts with this control source.
        lgUtil.saveDataInLocal(RuntimeEnvironment.getApplication(), "eCtrlKey", ctrlKey);
        pro = Host.connect();
        screen = Robolectric.buildActivity(ActStPlay.class).setup();
        act = screen.get();
        // The live view needs a surface before it can draw; Host.createSurface supplies one.
        Host.createSurface(view(R.id.ActStPLaylgXxhViewView));
        // The first frame sends the fence twice, holding the control frames back; its replies
        // close whatever dialog shows (mSetCfigCbk), so the tests start once they are in.
        assertTrue(Host.runUntil(() -> act.mRule.mGpsInFo.getNumSV() > 0 && act.mRule.mGpsInFo.getFence_Distance() > 0));
        // Waits for one control frame beyond the count at this point, showing that regular frames
        // have resumed after the fence went out.
        int n = frames();
        assertTrue(Host.runUntil(() -> frames() > n));
        Host.run(100);
    }

    @After
    public void close() {
        // Closes any dialog a test left open before the screen is torn down, then lets 100 ms of
        // queued work run.
        lxDialog.getInstance().close();
        // null only when the test already destroyed the screen.
        if (screen != null) screen.pause().stop().destroy();
        Host.run(100);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) act.findViewById(id);
    }

    /** Whether a control frame the drone received after the first `from` matches. */
    private static boolean sent(int from, Predicate<byte[]> p) {
        List<byte[]> fs = ShadowlgPro.ctrlFrames();
        // Math.min turns a from past the end into an empty list and false instead of an exception.
        // With from = frames() - 1 inside runUntil, each poll checks only the newest frame.
        return fs.subList(Math.min(from, fs.size()), fs.size()).stream().anyMatch(p);
    }

    private static Predicate<byte[]> bit(int i, int mask) {
        // Example: bit(9, 0x04) matches a frame whose byte 9 has that bit set; the signed byte
        // does not change the mask test.
        return f -> (f[i] & mask) != 0;
    }

    private static int frames() {
        return ShadowlgPro.ctrlFrames().size();
    }

    /**
     * Builds a frame record and passes it to pro's lgStreamCbk by reflection, the path a frame
     * from the drone takes. The tests below use type 1 for a JPEG and type 0 for H.264.
     */
    private static void frame(lgPro pro, int type, int w, int h, byte[] buf) {
        lgPro.lgFrameInFo f = new lgPro.lgFrameInFo();
        f.FrameType = type;
        f.W = w;
        f.H = h;
        f.FrameBuf = buf;
        ReflectionHelpers.callInstanceMethod(pro, "lgStreamCbk", ClassParameter.from(lgPro.lgFrameInFo.class, f));
    }

    /** A finger on v: down at (x, y), moved by (dx, dy), lifted unless hold. */
    private static void drag(View v, float x, float y, float dx, float dy, boolean hold) {
        // Moves go out in four equal quarters, 20 ms apart: dx 200 gives x + 50, + 100, + 150 and
        // + 200. With hold the finger stays down, so the caller must send ACTION_UP itself.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        if (!hold) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Taps the button of the shown dialog whose text is text; the dialog must say says. */
    private static void answer(String says, String text) {
        // Fails if the newest dialog is missing or closed; assertNotNull takes says as its
        // message, so a dialog without that text fails with the text named.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertNotNull(says, Host.find(d.getWindow().getDecorView(), says));
        Host.find(d.getWindow().getDecorView(), text).performClick();
    }

    private String str(int id) {
        return act.getString(id);
    }

    private int icon(int id) {
        // Reads the view's NorId field, which the tests compare with R.mipmap ids such as
        // takeoff_lock.
        return ReflectionHelpers.getField(view(id), "NorId");
    }

    /** Unlocks (prompt 112) and takes off (prompt 105) with the take-off/land button, as a pilot does. */
    private void takeOff() {
        View btn = view(R.id.ActStPlayTakeOffLandBtn);
        btn.performClick();
        answer(str(R.string.ShowMsg_unLockTips), str(R.string.lgDBtn_Determine));
        // Waits for the drone to report idling before the second tap, so that tap meets an
        // unlocked drone.
        assertTrue(Host.runUntil(() -> act.mRule.mGpsInFo.isIdling()));
        btn.performClick();
        answer(str(R.string.ShowMsg_TakeOff), str(R.string.lgDBtn_Determine));
        assertTrue(Host.runUntil(() -> act.mRule.mGpsInFo.isTakeOff()));
    }

    @Test
    public void pinchZoomsDragPansAndANewFrameSizeResetsTheLiveView() {
        open(1);
        lgXxhView video = view(R.id.ActStPLaylgXxhViewView);
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0;
        pp[1].id = 1;
        // One finger goes down at (300, 300), then at i = 0 a second pointer (index 1) joins. Over
        // five moves the pointers spread from 300 and 500 to 100 and 700, so their gap grows from
        // 200 to 600, a factor of three, well past the 1.5 checked.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int i = 0; i <= 5; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = 300 - 40 * i;
            b.x = 500 + 40 * i;
            a.y = b.y = 300;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            video.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, 2, pp, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(video.lgGetScale() > 1.5f);
        // Mx of mRectPrgm must grow after a 200 px rightward drag, and the zoom must survive the
        // drag.
        Object rect = ReflectionHelpers.getField(video, "mRectPrgm");
        float mx = ReflectionHelpers.getField(rect, "Mx");
        drag(video, 300, 300, 200, 0, false);
        assertTrue((float) ReflectionHelpers.getField(rect, "Mx") > mx);
        assertTrue(video.lgGetScale() > 1.5f);

        // With StCurRltIdx 1 the drone's frames become 1280 wide, and the new frame size drops the
        // zoom back to 1.
        pro.SetCfg(lgPro.lgStrSet.getKId(), "{\"StCurRltIdx\":1}");
        assertTrue(Host.runUntil(() -> pro.lastFrame.W == 1280 && video.lgGetScale() == 1f));
    }

    /** The app hidden and shown again: the view gives back its window surface and draws on a new one; a touch after the screen closed does nothing. */
    @Test
    public void theLiveViewGivesBackItsSurfaceWhileHiddenAndIgnoresTouchesOnceClosed() {
        open(1);
        lgXxhView video = view(R.id.ActStPLaylgXxhViewView);
        // Calling surfaceDestroyed on every registered callback must release one EGL surface, and
        // a new surface adds it back.
        int egl = Host.eglSurfaces();
        for (SurfaceHolder.Callback cb : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) cb.surfaceDestroyed(video.getHolder());
        assertEquals(egl - 1, Host.eglSurfaces());
        Host.createSurface(video);
        assertEquals(egl, Host.eglSurfaces());
        // Clearing mYUVBuf and waiting for it to be set again shows that frames are drawn on the
        // new surface.
        ReflectionHelpers.setField(video, "mYUVBuf", null);
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(video, "mYUVBuf") != null));

        screen.pause().stop().destroy();
        screen = null;
        // The touch after destroy must not throw; the test has no assertion beyond reaching this
        // point.
        drag(video, 300, 300, 200, 0, false);
    }

    @Test
    public void vrSplitViewTurnsOnAndIsRefusedOverTheLargeMap() {
        open(1);
        lgXxhView video = view(R.id.ActStPLaylgXxhViewView);
        View vr = view(R.id.ActStPlayVR3D), map = view(R.id.ActStPlayChanglView);
        // The mode button opens the function panel that holds the VR and map buttons.
        view(R.id.ActStPlayModelBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.ActStPlayFunctionMode).getVisibility());
        vr.performClick();
        assertTrue(video.EnableVR);
        // While VR is on, the map tap is refused with the noopenmap toast, and VR stays on until
        // it is tapped off.
        map.performClick();
        assertEquals(str(R.string.noopenmap), ShadowToast.getTextOfLatestToast());
        vr.performClick();
        assertFalse(video.EnableVR);

        map.performClick();
        // The large map shrinks the live view below half the window width; VR is then refused with
        // the ismap toast and stays off.
        assertTrue(video.getLayoutParams().width < act.getWindow().getDecorView().getWidth() / 2);
        vr.performClick();
        assertEquals(str(R.string.ismap), ShadowToast.getTextOfLatestToast());
        assertFalse(video.EnableVR);
    }

    @Test
    public void appSticksSendTheirPositionInControlFramesEvery50ms() {
        open(2);
        // ctrlKey 2 shows the on-screen sticks.
        assertEquals(View.VISIBLE, view(R.id.ActStPlayHraeView).getVisibility());
        int n = frames();
        Host.run(1000);
        int perSecond = frames() - n;
        // At one frame per 50 ms a second holds about 20; the bounds 8 to 21 leave room for
        // timing.
        assertTrue("frames in 1 s: " + perSecond, perSecond >= 8 && perSecond <= 21);
        // With no finger down, bytes 3 to 6 of every frame stay at 128.
        assertFalse(sent(n, f -> f[3] != (byte) 128 || f[4] != (byte) 128 || f[5] != (byte) 128 || f[6] != (byte) 128));

        View right = view(R.id.ActStPlayCtrlRHraeSl), left = view(R.id.ActStPlayCtrlLHraeSl);
        n = frames();
        // Dragging the right stick right and up by its full height pushes bytes 3 and 4 to 255;
        // lifting the finger returns both to 128.
        drag(right, right.getWidth() * 0.3f, right.getHeight() * 0.5f, right.getHeight(), -right.getHeight(), true);
        assertTrue(Host.runUntil(() -> sent(frames() - 1, f -> f[3] == (byte) 255 && f[4] == (byte) 255)));
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(Host.runUntil(() -> sent(frames() - 1, f -> f[3] == (byte) 128 && f[4] == (byte) 128)));

        // The left stick is dragged left and up, giving byte 5 255 and byte 6 0. After release
        // byte 6 springs back to 128, but byte 5 stays at 255.
        drag(left, left.getWidth() * 0.3f, left.getHeight() * 0.5f, -left.getHeight(), -left.getHeight(), true);
        assertTrue(Host.runUntil(() -> sent(frames() - 1, f -> f[5] == (byte) 255 && f[6] == 0)));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(Host.runUntil(() -> sent(frames() - 1, f -> f[5] == (byte) 255 && f[6] == (byte) 128)));
    }

    @Test
    public void unlockThenTakeOffWhichLowPowerRefuses() {
        open(1);
        View btn = view(R.id.ActStPlayTakeOffLandBtn);
        // The button starts with the locked icon.
        assertEquals(R.mipmap.takeoff_lock, icon(R.id.ActStPlayTakeOffLandBtn));
        int n = frames();
        btn.performClick();
        answer(str(R.string.ShowMsg_unLockTips), str(R.string.lgDBtn_Determine));
        // The unlock confirmation sends a frame with bit 0x04 of byte 9 set; counting from n
        // ignores frames sent before the tap.
        assertTrue(Host.runUntil(() -> sent(n, bit(9, 0x04))));
        assertTrue(Host.runUntil(() -> icon(R.id.ActStPlayTakeOffLandBtn) == R.mipmap.takeoff));

        // At battery 15 the drone reports low power, so take-off is refused with a toast, and no
        // frame carries the take-off bit 0x08 during 1.2 s.
        ShadowlgPro.setBattery(15);
        assertTrue(Host.runUntil(() -> act.mRule.mGpsInFo.getLpower() == 1));
        btn.performClick();
        answer(str(R.string.ShowMsg_TakeOff), str(R.string.lgDBtn_Determine));
        assertEquals(str(R.string.bar_state_Lpower_notUse), ShadowToast.getTextOfLatestToast());
        Host.run(1200);
        assertFalse(sent(n, bit(9, 0x08)));

        // At 90 the flag clears, and the same steps send 0x08 and switch to the land icon.
        ShadowlgPro.setBattery(90);
        assertTrue(Host.runUntil(() -> act.mRule.mGpsInFo.getLpower() == 0));
        btn.performClick();
        answer(str(R.string.ShowMsg_TakeOff), str(R.string.lgDBtn_Determine));
        assertTrue(Host.runUntil(() -> sent(n, bit(9, 0x08))));
        assertTrue(Host.runUntil(() -> icon(R.id.ActStPlayTakeOffLandBtn) == R.mipmap.land_nor));
    }

    @Test
    public void landBoxLandsCancelsALandingAndStops() {
        open(1);
        takeOff();
        View btn = view(R.id.ActStPlayTakeOffLandBtn), box = view(R.id.ActStPlayLandBox);
        // Once flying, the button opens the land box, and its second choice closes it.
        btn.performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        box.findViewById(R.id.lxSelBtnSel2).performClick();
        assertEquals(View.GONE, box.getVisibility());

        // At 8 m the first choice sends the land bit 0x10 of byte 9, and the button shows as
        // selected.
        ShadowlgPro.setPosition(0, 0, 8);
        btn.performClick();
        int n = frames();
        box.findViewById(R.id.lxSelBtnSel1).performClick();
        assertTrue(Host.runUntil(() -> sent(n, bit(9, 0x10))));
        assertTrue(Host.runUntil(() -> ((lxBtn) btn).getSel()));
        // Tapping the selected button cancels the landing: a frame with byte 5 at 255 goes out,
        // the drone reports flying rather than landing, and the button is deselected.
        btn.performClick();
        assertTrue(Host.runUntil(() -> sent(n, f -> f[5] == (byte) 255)));
        assertTrue(Host.runUntil(() -> !act.mRule.mGpsInFo.isLanding() && act.mRule.mGpsInFo.isTakeOff()));
        assertFalse(((lxBtn) btn).getSel());

        // At 2 m and after 1.1 s, the third choice asks to stop. Confirming sends 0x10 again, 0x40
        // never appears since n, and the button returns to the locked icon.
        ShadowlgPro.setPosition(0, 0, 2);
        Host.run(1100);
        btn.performClick();
        int m = frames();
        box.findViewById(R.id.lxSelBtnSel3).performClick();
        answer(str(R.string.stop), str(R.string.lgDBtn_Determine));
        assertTrue(Host.runUntil(() -> sent(m, bit(9, 0x10))));
        assertFalse(sent(n, bit(9, 0x40)));
        assertTrue(Host.runUntil(() -> icon(R.id.ActStPlayTakeOffLandBtn) == R.mipmap.takeoff_lock));
    }

    @Test
    public void homeButtonReturnsAndCancelsTheReturn() {
        open(1);
        lxBtn home = view(R.id.ActStPlayHomeBtn);
        home.performClick();
        // Before take-off the home tap is refused with the DroneHmodeOrGpsLow toast.
        assertEquals(str(R.string.set_tip_DroneHmodeOrGpsLow), ShadowToast.getTextOfLatestToast());
        takeOff();
        // 30 m out, the tap sends bit 0x20 of byte 9. The drone reports flight mode 1, the button
        // is selected, and the tips line shows set_tip_returning.
        ShadowlgPro.setPosition(30, 0, 5);
        int n = frames();
        home.performClick();
        assertTrue(Host.runUntil(() -> sent(n, bit(9, 0x20))));
        assertTrue(Host.runUntil(() -> home.getSel() && act.mRule.mGpsInFo.getFlight_mode() == 1));
        TextView tip = view(R.id.ActStPlayTipsTx);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(str(R.string.set_tip_returning), tip.getText().toString());

        // A second tap toasts the cancel and sends bit 0x80 of byte 8; once mode 0 is reported the
        // button clears and the tip hides.
        home.performClick();
        assertEquals(str(R.string.set_tip_Cancelreturning), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.runUntil(() -> sent(n, bit(8, 0x80))));
        assertTrue(Host.runUntil(() -> !home.getSel() && act.mRule.mGpsInFo.getFlight_mode() == 0));
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void speedPopupSwitchesToFastOnlyInSpeedMode3AndGimbalSliderTilts() {
        // In speed mode 0 the selector only toasts set_tip_ReCtrlFirst, and the popup stays
        // hidden.
        ShadowlgPro.setSpeedMode(0);
        open(1);
        lxHTextBtn mode = view(R.id.ActStPlaySpeedSel);
        TextView popup = view(R.id.ActStPlaySpeed);
        assertFalse(popup.isShown());
        mode.findViewById(R.id.lxHTextBtn_mainView).performClick();
        assertEquals(str(R.string.set_tip_ReCtrlFirst), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShown());

        // In mode 3 the popup opens; counting from 0, no frame so far has carried bit 0x10 of byte
        // 8.
        ShadowlgPro.setSpeedMode(3);
        assertTrue(Host.runUntil(() -> act.mRule.mGpsInFo.getSpdMode() == 3));
        mode.findViewById(R.id.lxHTextBtn_mainView).performClick();
        assertTrue(popup.isShown());
        int n = frames();
        assertFalse(sent(0, bit(8, 0x10)));
        // Tapping the popup hides it, relabels the selector highSpeed and sends 0x10.
        popup.performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(str(R.string.bar_state_highSpeed), mode.GetText());
        assertTrue(Host.runUntil(() -> sent(n, bit(8, 0x10))));

        View ptz = view(R.id.ActStPlayPtzSlider);
        // The gimbal slider sets the top two bits of byte 10: dragging down gives 01, dragging up
        // 10, and release 00.
        drag(ptz, ptz.getWidth() / 2f, ptz.getHeight() / 2f, 0, ptz.getHeight(), true);
        assertTrue(Host.runUntil(() -> sent(frames() - 1, f -> (f[10] & 0xC0) == 0x40)));
        drag(ptz, ptz.getWidth() / 2f, ptz.getHeight() / 2f, 0, -ptz.getHeight(), true);
        assertTrue(Host.runUntil(() -> sent(frames() - 1, f -> (f[10] & 0xC0) == 0x80)));
        ptz.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(Host.runUntil(() -> sent(frames() - 1, f -> (f[10] & 0xC0) == 0)));
    }

    @Test
    public void flightDataDisplayShowsTheDronesReports() {
        Application app = RuntimeEnvironment.getApplication();
        // The preference, location permission, connected Wi-Fi at rssi -75 and phone fix are set
        // up around open, so the status views have data to show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(lgHDPanelView.WeiLanValue.keyNewHand, false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-75);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        open(2);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(51.4779);
        phone.setLongitude(-0.0015);
        phone.setAccuracy(5);
        phone.setTime(System.currentTimeMillis());
        phone.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);

        View bar = view(R.id.ActStPlayFlyStateImg);
        assertEquals(str(R.string.bar_state_NorGps), ((TextView) bar.findViewById(R.id.lgStateTx)).getText().toString());
        // The status bar shows the normal-GPS label and 12 satellites; the battery shows state 0
        // and, once read, the signal shows state 1.
        assertEquals("12", ((TextView) bar.findViewById(R.id.lgStateNum)).getText().toString());
        lxTextImg bat = view(R.id.ActStPlayBattreyImg), sig = view(R.id.ActStPlaySigStateImg);
        assertEquals(0, bat.GetState());
        assertTrue(Host.runUntil(() -> sig.GetState() == 1));
        TextView sd = view(R.id.ActStPlaySdCapacity), hd = view(R.id.ActStPlayADTx), speed = view(R.id.ActStPlaySpeedTx);
        // Expects two sizes, each with an optional K, M or G unit; (?s) lets the gap between H and
        // D span a line break, and both start at 0.0M.
        assertTrue(Host.runUntil(() -> sd.getText().toString().matches("SD:[0-9.]+[KMG]?B/[0-9.]+[KMG]?B")));
        assertTrue(hd.getText().toString().matches("(?s)H:\\s*0\\.0M\\s*D:\\s*0\\.0M"));

        takeOff();
        View radar = view(R.id.ActStPlayGpsStaIcon);
        ShadowlgPro.setPosition(3, 4, 20);
        assertTrue(Host.runUntil(() -> hd.getText().toString().matches("(?s)H:\\s*20\\.0M\\s*D:\\s*5\\.0M")));
        // The radar dot sits at about half its maximum radius for this position, within 0.05.
        assertEquals(0.5f, (float) ReflectionHelpers.getField(radar, "r") / (float) ReflectionHelpers.getField(radar, "MaxR"), 0.05f);
        ShadowlgPro.setPosition(80, 60, 60);
        assertTrue(Host.runUntil(() -> hd.getText().toString().matches("(?s)H:\\s*70\\.0M\\s*D:\\s*130\\.0M")));
        View right = view(R.id.ActStPlayCtrlRHraeSl);
        // Holding the right stick up gives a horizontal speed of 3.0 M/S with no vertical speed.
        drag(right, right.getWidth() * 0.3f, right.getHeight() * 0.5f, 0, -right.getHeight(), true);
        assertTrue(Host.runUntil(() -> speed.getText().toString().matches("(?s)VS:\\s*0\\.0M/S\\s*HS:\\s*3\\.0M/S")));
        View left = view(R.id.ActStPlayCtrlLHraeSl);                      // descending: each line padded for its own value
        drag(left, left.getWidth() * 0.3f, left.getHeight() * 0.5f, 0, left.getHeight(), true);
        // Both values fill seven columns: three spaces plus a four-character value such as -1.0,
        // and four spaces plus 3.0.
        assertTrue(Host.runUntil(() -> speed.getText().toString().matches("VS: {3}-\\d\\.\\dM/S\nHS: {4}3\\.0M/S")));

        TextView tip = view(R.id.ActStPlayTipsTx);
        // Battery 70, 15 and 8 give states 1, 3 and 4; at 15 the tips line shows set_tip_LowPower.
        ShadowlgPro.setBattery(70);
        assertTrue(Host.runUntil(() -> bat.GetState() == 1));
        ShadowlgPro.setBattery(15);
        assertTrue(Host.runUntil(() -> bat.GetState() == 3 && tip.getVisibility() == View.VISIBLE));
        assertEquals(str(R.string.set_tip_LowPower), tip.getText().toString());
        ShadowlgPro.setBattery(8);
        assertTrue(Host.runUntil(() -> bat.GetState() == 4));
        // The drone.sdcard property points the SD path at a no_card folder, and the label turns to
        // nosd. The finally block clears the property even on failure, so it cannot leak into
        // later tests.
        System.setProperty("drone.sdcard", new File(app.getFilesDir(), "no_card").getPath());
        try {
            assertTrue(Host.runUntil(() -> str(R.string.nosd).contentEquals(sd.getText())));
        } finally {
            System.clearProperty("drone.sdcard");
        }
    }

    private static boolean started(MediaPlayer p) {
        ShadowMediaPlayer.State s = shadowOf(p).getState();
        // PLAYBACK_COMPLETED counts too, so a clip that already finished between polls still
        // passes.
        return s == ShadowMediaPlayer.State.STARTED || s == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    @Test
    public void spokenAlertsFollowTheFlight() {
        Host.prepareMedia();
        // ActMain is built only to set up its static players; the test waits for GyoSuccessPlayer
        // before destroying it.
        ActivityController<ActMain> main = Robolectric.buildActivity(ActMain.class).setup();
        assertTrue(Host.runUntil(() -> ActMain.GyoSuccessPlayer != null));
        main.pause().stop().destroy();
        // Each player used below is set to PREPARED in the shadow, so a start() moves it to
        // STARTED, where started() can see it.
        for (MediaPlayer p : new MediaPlayer[]{ActMain.startEnterGpsPalyer, ActMain.LockPlayer, ActMain.FlyPlayer,
                ActMain.BackHomePlayer, ActMain.CancleBackPlayer, ActMain.Lowbat, ActMain.LandPlayer, ActMain.GPSweakPalyer}) {
            shadowOf(p).setState(ShadowMediaPlayer.State.PREPARED);
        }
        open(1);
        assertTrue(Host.runUntil(() -> started(ActMain.startEnterGpsPalyer)));
        // 4 satellites trigger the weak-GPS alert, label and icon state 1; 12 restores normal GPS
        // before take-off.
        ShadowlgPro.setSatellites(4);
        assertTrue(Host.runUntil(() -> started(ActMain.GPSweakPalyer)));
        assertEquals(str(R.string.bar_state_WeakGps), ((TextView) view(R.id.lgStateTx)).getText().toString());
        assertEquals(1, ((lxTextImg) view(R.id.lgStateIcon)).GetState());     // the weak-GPS icon
        ShadowlgPro.setSatellites(12);
        takeOff();
        // The lock sound has already started during takeOff's unlock step, so no wait is needed.
        assertTrue(started(ActMain.LockPlayer));
        assertTrue(Host.runUntil(() -> started(ActMain.FlyPlayer)));

        // 30 m out, the home tap starts the back-home sound and cancelling plays its own sound at
        // once; battery 15 then starts the low-battery sound.
        ShadowlgPro.setPosition(30, 0, 3);
        lxBtn home = view(R.id.ActStPlayHomeBtn);
        home.performClick();
        assertTrue(Host.runUntil(() -> started(ActMain.BackHomePlayer) && home.getSel()));
        home.performClick();
        assertTrue(started(ActMain.CancleBackPlayer));
        ShadowlgPro.setBattery(15);
        assertTrue(Host.runUntil(() -> started(ActMain.Lowbat)));

        // The land box is used only after mode 0 is reported. Landing plays its sound, the drone
        // ends locked, and the low-battery dialog must then be confirmed.
        assertTrue(Host.runUntil(() -> act.mRule.mGpsInFo.getFlight_mode() == 0));
        view(R.id.ActStPlayTakeOffLandBtn).performClick();
        view(R.id.ActStPlayLandBox).findViewById(R.id.lxSelBtnSel1).performClick();
        assertTrue(Host.runUntil(() -> started(ActMain.LandPlayer)));
        assertTrue(Host.runUntil(() -> act.mRule.mGpsInFo.isLock()));
        assertTrue(Host.runUntil(() -> lxDialog.getInstance().isShowing()));
        answer(str(R.string.lowbatdialog), str(R.string.lgDBtn_Determine));
    }

    @Test
    public void compassErrorSoundsTheAlarmUntilItsDialogStopsIt() {
        open(1);
        // The compass error opens a dialog and loops the screen's mediaPlayer alarm. After the
        // error clears for 400 ms the dialog is still up; confirming it moves the player to END
        // and closes the dialog.
        ShadowlgPro.setCompassError(true);
        assertTrue(Host.runUntil(() -> lxDialog.getInstance().isShowing()));
        MediaPlayer alarm = ReflectionHelpers.getField(act, "mediaPlayer");
        assertTrue(alarm.isPlaying() && alarm.isLooping());
        ShadowlgPro.setCompassError(false);
        Host.run(400);
        answer(str(R.string.mgeer), str(R.string.lgDBtn_Determine));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
        assertFalse(lxDialog.getInstance().isShowing());
    }

    @Test
    public void liveFramesTakeThePathOfTheirType() throws Exception {
        // One-element arrays let the codec callbacks hand back the format and the input they saw.
        MediaFormat[] configured = new MediaFormat[1];
        byte[][] queued = new byte[1][];
        // Registers a video/avc decoder in Robolectric's ShadowMediaCodec, so the screen's H.264
        // path runs against it.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        queued[0] = new byte[in.remaining()];
                        in.get(queued[0]);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                        configured[0] = format;
                    }
                }));
        open(1);
        lgXxhView video = view(R.id.ActStPLaylgXxhViewView);
        // StState is 2 while connected and drops to 0 after DisConnect below.
        assertEquals(2, pro.StState());
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(video, "mYUVBuf") != null));

        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpg);
        // A 64 by 48 JPEG sent as type 1 ends up in mBitmap at width 64.
        frame(pro, 1, 64, 48, jpg.toByteArray());
        assertTrue(Host.runUntil(() -> ((Bitmap) ReflectionHelpers.getField(video, "mBitmap")).getWidth() == 64));

        // Three 8-byte arrays are joined in order into one 24-byte buffer, which is sent as type 0
        // at 640 by 360.
        byte[] sps = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e}, pps = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        byte[] idr = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21};
        byte[] h264 = new byte[24];
        System.arraycopy(sps, 0, h264, 0, 8);
        System.arraycopy(pps, 0, h264, 8, 8);
        System.arraycopy(idr, 0, h264, 16, 8);
        frame(pro, 0, 640, 360, h264);
        assertTrue(Host.runUntil(() -> queued[0] != null));
        // The decoder is configured at the frame's size with the first array as csd-0, and the
        // last input queued equals the third array.
        assertEquals(640, configured[0].getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(360, configured[0].getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(ByteBuffer.wrap(sps), configured[0].getByteBuffer("csd-0"));
        assertTrue(Arrays.equals(idr, queued[0]));

        // After DisConnect the height and distance line shows N/A and StState falls to 0; after
        // Host.connect pro reports 2 again.
        pro.DisConnect();
        TextView hd = view(R.id.ActStPlayADTx);
        assertTrue(Host.runUntil(() -> hd.getText().toString().contains("N/A") && pro.StState() == 0));
        Host.connect();
        assertTrue(Host.runUntil(() -> pro.StState() == 2));
    }
}
