// Stand-in for the AMap map SDK: which controls the map shows (the stand-in draws none; it keeps the choices).
package com.amap.api.maps;

public class UiSettings {
    private boolean myLocationButton, zoomControls, compass, scaleControls;
    private int logoBottomMargin;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}
