/*
 * Runs lxWeather.Init in a prepared setting and waits for the forecast of the phone's city. The
 * test stores a forecast with the current time in the "lxChianWeather" preferences and sets the
 * city list to one city. It gives the geocoder an address in that city and the location manager a
 * last known network location, then polls getWeatherInFo for the day in that forecast. Destroy
 * runs in finally, so the instance from getLogicInstance is released even when an assertion fails.
 */
package com.cybeRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.activity.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The weather of where the phone is: located, looked up in the city list, read from the stored forecast. */
@RunWith(RobolectricTestRunner.class)
public class lxWeatherTest {

    @Test
    public void initLocatesThePhoneAndGivesTheStoredForecastOfItsCity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // a forecast fetched just now for city code 101280601
        app.getSharedPreferences("lxChianWeather", Context.MODE_PRIVATE).edit()
                .putString("WeatherInFo", "{\"status\":200,\"cityInfo\":{\"citykey\":\"101280601\"},\"data\":"
                        + "{\"forecast\":[{\"ymd\":\"2024-05-01\",\"high\":\"30C\",\"low\":\"24C\",\"type\":\"Sunny\"}]}}")
                .putLong("WeatherTime", System.currentTimeMillis()).commit();
        lxWeather w = lxWeather.getLogicInstance();
        w.Init(app);
        try {
            lxWeather.lxChian.lxCity city = new lxWeather.lxChian.lxCity();
            // The city code equals the citykey in the stored forecast, so the city named by the
            // geocoder leads to that forecast.
            city.city_code = "101280601";
            city.city_name = "Shenzhen";
            w.mChian.mCityList = new ArrayList<>(List.of(city));    // the city list's asset is not in this build
            Address addr = new Address(Locale.CHINA);
            addr.setLocality("Shenzhen");
            addr.setCountryCode("CN");
            // setFromLocation makes the shadow geocoder return this address whatever coordinates
            // it is asked about.
            shadowOf(w.mGeocoder).setFromLocation(List.of(addr));
            Location lc = new Location(LocationManager.NETWORK_PROVIDER);
            lc.setLatitude(22.54);
            lc.setLongitude(114.06);
            LocationManager lm = app.getSystemService(LocationManager.class);
            // GPS is reported enabled, while the last known location is set only for the network
            // provider.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lc);

            // The forecast is polled through Host.runUntil, not read once right after Init.
            assertTrue(Host.runUntil(() -> w.getWeatherInFo("2024-05-01") != null));
            assertEquals("30C", w.getWeatherInFo("2024-05-01").high);
        } finally {
            w.Destroy();
        }
    }
}
