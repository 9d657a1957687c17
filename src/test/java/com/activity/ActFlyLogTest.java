/*
 * Checks the flight statistics screen against two flight records stored through the FlyLog
 * singleton before each test. It checks the shown totals of time, distance, count, longest
 * distance and top speed. It also checks that confirming the delete prompt empties the log, so a
 * flight recorded afterwards is counted alone. Records go in through fly(), and each test builds a
 * new ActFlyLog so the screen reads whatever the log holds at creation.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.FenriBex.FlyLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The flight statistics screen: totals of the stored flight records, and clearing them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActFlyLogTest {
    /**
     * The same singleton the screen reads from; records() calls init on it before any record is
     * written.
     */
    private final FlyLog log = FlyLog.getInstance();

    @Before
    public void records() {
        Host.prepareMedia();
        log.init(RuntimeEnvironment.getApplication());
        // Worked totals: 3000000 + 725000 ms = 3725000 ms, shown as 1 h 2 min 5 s; 1234.7 + 800.6
        // m = 2035.3, shown as "2,035 m"; the longest flight, 1234.7, shows as "1234 m" with the
        // fraction dropped; the top speed is max(5.5, 8.4) = 8.4.
        fly(1000000L, 3000000L, 1234.7, 5.5);
        fly(2000000L, 725000L, 800.6, 8.4);
    }

    /** A flight as the flight screen records it. */
    private void fly(long start, long ms, double distance, double speed) {
        FlyLog.RecInFo rec = new FlyLog.RecInFo(start);
        rec.set(22.5, 113.9, 30.0, distance, speed);
        // The end time is start plus the duration, so each record contributes exactly ms to the
        // time total.
        rec.setEndTimeMs(start + ms);
        // A return of 0 from update is taken as a stored record; any other value fails the setup
        // before a test runs.
        assertEquals(0, log.update(rec));
    }

    private static String shown(ActFlyLog a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theTotalsOfTheStoredFlightsAreShown() {
        ActFlyLog a = Robolectric.buildActivity(ActFlyLog.class).setup().get();
        assertEquals("1   h 2 min 5   s", shown(a, R.id.ActFlyLogTimeVl));
        assertEquals("2,035 m", shown(a, R.id.ActFlyLogDistanceVl));
        assertEquals("2", shown(a, R.id.ActFlyLogCountVl));
        assertEquals("1234 m", shown(a, R.id.ActFlyLogMaxMileVl));
        assertEquals("8.4m/s", shown(a, R.id.ActFlyLogMaxSpeedVl));
    }

    @Test
    public void clearingAfterThePromptEmptiesTheLogForGood() {
        ActFlyLog a = Robolectric.buildActivity(ActFlyLog.class).setup().get();
        a.findViewById(R.id.ActFlyLogDelBtn).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ArrayList<View> ok = new ArrayList<>();
        // The confirm button is found by its localized label text inside the dialog's decor view,
        // not by id.
        prompt.getWindow().getDecorView().findViewsWithText(ok, a.getString(R.string.lgDBtn_Determine), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // Gives the clearing 50 ms on the host before the dialog and counts are read.
        Host.run(50);

        assertTrue(!prompt.isShowing());
        assertEquals("0", shown(a, R.id.ActFlyLogCountVl));
        assertEquals("0 m", shown(a, R.id.ActFlyLogDistanceVl));

        // the next flight the flight screen records doesn't bring the cleared ones back
        fly(3000000L, 60000L, 50.0, 2.0);
        ActFlyLog again = Robolectric.buildActivity(ActFlyLog.class).setup().get();
        assertEquals("1", shown(again, R.id.ActFlyLogCountVl));
        assertEquals("50 m", shown(again, R.id.ActFlyLogDistanceVl));
    }
}
