/*
 * Sets up an EGL10 environment for OpenGL ES 2.0 and manages the surfaces drawn with it. config()
 * may replace the default channel and depth sizes, and it must come before eglInit(). eglInit()
 * initializes the default display, takes the first matching config and creates a context from it.
 * Surfaces built from that config are bound with makeCurrent(), presented with swapBuffers() and
 * freed with destroySurface(). destroy() unbinds and deletes the context, terminates the display
 * and nulls mEgl, after which the guarded methods return false, 0 or null.
 */
package com.garsaTro;

import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class lgEglEnv {

	/**
	 * EGL10 has no constant for this attribute key, so it is declared here; eglInit pairs it with
	 * 2 to request an OpenGL ES 2.0 context.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	public EGL10 mEgl = null;
	public GL10 mGL = null;
	public EGLDisplay mEglDisplay = null;
	public EGLConfig mEglConfig = null;
	public EGLContext mEglContext = null;

	// Surface的创建类型可以有以下三种(用什么方法创建Surface最终会选择相应的Surface)
	public final static int SURFACE_PBUFFER = 1;
	public final static int SURFACE_PIM = 2;
	public final static int SURFACE_WINDOW = 3;

	// 常用变量(用于存放EGL的配置数据)，若不进行配置，则使用如下默认配置
	private int red = 8;
	private int green = 8;
	private int blue = 8;
	private int alpha = 8;
	private int depth = 16; // 一般选择16
	private int renderType = 4;// EGL_OPENGL_ES2_BIT

	/* 以下两个的选取有一些条件制约！ */
	private int bufferType = EGL10.EGL_SINGLE_BUFFER; // Buffer的选取类型 (EGL_SINGLE_BUFFER)
	/**
	 * No setter changes this, so eglInit always passes EGL_NO_CONTEXT and the new context shares
	 * objects with no other context.
	 */
	private EGLContext shareContext = EGL10.EGL_NO_CONTEXT; // 用于创建新的EGLContext时共享
															// 上下文资源(可以相互利用和渲染资源)

	/** 1.配置EGL */
	public void config(int r, int g, int b, int a, int d, int render_type) {
		// These values are only read when eglInit builds its attribute list, so calling this
		// afterwards has no effect until eglInit runs again.
		red = r;
		green = g;
		blue = b;
		alpha = a;
		depth = d;
		renderType = render_type;
	}

	/** 2.初始化EGL */
	public int eglInit() {
		// Key/value pairs terminated by EGL_NONE; eglChooseConfig treats the size values as
		// minimums, so a config with larger channels can still match.
		int[] renderAttributes = { EGL10.EGL_RED_SIZE, red,// 默认的像素格式支持
				EGL10.EGL_GREEN_SIZE, green, EGL10.EGL_BLUE_SIZE, blue, EGL10.EGL_ALPHA_SIZE, alpha, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_RENDERABLE_TYPE, renderType, EGL10.EGL_NONE };

		mEgl = (EGL10) EGLContext.getEGL();
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		mEgl.eglInitialize(mEglDisplay, version);
		int[] configNum = new int[1];
		// With a null array this call only writes the number of matching configs into configNum,
		// which then sizes the array for the second call.
		mEgl.eglChooseConfig(mEglDisplay, renderAttributes, null, 0, configNum);
		// On a first call with no match, mEgl and mEglDisplay are set but mEglConfig and
		// mEglContext stay null, so surface creation returns null and makeCurrent returns false.
		if (configNum[0] == 0) {
			return -1;
		}
		EGLConfig[] configs = new EGLConfig[configNum[0]];
		mEgl.eglChooseConfig(mEglDisplay, renderAttributes, configs, configNum[0], configNum);
		mEglConfig = configs[0];

		int[] glAttributes = { EGL_CONTEXT_CLIENT_VERSION, 2,// OpenGL ES 2.0
				EGL10.EGL_NONE };
		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, shareContext, glAttributes);
		return 0;
	}

	/** 3.销毁EGL */
	public void destroy() {
		synchronized (this) {
			if (null == mEgl || mEglDisplay == null || null == mEglContext) {
				return;
			}
			// The context is released from this thread before it is destroyed, with no surfaces
			// bound.
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			mEgl.eglTerminate(mEglDisplay);
			// Nulling mEgl is what makes the null guards in the other methods fail from now on;
			// the display, config and context fields keep their old references.
			mEgl = null;
			mGL = null;
		}
	}

	/** 更新帧缓存 */
	public boolean swapBuffers(EGLSurface eglSurface) {
		synchronized (this) {
			Log.d("渲染---", (mEgl == null) + " " + (mEglDisplay == null) + " " + (eglSurface == null));
			if (null == mEgl || null == mEglDisplay  || null == eglSurface) {
				return false;
			}
			return mEgl.eglSwapBuffers(mEglDisplay, eglSurface);
		}
	}

	public boolean setPresentationTime(EGLSurface eglSurface, long nsecs) {
		return false;
	}

	public int getWidth(EGLSurface eglSurface) {
		if (null != mEgl && null != mEglDisplay && null != eglSurface) {
			int[] value = new int[1];
			// Queries the surface's current width in pixels; both size getters return 0 before
			// eglInit, after destroy, or for a null surface.
			mEgl.eglQuerySurface(mEglDisplay, eglSurface, EGL10.EGL_WIDTH, value);
			return value[0];
		}
		return 0;
	}

	public int getHeight(EGLSurface eglSurface) {
		if (null != mEgl && null != mEglDisplay && null != eglSurface) {
			int[] value = new int[1];
			mEgl.eglQuerySurface(mEglDisplay, eglSurface, EGL10.EGL_HEIGHT, value);
			return value[0];
		}
		return 0;
	}

	/** 将EGLContext和eglSurface绑定 */
	public boolean makeCurrent(EGLSurface eglSurface) {
		synchronized (this) {
			if (null == mEgl || mEglDisplay == null || null == eglSurface || null == mEglContext) {
				return false;
			}
			boolean ret = mEgl.eglMakeCurrent(mEglDisplay, eglSurface, eglSurface, mEglContext);
			mGL = (GL10) mEglContext.getGL();
			return ret;
		}
	}

	public EGLSurface createWindowSurface(Object nativeTarget) 
	{
		EGLSurface eglsureface = null;
		if (null != mEgl && null != mEglDisplay && null != mEglConfig) {
			// A null attribute list takes EGL defaults; nativeTarget must be a window type that
			// Android's EGL accepts, such as a Surface or SurfaceTexture.
			eglsureface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, nativeTarget, null);
		}
		return eglsureface;
	}

	public EGLSurface createPixmapSurface(Object nativePixmapTarget) 
	{
		EGLSurface eglsureface = null;
		if (null != mEgl && null != mEglDisplay && null != mEglConfig) {
			eglsureface = mEgl.eglCreatePixmapSurface(mEglDisplay, mEglConfig, nativePixmapTarget, null);
		}
		return eglsureface;
	}

	public EGLSurface createPbufferSurface(int width, int height) 
	{
		EGLSurface eglsureface = null;
		if (null != mEgl && null != mEglDisplay && null != mEglConfig) {
			// Off-screen surface of the given size, e.g. 640 and 480 give a 640x480 pbuffer; it is
			// null until eglInit has chosen a config.
			int[] attrs = { EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE };
			eglsureface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEglConfig, attrs);
		}
		return eglsureface;
	}

	/** 销毁eglSurface */
	public void destroySurface(EGLSurface eglSurface) {
		if (null != mEgl && null != mEglDisplay && null != eglSurface) {
			mEgl.eglDestroySurface(mEglDisplay, eglSurface);
		}
	}

	/**
	 * 设置clear的背景色---对指定的fbo进行处理(指定EGLSurface--确保当前环境)
	 * 
	 * @param fbo
	 *            帧缓冲
	 * @param surface
	 *            要绑定的surface，为null时返回false
	 * @param red
	 *            clear的背景
	 * @param green
	 *            clear的背景
	 * @param blue
	 *            clear的背景
	 */
	private boolean lgCleanColor(int fbo, EGLSurface surface, float red, float green, float blue) {
		if (null == surface || fbo < 0) {
			return false;
		}
		/** 1.与指定的EGLSurface进行绑定，从而与EGL环境进行绑定 */
		if (!this.makeCurrent(surface)) {
			return false;
		}
		/** 2.绑定到指定的fbo */
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
		/** 3.设置opengl视图 */
		int w = this.getWidth(surface);
		int h = this.getHeight(surface);
		GLES20.glViewport(0, 0, w, h);
		/** 4.设置背景色 */
		GLES20.glClearColor(red, green, blue, 1.0f);
		/** 5.清屏，激活设置生效 */
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		return true;
	}

}
