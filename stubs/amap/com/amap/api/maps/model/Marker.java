// Stand-in for the AMap map SDK: a marker on the map; remove() takes it off the map's list.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> owner;     // 所在地图的标记列表
    private LatLng position;
    private String title;
    private final String snippet;
    private final float anchorU, anchorV;
    private final boolean draggable;
    private BitmapDescriptor icon;
    private float rotateAngle;
    private Object object;
    private boolean infoWindowShown;

    public Marker(MarkerOptions o, List<Marker> owner) {
        this.owner = owner;
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        draggable = o.draggable;
        icon = o.icon;
        owner.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void remove() {
        owner.remove(this);
        infoWindowShown = false;
    }

    public void destroy() {
        remove();
        icon = null;
        object = null;
    }
}
