/*
 * Keeps one eagerly created instance, which init installs as the default handler for uncaught
 * exceptions while remembering the handler it replaced. On a crash it logs, writes the trace to a
 * file, and then calls that remembered handler.
 */
package com.cybeRel;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Handler of uncaught exceptions: writes the stack trace to the log and to crash.txt in the app's
 * log folder, then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler mInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler = null;
    private Context mContext = null;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return mInstance;
    }

    /** 每个界面创建时都会调用：已注册时不再包装自己。 */
    public synchronized void init(Context context) {
        // Refreshed on every call, even after registration; only the application context is kept.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler cur = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this object as mDefaultHandler, and the
        // crash path would call itself.
        if (cur == this) return;
        mDefaultHandler = cur;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "uncaughtException in " + t.getName(), e);
        // With no context, or no available external folder, only logcat gets the trace.
        File dir = (mContext == null) ? null : mContext.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
        if (dir != null) {
            // Opened in append mode, so each crash adds a timestamped block after the earlier
            // ones.
            try (PrintWriter w = new PrintWriter(new FileWriter(new File(dir, "crash.txt"), true))) {
                w.println(lgUtil.TimeLong2Str(null, System.currentTimeMillis()) + "  " + t.getName());
                e.printStackTrace(w);
            } catch (Exception ex) {
                Log.e(TAG, "crash.txt: " + ex);
            }
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
