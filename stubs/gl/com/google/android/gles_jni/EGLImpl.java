/*
 * Answers EGL10 calls with success and draws nothing, keeping one display and one config, sizing
 * surfaces from their SurfaceHolder frame or pbuffer attributes, and counting undestroyed surfaces
 * in a static set shared by all instances.
 */
package com.google.android.gles_jni;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in of the phone's EGL (the renderer) for the Robolectric host, where the platform's
 * EGLImpl has no native library. EGLContext.getEGL() creates this class; it comes first on the
 * test class path. It is a plain GPU that draws nothing: one display and config, contexts and
 * surfaces are objects, every call succeeds, a window surface has the size of its SurfaceHolder's
 * frame, the surfaces made and not yet destroyed can be counted (liveSurfaces), and the GL of a
 * context (EGLContextImpl) does nothing; GLES20 calls are no-ops under Robolectric anyway.
 */
public class EGLImpl implements EGL10 {
    private static final EGLDisplay DISPLAY = new EGLDisplay() {};
    private static final EGLConfig CONFIG = new EGLConfig() {};

    private static class Surface extends EGLSurface {
        final Object window;
        final int w, h;
        Surface(Object window, int w, int h) { this.window = window; this.w = w; this.h = h; }
    }

    private static final Set<EGLSurface> LIVE = ConcurrentHashMap.newKeySet();

    /** How many surfaces were made and not yet destroyed. */
    public static int liveSurfaces() { return LIVE.size(); }

    private static EGLSurface live(EGLSurface s) {
        LIVE.add(s);
        return s;
    }

    private EGLContext mContext = EGL_NO_CONTEXT;
    private EGLSurface mDraw = EGL_NO_SURFACE, mRead = EGL_NO_SURFACE;

    public EGLDisplay eglGetDisplay(Object native_display) { return DISPLAY; }
    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        if (major_minor != null && major_minor.length >= 2) { major_minor[0] = 1; major_minor[1] = 4; }
        return true;
    }
    public boolean eglTerminate(EGLDisplay display) { return true; }
    /**
     * Gives an empty string for every name, where the platform's EGL reports its vendor, version
     * and extensions.
     */
    public String eglQueryString(EGLDisplay display, int name) { return ""; }
    public int eglGetError() { return EGL_SUCCESS; }

    /**
     * Ignores attrib_list and offers the one config whatever it asks for, where the platform's EGL
     * filters configs by those attributes.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        return eglGetConfigs(display, configs, config_size, num_config);
    }
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
        if (configs != null && config_size > 0) configs[0] = CONFIG;
        if (num_config != null) num_config[0] = 1;
        return true;
    }
    /**
     * Every attribute reads as 0 here, unlike the platform's EGL, which gives the config's own
     * values.
     */
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
        return new EGLContextImpl(1);
    }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
        Rect r = native_window instanceof SurfaceHolder ? ((SurfaceHolder) native_window).getSurfaceFrame() : null;
        return live(new Surface(native_window, r == null ? 0 : r.width(), r == null ? 0 : r.height()));
    }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
        int w = 0, h = 0;
        for (int i = 0; attrib_list != null && i + 1 < attrib_list.length; i += 2) {
            if (attrib_list[i] == EGL_WIDTH) w = attrib_list[i + 1];
            if (attrib_list[i] == EGL_HEIGHT) h = attrib_list[i + 1];
        }
        return live(new Surface(null, w, h));
    }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
        return live(new Surface(native_pixmap, 0, 0));
    }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        LIVE.remove(surface);
        return true;
    }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        Surface s = (Surface) surface;
        value[0] = attribute == EGL_WIDTH ? s.w : attribute == EGL_HEIGHT ? s.h : 0;
        return true;
    }

    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        mDraw = draw;
        mRead = read;
        mContext = context;
        return true;
    }
    public synchronized EGLContext eglGetCurrentContext() { return mContext; }
    public synchronized EGLDisplay eglGetCurrentDisplay() { return mContext == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : DISPLAY; }
    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) { return readdraw == EGL_READ ? mRead : mDraw; }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return true; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
