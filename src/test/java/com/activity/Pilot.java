package com.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.elveNia.lgHraeSlider;
import com.zalmeRa.lxSMRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * What a pilot does on the flight screen (ActStPlay) in the map, smart-mode, fence and settings
 * tests: the phone's position, the screen with the on-screen sticks, unlock and take-off, the
 * sticks and the prompts' buttons; done() after each test. The drone stands at LAT, LON (the
 * drone stand-in's drone.home), in China, so that the map shows its positions in GCJ-02.
 */
final class Pilot {
    static final double LAT = 22.5431, LON = 113.9503;

    /**
     * Every screen built during a test is kept here, so that done() can close the ones left open.
     */
    private static final List<ActivityController<ActStPlay>> opened = new ArrayList<>();

    final ActivityController<ActStPlay> screen;
    final ActStPlay act;
    final lxSMRule.GpsInfo gps;

    private Pilot() {
        System.setProperty("drone.home", LAT + "," + LON);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lgUtil.saveDataInLocal(RuntimeEnvironment.getApplication(), "eCtrlKey", 2);   // APP: sticks shown
        Host.connect();
        screen = screen();
        act = screen.get();
        // Only a reference is kept, so later reads see whatever the screen writes into this
        // object.
        gps = act.mRule.mGpsInFo;
    }

    /** The flight screen, started (it connects to the drone by itself); done() closes it if a test doesn't. */
    static ActivityController<ActStPlay> screen() {
        Host.prepareMedia();
        ActivityController<ActStPlay> screen = Robolectric.buildActivity(ActStPlay.class).setup();
        opened.add(screen);
        return screen;
    }

    /** The flight screen, connected, with the phone located a few metres north of the drone. */
    static Pilot open() {
        Pilot p = new Pilot();
        // 0.00005 degrees of latitude is about 5.6 m.
        phoneAt(LAT + 0.00005, LON);
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(p.act, "havalocated")));   // the map has it
        assertTrue(Host.runUntil(() -> p.gps.getPower() > 0 && p.gps.getFence_Distance() > 0));
        return p;
    }

    /** Unlocks (prompt 112), takes off (prompt 105), climbs above 5 m and flies about 5 m north. */
    Pilot takeOff() {
        View btn = act.findViewById(R.id.ActStPlayTakeOffLandBtn);
        // The first press unlocks. The drone must be idling before the second press, which brings
        // up the take-off prompt.
        btn.performClick();
        assertTrue(Host.runUntil(gps::isIdling));
        btn.performClick();
        tap("OK");
        assertTrue(Host.runUntil(gps::isTakeOff));
        // Full throttle climbs. Once above 5 m, mid-stick holds the height.
        throttle(1f);
        assertTrue(Host.runUntil(() -> gps.getAltitude() > 5));
        throttle(0.5f);
        // A stick at the top pushes north until the drone is more than 5 m away.
        fly(0, 1);
        assertTrue(Host.runUntil(() -> gps.getDistance() > 5));
        fly(0.5f, 0.5f);
        return this;
    }

    /** Sets the left stick's throttle (held where it is let go). */
    void throttle(float y) {
        lgHraeSlider s = act.findViewById(R.id.ActStPlayCtrlLHraeSl);
        // The drag is measured from the stick's current position. For example, moving from 0.5 to
        // 1 drags half a pad.
        drag(s, 0, y - s.yPercent());
        touch(s, MotionEvent.ACTION_UP, 0, 0);
    }

    /** Holds the left stick right (rudder) for ms: the drone turns clockwise. */
    void turn(long ms) {
        lgHraeSlider s = act.findViewById(R.id.ActStPlayCtrlLHraeSl);
        drag(s, 0.5f, 0);
        Host.run(ms);
        touch(s, MotionEvent.ACTION_UP, 0, 0);
    }

    /** Holds the right stick at (x, y), 0..1; (0.5, 0.5) lets it spring back. */
    void fly(float x, float y) {
        lgHraeSlider s = act.findViewById(R.id.ActStPlayCtrlRHraeSl);
        if (x == 0.5f && y == 0.5f) {
            touch(s, MotionEvent.ACTION_UP, 0, 0);
        } else {
            // Offsets are measured from the centre, so fly(0, 1) drags half a pad left and half a
            // pad up.
            drag(s, x - 0.5f, y - 0.5f);
        }
    }

    /** Touches the stick's top-left corner (its margins are right and bottom) and drags by (dx, dy) pads. */
    private static void drag(lgHraeSlider s, float dx, float dy) {
        Object m = ReflectionHelpers.getField(s, "mMargin");
        float r = ReflectionHelpers.getField(m, "r"), b = ReflectionHelpers.getField(m, "b");
        // The pad's side is the smaller of the width and height left after the right and bottom
        // margins.
        float side = Math.min(s.getWidth() - r, s.getHeight() - b);
        touch(s, MotionEvent.ACTION_DOWN, 1, 1);
        // Screen y grows downward, so a positive dy moves up. With a 200 px pad, a dy of 0.5
        // touches y = 1 - 100 = -99.
        touch(s, MotionEvent.ACTION_MOVE, 1 + dx * side, 1 - dy * side);
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once it has been dispatched.
        e.recycle();
    }

    /** A tap on the view at (x, y) of its own. */
    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** The phone's GPS reports (lat, lon) in WGS-84. */
    static void phoneAt(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The fix carries an accuracy of 5 m and current time stamps, as a fresh fix would.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Taps the button labelled text on the dialog shown last. */
    static void tap(String text) {
        // This throws if no dialog has been shown, or if nothing on it says text.
        Dialog d = ShadowDialog.getLatestDialog();
        button(d.getWindow().getDecorView(), text).performClick();
    }

    /** Whether the dialog shown last is showing and says text (its message or a button). */
    static boolean prompts(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog has been shown yet.
        return d != null && d.isShowing() && Host.find(d.getWindow().getDecorView(), text) != null;
    }

    private static Button button(View v, String text) {
        // A match that is a plain TextView fails with a ClassCastException.
        return (Button) Host.find(v, text);
    }

    void close() {
        close(screen);
    }

    static void close(ActivityController<ActStPlay> screen) {
        screen.pause().stop().destroy();
        Host.run(100);
    }

    /**
     * After each test: closes the screens a failed test left open (their threads would go on
     * sending to the drone) and clears the drone stand-in's settings a test gave.
     */
    static void done() {
        for (ActivityController<ActStPlay> s : opened) {
            // Only screens that are still alive are closed.
            if (!s.get().isDestroyed()) close(s);
        }
        opened.clear();
        System.clearProperty("drone.home");
        System.clearProperty("drone.sdcard");
    }
}
