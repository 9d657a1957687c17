/*
 * Computes the initial great-circle bearing from one point to another using the spherical formula
 * on radians.
 */
package com.cybeRel;

/**
 * Bearing between two positions on the earth.
 */
public class AngleUtil {

    public static class MyLatLng {
        final double lon, lat;

        public MyLatLng(double longitude, double latitude) {
            this.lon = longitude;
            this.lat = latitude;
        }
    }

    /**
     * 从 A 看 B 的方位角（度）：0 为正北，顺时针，范围 [0,360)。
     */
    public static double getAngle(MyLatLng A, MyLatLng B) {
        double la1 = Math.toRadians(A.lat), la2 = Math.toRadians(B.lat);
        double dLon = Math.toRadians(B.lon - A.lon);
        double y = Math.sin(dLon) * Math.cos(la2);
        double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dLon);
        double deg = Math.toDegrees(Math.atan2(y, x));
        // atan2 gives a value in (-180,180]; for example, -90 becomes 270 % 360 = 270 (due west),
        // while 90 stays 90.
        return (deg + 360) % 360;
    }
}
