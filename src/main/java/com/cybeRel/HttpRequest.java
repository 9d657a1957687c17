/*
 * Performs a GET on a new thread for each call and hands the text body, or null, to the callback
 * along with the caller's tag.
 */
package com.cybeRel;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET on its own thread; the callback gets the body, or null on failure.
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";

    public interface RequestCbk {
        void onHttpRequestCbk(Object tag, String mes);
    }

    public void Get(final String url, final Object tag, final RequestCbk cbk) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each give up after 10 seconds; a timeout is caught
                    // and leaves the body null.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Any status other than 200 also yields null.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                        in.close();
                        // Decoded as UTF-8 whatever charset the server declares.
                        body = out.toString("UTF-8");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Get " + url + ": " + e);
                } finally {
                    if (conn != null) conn.disconnect();
                }
                // Called on the worker thread after disconnect, so UI work must be posted to the
                // main thread.
                if (cbk != null) cbk.onHttpRequestCbk(tag, body);
            }
        }).start();
    }
}
