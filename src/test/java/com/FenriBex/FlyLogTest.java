/*
 * Checks the flight log FlyLog. update stores a record only when it carries data, and keys it by
 * start time. init reloads what update stored. A record's check keeps the largest height, distance
 * and speed, and follows the latest position.
 */
package com.FenriBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlyLogTest {

    @Test
    public void updateRefusesEmptyRecordsAndReplacesTheSameStart() {
        FlyLog log = FlyLog.getInstance();
        log.init(RuntimeEnvironment.getApplication());
        assertEquals(-1, log.update(new FlyLog.RecInFo(1000L)));               // no height, distance, position

        FlyLog.RecInFo rec = new FlyLog.RecInFo(1000L);
        rec.set(22.5, 114.0, 10, 50, 3);
        assertEquals(0, log.update(rec));
        FlyLog.RecInFo again = new FlyLog.RecInFo(1000L);
        again.set(22.6, 114.1, 20, 80, 4);
        // Both records share start time 1000, so update answers 0 again and replaces the stored
        // record instead of adding one. The reload therefore finds one record, with height 20 and
        // latitude 22.6.
        assertEquals(0, log.update(again));

        log.init(RuntimeEnvironment.getApplication());                        // reload what was saved
        assertEquals(1, log.getList().size());
        assertEquals(20, log.getList().get(0).High, 0);
        assertEquals(22.6, log.getList().get(0).getDrone().lat, 0);
    }

    @Test
    public void checkKeepsTheMaximaAndTheLatestPosition() {
        FlyLog.RecInFo rec = new FlyLog.RecInFo(1000L);
        // set takes latitude, longitude, height, distance and speed, in that order. The checks
        // below pass lower values (5, 10, 0), which never replace these maxima.
        rec.set(22.5, 114.0, 20, 80, 4);
        assertFalse(rec.check(22.5, 114.0, 5, 10, 0));                        // same place, nothing higher
        assertTrue(rec.check(22.501, 114.0, 5, 10, 0));                       // moved ~110 m
        assertEquals(20, rec.High, 0);
        assertEquals(80, rec.Distance, 0);
        assertEquals(4, rec.Speed, 0);
        assertEquals(22.501, rec.getDrone().lat, 0);
    }
}
