package com.torsavik;

import android.view.MotionEvent;

/**
 * Interface definition for callback to be invoked when attached View is flung a single time by touch
 */
public interface OnSingleFlingListener {

    /**
     * A callback to receive a flung touch gesture.
     *
     * @param e1 - the move that triggered the fling.
     * @param e2 - the motion that triggered the up event.
     * @param velocityX - X velocity of the fling (pixels/second)
     * @param velocityY - Y velocity of the fling (pixels/second)
     * @return - true if the event is consumed, else false
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                  float velocityX, float velocityY);
}
