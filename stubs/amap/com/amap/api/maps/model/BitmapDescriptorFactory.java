// Stand-in for the AMap map SDK: makes icons from a drawable resource or from a view.
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }

    /**
     * The view itself is kept here; AMap draws it into a bitmap at once, so later changes to the
     * view don't show.
     */
    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view);
    }
}
