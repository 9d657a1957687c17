package com.torsavik;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Photo pager of ActPhoto (act_photo). A PhotoView that is being pinched hands the pager events
 * whose pointers no longer match the one it tracks, and ViewPager then throws
 * IllegalArgumentException ("pointerIndex out of range"); such an event is dropped instead.
 */
public class lgPicViewPager extends ViewPager {

    public lgPicViewPager(Context context) {
        super(context);
    }

    public lgPicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only IllegalArgumentException is caught; every other exception from ViewPager still
        // propagates.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event with the child PhotoView.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event is reported as unhandled.
            return false;
        }
    }
}
