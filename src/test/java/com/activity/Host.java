package com.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLContext;

/**
 * The host's part that Robolectric doesn't do by itself: media info for the app's raw clips (else
 * MediaPlayer.create returns null and ActMain's voice players are never made), running the main
 * looper in step with real time (the drone stand-in calls back from its own thread), and reading
 * what a screen shows.
 */
public final class Host {
    private Host() {
    }

    /** Every data source plays for one second and is ready at once. */
    public static void prepareMedia() {
        // Each source has a duration of 1000 ms and a preparation delay of 0, so every clip is
        // ready as soon as it is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Connects the app's lgPro to the drone stand-in and waits for state 5. */
    public static lgPro connect() {
        lgPro pro = lxSigPro.getLogicInstance();
        pro.Connect("172.16.11.1");
        runUntil(() -> pro.CntState() == 5);
        return pro;
    }

    /** What the system does for a SurfaceView on a screen: its surface is created and sized. */
    public static void createSurface(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        // Each registered callback is told its surface was created and then sized, in that order,
        // as the system would do.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            // The callbacks receive format 0 and the view's laid-out size.
            cb.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }

    /**
     * The EGL surfaces made and not yet destroyed. The EGL stand-in is loaded beside the sandbox,
     * so it is reached through the instance the app gets.
     */
    public static int eglSurfaces() {
        return ReflectionHelpers.callStaticMethod(EGLContext.getEGL().getClass(), "liveSurfaces");
    }

    /** Lets the main looper run for ms of real time, its clock moving with it. */
    public static void run(long ms) {
        // Sleeping and looper time advance together in 20 ms steps. This gives other threads real
        // time to post, and lets posted delays fall due. A 100 ms run is about five steps.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until done holds, for at most ten seconds; returns whether it held. */
    public static boolean runUntil(BooleanSupplier done) {
        // The condition is checked before each step, so one that is already true costs no time. At
        // 20 ms per step, ten seconds allows about 500 steps.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // One last check after the deadline means a condition met on the final step still counts.
        return done.getAsBoolean();
    }

    /** The texts of the shown TextViews, top of the view tree first. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view hides its children too, so their texts are skipped.
        if (!v.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The TextView (or Button) under v showing exactly text, or null. */
    public static TextView find(View v, String text) {
        // contentEquals compares characters, so styled text matches by its characters alone.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // The search is depth-first, and the first match in child order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Draws the screen into a PNG (real pixels under @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must have been laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /**
     * Each test has new app folders, but FileProvider keeps the roots it read first in a static
     * cache: a test that shares a file makes it read them again.
     */
    public static void resetFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is kept set instead of being swallowed.
            Thread.currentThread().interrupt();
        }
    }
}
