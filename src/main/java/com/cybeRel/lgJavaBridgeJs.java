/*
 * Exposes two methods that page JavaScript can call on a WebView, and each one only logs its
 * arguments on the thread that created the bridge.
 */
package com.cybeRel;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class lgJavaBridgeJs {
        /**
         * Handler() binds to the Looper of the constructing thread, so the bridge must be created
         * on a thread that has one, usually the main thread.
         */
        private final Handler handler = new Handler();
        @JavascriptInterface
        public void callAndroid(final String arg) { //必须添加注解
            // JavascriptInterface methods run on a WebView background thread, and posting moves
            // the logging onto the Handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("ZW", "calAndroid(" + arg + ")");
                }
            });
        }
        @JavascriptInterface
        public void callAndroid222(final String arg, final String arg1) { //必须添加注解
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("zwzw", "callAndroid222(" + arg + ","+arg1+")");
                }
            });
        }
}
