/*
 * Covers the home screen: the agreement overlay and its links, the firmware and model readout
 * after connecting, fence frames sent to the controller, and the Wi-Fi prompt on a dropped link.
 * It also covers the model carousel, Start's checks before calibration opens, and the Album and
 * Help buttons. freshStart clears the shared protocol object's Interface and hardware info so no
 * state carries over between tests. Every screen built through open() is kept in mScreens and torn
 * down by close(). Host.run and Host.runUntil advance the host between steps or poll until a
 * condition holds.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.elveNia.lxImg;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.lxDrone.ShadowlgPro;
import com.zalmeRa.lxSMRule.MsgId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home screen: agreement, connection and model, Wi-Fi prompt, carousel, Start, Album and Help. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActMainTest {
    /**
     * The singleton the home screen talks to, so the test can connect, drop and query the link it
     * sees.
     */
    private final lgPro mPro = lxSigPro.getLogicInstance();
    /**
     * Controllers in the order they were opened; a test that destroys one itself must remove it
     * first so close() does not destroy it again.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void freshStart() {
        Host.prepareMedia();
        mPro.Interface = null;     // no screen of an earlier test, no hardware info yet
        mPro.mHwInFo = null;
    }

    @After
    public void close() {
        for (ActivityController<?> c : mScreens) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mScreens.add(c);
        return c.get();
    }

    private ActMain start() {
        return open(ActMain.class, null);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void agreementOverlayLinksSureCancelAndTheBox() {
        ActMain act = start();
        View tips = act.findViewById(R.id.Tips);
        TextView tipText = act.findViewById(R.id.xieyi);
        TextView agree = act.findViewById(R.id.ActMainUserAgree);
        lxImg box = act.findViewById(R.id.ActMainAgreeBtn);
        assertEquals(View.VISIBLE, tips.getVisibility());
        act.findViewById(R.id.Cancle).performClick();
        assertEquals(View.GONE, tips.getVisibility());

        Spanned text = (Spanned) agree.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span covers "EULA" and the second "Privacy Policy"; each reopens the
        // overlay with its own tip text.
        assertEquals("EULA", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[0].onClick(agree);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(str(R.string.Tip_1), tipText.getText().toString());
        links[1].onClick(agree);
        assertEquals(str(R.string.Tip_2), tipText.getText().toString());

        act.findViewById(R.id.sure).performClick();
        assertEquals(View.GONE, tips.getVisibility());
        // Sure hides the overlay and ticks the box.
        assertTrue(box.getSel());
        // The read uses 1 as its default, so 0 shows that Sure stored the agreement.
        assertEquals(0, lgUtil.getDataInLocal(act, "AgreeUser", 1));
        // Accepting requests RECORD_AUDIO as the first permission.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        box.performClick();
        assertFalse(box.getSel());
        box.performClick();
        assertTrue(box.getSel());
    }

    @Test
    public void connectsShowsAndSavesTheFirmwareAndReadsTheModelFromFenceInFo() {
        ShadowlgPro.setFcModel("SMLGM401");
        ActMain act = start();
        TextView version = act.findViewById(R.id.ActMainVersion);
        ViewPager models = act.findViewById(R.id.ActMainDroneVp);
        assertTrue(Host.runUntil(() -> version.getText().toString().contains("SMLGM401")));
        // The firmware and controller lines are tab separated after their labels, and the firmware
        // version is also saved under FMWVerKey.
        assertTrue(version.getText().toString().endsWith("Firmware Ver:\tv1.0.0.0\nFlight controller version:\tSMLGM401"));
        assertEquals("v1.0.0.0", lgUtil.getDataInLocal(act, "FMWVerKey", null));
        // The reported model SMLGM401 selects page 2 of the carousel.
        assertEquals(2, models.getCurrentItem());
        Host.run(2000);
        int fences = ShadowlgPro.received(MsgId.SetFence);
        // A controller that answers gets between 1 and 4 fence frames in 2 s, while a silent one
        // gets exactly 5 (see the next test).
        assertTrue("fence frames " + fences, fences >= 1 && fences < 5);
    }

    /** A controller that answers nothing: five fence frames, then the extended config picks the page. */
    @Test
    public void silentControllerGetsFiveFenceFramesAndTheExtendedConfigPicksTheModel() {
        ShadowlgPro.setFcModel(null);
        // With no model reported, the curmodel value X30 written to the extended config is what
        // moves the carousel to page 2.
        Host.connect().SetCfg(lgPro.lgExtendCfg.getKId(), lgPro.lgExtendCfg.getSetCmdData("curmodel", "X30"));
        ActMain act = start();
        ViewPager models = act.findViewById(R.id.ActMainDroneVp);
        assertTrue(Host.runUntil(() -> models.getCurrentItem() == 2));
        Host.run(2500);
        assertEquals(5, ShadowlgPro.received(MsgId.SetFence));
        TextView version = act.findViewById(R.id.ActMainVersion);
        // With no model reported, the controller version reads N/A.
        assertTrue(version.getText().toString().endsWith("Flight controller version:\tN/A"));
    }

    @Test
    public void wifiPromptOnceWhenTheLinkDrops() {
        ActMain act = start();
        // Waits for link state 5, then gives the screen 1100 ms before the link is dropped.
        assertTrue(Host.runUntil(() -> mPro.CntState() == 5));
        Host.run(1100);
        mPro.DisConnect();
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(Host.find(dlg.getWindow().getDecorView(), str(R.string.set_tip_OpenWifi)) != null);
        // Determine closes the prompt and opens the system Wi-Fi settings.
        Host.find(dlg.getWindow().getDecorView(), str(R.string.lgDBtn_Determine)).performClick();
        assertFalse(dlg.isShowing());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());

        // A second connect and drop must raise no new dialog: one shown dialog in total means the
        // prompt appears once.
        mPro.Connect("172.16.11.1");
        assertTrue(Host.runUntil(() -> mPro.CntState() == 5));
        mPro.DisConnect();
        Host.run(500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void carouselBackAndNextWrapAround() {
        ShadowlgPro.setFcModel(null);           // no GPS reports pinning the page to the drone's model
        ActMain act = start();
        ViewPager models = act.findViewById(R.id.ActMainDroneVp);
        assertTrue(Host.runUntil(() -> models.getCurrentItem() == 1));     // the drone's extended config
        View back = act.findViewById(R.id.ActMainBackBtn), next = act.findViewById(R.id.ActMainNextBtn);
        // From page 1: Back gives 0, Back again wraps to 2, Next wraps to 0, and Next gives 1, so
        // the three pages form a ring.
        back.performClick();
        assertEquals(0, models.getCurrentItem());
        back.performClick();
        assertEquals(2, models.getCurrentItem());
        next.performClick();
        assertEquals(0, models.getCurrentItem());
        next.performClick();
        assertEquals(1, models.getCurrentItem());
    }

    @Test
    public void startIsRefusedUntilAgreedAndPermittedThenOpensTheGeoCheck() {
        ActMain act = start();
        View start = act.findViewById(R.id.ActMainStartBtn);
        start.performClick();                   // under the agreement overlay: nothing
        assertNull(ShadowDialog.getLatestDialog());
        act.findViewById(R.id.Cancle).performClick();
        // With the overlay dismissed but the box unticked, Start shows the read-the-agreement
        // dialog.
        start.performClick();
        assertTrue(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.set_tip_Read)) != null);

        act.findViewById(R.id.ActMainAgreeBtn).performClick();
        start.performClick();
        // With the box ticked but nothing granted, Start first requests ACCESS_FINE_LOCATION.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        Host.run(1000);
        // After 1000 ms exactly one permission-request activity has been started, and nothing else
        // follows it.
        assertTrue(shadowOf(act).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        assertNull(shadowOf(act).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        start.performClick();
        // With all three permissions granted, Start stops being clickable during its animation and
        // then opens ActGeoCheck.
        assertFalse(start.isClickable());
        assertTrue(Host.runUntil(() -> shadowOf(act).peekNextStartedActivity() != null));
        assertEquals(ActGeoCheck.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Ticking the box stores the agreement just as Sure does.
        assertEquals(0, lgUtil.getDataInLocal(act, "AgreeUser", 1));
    }

    @Test
    public void leavingDuringTheStartAnimationOpensNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ActMain act = start();
        act.findViewById(R.id.Cancle).performClick();
        act.findViewById(R.id.ActMainAgreeBtn).performClick();
        act.findViewById(R.id.ActMainStartBtn).performClick();
        // The screen is destroyed mid-animation and removed from mScreens; 3 s of idle time must
        // still start nothing.
        mScreens.remove(0).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void albumAndHelpButtonsOpenTheirScreens() {
        ActMain act = start();
        // Album and Help are pressed with real touch events through tap() rather than
        // performClick.
        tap(act.findViewById(R.id.ActMainAlbumBtn));
        Intent album = shadowOf(act).getNextStartedActivity();
        assertEquals(ActAlbumSel.class.getName(), album.getComponent().getClassName());
        // The target screen is built from the same intent and must show its content.
        assertTrue(open(ActAlbumSel.class, album).findViewById(android.R.id.content).isShown());
        tap(act.findViewById(R.id.ActMainDronTeachBtn));
        Intent teach = shadowOf(act).getNextStartedActivity();
        assertEquals(ActDTeach.class.getName(), teach.getComponent().getClassName());
        assertTrue(open(ActDTeach.class, teach).findViewById(android.R.id.content).isShown());
    }

    /**
     * Sends a down event and then an up event at (5, 5) inside the view, both stamped with one
     * uptime, and recycles each after dispatch.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 5, 5, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
