// Stand-in for the AMap map SDK: the map object; keeps markers, lines, circles, the camera, the location layer and the listeners, and calls them back.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    private final TextureMapView view;
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;

    OnMapClickListener clickListener;
    private OnCameraChangeListener cameraListener;
    private OnMarkerDragListener dragListener;

    // 定位图层：myLocationType 1 首次定位时移到定位点，2 及以上每次定位都跟随
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = 1;
    private boolean located;
    private Location myLocation;
    private float myLocationRotateAngle;
    private final LocationSource.OnLocationChangedListener locationCbk = location -> {
        myLocation = location;
        // Here any type of 2 or more moves the camera on every fix and never rotates the map,
        // unlike the AMap SDK, whose no-centre types leave the camera where it is.
        if (myLocationType >= 2 || (myLocationType == 1 && !located)) {
            moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        located = true;
    };

    AMap(TextureMapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    // 替身不画动画，直接到位
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        clickListener = l;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener l) {
        cameraListener = l;
    }

    /**
     * This stub stores the listener but never calls it, unlike the AMap SDK, which calls it while
     * a draggable marker is dragged.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener l) {
        dragListener = l;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        setMyLocationType(style.getMyLocationType());
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
        located = false;
    }

    public void setMyLocationRotateAngle(float angle) {
        myLocationRotateAngle = angle;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) locationSource.deactivate();
        locationSource = source;
        if (myLocationEnabled && source != null) source.activate(locationCbk);
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(locationCbk);
        } else {
            locationSource.deactivate();
        }
    }
}
