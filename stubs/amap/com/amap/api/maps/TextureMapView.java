// Stand-in for the AMap map SDK: the map view; draws no tiles, turns a tap into a map click and keeps the camera across a saved state.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class TextureMapView extends FrameLayout {
    private static final String CAMERA_KEY = "amap.camera";
    private AMap map;
    private float downX, downY;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) map = new AMap(this);
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
        if (c != null) {
            getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4])));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map == null) return;
        CameraPosition cp = map.getCameraPosition();
        outState.putDoubleArray(CAMERA_KEY, new double[]{cp.target.latitude, cp.target.longitude, cp.zoom, cp.tilt, cp.bearing});
    }

    // 替身不绘制、不联网，暂停与恢复没有要停的工作
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (map == null) return;
        map.setMyLocationEnabled(false);
        map.markers.clear();
        map.polylines.clear();
        map.circles.clear();
    }

    /**
     * This stub turns only taps into map clicks, so a drag or pinch moves nothing, unlike the AMap
     * map view, which pans and zooms the camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (map != null && map.clickListener != null
                    && Math.abs(e.getX() - downX) <= slop && Math.abs(e.getY() - downY) <= slop) {
                map.clickListener.onMapClick(map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
            }
        }
        return true;
    }
}
