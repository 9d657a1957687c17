package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in of the platform's EGL context class for the Robolectric host (see EGLImpl beside it):
 * the platform's one builds a GLImpl, which has no native library here. Its GL does nothing and
 * answers 0, false or null.
 */
public class EGLContextImpl extends EGLContext {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                Class<?> t = method.getReturnType();
                return t == int.class ? 0 : t == boolean.class ? false : null;
            });
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    /**
     * All contexts share this one GL, unlike the platform, which gives each context its own.
     */
    @Override
    public GL getGL() {
        return GL;
    }
}
