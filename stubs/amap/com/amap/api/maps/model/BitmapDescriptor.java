// Stand-in for the AMap map SDK: a marker or location icon; it keeps what it was made from, since the stand-in map draws nothing.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final Object source;    // 资源 id 或 View

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
