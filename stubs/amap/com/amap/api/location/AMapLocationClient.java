// Stand-in for the AMap location SDK: takes fixes from Android's LocationManager (GPS and network), converts them to GCJ-02, adds the Geocoder's address and hands them to the listener.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    /**
     * This stub reports a missing location permission with error code 1, unlike the AMap SDK,
     * which uses error code 12 for it.
     */
    private static final int ERR_NO_PERMISSION = 1;    // 没有定位权限
    private static boolean privacyShown, privacyAgreed;

    private final Context ctx;
    private final LocationManager lm;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final List<LocationListener> requests = new ArrayList<>();

    public static void updatePrivacyShow(Context ctx, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context ctx, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public AMapLocationClient(Context ctx) throws Exception {
        if (!privacyShown || !privacyAgreed) throw new Exception("location privacy not agreed");
        this.ctx = ctx;
        lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener l) {
        listener = l;
    }

    public void setLocationOption(AMapLocationClientOption o) {
        option = o;
    }

    public void startLocation() {
        stopLocation();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!lm.getAllProviders().contains(provider)) continue;
            LocationListener l = this::onFix;
            try {
                lm.requestLocationUpdates(provider, option.interval, 0, l, Looper.getMainLooper());
                requests.add(l);
            } catch (SecurityException e) {
                if (listener != null) listener.onLocationChanged(new AMapLocation(provider, ERR_NO_PERMISSION, e.toString()));
                return;
            }
        }
    }

    public void stopLocation() {
        for (LocationListener l : requests) {
            lm.removeUpdates(l);
        }
        requests.clear();
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void onFix(Location fix) {
        if (listener == null || (!option.mockEnable && fix.isMock())) return;
        AMapLocation loc = new AMapLocation(fix);
        LatLng gcj = new CoordinateConverter(ctx).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(fix.getLatitude(), fix.getLongitude())).convert();
        loc.setLatitude(gcj.latitude);
        loc.setLongitude(gcj.longitude);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> as = new Geocoder(ctx).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (as != null && !as.isEmpty()) {
                    Address a = as.get(0);
                    loc.country = text(a.getCountryName());
                    loc.city = text(a.getLocality() != null ? a.getLocality() : a.getAdminArea());
                    // Geocoder 没有行政区编码，城市编码和区域编码都用邮政编码
                    loc.cityCode = loc.adCode = text(a.getPostalCode());
                }
            } catch (Exception e) {
                // 没有地址：各字段留空
            }
        }
        listener.onLocationChanged(loc);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
