package com.torsavik;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when the View is tapped
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a View.
     *
     * @param view - View the user tapped.
     * @param x - x position of the tap.
     * @param y - y position of the tap.
     */
    void onViewTap(View view, float x, float y);

}
