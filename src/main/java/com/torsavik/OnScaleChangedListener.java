package com.torsavik;

/**
 * Interface definition for callback to be invoked when attached ImageView scale changes
 */
public interface OnScaleChangedListener {


    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the factor by which the scale changed
     * @param focusX the focal point on the x-axis
     * @param focusY the focal point on the y-axis
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
