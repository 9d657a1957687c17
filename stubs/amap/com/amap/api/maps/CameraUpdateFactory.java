// Stand-in for the AMap map SDK: makes camera changes for AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cp) {
        return new CameraUpdate(cp, null, Float.NaN);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, null, zoom);
    }

    public static CameraUpdate changeLatLng(LatLng ll) {
        return new CameraUpdate(null, ll, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng ll, float zoom) {
        return new CameraUpdate(null, ll, zoom);
    }
}
