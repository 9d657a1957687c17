/*
 * Drives the flight screen's height and distance panel through Pilot and checks what reaches the
 * drone. Each test opens a Pilot, whose act is the screen and whose gps reads back the fence the
 * drone holds. It then taps and types in the panel and waits with Host.runUntil for the drone's
 * values to change. Typed or stepped limits are clamped to the mode's range, stored on Save and
 * shown again when the panel reopens.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.elveNia.lxDialog;
import com.lxDrone.ShadowlgPro;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The height and distance limits (lgHDPanelView) on the flight screen: Beginner and Expert
 * limits, the compressed fence the drone gets, its answer, and the fence warning. The fence the
 * drone keeps is read back as the app parses the drone's FenceInFo reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActStPlayFenceTest {
    @After
    public void tearDown() {
        // Pairs with the Pilot.open at the start of each test; JUnit runs it even when the test
        // fails.
        Pilot.done();
    }

    private static String text(ActStPlay a, int id) {
        // Throws ClassCastException if id is not an EditText; the text is read as the panel shows
        // it, after any clamping.
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void click(ActStPlay a, int id, int times) {
        // Each tap is a separate performClick, so 20 taps step a field 20 times; times 0 taps
        // nothing.
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    @Test
    public void beginnerPanelKeepsItsLimitsAndSendsTheCompressedFence() {
        Pilot p = Pilot.open();
        ActStPlay a = p.act;
        // on the first frame the stored (default Beginner) fence went out: 30 m, 100 m -> 81
        assertEquals(30, p.gps.getFence_Altitude());
        // Distance 100 compresses to 81.25 and arrives as 81, so the fraction is dropped, not
        // rounded; a 30 m height lies below 50 and is sent unchanged.
        assertEquals(81, p.gps.getFence_Distance());

        a.findViewById(R.id.ActStPlayADTx).performClick();
        View panel = a.findViewById(R.id.ActStPlayHDPanel);
        assertTrue(panel.isShown());
        assertEquals("30", text(a, R.id.lgHDPanelViewHeightEd));
        // The Beginner height is already at its top of 30, so one plus tap leaves it there; the
        // typed 250 is cut back to the 100 m Beginner maximum.
        click(a, R.id.lgHDPanelViewHAddBtn, 1);
        ((EditText) a.findViewById(R.id.lgHDPanelViewDisEd)).setText("250");
        assertEquals("30", text(a, R.id.lgHDPanelViewHeightEd));
        assertEquals("100", text(a, R.id.lgHDPanelViewDisEd));
        click(a, R.id.lgHDPanelViewHSubBtn, 1);
        // Height 30 - 1 = 29; distance 100 minus 20 steps of 1 = 80.
        click(a, R.id.lgHDPanelViewDSubBtn, 20);

        // Save hides the panel and shows the wait dialog; the drone's reply closes it and raises
        // the set_tip_Ok toast.
        a.findViewById(R.id.lgHDPanelViewSaveBtn).performClick();
        assertFalse(panel.isShown());
        assertTrue(lxDialog.getInstance().isShowing());
        // 30 / 1.6 = 18.75, plus 50 gives 68.75, truncated to 68; the height 29 is below 50 and
        // goes out as is.
        assertTrue(Host.runUntil(() -> p.gps.getFence_Distance() == 68));   // (80 - 50) / 1.6 + 50
        assertEquals(29, p.gps.getFence_Altitude());
        assertFalse(lxDialog.getInstance().isShowing());
        assertEquals(a.getString(R.string.set_tip_Ok), ShadowToast.getTextOfLatestToast());

        // Reopening shows the saved 29 and 80, not the Beginner defaults.
        a.findViewById(R.id.ActStPlayADTx).performClick();                 // kept
        assertEquals("29", text(a, R.id.lgHDPanelViewHeightEd));
        assertEquals("80", text(a, R.id.lgHDPanelViewDisEd));
    }

    @Test
    public void expertChosenInTheSettingsPanelWidensTheFence() {
        Pilot p = Pilot.open();
        ActStPlay a = p.act;
        a.findViewById(R.id.ActStPlayDroneSetBtn).performClick();
        assertTrue(a.findViewById(R.id.ActSetlayout).isShown());
        // The second choice on the mode selector switches to Expert and opens the height and
        // distance panel at once, with a 100 m height.
        a.findViewById(R.id.ActSetModeBtn).findViewById(R.id.lxSelBtnSel2).performClick();

        assertTrue(a.findViewById(R.id.ActStPlayHDPanel).isShown());
        assertEquals("100", text(a, R.id.lgHDPanelViewHeightEd));
        ((EditText) a.findViewById(R.id.lgHDPanelViewDisEd)).setText("600");
        // 600 is clamped to the 500 m Expert maximum.
        assertEquals("500", text(a, R.id.lgHDPanelViewDisEd));
        // No Save tap comes first, yet the fence still reaches the drone: 450 / 1.6 = 281.25, plus
        // 50, truncated to 331.
        assertTrue(Host.runUntil(() -> p.gps.getFence_Distance() == 331));  // (500 - 50) / 1.6 + 50
        assertEquals(75, p.gps.getFence_Altitude());                        // (100 - 50) / 2 + 50

        // Cancel leaves the Expert limits in place, so the panel reopens with 100 and 500.
        a.findViewById(R.id.lgHDPanelViewCancelBtn).performClick();
        a.findViewById(R.id.ActStPlayADTx).performClick();                 // still Expert
        assertEquals("100", text(a, R.id.lgHDPanelViewHeightEd));
        assertEquals("500", text(a, R.id.lgHDPanelViewDisEd));
    }

    @Test
    public void beginnerGetsTheFenceWarningFrom30Metres() {
        Pilot p = Pilot.open().takeOff();
        ActStPlay a = p.act;
        a.findViewById(R.id.ActStPlaySpeedSel).findViewById(R.id.lxHTextBtn_mainView).performClick();
        a.findViewById(R.id.ActStPlaySpeed).performClick();                 // high speed
        View tip = a.findViewById(R.id.FenceWarnTip);
        // Hidden before the first leg of flight.
        assertFalse(tip.isShown());
        p.fly(0.5f, 1f);
        // The tip must appear during the first leg and go away once the drone is past 30 m;
        // shows(tip, 3000) then proves it does not come back while the drone stays outside.
        assertTrue(Host.runUntil(tip::isShown));
        p.fly(0.5f, 0.5f);
        assertTrue(p.gps.getDistance() >= 30);
        assertTrue(Host.runUntil(() -> !tip.isShown()));
        assertEquals(0, shows(tip, 3000));                                  // held outside: once

        // After 5 m and 300 ms back inside, crossing to 31.6 m raises the tip again.
        ShadowlgPro.setPosition(0, 5, p.gps.getAltitude());                 // back inside, out again
        assertTrue(Host.runUntil(() -> p.gps.getDistance() < 30));
        Host.run(300);
        ShadowlgPro.setPosition(0, 31.6, p.gps.getAltitude());
        assertTrue(Host.runUntil(tip::isShown));
    }

    /** How often the view comes up within ms. */
    private static int shows(View v, long ms) {
        // Samples every 20 ms of Host.run until ms of wall-clock time pass, and counts only
        // hidden-to-shown changes. A view already showing at the start counts only if it hides and
        // returns. Example: hidden, shown, shown, hidden, shown gives 2.
        int n = 0;
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            boolean was = v.isShown();
            Host.run(20);
            if (!was && v.isShown()) n++;
        }
        return n;
    }
}
