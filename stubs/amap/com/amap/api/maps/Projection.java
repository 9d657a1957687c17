// Stand-in for the AMap map SDK: turns a point on the map view into a position, by Web Mercator around the camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition cam;
    private final int viewW, viewH;

    Projection(CameraPosition cam, int viewW, int viewH) {
        this.cam = cam;
        this.viewW = viewW;
        this.viewH = viewH;
    }

    /**
     * Tilt is left out here, unlike AMap, whose projection follows the tilted camera.
     */
    public LatLng fromScreenLocation(Point pt) {
        // 世界像素：缩放级 z 时整个世界宽 256*2^z 像素
        double world = 256 * Math.pow(2, cam.zoom);
        double cx = (cam.target.longitude + 180) / 360 * world;
        double sinLat = Math.sin(Math.toRadians(cam.target.latitude));
        double cy = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;
        // 屏幕偏移按地图旋转角转回正北朝上
        double dx = pt.x - viewW / 2.0, dy = pt.y - viewH / 2.0;
        double b = Math.toRadians(cam.bearing);
        double x = cx + dx * Math.cos(b) - dy * Math.sin(b);
        double y = cy + dx * Math.sin(b) + dy * Math.cos(b);
        double lon = x / world * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, lon);
    }
}
