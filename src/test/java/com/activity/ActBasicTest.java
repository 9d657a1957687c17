/*
 * Checks that a landscape screen's base registers an orientation sensor listener while open and
 * removes every listener when destroyed, using the album chooser as the screen.
 */
package com.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/** What every screen's base does: here, the orientation sensor a landscape screen listens to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActBasicTest {
    @Test
    public void aClosedScreenNoLongerListensToTheOrientationSensor() {
        Host.prepareMedia();
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // An accelerometer is added to the shadow sensor manager before the screen is built, so
        // the screen has a sensor to register with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<ActAlbumSel> screen = Robolectric.buildActivity(ActAlbumSel.class).setup();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
