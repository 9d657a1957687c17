package com.torsavik;

import android.widget.ImageView;

/**
 * Interface definition for callback to be invoked when the ImageView is
 * tapped with a single tap outside the initial display bounds.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive a tap outside the photo.
     *
     * @param view - The ImageView that was tapped.
     */
    void onOutsidePhotoTap(ImageView view);
}
