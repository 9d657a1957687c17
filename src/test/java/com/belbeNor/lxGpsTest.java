/*
 * Tests lxGps's static geodesy helpers and its stored area list. Distance takes lxLoc points whose
 * constructor takes longitude first. wgs84_gcj02 and gcj02_wgs84 shift a point only inside China.
 * Areas passed to update are read back by a second instance after init.
 */
package com.belbeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class lxGpsTest {

    @Test
    public void distanceIsInMetresWithLonFirstInTheConstructor() {
        // One degree of longitude at 60°N is about 55.8 km; a lat/lon swap gives ~111 km.
        double d = lxGps.Distance(new lxGps.lxLoc(10.0, 60.0), new lxGps.lxLoc(11.0, 60.0));
        // cos 60° is 0.5, so about 111.3 km per degree halves to about 55.7 km, inside the 200 m
        // tolerance.
        assertEquals(55800, d, 200);
        assertEquals(0.0, lxGps.Distance(new lxGps.lxLoc(114.0, 22.5), new lxGps.lxLoc(114.0, 22.5)), 1e-6);
    }

    @Test
    public void wgs84ToGcj02ShiftsInsideChinaOnly() {
        lxGps.lxLoc wgs = new lxGps.lxLoc(116.404, 39.915);                       // Beijing
        lxGps.lxLoc gcj = lxGps.wgs84_gcj02(wgs);
        assertEquals(39.91640428150164, gcj.lat, 1e-9);
        assertEquals(116.41024449916938, gcj.lon, 1e-9);
        double shift = lxGps.Distance(wgs, gcj);
        // The shift here is some hundreds of metres, and the reverse conversion lands within 2 m
        // of the start, so it is close but not exact.
        assertTrue(shift > 300 && shift < 800);
        assertTrue(lxGps.Distance(wgs, lxGps.gcj02_wgs84(gcj)) < 2);

        assertFalse(lxGps.isLocationOutOfChina(39.915, 116.404));
        assertTrue(lxGps.isLocationOutOfChina(48.8566, 2.3522));                 // Paris
        // Outside China the point comes back unchanged, which is why the tolerance is zero.
        lxGps.lxLoc paris = lxGps.wgs84_gcj02(new lxGps.lxLoc(2.3522, 48.8566));
        assertEquals(48.8566, paris.lat, 0);
        assertEquals(2.3522, paris.lon, 0);
    }

    @Test
    public void anotherInstanceSeesTheStoredAreasMostRecentFirst() {
        Context ctx = RuntimeEnvironment.getApplication();
        lxGps map = new lxGps();
        map.init(ctx);
        map.update(new lxGps.Area("中国", "深圳市"));
        map.update(new lxGps.Area("Germany", "Berlin"));
        // Updating with the first area again does not store it twice; it moves that area to the
        // front.
        map.update(new lxGps.Area("中国", "深圳市"));

        lxGps teach = new lxGps();
        teach.init(ctx);
        // A new instance initialised on the same context reads the stored areas, so they outlive
        // the instance that saved them.
        assertEquals(2, teach.getList().size());
        assertEquals("中国", teach.getList().get(0).Country);
        assertEquals("Germany", teach.getList().get(1).Country);
    }
}
