// Stand-in for the AMap map SDK: a line on the map; remove() takes it off the map's list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions o, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(o.points);
        width = o.width;
        color = o.color;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
