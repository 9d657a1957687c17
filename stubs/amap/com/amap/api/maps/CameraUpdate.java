// Stand-in for the AMap map SDK: a camera change (new centre, zoom, or whole position) applied by AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;               // NaN: 缩放不变

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition old) {
        if (position != null) return position;
        return new CameraPosition(target != null ? target : old.target,
                Float.isNaN(zoom) ? old.zoom : zoom, old.tilt, old.bearing);
    }
}
