// Stand-in for the AMap map SDK: converts GPS (WGS-84) positions to the China map datum GCJ-02; positions outside China stay as they are.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {

    /**
     * This stub has only GPS, unlike the AMap SDK, which also converts from other sources such as
     * Baidu coordinates.
     */
    public enum CoordType {GPS}

    // Krasovsky 1940 椭球
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter(Context ctx) {
    }

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng ll) {
        coord = ll;
        return this;
    }

    public LatLng convert() {
        if (coord == null || from != CoordType.GPS) return coord;
        double lat = coord.latitude, lon = coord.longitude;
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) return coord;
        double x = lon - 105.0, y = lat - 35.0;
        double rad = lat / 180.0 * Math.PI;
        double s = Math.sin(rad);
        double m = 1 - EE * s * s;
        double dLat = offsetLat(x, y) * 180.0 / ((A * (1 - EE)) / (m * Math.sqrt(m)) * Math.PI);
        double dLon = offsetLon(x, y) * 180.0 / (A / Math.sqrt(m) * Math.cos(rad) * Math.PI);
        return new LatLng(lat + dLat, lon + dLon);
    }

    // 偏移多项式加三组正弦扰动，x、y 为相对 (105E, 35N) 的度数
    private static double offsetLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += waves(x, 6.0, 2.0, 20.0, 20.0);
        r += waves(y, 1.0, 1.0 / 3.0, 20.0, 40.0);
        r += waves(y, 1.0 / 12.0, 1.0 / 30.0, 160.0, 320.0);
        return r;
    }

    private static double offsetLon(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += waves(x, 6.0, 2.0, 20.0, 20.0);
        r += waves(x, 1.0, 1.0 / 3.0, 20.0, 40.0);
        r += waves(x, 1.0 / 12.0, 1.0 / 30.0, 150.0, 300.0);
        return r;
    }

    private static double waves(double v, double f1, double f2, double a1, double a2) {
        return (a1 * Math.sin(f1 * v * Math.PI) + a2 * Math.sin(f2 * v * Math.PI)) * 2.0 / 3.0;
    }
}
