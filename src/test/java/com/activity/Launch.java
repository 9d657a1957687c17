package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the manifest's launcher activity under Robolectric with the
 * stand-ins, lets the main looper run for -Dlaunch.seconds (default 5), prints the texts on screen
 * and saves target/launch.png. It is no test: surefire's default includes don't match its name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Host.prepareMedia();
        Context ctx = RuntimeEnvironment.getApplication();
        // This is the launcher entry as the manifest declares it.
        Intent main = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // asSubclass fails at once if the launcher class is not an Activity.
        Class<? extends Activity> cls = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, as a real launch would.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // With -Dlaunch.seconds=10 the looper runs for 10000 ms. The default of 5 gives 5000 ms.
        Host.run(Long.getLong("launch.seconds", 5) * 1000);
        System.out.println("== " + cls.getSimpleName() + " shows:");
        for (String text : Host.texts(activity)) {
            System.out.println(text);
        }
        // The path is relative to the working directory.
        File png = new File("target/launch.png");
        Host.screenshot(activity, png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
