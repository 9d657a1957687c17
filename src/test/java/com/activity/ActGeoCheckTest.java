/*
 * Drives the compass calibration screen's buttons with and without a link from Host.connect.
 * open() keeps the controller in mScreen so close() can end the lifecycle after each test, and
 * prepare() clears the shared protocol object's Interface so no earlier screen still receives its
 * callbacks. A calibration moves the tip text from the horizontal to the vertical rotation prompt,
 * then shows the OK toast and starts ActStPlay for a result. Next starts the same screen without
 * calibrating and stops the control frames. A canceled result from the flight screen finishes this
 * one.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The compass calibration screen ActMain's Start opens, with the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActGeoCheckTest {
    /**
     * Null until open() runs; every test calls open() because close() dereferences it. A second
     * open() replaces it, so the earlier controller must be destroyed by hand.
     */
    private ActivityController<ActGeoCheck> mScreen;

    @Before
    public void prepare() {
        Host.prepareMedia();
        lxSigPro.getLogicInstance().Interface = null;
    }

    @After
    public void close() {
        mScreen.pause().stop().destroy();
    }

    private ActGeoCheck open() {
        mScreen = Robolectric.buildActivity(ActGeoCheck.class).setup();
        return mScreen.get();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void assertFlightScreenOpened(Activity act) {
        // getNextStartedActivityForResult removes the entry it returns, so a later call sees only
        // starts made after it.
        ShadowActivity.IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ActStPlay.class.getName(), next.intent.getComponent().getClassName());
        // The screen must use this request code when it opens the flight screen for a result.
        assertEquals(119, next.requestCode);
    }

    @Test
    public void calibratesTheCompassStepByStepThenOpensTheFlightScreen() {
        Host.connect();
        ActGeoCheck act = open();
        TextView tip = act.findViewById(R.id.tip);
        act.findViewById(R.id.ActGyoCheckGyoCheckBtn).performClick();
        // The three waits must pass in this order: horizontal prompt, then vertical prompt, then
        // the OK toast.
        assertTrue(Host.runUntil(() -> str(R.string.set_tip_HorizontalRotateDrone).equals(tip.getText().toString())));
        assertTrue(Host.runUntil(() -> str(R.string.set_tip_VerticalRotateDrone).equals(tip.getText().toString())));
        assertTrue(Host.runUntil(() -> str(R.string.GyoCheck_set_ok).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Host.runUntil(() -> shadowOf(act).peekNextStartedActivityForResult() != null));
        assertFlightScreenOpened(act);
        Host.run(1000);
        // After a further 1000 ms no second start is queued, so the finished calibration opens the
        // flight screen once.
        assertEquals(null, shadowOf(act).getNextStartedActivityForResult());   // once
    }

    @Test
    public void calibrationIsRefusedWithoutTheDrone() {
        ActGeoCheck act = open();
        act.findViewById(R.id.ActGyoCheckGyoCheckBtn).performClick();
        // Without Host.connect the button only toasts the disconnect message: the tip stays empty
        // and no CtrlCmd frame is sent.
        Host.run(1500);
        assertEquals(str(R.string.set_tip_Disconnect), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) act.findViewById(R.id.tip)).getText().toString());
        assertEquals(0, ShadowlgPro.received(MsgId.CtrlCmd));
    }

    @Test
    public void nextStopsTheControlFramesAndOpensTheFlightScreenWhoseReturnClosesThis() {
        Host.connect();
        ActGeoCheck act = open();
        // Waits until the connected screen has begun sending control frames, so the later count
        // shows that they stopped.
        assertTrue(Host.runUntil(() -> ShadowlgPro.received(MsgId.CtrlCmd) > 0));
        act.findViewById(R.id.ActGyoCheckNextBtn).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(act).peekNextStartedActivityForResult() != null));
        int frames = ShadowlgPro.received(MsgId.CtrlCmd);
        Host.run(300);
        // The CtrlCmd count is unchanged 300 ms after Next, so sending stopped when the flight
        // screen opened.
        assertEquals(frames, ShadowlgPro.received(MsgId.CtrlCmd));
        // Peek leaves the entry in place for assertFlightScreenOpened, which consumes it.
        Intent flight = shadowOf(act).peekNextStartedActivityForResult().intent;
        assertFlightScreenOpened(act);
        shadowOf(act).receiveResult(flight, Activity.RESULT_CANCELED, null);
        assertTrue(act.isFinishing());

        // The first screen is destroyed here because open() overwrites mScreen, and close() then
        // ends only the second.
        mScreen.pause().stop().destroy();
        ActGeoCheck again = open();
        again.findViewById(R.id.ActGyoCheckBackBtn).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void calibrationStartsAfterTheScreenWasLeftAndShownAgain() {
        Host.connect();
        ActGeoCheck act = open();
        // Leaves the screen and shows it again before the button is pressed, so calibration must
        // start from a resumed screen.
        mScreen.pause().stop().restart().resume();
        TextView tip = act.findViewById(R.id.tip);
        act.findViewById(R.id.ActGyoCheckGyoCheckBtn).performClick();
        assertTrue(Host.runUntil(() -> str(R.string.set_tip_HorizontalRotateDrone).equals(tip.getText().toString())));
    }
}
