/*
 * Drives lxWiFiUtil through a scan that lists DRONE-1, a join and a failed join, using the shadow
 * WifiManager and broadcasts. network() sends NETWORK_STATE_CHANGED_ACTION with a Wi-Fi
 * NetworkInfo in the given state. The test waits until the phone reports DRONE-1 as its Wi-Fi,
 * then sends CONNECTING, blanks the connection info and sends DISCONNECTED.
 */
package com.cybeRel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.activity.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

/** Joining the drone's Wi-Fi on its own: scans, the join, and a join that fails. */
@RunWith(RobolectricTestRunner.class)
public class lxWiFiUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void network(NetworkInfo.State state) {
        // The detailed state is looked up by the coarse state's name, which works for CONNECTING
        // and DISCONNECTED since both enums have those names.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void aFailedJoinIsTriedAgainOnTheNextScan() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wm = app.getSystemService(WifiManager.class);
        ScanResult drone = new ScanResult();
        drone.SSID = "DRONE-1";
        shadowOf(wm).setScanResults(List.of(drone));
        lxWiFiUtil wifi = lxWiFiUtil.getInstance();
        wifi.onCreate(app);
        try {
            wifi.setPrefixSsids("DRONE");
            wifi.CntWiFiSsid = "DRONE-1";
            // The join is detected by polling lgUtil.getWiFiName until it reports DRONE-1.
            assertTrue(Host.runUntil(() -> "DRONE-1".equals(lgUtil.getWiFiName(app))));
            // the link starts to form, then the join fails
            network(NetworkInfo.State.CONNECTING);
            // A blank WifiInfo makes the phone report no current network, to match the
            // DISCONNECTED broadcast that follows.
            shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
            network(NetworkInfo.State.DISCONNECTED);
            // The wait ends only when the configured-network list holds two entries.
            assertTrue(Host.runUntil(() -> wm.getConfiguredNetworks().size() == 2));
        } finally {
            wifi.onDestroy();
        }
    }
}
