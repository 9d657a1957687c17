package com.activity;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application. Its instance is the Context that code outside any screen uses (lgPro
 * creates its folders with it before the first screen exists), and it keeps the open screens.
 */
public class lgApplication extends Application {
    private static lgApplication mInstance = null;
    private final List<Activity> mActivityList = new ArrayList<Activity>();

    public static lgApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs. Android runs the Application's onCreate before
        // any screen's onCreate.
        mInstance = this;
    }

    public void addActivity(Activity activity) {
        // A screen added twice is kept once, so a single finishActivity call forgets it.
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    /**
     * Called from a screen's onDestroy, so the screen is already going: it is only forgotten.
     */
    public void finishActivity(Activity activity) {
        mActivityList.remove(activity);
    }
}
