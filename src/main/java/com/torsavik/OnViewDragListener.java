package com.torsavik;

/**
 * Callback when the user drags the view
 */
public interface OnViewDragListener {

    /**
     * Callback for when the photo is dragged
     *
     * @param dx - the change in the x position of the drag
     * @param dy - the change in the y position of the drag
     */
    void onDrag(float dx, float dy);
}
