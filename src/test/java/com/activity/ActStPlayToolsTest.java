package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** The flight screen's tutorial overlay, debug overlay, album button and Wi-Fi keeper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActStPlayToolsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Screens a test left open are closed here, so their threads don't keep running into the
        // next test.
        Pilot.done();
    }

    @Test
    public void tutorialOverlayGoesOnKnow() {
        ActivityController<ActStPlay> screen = Pilot.screen();
        View overlay = screen.get().findViewById(R.id.ActStPlayInstructionView);
        assertTrue(overlay.isShown());
        screen.get().findViewById(R.id.ActStPlayKnowBtn).performClick();
        assertFalse(overlay.isShown());
    }

    @Test
    public void fiveQuickTapsOnTheSignalIconToggleTheDebugOverlay() {
        ActivityController<ActStPlay> screen = Pilot.screen();
        View sig = screen.get().findViewById(R.id.ActStPlaySigStateImg);
        View debug = screen.get().findViewById(R.id.ActStPlayDebugText);
        assertFalse(debug.isShown());
        for (int i = 0; i < 4; i++) sig.performClick();
        Host.run(600);                                                      // too slow: counting starts again
        for (int i = 0; i < 4; i++) sig.performClick();
        Host.run(100);
        // Had the count carried over the pause, the fifth of these eight taps would already have
        // shown the overlay.
        assertFalse(debug.isShown());
        sig.performClick();
        // The looper runs before the check, so the toggle posted by the fifth tap takes effect.
        Host.run(300);
        assertTrue(debug.isShown());
        Pilot.close(screen);

        screen = Pilot.screen();                                            // kept for the next time
        assertTrue(screen.get().findViewById(R.id.ActStPlayDebugText).isShown());
    }

    @Test
    public void albumOpensForTheFlightScreenAndItsAnswerOneClosesIt() {
        ActivityController<ActStPlay> screen = Pilot.screen();
        ActStPlay a = screen.get();
        a.findViewById(R.id.ActStPlayAlbumBtn).performClick();
        // The album must be started for a result, so that its answer comes back to this screen.
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActAlbumSel.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(1, album.intent.getIntExtra("AlbumFromAct", 0));
        // A result code of 0 leaves the screen open, while a code of 1 finishes it.
        shadowOf(a).receiveResult(album.intent, 0, null);
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(album.intent, 1, null);
        assertTrue(a.isFinishing());
    }

    /** What the system broadcasts when Wi-Fi changes state. */
    private void wifiState(int state) {
        // The broadcast is sent by hand, then the looper runs, so the screen's receiver handles it
        // before the next step.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        Host.run(100);
    }

    @Test
    public void wifiIsTurnedBackOnAndScannedWhileTheScreenIsShown() {
        // Scanning needs location permission, so it is granted before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AtomicInteger scans = new AtomicInteger();
        // Each scan the screen starts shows up here as a results broadcast.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                scans.incrementAndGet();
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult drone = new ScanResult();
        drone.SSID = "FLYCAM-5G";                                           // a network in range
        shadowOf(wifi).setScanResults(Collections.singletonList(drone));
        ActivityController<ActStPlay> screen = Pilot.screen();
        Host.run(2500);
        // At least two scans within 2.5 s show that the screen scans repeatedly, not just once at
        // start.
        assertTrue(scans.get() >= 2);

        // Wi-Fi is reported on first, so the disabled broadcast below is seen as a change from
        // enabled.
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        wifi.setWifiEnabled(false);                                         // the user turns it off
        assertFalse(wifi.isWifiEnabled());
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        // The screen turned Wi-Fi back on after hearing it was disabled.
        assertTrue(wifi.isWifiEnabled());

        screen.pause();
        Host.run(100);
        // Scans already under way at the pause are counted here, and none may follow it.
        int paused = scans.get();
        Host.run(1500);
        assertEquals(paused, scans.get());
    }
}
