package com.torsavik;

/**
 * Interface definition for callbacks to be invoked when attached View has
 * scaling, drag, fling gesture
 */
interface OnGestureListener {

    /**
     * @param scaleFactor Scale Factor of by which content is scaled
     * @param focusX the focal point on the x-axis
     * @param focusY the focal point on the y-axis
     */
    public void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * @param dx Change in x co-ordinate
     * @param dy Change in y co-ordinate
     */
    public void onDrag(float dx, float dy);

    /**
     * @param startX X co-ordinate of start position
     * @param startY Y co-ordinate of start position
     * @param velocityX Velocity along x-axis
     * @param velocityY Velocity along y-axis
     */
    public void onFling(float startX, float startY, float velocityX, float velocityY);
}
