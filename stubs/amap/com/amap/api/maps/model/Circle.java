// Stand-in for the AMap map SDK: a circle on the map (the fence), moved and resized in place.
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
    private LatLng center;
    private double radius;
    private final int fillColor, strokeColor;
    private final float strokeWidth;

    public Circle(CircleOptions o, List<Circle> owner) {
        center = o.center;
        radius = o.radius;
        fillColor = o.fillColor;
        strokeColor = o.strokeColor;
        strokeWidth = o.strokeWidth;
        owner.add(this);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
