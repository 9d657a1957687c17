package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.FenriBex.FlyLog;
import com.lxDrone.ShadowlgPro;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belbeNor.lxMapUtil;
import com.cybeRel.lgUtil;
import com.ixviVan.lgPro;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/** The flight screen's map, its smart flight modes and the flight log, with the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActStPlayMapTest {
    @After
    public void tearDown() {
        Pilot.done();
    }

    private static AMap map(ActStPlay a) {
        return ((TextureMapView) a.findViewById(R.id.ActStPlayGDMapView)).getMap();
    }

    private static List<Marker> markers(ActStPlay a) {
        return ReflectionHelpers.getField(map(a), "markers");
    }

    private static LatLng gcj(double lat, double lon) {
        // AMap draws in GCJ-02, not GPS (WGS-84) coordinates, so every expected position goes
        // through the same GPS conversion before comparing.
        return new CoordinateConverter(null).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lon)).convert();
    }

    private static void assertAt(LatLng want, LatLng got) {
        // A tolerance of 1e-6 degrees is roughly 0.1 m, tight enough to tell the converted point
        // from the raw one.
        assertEquals(want.latitude, got.latitude, 1e-6);
        assertEquals(want.longitude, got.longitude, 1e-6);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void largeMapShowsTheAircraftItsHeadingThePhoneAndTheFence() {
        Pilot.open().close();                                            // back to the flight screen: the map anew
        Pilot p = Pilot.open().takeOff();
        p.turn(600);
        Host.run(500);
        ActStPlay a = p.act;
        View mapView = a.findViewById(R.id.ActStPLayMapView), live = a.findViewById(R.id.ActStPLaylgXxhViewView);

        a.findViewById(R.id.ActStPlayChanglView).performClick();
        Host.run(200);
        assertTrue(mapView.getWidth() > live.getWidth() * 5);
        assertFalse(a.findViewById(R.id.ActStPlayAlbumBtn).isShown());
        assertTrue(a.findViewById(R.id.ActStPlayMapSearchBtn).getWidth() > 0);

        // The camera and the fence centre on the phone, which is expected 0.00005 degrees north of
        // Pilot.LAT, about 5.5 m.
        LatLng phone = gcj(Pilot.LAT + 0.00005, Pilot.LON);
        assertAt(phone, map(a).getCameraPosition().target);
        List<Marker> mks = markers(a);
        assertEquals(1, mks.size());
        Marker aircraft = mks.get(0);
        assertAt(gcj(p.gps.getLat(), p.gps.getLon()), aircraft.getPosition());
        assertNotEquals(p.gps.getLat(), aircraft.getPosition().latitude, 1e-3);      // China: GCJ-02 is offset
        // A heading above 10 degrees keeps the rotation check from passing on an unrotated marker.
        assertTrue(p.gps.getYaw() > 10);
        // The marker's rotation counts the other way from the drone's yaw: a yaw of 30 must show
        // as 330.
        assertEquals(360 - p.gps.getYaw(), (float) ReflectionHelpers.getField(aircraft, "rotateAngle"), 0.01);
        List<Object> fence = ReflectionHelpers.getField(map(a), "circles");
        assertEquals(1, fence.size());
        assertAt(phone, ReflectionHelpers.getField(fence.get(0), "center"));
        // The fence radius must equal the drone's fence distance exactly, with no rounding.
        assertEquals(p.gps.getFence_Distance(), (double) ReflectionHelpers.getField(fence.get(0), "radius"), 0);

        a.findViewById(R.id.ActStPlayMapSearchBtn).performClick();
        assertAt(aircraft.getPosition(), map(a).getCameraPosition().target);

        a.findViewById(R.id.ActStPlayChanglView).performClick();
        Host.run(200);
        assertTrue(live.getWidth() > mapView.getWidth() * 5);
        assertTrue(a.findViewById(R.id.ActStPlayAlbumBtn).isShown());
    }

    @Test
    public void searchWithoutSatellitesShowsTheLatestLoggedPosition() {
        FlyLog log = FlyLog.getInstance();
        log.init(RuntimeEnvironment.getApplication());
        // The later start time, not the update order, marks which record counts as latest.
        FlyLog.RecInFo older = new FlyLog.RecInFo(1000L), latest = new FlyLog.RecInFo(2000000L);
        older.set(22.50, 113.90, 10, 20, 3);
        latest.set(22.60, 113.80, 10, 20, 3);
        log.update(older);
        log.update(latest);
        Pilot p = Pilot.open();
        ActStPlay a = p.act;
        // Three satellites are too few for a fix, so the search falls back to the flight log.
        ShadowlgPro.setSatellites(3);
        Host.run(600);

        a.findViewById(R.id.ActStPlayChanglView).performClick();
        a.findViewById(R.id.ActStPlayMapSearchBtn).performClick();
        // The found position is the marker added last, so this relies on the map keeping markers
        // in insertion order.
        Marker found = markers(a).get(markers(a).size() - 1);
        assertAt(gcj(22.60, 113.80), found.getPosition());
        // The title is built with the same formatter, so this holds in any default time zone.
        assertEquals(lgUtil.TimeLong2Str("yyyy-MM-dd HH:mm:ss", 2000000L), ReflectionHelpers.getField(found, "title"));
        assertAt(found.getPosition(), map(a).getCameraPosition().target);
    }

    @Test
    public void followMeFliesToThePhoneUntilCancelled() {
        Pilot p = Pilot.open();
        ActStPlay a = p.act;
        View follow = a.findViewById(R.id.ActStPlayFollow);
        follow.performClick();                                           // on the ground: refused
        assertEquals(a.getString(R.string.set_tip_FollowOrGpsLow), toast());
        assertFalse(Pilot.prompts(a.getString(R.string.ShowMsg_openFollow)));

        p.takeOff();
        a.findViewById(R.id.ActStPlayModelBtn).performClick();
        assertTrue(a.findViewById(R.id.ActStPlayFunctionMode).isShown());
        follow.performClick();
        assertTrue(Pilot.prompts(a.getString(R.string.ShowMsg_openFollow)));
        Pilot.tap("OK");
        assertTrue(Host.runUntil(() -> p.gps.getFlight_mode() == 2));
        // the phone walks on: its position keeps going to the drone, which follows
        Pilot.phoneAt(Pilot.LAT + 0.0002, Pilot.LON);
        // The phone moved 0.0002 degrees north, about 22 m, so a distance beyond 18 m shows the
        // drone followed.
        assertTrue(Host.runUntil(() -> p.gps.getDistance() > 18));
        a.findViewById(R.id.ActStPlayADTx).performClick();              // a fence set while following reaches the drone
        a.findViewById(R.id.lgHDPanelViewHSubBtn).performClick();
        a.findViewById(R.id.lgHDPanelViewSaveBtn).performClick();
        // One press of the minus button gives 29, and the drone only reports that value once the
        // fence is sent.
        assertTrue(Host.runUntil(() -> p.gps.getFence_Altitude() == 29));

        follow.performClick();
        assertEquals(a.getString(R.string.set_tip_CancelFollow), toast());
        assertTrue(Host.runUntil(() -> p.gps.getFlight_mode() == 0));
        float stopped = p.gps.getDistance();
        Host.run(600);
        // After cancelling, the drone must hold position, drifting less than 0.5 m in 600 ms.
        assertEquals(stopped, p.gps.getDistance(), 0.5);
    }

    @Test
    public void circleOrbitsThePhoneUntilCancelled() {
        Pilot p = Pilot.open().takeOff();
        ActStPlay a = p.act;
        View circle = a.findViewById(R.id.ActStPlayCircle);
        circle.performClick();
        assertTrue(Host.runUntil(() -> p.gps.getFlight_mode() == 3));
        assertFalse(com.elveNia.lxDialog.getInstance().isShowing());     // the drone's answer closed "Setting"
        double lat = p.gps.getLat(), lon = p.gps.getLon();
        float alt = p.gps.getAltitude();
        Host.run(1500);
        // 2e-5 degrees is a few metres of movement within 1.5 s.
        assertTrue(Math.abs(p.gps.getLat() - lat) + Math.abs(p.gps.getLon() - lon) > 2e-5);   // moving round
        assertTrue(p.gps.getAltitude() > alt);                                                // up to 10 m

        circle.performClick();
        assertEquals(a.getString(R.string.set_tip_CancelCircle), toast());
        assertTrue(Host.runUntil(() -> p.gps.getFlight_mode() == 0));
    }

    @Test
    public void cruiseSendsTheTappedWaypointsFliesThemAndSavesTheLog() throws Exception {
        Pilot p = Pilot.open().takeOff();
        ActStPlay a = p.act;
        lxMapUtil mapUtil = lxMapUtil.getInstance();
        a.findViewById(R.id.ActStPlayGpsPath).performClick();
        Host.run(200);
        View map = a.findViewById(R.id.ActStPlayGDMapView), edit = a.findViewById(R.id.ActStPlayGpsEditView);
        assertEquals(map.getWidth(), a.findViewById(R.id.ActStPLayMapView).getWidth());
        assertTrue(edit.isShown());
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;

        Pilot.tap(map, 5, cy);                                           // ~100 m off: beyond the fence
        assertEquals(a.getString(R.string.ShowMsg_ErrFence), toast());
        assertEquals(0, mapUtil.getMarksCount());
        // Eleven taps 15 px apart: the first ten are kept and the eleventh is refused at the
        // limit.
        for (int i = 0; i < 11; i++) Pilot.tap(map, cx + 15 * i, cy - 40);
        assertEquals(10, mapUtil.getMarksCount());
        assertEquals(a.getString(R.string.set_Point_Max), toast());

        a.findViewById(R.id.ActStPlayGpsDeleteBtn).performClick();
        assertTrue(Pilot.prompts(a.getString(R.string.ShowMsg_delPoint)));
        Pilot.tap("OK");
        assertEquals(0, mapUtil.getMarksCount());

        for (int i = 0; i < 3; i++) Pilot.tap(map, cx + 30 * i, cy - 60);
        a.findViewById(R.id.ActStPlayGpsSubmitBtn).performClick();
        assertTrue(Host.runUntil(() -> Pilot.prompts(a.getString(R.string.ShowMsg_upCrusie))));
        // This reads the points the drone's controller acknowledged, not what the app believes it
        // sent.
        Object fc = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(ShadowlgPro.class, "drone"), "mFc");
        assertEquals(3, ((java.util.Map<?, ?>) ReflectionHelpers.getField(fc, "points")).size());  // every point acknowledged
        Pilot.tap("OK");
        assertTrue(Host.runUntil(() -> p.gps.getFlight_mode() == 4));
        Host.run(300);
        assertFalse(edit.isShown());
        float before = p.gps.getDistance();
        Host.run(1000);
        assertNotEquals(before, p.gps.getDistance(), 0.5);               // on its way to the first point

        File logFile = new File(lgPro.getLgoPath(a, "logpoint.txt"));
        a.findViewById(R.id.save_point).performClick();
        String[] saved = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8).split("\n");
        // Splitting on "[" gives one more piece than there are points: 3 points give 4 pieces.
        assertTrue(saved[1].split("\\[").length > 3);                    // every tapped point
        assertEquals(3, saved[2].split("\\[").length - 1);              // the 3 sent

        a.findViewById(R.id.ActStPlayModelBtn).performClick();
        assertEquals(a.getString(R.string.set_tip_CancelTrack), toast());
        assertTrue(Host.runUntil(() -> p.gps.getFlight_mode() == 0));
        // Cancelling the cruise also clears the waypoints from the map.
        assertEquals(0, mapUtil.getMarksCount());
    }

    @Test
    public void aWaypointTappedUnderACommaDecimalLocaleIsAdded() {
        Locale before = Locale.getDefault();
        // German formats decimals with a comma, so any coordinate text that depends on the locale
        // would break here.
        Locale.setDefault(Locale.GERMANY);
        try {
            Pilot p = Pilot.open().takeOff();
            p.act.findViewById(R.id.ActStPlayGpsPath).performClick();
            Host.run(200);
            View map = p.act.findViewById(R.id.ActStPlayGDMapView);
            Pilot.tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 40);
            assertEquals(1, lxMapUtil.getInstance().getMarksCount());
        } finally {
            // The default locale is process-wide, so it is restored even when the test fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void eachFlightIsLoggedFromTakeOffToLanding() {
        Pilot p = Pilot.open();
        FlyLog log = FlyLog.getInstance();
        int before = log.getList().size();
        for (int flight = 1; flight <= 2; flight++) {
            long start = System.currentTimeMillis();
            p.takeOff();
            if (flight == 1) {                                          // the first flight goes higher
                p.throttle(1f);
                assertTrue(Host.runUntil(() -> p.gps.getAltitude() > 8));
                p.throttle(0.5f);
            }
            float high = p.gps.getAltitude();
            p.act.findViewById(R.id.ActStPlayTakeOffLandBtn).performClick();
            p.act.findViewById(R.id.ActStPlayLandBox).findViewById(R.id.lxSelBtnSel1).performClick();
            // The record is only complete once the motors lock after landing.
            assertTrue(Host.runUntil(p.gps::isLock));
            assertEquals(before + flight, log.getList().size());
            FlyLog.RecInFo rec = log.getList().get(before + flight - 1);
            assertTrue(rec.getStartTimeMs() >= start);
            // A maximum carried over from the first, higher flight would break this 2 m window on
            // the second.
            assertTrue(rec.High >= high && rec.High < high + 2);          // this flight's own maxima
            assertTrue(rec.Distance > 5 && rec.Speed > 0);
            assertTrue(rec.getdTimeMs() > 3000 && rec.getdTimeMs() <= System.currentTimeMillis() - start);
        }
        // Initialising again reloads from storage, so this checks that both flights were saved,
        // not just kept in memory.
        log.init(RuntimeEnvironment.getApplication());                    // what was stored
        assertEquals(before + 2, log.getList().size());
        assertTrue(log.getList().get(before + 1).getdTimeMs() > 3000);
    }
}
