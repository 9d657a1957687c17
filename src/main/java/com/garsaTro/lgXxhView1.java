/*
 * Shows video in a SurfaceView by drawing through an EGL window surface with OpenGL ES 2.0. It
 * draws from three sources: a bundled bitmap when the surface appears, YUV420P byte frames passed
 * to onDrawFrame, and frames a hardware decoder writes into a SurfaceTexture. The YUV path tiles
 * the frame into 1, 2, 3, 4, 6 or 9 cells by setting scale and offset on one shared lgRectangle
 * before each drawSelf. It repeats that layout into an encoder surface while recording, and into
 * an offscreen framebuffer when a snapshot is queued. Touch drags, flings and pinches change
 * rotation and scale, and a Decelerate thread steps fling motion every 20 ms.
 */
package com.garsaTro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import com.symax30.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * One object receives its own surface lifecycle callbacks and the decoder SurfaceTexture's frame
 * notifications. Drawing state, GL objects and recording state therefore all live here, and the
 * synchronized methods guard them with this object's monitor.
 */
public class lgXxhView1 extends SurfaceView implements lgHwDecoder.lgHwDecoderInterface, SurfaceHolder.Callback,
        SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "lgXxhView";
    /**
     * Message code for lgHandler: when it arrives while a decoded frame is pending, the decoder
     * texture is latched and drawn once.
     */
    private static final int UpDataTexture = 1;
    public static final int LGEYE_ENGESTURE_NULL = 0;
    public static final int LGEYE_ENGESTURE_H = 1;   // 左右移动
    public static final int LGEYE_ENGESTURE_V = 2;   // 上下移动
    public static final int LGEYE_ENGESTURE_Z = 4;   // 推拉（缩放）
    /**
     * Union of the three bits, 1|2|4 = 7. EnableGesture is tested one bit at a time with &. A
     * value of 3 (H|V) keeps horizontal and vertical drag and fling but turns off pinch zoom, and
     * 0 disables all three.
     */
    public static final int LGEYE_ENGESTURE_All = LGEYE_ENGESTURE_H | LGEYE_ENGESTURE_V | LGEYE_ENGESTURE_Z;
    // TOUCH 监听接口
    public interface lgXxhViewInterface
    {
        /**
         * Called from upDataDrawSelf once after each surfaceChanged, through the isScaleChange
         * flag.
         */
        void lgXxhViewCallbackScaleChange(lgXxhView1 xh);
        /**
         * Called at the end of lgSetScale and again by lgAutoScale, so one lgAutoScale step
         * delivers it twice.
         */
        void lgXxhViewCallbackZoomChange(lgXxhView1 xh);
        /**
         * onTouchEvent passes event 2 for a double tap, and MyHandler passes 1 for a single tap
         * once 300 ms pass without a second tap.
         */
        void lgXxhViewCallbackTouchEven(lgXxhView1 view, int event);
    }
    /**
     * When true, onDrawFrame(byte[]) and onDrawFrame() use the two-column layout whatever
     * SplitScreen holds, and upDataDrawSelf draws twice with ScaleFit 2.
     */
    public boolean EnableVR = false;
    /**
     * Copied into mRectPrgm.Mirror only by upDataDrawSelf; onDrawFrame(byte[]) sets
     * mRectPrgm.Mirror back to 0 after its screen pass.
     */
    public int Mirror = 0;
    /**
     * True from the end of surfaceCreated until surfaceDestroyed. While it is false, YUV frames,
     * decoder frames, cached redraws and createEncoder are all refused.
     */
    private boolean              IsReady    = false;
    private Context              mContext   = null;
    /**
     * Starts true and is set again by surfaceChanged; the next successful upDataDrawSelf clears it
     * and reports the change once.
     */
    private boolean              isScaleChange = true;
    public  lgXxhViewInterface   Interface  = null;
    private  float  Rotate   = 0.0f;
    public   float  vFtx     = 1.0f ;//图像贴图抽
    public   float  vFty     = 1.0f ;
    public   float  vFtz     = 1.0f ;
    //rander
    private lgEglEnv               EglEnv        = new lgEglEnv();
    /**
     * Created in surfaceCreated and destroyed in surfaceDestroyed or destroy. While it is null,
     * lgCleanColor returns false, so every draw path stops before touching GL.
     */
    private EGLSurface             mWindowSurface= null;
    /**
     * Last width and height from surfaceChanged; destroy sets it to null.
     */
    private lgSize                 WinSize       = new lgSize();
    //FramBuffer
    private int mOffscreenTid   = -1;    // FBO 纹理
    private int mFramebuffer    = -1;    // 0xffffffff
    private int mDepthBuffer    = -1;    // 深度缓冲句柄
    /**
     * lxSnapshot uses this size when the caller's width or height is zero or negative. If this
     * size is also zero, the request is refused with -2.
     */
    private final lxSize OffSize = new lxSize();
    //纹理 yuv
    private YuvFrame                    mYUV          = new YuvFrame();
    /**
     * Values 2, 3 and 9 also have layouts: two columns, three columns, and 3x3. Any value other
     * than 2, 3, 4, 6 and 9 draws one full-size image, and EnableVR forces the two-column layout.
     */
    private int                         SplitScreen   = 1;  // 分屏查看 1=n*n 一幅图像  4:田字  6:3*2
    /**
     * Created once by the first surfaceCreated and kept when the surface is recreated; only
     * destroy releases it.
     */
    private lgRectangle                 mRectPrgm     = null;
    /**
     * Holds a reference to the caller's latest frame array, not a copy, so the caller's later
     * writes to that array show through here.
     */
    private byte[]                      mYUVBuf       = null;
    //BitMap
    private Bitmap                      mBitmap       = null;

    private boolean                     IsDrawd       = false;    // (有绘制纹理 图片) 请求标记
    /**
     * Written by lgRequestRender and read by getDrawType; it starts as Color.
     */
    private DrawType                    mDrawType     = DrawType.Color;

    //纹理回调  截图功能使用
    private int mCptFrameTexture    = -1;    // FBO 纹理
    private int mCptDepthBuffer     = -1;    // 深度缓冲句柄
    private int mCptFrameBuf        = -1;    // 0xffffffff
    /**
     * The size the capture framebuffer was last built for. lgCreateCptFrameBuf compares a request
     * against it to decide whether to rebuild.
     */
    private final lxSize             CptOffSize       = new lxSize();
    /**
     * Packed as 0xRRGGBB and unpacked by R(), G() and B(); it is used as the clear colour of the
     * snapshot framebuffer.
     */
    private int                         BgColor          = 0;

    /**
     * FIFO of pending snapshot requests, guarded by its own monitor. lxSnapshot appends to it, and
     * each onDrawFrame(byte[]) removes at most index 0, so three queued requests need three
     * frames.
     */
    public    final List<lxPhoto>       SnapshotList =new ArrayList<>();    // 缓存命令
    /**
     * Non-null from a successful createEncoder until stopRecord; onDrawFrame(byte[]) draws an
     * extra pass for it while it is set.
     */
    private   lgHwEncoder ModEncoder      = null;
    /**
     * EGL window surface wrapping the encoder's input Surface; swapping it hands one frame to the
     * encoder.
     */
    private   EGLSurface  HwEncoderSerface= null;
    /**
     * RecWidth and RecHeight become the viewport of the recording pass and are reset to 0 by
     * stopRecord.
     */
    private   int         RecWidth        = 0 ;
    private   int         RecHeight       = 0;
    /**
     * Cleared before the encoder is built and set only after construction succeeds, so a failed
     * start leaves it null.
     */
    private   String      mRecPath        = null;//录像路径
    /**
     * 0 means no frame has been recorded yet; the first recorded frame stores its nanoTime here.
     */
    private long          StartRecTimeNs;
    private long          DurRecTimeNs;// 录像时长

    /**
     * The decoder and its SurfaceTexture are created together and released together in destroy,
     * decoder first.
     */
    private lgHwDecoder mHwDecoder = null;
    private SurfaceTexture mDecoderSft = null;
    /**
     * 贴纹理SurfaceTexture
     */
    private boolean IsUpdateSurface = false;
    /**
     * Draws the decoder's external texture; the SurfaceTexture is built on its texture id.
     */
    private lgOesProgram mOesProgram;


    /**
     * Runs on the main looper. On UpDataTexture it latches and draws only if
     * onDecoderSftFrameAvailable flagged a frame, then clears the flag.
     */
    private  Handler lgHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();
            switch(msg.what){
                case UpDataTexture:
                    if(IsUpdateSurface){
                        // updateTexImage must come before the draw so that the external texture
                        // holds the newest decoded frame.
                        mDecoderSft.updateTexImage();
                        onDrawSftFrame(mDecoderSft);
                        IsUpdateSurface =false;
                    }
                    break;
            }
        }
    };

    /**
     * Both constructors run init. If EGL setup fails there, EglEnv stays null and the view never
     * registers for surface callbacks.
     */
    public lgXxhView1(Context context) {
        super(context);
        init(context);
    }


    public lgXxhView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    /**
     * May be null; each callback site checks Interface for null before calling.
     */
    public void setInterface(lgXxhViewInterface mInterface) {
        this.Interface = mInterface;
    }
    public void setRotate(float rotate) {
        this.Rotate = rotate;
    }
    /**
     * Each factor is clamped to [0, 2], so 2.5 becomes 2 and -1 becomes 0. mRectPrgm is created in
     * surfaceCreated; a call before that only keeps the factors here.
     */
    public void setVFit(float ftx, float fty, float ftz) {
        this.vFtx = Math.max(0, Math.min(2.0f, ftx));
        this.vFty = Math.max(0, Math.min(2.0f, fty));
        this.vFtz = Math.max(0, Math.min(2.0f, ftz));
        if (mRectPrgm != null) mRectPrgm.setVfx(this.vFtx, vFty, vFtz);
    }
    /**
     * Builds everything that does not need a surface: the EGL environment, holder callback, pinch
     * detector, bitmap and fling thread. Surface-bound objects wait for surfaceCreated.
     */
    private void init(Context context) {
        // On a nonzero result, init returns before registering the callback or starting mTthread.
        // surfaceCreated then never runs, and onTouchEvent ignores touches because mTthread is
        // null.
        if(EglEnv.eglInit() != 0) {
            EglEnv = null;
            return;
        }
        getHolder().addCallback(this);
        mContext = context ;
        // Fed only from onTouchEvent, and only while two pointers are down and the Z gesture bit
        // is set.
        scaleGestureDetector = new ScaleGestureDetector(context, new MyScaleGestureDetector());

        // Decoded once here and drawn by onDrawFrame() when the surface is created or when a
        // cached redraw selects bitmap mode.
        mBitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.timg);

        // Runs until destroy clears flag and interrupts it; the view keeps no other handle to it.
        mTthread=new Decelerate();
        mTthread.start();
    }
    /**
     * The whole teardown holds the view's monitor, the same one the synchronized draw methods
     * take, so it cannot interleave with a frame being drawn.
     */
    public void destroy() {
        synchronized (this) {
            // Resets layout and fit first. setVFit still reaches mRectPrgm here because the
            // program is destroyed only further down.
            this.setSplitScreen(1);
            this.setVFit(1.0f, 1.0f, 1.0f);

            mContext   = null;
            WinSize    = null;
            if(mTthread!=null){
                // Clearing flag ends the loop on its next check, and interrupt wakes the 20 ms
                // sleep so the loop exits through its catch at once.
                mTthread.flag=false;
                mTthread.interrupt();
                mTthread=null;
            }

            if (mRectPrgm != null) {
                mRectPrgm.destroy();
                mRectPrgm = null;
            }
            if (mHwDecoder != null) {
                // The decoder is released before the SurfaceTexture it renders into.
                mHwDecoder.release();
                mDecoderSft.release();
                mHwDecoder = null;
                mDecoderSft = null;
            }
            if (EglEnv != null) {
                // The window surface is destroyed before the EGL environment that owns it.
                EglEnv.destroySurface(mWindowSurface);
                EglEnv.destroy();
                EglEnv = null;
            }
            // The plane buffers stay allocated, but their size becomes 0, so width() and height()
            // return 0 and upDataDrawSelf refuses to draw them.
            mYUV.clear();

            Log.i(TAG,"destroy: 释放 lgXxhView !");
        }
    }
    /**
     * Prepares a surface for drawing: it makes the EGL surface current, binds framebuffer Fb (the
     * callers pass 0, the default), sets the viewport to the surface size and clears colour and
     * depth. It returns false without drawing when EGL is gone, the surface is null, Fb is
     * negative or makeCurrent fails; callers then abort before swapBuffers.
     */
    private boolean lgCleanColor(int Fb, EGLSurface EglSurface, float R, float G, float B)
    {
        if((EglEnv == null) || (EglSurface == null) || (Fb < 0)) {
            return false;
        }
        if(!EglEnv.makeCurrent(EglSurface)) {
            return false;
        }// 绑定渲染窗口
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, Fb);
        Log.d(TAG,"window=width"+EglEnv.getWidth(EglSurface) +"  "+EglEnv.getHeight(EglSurface));
        GLES20.glViewport(0, 0, EglEnv.getWidth(EglSurface),EglEnv.getHeight(EglSurface));
        GLES20.glClearColor(R, G, B, 1.0f);                     // 颜色缓冲填充颜色
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);  // 清空颜色缓冲和深度缓冲

        return true;
    }
    /**
     * Unlike the overload above, this one does not make any surface current, so the GL context
     * must already be current. It binds framebuffer Fb and clears it at W by H; the float sizes
     * are truncated to int.
     */
    private boolean lgCleanColor(float R, float G, float B, float W, float H, int Fb) {
        // A negative Fb, such as mCptFrameBuf still at -1 because the capture buffer was never
        // built, returns false without touching GL.
        if(Fb < 0 || W < 0 || H < 0) {
            return false;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, Fb);
        GLES20.glViewport(0, 0, (int)W, (int)H);
        GLES20.glClearColor(R, G, B, 1.0f);                     // 颜色缓冲填充颜色
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);  // 清空颜色缓冲和深度缓冲
        return true;
    }
    /* GL_OES_EGL_image_external*/
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only the decoder's SurfaceTexture triggers a draw; any other texture reporting a frame
        // is ignored.
        if(mDecoderSft != null && surfaceTexture == mDecoderSft){
            onDecoderSftFrameAvailable();
        }
    }
    /**
     * Draws one decoded frame full-window on a black background and presents it. The caller must
     * already have called updateTexImage on mst so that the texture holds the frame.
     */
    public synchronized void onDrawSftFrame(SurfaceTexture mst) {
        if(mst == null || IsReady == false) {
            return;
        }
        if(mOesProgram == null) {
            return;
        }
        // Fails after surfaceDestroyed because mWindowSurface is null, so frames decoded while no
        // surface exists are dropped.
        if(!lgCleanColor(0, mWindowSurface, 0.0f, 0.0f, 0.0f))
            return;

        mOesProgram.drawFrame(mst);

        EglEnv.swapBuffers(mWindowSurface);
    }
    /**
     * The order matters: the context must be current before lgRectangle and the decoder program
     * create GL objects. The bitmap draw runs before IsReady is set. If makeCurrent fails, IsReady
     * stays false and the YUV and decoder paths stay off.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder )
    {
        if(EglEnv == null) return;
        mWindowSurface    = EglEnv.createWindowSurface(surfaceHolder);
        // On failure the method returns with IsReady false and no decoder, and the next
        // surfaceCreated tries again.
        if(!EglEnv.makeCurrent(mWindowSurface)) return;

        Log.i(TAG, "surfaceCreated 创建------" + EglEnv.getWidth(mWindowSurface) + "  " + EglEnv.getHeight(mWindowSurface));
        // Only the first surfaceCreated builds the program; later ones reuse it with its scale,
        // offset and fit settings intact.
        if(mRectPrgm == null) {mRectPrgm = new lgRectangle(null);   }
        // 刷新
        onDrawFrame();
        // Set after the first bitmap draw, so YUV and decoder frames start only once the window
        // surface and program exist.
        IsReady = true;

        // The decoder is created once and survives surface recreation; the SurfaceTexture keeps
        // feeding it.
        if(mHwDecoder == null) {lgHwDecoderInit();}
    }
    /**
     * Receives the new width and height as i and i1. Both go to WinSize and mRectPrgm, and
     * isScaleChange is raised so that the next cached redraw reports the scale change.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder,int format, int i, int i1) {
        if(EglEnv == null) return;
        Log.i(TAG,"surfaceCreated1: 设置窗口:w="+i+"  h="+i1);
        // Applies to whichever context is current on this thread; the draw paths set their own
        // viewport again anyway.
        GLES20.glViewport(0, 0, i, i1);
        WinSize.set(i, i1);
        if(mRectPrgm != null) {
            mRectPrgm.ViewSizeChanged(i, i1);
        }
        isScaleChange = true;
        // Each call posts elgUpdataDraw to mHandler.
        lgRequestRander();
        lgRequestRander();
    }
    /**
     * After this runs, draw paths return early until surfaceCreated makes a new window surface.
     * The decoder, program and queued snapshots stay alive.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG,"destroy");
        // The lock keeps the surface from being destroyed while a synchronized draw method is
        // using it.
        synchronized (this) {
            // Nothing draws until surfaceCreated makes the next window surface.
            IsReady = false;
            if (EglEnv != null) {EglEnv.destroySurface(mWindowSurface);}
            mWindowSurface = null;
        }
    }
    /**
     * Deletes the offscreen texture, framebuffer and depth renderbuffer whose ids are positive,
     * and resets each to -1 so a repeat call does nothing. It needs the GL context current.
     */
    private void lgDestroyFramebuffer() {
        int[] buffers = new int[1];
        if(mOffscreenTid > 0) {
            buffers[0] = mOffscreenTid;
            GLES20.glDeleteTextures(1, buffers,0);
            mOffscreenTid = -1;
        }
        if(mFramebuffer > 0) {
            buffers[0] = mFramebuffer;
            GLES20.glDeleteFramebuffers(1, buffers,0);
            mFramebuffer = -1;
        }
        if(mDepthBuffer > 0) {
            buffers[0] = mDepthBuffer;
            GLES20.glDeleteRenderbuffers(1, buffers,0);
            mDepthBuffer = -1;
        }
    }
    /**
     * Not validated; unknown values fall back to the single-image layout, and the change shows on
     * the next draw.
     */
    public void setSplitScreen(int split) {
        SplitScreen  = split ;
    }
    public DrawType getDrawType() {
        return mDrawType;
    }
    // 触发绘制
    public void lgRequestRender(DrawType drawType) {
        if(drawType != null) {
            mDrawType = drawType;
            IsDrawd   = true;
        }
    }
    /**
     * Main YUV path, run under the view's monitor. It copies the frame into mYUV, then draws the
     * layout into the encoder surface while recording, then draws it to the window. If a snapshot
     * is queued, it draws once more into the capture framebuffer and reads that back. Last of all
     * it swaps the window.
     */
    public synchronized void onDrawFrame(byte[] Yuv, int Width, int Height) {
        Log.d(TAG,"onDrawFrame  "+Width+"  "+Height);
        if (Yuv == null) {
            return;
        }
        if (this.IsReady == false) {
            return;
        }
        if (mRectPrgm == null) {
            return;
        }
        // Zero passes this check, but mYUV.setYUV rejects it after the clear below, so a 0x0 frame
        // leaves mYUV empty while drawing continues.
        if (Width < 0 || Height < 0) {
            return;
        }
        mYUVBuf = Yuv;
        mRectPrgm.setYUV(mYUV.yPlane, mYUV.uPlane, mYUV.vPlane, mYUV.width(), mYUV.height());
        // 获取刷新视图区域大小
        float VWidth = Vsize.width;
        float VHeight = Vsize.height;
        // 缓存yuv数据
        synchronized (mYUV) {
            // Cleared and refilled under mYUV's lock, the same lock setEnableVR and setMirror take
            // before redrawing the cached planes.
            mYUV.clear();
            // A return of -1 (array shorter than W*H*3/2 or a size below 1) is not checked, so
            // mYUV stays empty after the clear above.
            mYUV.setYUV(Yuv, Width, Height);
        }
        // 录像
        if (ModEncoder != null) {
            // Each recorded frame raises EncoderCount by one. Once it reaches 4, frames go only to
            // the screen until the count drops below 4 again.
            if (ModEncoder.getRecordState() > 0 && ModEncoder.EncoderCount < 4) {
                long t = System.nanoTime(); //返回系统上启动一个以纳秒为单位的原点的相对时间。
                // Example: the first recorded frame sets the start, so a frame 40 ms later gives
                // DurRecTimeNs = 40,000,000 and getRecTimeMs() = 40.
                if (StartRecTimeNs == 0) {
                    StartRecTimeNs = t;
                }
                DurRecTimeNs = t - StartRecTimeNs;
                // Makes the encoder's surface current. If that fails, the method returns before
                // the screen pass, so the window is not updated for this frame either.
                if (!lgCleanColor(0, HwEncoderSerface, 0.0f, 0.0f, 0.0f)) {
                    return;
                }
                // Overrides the surface-sized viewport from lgCleanColor, so the layout fills the
                // recording size.
                GLES20.glViewport(0, 0, RecWidth, RecHeight);
                // Each cell uses scale 1/n of the axis and an offset centred on 0. With two
                // columns, ScaleX 0.5 and MoveX -0.25 and +0.25; with three, ScaleX 1/3 and MoveX
                // -1/3, 0 and +1/3. Rows follow the same rule with ScaleY and MoveY.
                if (EnableVR == true || SplitScreen == 2) {  // 2 左右
                    mRectPrgm.ScaleX = 0.5f;
                    mRectPrgm.ScaleY = 1.0f;
                    mRectPrgm.MoveX  = -0.25f;
                    mRectPrgm.MoveY  = 0;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.25f;
                    mRectPrgm.MoveY  = 0;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                } else if (SplitScreen == 3) {         //3
                    mRectPrgm.ScaleX = 0.33333333f;
                    mRectPrgm.ScaleY = 1.0f;
                    mRectPrgm.MoveX  = -0.333333333f;
                    mRectPrgm.MoveY  = 0;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.0f;
                    mRectPrgm.MoveY  = 0;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.333333333f;
                    mRectPrgm.MoveY = 0;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    Log.d(TAG,"3分屏=scaley "+mRectPrgm.ScaleY+" w:"+Width+  " h:"+Height);
                } else if (SplitScreen == 4) {         //4
                    mRectPrgm.ScaleX = 0.5f;
                    mRectPrgm.ScaleY = 0.5f;
                    mRectPrgm.MoveX  = -0.25f;
                    mRectPrgm.MoveY = -0.25f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX = 0.25f;
                    mRectPrgm.MoveY = -0.25f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.25f;
                    mRectPrgm.MoveY  = 0.25f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX = -0.25f;
                    mRectPrgm.MoveY = 0.25f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                } else if (SplitScreen == 6) {
                    mRectPrgm.ScaleX = 0.33333333f;
                    mRectPrgm.ScaleY = 0.5f;
                    mRectPrgm.MoveY  = -0.25f;
                    mRectPrgm.MoveX = -0.333333333f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.0f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.333333333f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveY = 0.25f;
                    mRectPrgm.MoveX = -0.333333333f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.0f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.333333333f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                } else if (SplitScreen == 9) {
                    mRectPrgm.ScaleX = 0.33333333f;
                    mRectPrgm.ScaleY = 0.33333333f;
                    mRectPrgm.MoveY = -0.333333333f;
                    mRectPrgm.MoveX = -0.333333333f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.0f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.333333333f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveY = 0.0f;
                    mRectPrgm.MoveX = -0.333333333f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.0f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.333333333f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveY = 0.333333333f;
                    mRectPrgm.MoveX = -0.333333333f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.0f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                    mRectPrgm.MoveX  = 0.333333333f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                } else {                   //1
                    mRectPrgm.ScaleX = 1.0f;
                    mRectPrgm.ScaleY = 1.0f;
                    mRectPrgm.MoveX  = 0.0f;
                    mRectPrgm.MoveY  = 0.0f;
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                }
                synchronized (mYUV) {
                    // One more draw with mYUV's own planes and size, read under its lock, using
                    // whatever scale and offset the last cell set.
                    mRectPrgm.drawSelf(mYUV.yPlane, mYUV.uPlane, mYUV.vPlane, mYUV.width(), mYUV.height());
                }
                // Swapping the encoder surface hands the composed frame to the encoder's input.
                EglEnv.swapBuffers(HwEncoderSerface);
                ModEncoder.EncoderCount++;
            }
        }
        // 渲染Framebuffer
        if (!lgCleanColor(0, mWindowSurface, 0.0f, 0.0f, 0.0f)) {
            // Switches back to the window surface; after surfaceDestroyed this fails and the frame
            // is not shown.
            return;
        }
        GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface),EglEnv.getHeight(mWindowSurface));
        // 按填充模式绘制帧
        mRectPrgm.ScaleFit = 3;
        // Same layouts as the recording pass, with ScaleFit 3, now at the window's viewport.
        if (EnableVR == true || SplitScreen == 2) {  // 2 左右
            mRectPrgm.ScaleX = 0.5f;
            mRectPrgm.ScaleY = 1.0f;
            mRectPrgm.MoveX  = -0.25f;
            mRectPrgm.MoveY  = 0;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.25f;
            mRectPrgm.MoveY  = 0;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
        } else if (SplitScreen == 3) {  //3
            mRectPrgm.ScaleX = 0.33333333f;
            mRectPrgm.ScaleY = 1.0f;
            mRectPrgm.MoveX  = -0.333333333f;
            mRectPrgm.MoveY  = 0;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.0f;
            mRectPrgm.MoveY  = 0;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.333333333f;
            mRectPrgm.MoveY  = 0;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            Log.d(TAG,"3分屏=scaley "+mRectPrgm.ScaleY+" w:"+Width+  " h:"+Height+" myuv.Y"+mYUV.yPlane+" MyUV.V"+mYUV.vPlane);
        } else if (SplitScreen == 4) {   //4
            mRectPrgm.ScaleX = 0.5f;
            mRectPrgm.ScaleY = 0.5f;
            mRectPrgm.MoveX  = -0.25f;
            mRectPrgm.MoveY  = -0.25f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  =  0.25f;
            mRectPrgm.MoveY  = -0.25f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  =  0.25f;
            mRectPrgm.MoveY  =  0.25f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = -0.25f;
            mRectPrgm.MoveY  =  0.25f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
        } else if (SplitScreen == 6) {   //6
            mRectPrgm.ScaleX = 0.33333333f;
            mRectPrgm.ScaleY = 0.5f;
            mRectPrgm.MoveY  = -0.25f;
            mRectPrgm.MoveX  = -0.333333333f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.0f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.333333333f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveY  = 0.25f;
            mRectPrgm.MoveX  = -0.333333333f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.0f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.333333333f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
        } else if (SplitScreen == 9) {    //9
            mRectPrgm.ScaleX = 0.33333333f;
            mRectPrgm.ScaleY = 0.33333333f;
            mRectPrgm.MoveY  = -0.333333333f;
            mRectPrgm.MoveX  = -0.333333333f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.0f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.333333333f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveY = 0.0f;
            mRectPrgm.MoveX = -0.333333333f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.0f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.333333333f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveY = 0.333333333f;
            mRectPrgm.MoveX = -0.333333333f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.0f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            mRectPrgm.MoveX  = 0.333333333f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
        } else {                    // 1
            mRectPrgm.ScaleX = 1.0f;
            mRectPrgm.ScaleY = 1.0f;
            mRectPrgm.MoveX  = 0.0f;
            mRectPrgm.MoveY  = 0.0f;
            mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
        }
        // 屏幕渲染完成，再进行截图处理
        mRectPrgm.Mirror = 0;
        // Takes at most one request per frame, under the list's own lock, so lxSnapshot can append
        // from another thread at the same time.
        lxPhoto snapshot = null;
        synchronized (SnapshotList) {
            if (SnapshotList.size() > 0) {
                snapshot = SnapshotList.get(0);
                SnapshotList.remove(snapshot);
            }
        }
        // The capture pass runs after the screen pass but before the window swap, so a snapshot
        // shows the same frame the screen is about to present.
        if(snapshot != null) {
            // Builds or reuses the capture framebuffer at the requested size; a non-positive size
            // leaves the old one in place.
            lgCreateCptFrameBuf(snapshot.width, snapshot.height);
            // Binds the capture framebuffer, sets the viewport to the snapshot size and clears it
            // to BgColor. Snapshot then reads from whichever framebuffer is bound.
            lgCleanColor(R(), G(), B(), snapshot.width, snapshot.height, mCptFrameBuf);
            // Repeats the screen layout into the capture framebuffer. In the two- and three-column
            // cases MoveY is not set again, so it keeps the 0 the screen pass just left.
            if (EnableVR == true || SplitScreen == 2) {  // 2 左右
                mRectPrgm.ScaleX = 0.5f;
                mRectPrgm.ScaleY = 1.0f;
                mRectPrgm.MoveX  = -0.25f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.25f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            } else if (SplitScreen == 3) {  //3
                mRectPrgm.ScaleX = 0.33333333f;
                mRectPrgm.ScaleY = 1.0f;
                mRectPrgm.MoveX  = -0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            } else if (SplitScreen == 4) {   //4
                mRectPrgm.ScaleX = 0.5f;
                mRectPrgm.ScaleY = 0.5f;
                mRectPrgm.MoveX  = -0.25f;
                mRectPrgm.MoveY  = -0.25f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  =  0.25f;
                mRectPrgm.MoveY  = -0.25f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  =  0.25f;
                mRectPrgm.MoveY  =  0.25f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = -0.25f;
                mRectPrgm.MoveY  =  0.25f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            } else if (SplitScreen == 6) {   //6
                mRectPrgm.ScaleX = 0.33333333f;
                mRectPrgm.ScaleY = 0.5f;
                mRectPrgm.MoveY  = -0.25f;
                mRectPrgm.MoveX  = -0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveY  = 0.25f;
                mRectPrgm.MoveX  = -0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            } else if (SplitScreen == 9) {    //9
                mRectPrgm.ScaleX = 0.33333333f;
                mRectPrgm.ScaleY = 0.33333333f;
                mRectPrgm.MoveY  = -0.333333333f;
                mRectPrgm.MoveX  = -0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveY = 0.0f;
                mRectPrgm.MoveX = -0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveY = 0.333333333f;
                mRectPrgm.MoveX = -0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            } else {                    // 1
                mRectPrgm.ScaleX = 1.0f;
                mRectPrgm.ScaleY = 1.0f;
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.MoveY  = 0.0f;
                mRectPrgm.drawSelf(mYUV.yPlane, mYUV.vPlane, mYUV.yPlane, Width, Height);
            }
            // 输出照片
            Snapshot(snapshot);
        }
        // 显示到屏幕
        EglEnv.swapBuffers(mWindowSurface);
    }

    /**
     * Example: BgColor 0x336699 gives R = 0x33/255 = 0.2, G = 0x66/255 = 0.4 and B = 0x99/255 =
     * 0.6. Bits above the red byte are ignored.
     */
    public float R() { return ((float)((BgColor >> 16) & 0x000000ff)) / 255.0f; }
    public float G() { return ((float)((BgColor >> 8) & 0x000000ff)) / 255.0f; }
    public float B() { return ((float)(BgColor & 0x000000ff)) / 255.0f; }
    // 绘制截图相关函数
    private void lgDeleteCptFrameBuf() {
        // Deletes the capture texture, depth renderbuffer and framebuffer whose ids are positive
        // and resets each to -1, so a second call does nothing; it needs the GL context current.
        int buffers[] = new int[1];
        if (mCptFrameTexture > 0) {
            buffers[0] = mCptFrameTexture;
            GLES20.glDeleteTextures(1, buffers, 0);
            mCptFrameTexture = -1;
        }
        if (mCptDepthBuffer > 0) {
            buffers[0] = mCptDepthBuffer;
            GLES20.glDeleteRenderbuffers(1, buffers,0);
            mCptDepthBuffer = -1;
        }
        if (mCptFrameBuf > 0) {
            buffers[0] = mCptFrameBuf;
            GLES20.glDeleteFramebuffers(1, buffers,0);
            mCptFrameBuf = -1;
        }
    }
    /**
     * Builds an RGBA8 colour texture and a 16-bit depth renderbuffer at width x height and
     * attaches both to a new framebuffer. Example: a first 640x480 request builds them, another
     * 640x480 reuses them, and 1280x720 deletes and rebuilds.
     */
    private void lgCreateCptFrameBuf(int width, int height) {
        // OpenGL 默认在GL_TEXTURE0上激活，当进行纹理bind时,会自动的将该纹理设置唯一激活的纹理
        // 注意：对于FBO已经存在或 宽高不变的情况 不会重新创建
        if(width <= 0 || height <=0) {
            // Returns before touching CptOffSize, so the old buffers and their recorded size stay
            // valid.
            return;
        }
        if(CptOffSize.width != width || CptOffSize.height != height) {
            CptOffSize.set(width, height);
            // Old objects are deleted before new ids are generated, so only one capture
            // framebuffer exists at a time.
            lgDeleteCptFrameBuf();
            int txids[] = new int[1];
            //--- 创建纹理 ---
            //根据 glGenTextures 的第一个参数 在把 buffer设为纹理
            GLES20.glGenTextures(1, txids, 0);
            // The same one-element array is reused for the three generated ids, each copied to its
            // field before the next generate call.
            mCptFrameTexture = txids[0];
            //设置纹理目标 ， 绑定纹理对象
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mCptFrameTexture);

            //为纹理图像指定二维纹理目标，并指示图像的细节。边框应为 0
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,width , height,
                    0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // 过滤条件
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // 设置环绕模式
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // 解除纹理绑定
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // 深度缓冲
            GLES20.glGenRenderbuffers(1, txids, 0);
            // Depth storage matches the colour texture's size; a framebuffer needs attachments of
            // equal size to be complete.
            mCptDepthBuffer = txids[0];
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mCptDepthBuffer);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

            GLES20.glGenFramebuffers(1, txids, 0);
            mCptFrameBuf = txids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mCptFrameBuf);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mCptDepthBuffer);
            // The texture is attached as colour 0, so draws into mCptFrameBuf land in
            // mCptFrameTexture.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mCptFrameTexture, 0);
            // Unbinding leaves the default framebuffer active until lgCleanColor binds the capture
            // one.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }
    // 绘制
    public void onDrawFrame() {
        // Draws the bundled bitmap in the current layout with ScaleFit 3. It is not synchronized
        // and does not check IsReady; lgCleanColor's surface check is what stops it when no window
        // surface exists.
        if(mBitmap==null){return;}
        if(mRectPrgm==null){return;}

            Log.d(TAG, "bitmap渲染");
            // 获取刷新视图区域大小
            float VWidth  = Vsize.width;
            float VHeight = Vsize.height;
            // The bitmap is handed to the program once, then drawSelf(mBitmap) is called once per
            // cell below.
            mRectPrgm.setBitmap(mBitmap);

            if(!lgCleanColor(0, mWindowSurface, 0.0f, 0.0f, 0.0f))
                return;
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));
            // Width and Height are read only for this method's locals; the cells are sized through
            // ScaleX and ScaleY.
            int Width  = mBitmap.getWidth();
            int Height = mBitmap.getHeight();
            // 按填充模式绘制帧
            mRectPrgm.ScaleFit = 3;
            // Same cell scales and offsets as the YUV path, with the bitmap as source.
            if(EnableVR == true || SplitScreen == 2) {  // 2 左右
                mRectPrgm.ScaleX = 0.5f;
                mRectPrgm.ScaleY = 1.0f;
                mRectPrgm.MoveX  = -0.25f;
                mRectPrgm.MoveY  = 0;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.25f;
                mRectPrgm.MoveY  = 0;
                mRectPrgm.drawSelf(mBitmap);
            } else if(SplitScreen == 3) {  //3
                mRectPrgm.ScaleX = 0.33333333f;
                mRectPrgm.ScaleY = 1.0f;
                mRectPrgm.MoveX  = -0.333333333f;
                mRectPrgm.MoveY  = 0;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.MoveY  = 0;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.MoveY  = 0;
                mRectPrgm.drawSelf(mBitmap);
            } else if(SplitScreen == 4) {   //4
                mRectPrgm.ScaleX = 0.5f;
                mRectPrgm.ScaleY = 0.5f;
                mRectPrgm.MoveX  = -0.25f;
                mRectPrgm.MoveY  = -0.25f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  =  0.25f;
                mRectPrgm.MoveY  = -0.25f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  =  0.25f;
                mRectPrgm.MoveY  =  0.25f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = -0.25f;
                mRectPrgm.MoveY  =  0.25f;
                mRectPrgm.drawSelf(mBitmap);
            } else if(SplitScreen == 6) {   //6
                mRectPrgm.ScaleX = 0.33333333f;
                mRectPrgm.ScaleY = 0.5f;
                mRectPrgm.MoveY  = -0.25f;
                mRectPrgm.MoveX  = -0.333333333f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveY  = 0.25f;
                mRectPrgm.MoveX  = -0.333333333f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mBitmap);
            } else if(SplitScreen == 9) {    //9
                mRectPrgm.ScaleX = 0.33333333f;
                mRectPrgm.ScaleY = 0.33333333f;
                mRectPrgm.MoveY  = -0.333333333f;
                mRectPrgm.MoveX  = -0.333333333f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveY = 0.0f;
                mRectPrgm.MoveX = -0.333333333f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveY = 0.333333333f;
                mRectPrgm.MoveX = -0.333333333f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.drawSelf(mBitmap);
                mRectPrgm.MoveX  = 0.333333333f;
                mRectPrgm.drawSelf(mBitmap);
            } else {                    // 1
                mRectPrgm.ScaleX = 1.0f;
                mRectPrgm.ScaleY = 1.0f;
                mRectPrgm.MoveX  = 0.0f;
                mRectPrgm.MoveY  = 0.0f;
                mRectPrgm.drawSelf(mBitmap);
            }

            // 显示到屏幕
            EglEnv.swapBuffers(mWindowSurface);

    }

    /**
     * Redraws only when the value actually changes. getDrawSelfMode() 1 redraws the bitmap, 2
     * redraws the cached YUV planes, and any other mode only stores the flag for the next frame.
     */
    public synchronized void setEnableVR(boolean enable) {
        if( mRectPrgm == null ) return;
        if(EnableVR != enable) {
            EnableVR = enable;
            if(mRectPrgm.getDrawSelfMode() == 1) {
                this.onDrawFrame();
            } else if(mRectPrgm.getDrawSelfMode() == 2) {
                // The lock order, the view first and then mYUV, matches onDrawFrame(byte[]), so
                // the two paths cannot deadlock each other.
                synchronized (mYUV) {
                    upDataDrawSelf(mYUV.yPlane, mYUV.uPlane, mYUV.vPlane, mYUV.width(), mYUV.height());
                }
            }
            Log.i(TAG, "setEnableVR: "+mRectPrgm.getDrawSelfMode() );
        }
    }

    /**
     * Unlike setEnableVR, this redraws even when the value has not changed.
     */
    public synchronized void setMirror(int mirror) {
        if( mRectPrgm == null ) return;
        Mirror = mirror;
        if(mRectPrgm.getDrawSelfMode() == 1) {
            this.onDrawFrame();
        } else if(mRectPrgm.getDrawSelfMode() == 2) {
            synchronized (mYUV) {
                upDataDrawSelf(mYUV.yPlane, mYUV.uPlane, mYUV.vPlane, mYUV.width(), mYUV.height());
            }
        }
    }
    /**
     * Redraws the cached planes as one image with ScaleFit 0, or with ScaleFit 2 drawn twice when
     * EnableVR is set. ScaleX, ScaleY, MoveX and MoveY are not touched, so the draw uses whatever
     * the last layout pass left.
     */
    private void upDataDrawSelf(Buffer y, Buffer u, Buffer v, int width, int height) {
        if(y == null || u == null || v == null || IsReady == false || mRectPrgm == null) {
            return;
        }
        if(width < 1 || height < 1) {
            return;
        }
        if(!lgCleanColor(0, mWindowSurface, 0.0f, 0.0f, 0.0f))
            return;
        // Fit mode 0 for the normal view; the VR branch below switches to 2.
        mRectPrgm.ScaleFit = 0;
        if(EnableVR == true) {
            mRectPrgm.ScaleFit = 2;
        }
        // This is the only place Mirror reaches the program.
        mRectPrgm.Mirror = Mirror;
        
        mRectPrgm.drawSelf(y, u, v, width, height);

        if(EnableVR == true) {

            // The second draw keeps the same settings as the first.
            mRectPrgm.drawSelf(y, u, v, width, height);
        }
        // 显示到屏幕
        EglEnv.swapBuffers(mWindowSurface);
        // Reported only after a successful swap, so a scale change raised while no surface exists
        // is reported after the next redraw that succeeds.
        if(isScaleChange) {
            isScaleChange = false;
            if(Interface != null) {
                Interface.lgXxhViewCallbackScaleChange(lgXxhView1.this);
            }
        }
    }

    /**
     * Receives the snapshot bitmap. When a save path was also given, the image has been flipped
     * upright; without a path, its rows arrive in glReadPixels order, bottom row first.
     */
    public static interface SnapshotBitmapCbk
    {
        public void onlxGlViewSnapshotBitmapCbk(Bitmap bitmap);
    }
    /**
     * Receives width*height ints straight from glReadPixels, bottom row first, each int holding
     * one pixel's four RGBA bytes in native byte order.
     */
    public static interface SnapshotRgbaCbk
    {
        public void onlxGlViewSnapshotRgbaCbk(int[] Rgbas, int Width, int Height);
    }


    /**
     * One snapshot request: width and height size the capture framebuffer and the readback, a
     * non-empty path saves a JPEG, and each callback is optional.
     */
    public static class lxPhoto
    {
        int x        = 0;
        int y        = 0;
        int width    = 0;
        int height   = 0;
        String path         = null;
        SnapshotBitmapCbk bitmapCbk = null;
        SnapshotRgbaCbk     rgbaCbk   = null;

        /**
         * The form lxSnapshot uses: no callbacks, so only the file is written.
         */
        public lxPhoto(int x, int y, int width, int height, String path) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.path = path;
        }

        public lxPhoto(int x, int y, int width, int height, String path, SnapshotBitmapCbk c) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.path = path;
            this.bitmapCbk = c;
        }

        public lxPhoto(int x, int y, int width, int height, String path, SnapshotRgbaCbk c) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.path = path;
            this.rgbaCbk = c;
        }

        @Override
        public String toString() {
            // Example output: "[640x480] : shot.jpg".
            return String.format(Locale.ENGLISH, "[%dx%d] : %s", width, height, path);
        }
    }

    /**
     * Reads the capture pixels on the calling GL thread, then converts, calls back and saves on a
     * new worker thread. It returns -1 for a null or non-positive request and 0 once the worker
     * starts; later save failures are not reported here.
     */
    private long Snapshot(lxPhoto cmd) {
        if((cmd == null) || (cmd.width <= 0) || (cmd.height <= 0)) {
            return -1;
        }

        // ts, ts0, ts1 and the worker's timestamps feed only the timing log at the end.
        final long ts = System.currentTimeMillis();
        Runtime.getRuntime();

        IntBuffer mPixelBuffer; // 读取像素后的缓冲（int视图）
        ByteBuffer mPixelBufferB;  // 用于在Android内存中存储图片的缓冲

        IntBuffer viewportBuf = IntBuffer.allocate(4);
        // The current viewport is read only to fill viewport; nothing below uses it.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewportBuf);
        int[] viewport = new int[4];
        viewportBuf.get(viewport);
        final long ts0 = System.currentTimeMillis();

        Log.d(TAG, "照片长度=="+cmd.width+"   "+cmd.height);

        // Example: 1920x1080 needs 1920*1080*4 = 8,294,400 bytes.
        int bufingsize = cmd.width * cmd.height * 4;
        // The buffer is direct and in native order so that glReadPixels can write into it and the
        // int view reads whole pixels.
        mPixelBufferB  = ByteBuffer.allocateDirect(bufingsize);
        mPixelBufferB.order(ByteOrder.nativeOrder());
        mPixelBuffer = mPixelBufferB.asIntBuffer();
        mPixelBuffer.clear();

        final long ts1 = System.currentTimeMillis();

        // 这是OpenGL里用于读取像素的函数
        GLES20.glReadPixels(0, 0, cmd.width, cmd.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixelBuffer);
        // After glReadPixels the GL thread no longer touches mPixelBuffer, so the worker owns the
        // buffer and cmd from here on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long ts3 = System.currentTimeMillis();

                // Holds one int per pixel, e.g. 307,200 for 640x480.
                int realData[] = new int[cmd.width * cmd.height];
                mPixelBuffer.position(0);
                mPixelBuffer.get(realData);
                final long ts4 = System.currentTimeMillis();

                // 回调rgba数据
                if(cmd.rgbaCbk != null) {
                    // Runs on the worker thread, not the GL or main thread.
                    cmd.rgbaCbk.onlxGlViewSnapshotRgbaCbk(realData, cmd.width, cmd.height);
                }

                long ts6 = System.currentTimeMillis();
                long ts7 = System.currentTimeMillis();
                long ts8 = System.currentTimeMillis();
                // The bitmap is built only when it will be saved or delivered.
                if (!TextUtils.isEmpty(cmd.path) || (cmd.bitmapCbk != null)) {

                    Bitmap bmp = Bitmap.createBitmap(cmd.width, cmd.height, Bitmap.Config.ARGB_8888);
                    // Copies the pixel bytes into the bitmap as they are, with no colour
                    // conversion.
                    bmp.copyPixelsFromBuffer(IntBuffer.wrap(realData));

                    ts6 = System.currentTimeMillis();

                    if(!TextUtils.isEmpty(cmd.path)) { // 文件保存
                        try (FileOutputStream fos = new FileOutputStream(cmd.path)) {
                            ts7 = System.currentTimeMillis();
                            //2.在bitmap上创建一个画布
                            Canvas canvas = new Canvas(bmp);
                            //3.在画布上花一个图片
                            Matrix matrix = new Matrix();
                            // Vertical flip: row 0 of the readback, the bottom of the render,
                            // becomes the top of the saved image.
                            matrix.postScale(1f, -1f);
                            Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, cmd.width, cmd.height, matrix, true);

                            // Drawing the flipped copy over bmp replaces its contents, so the
                            // bitmap callback below receives the upright image.
                            canvas.drawBitmap(resizeBmp,
                                    new Rect(0, 0, resizeBmp.getWidth(), resizeBmp.getHeight()),
                                    new Rect(0, 0, cmd.width, cmd.height), null);

                            // JPEG at quality 100 from the flipped copy; the stream is closed when
                            // the try block ends.
                            resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            ts8 = System.currentTimeMillis();

                            //刷新输出流
                            fos.flush();
                            // On any exception the worker prints the trace and returns, skipping
                            // the bitmap callback and the timing log.
                            Log.i(TAG, "Snapshot Path: "+cmd.path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return ;
                        }
                    }

                    // 图回调
                    if(cmd.bitmapCbk != null) {
                        // Called on the worker thread, after the file is written when a path was
                        // given.
                        cmd.bitmapCbk.onlxGlViewSnapshotBitmapCbk(bmp);
                    }
                }

                final long ts000 = System.currentTimeMillis();

                // Timing is logged only for requests that saved a file.
                if (!TextUtils.isEmpty(cmd.path)) {
                    String cbks = String.format(Locale.ENGLISH, "[P:%d B:%d R:%d]",
                            ((!TextUtils.isEmpty(cmd.path)) ? 1 : 0), ((cmd.bitmapCbk == null) ? (0) : (1)), ((cmd.rgbaCbk == null) ? (0) : (1)));
                    Log.i(TAG, String.format(Locale.ENGLISH, "截图成功:[%s] %3d = %3d+%3d+%3d+%3d+%3d+%3d  %3d   W:H=%d:%d", cbks, ts000-ts, ts0-ts, ts1-ts0, ts3-ts1, ts4-ts3, ts6-ts4, ts000-ts6, ts8-ts7, cmd.width, cmd.height));
                }
            }
        }).start();
        return 0;
    }
//--------------------------------------------------------------------------------------------//
//----------------------------------------录像 Start------------------------------------------//
//--------------------------------------------------------------------------------------------//
    /// <summary>
    ///  录像文件
    /// </summary>
    public String getRecPath() { return mRecPath; }
    /**
     * Returns 0 when no encoder exists; otherwise whatever state the encoder reports.
     * onDrawFrame(byte[]) records only while it is above 0.
     */
    public int getRecState() {
        if(null != (ModEncoder)) {
            return ModEncoder.getRecordState();
        }
        return 0;
    }
    // 获取当前录像时长（毫秒）
    public long getRecTimeMs() { return DurRecTimeNs / (1000 * 1000); }
    // 开始录像
    public int startLRecord(int Width, int Height, lgHwEncoder.HwEncoderCallback c) {
        return createEncoder(Width, Height, null, c);
    }
    /**
     * Records into a file at pathName with no callback; startLRecord passes a callback and a null
     * path instead.
     */
    public int startARecord(int Width, int Height, String pathName) {
        return createEncoder(Width, Height, pathName, null);
    }

    ///
    /// 开始录像
    ///
    public int createEncoder(int Width, int Height, String pathName, lgHwEncoder.HwEncoderCallback c)
    {
        Log.d(TAG,"mHwEncoder=="+(ModEncoder!=null)+"isready="+(IsReady==false)+" pathName "+pathName);
        // Refused with -1 while recording is already running or before surfaceCreated has
        // succeeded.
        if(ModEncoder != null || IsReady == false) {
            Log.i("FboSurfaceCreated", "开始录像 Close: " + pathName);
            return -1;
        }
        // Duration restarts from 0; the first recorded frame sets the new start time.
        StartRecTimeNs = 0;
        DurRecTimeNs   = 0;

        mRecPath = null;
        try {
            // On IOException the encoder stays null and -2 is returned, so a later call can retry.
            ModEncoder = new lgHwEncoder(Width, Height, pathName, mContext);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            ModEncoder = null;
            return -2;
        }
        mRecPath = pathName;
        RecWidth  = Width;
        RecHeight = Height;
        // The callback is attached before the encoder thread starts.
        ModEncoder.Interface = c;
        // 从编码器获取输入 Surface 以创建 inputSurface
        HwEncoderSerface     = EglEnv.createWindowSurface(ModEncoder.getInputSurface());
        // 开启编码线程
        ModEncoder.start();
        // 0 means the encoder was built and started; the first frame is recorded by the next
        // onDrawFrame(byte[]).
        Log.i("FboSurfaceCreated", "开始录像 Close: " + pathName);
        return 0;
    }
    // 停止录像
    public void stopRecord()
    {
        // Holds the view's monitor, so the encoder surface cannot be destroyed while
        // onDrawFrame(byte[]) is drawing into it.
        synchronized (this) {
            if(null == (ModEncoder)) {
                return;
            }
            // The EGL surface on the encoder's input is destroyed before the encoder itself.
            if (EglEnv != null) {EglEnv.destroySurface(HwEncoderSerface);}
            ModEncoder.destroy();
            ModEncoder         = null;
            HwEncoderSerface   = null;
            StartRecTimeNs     = 0;
            DurRecTimeNs       = 0;
            RecWidth           = 0;
            RecHeight          = 0;
            Log.d(TAG,"btn停止录像!");
        }
    }

    //--------------------------------------硬解码程序-------------------------------------
    private boolean lgHwDecoderInit(){
        // The SurfaceTexture is built on mOesProgram's texture id, so the program must be set up
        // first, with the GL context current as it is in surfaceCreated.
        mOesProgram=new lgOesProgram();
        mOesProgram.reset();
        mOesProgram.surfaceCreated();
        mDecoderSft=new SurfaceTexture(mOesProgram.getTextureId());
        mDecoderSft.setOnFrameAvailableListener(this);
        // The decoder renders into a Surface wrapping that SurfaceTexture; each decoded frame then
        // arrives through onFrameAvailable.
        mHwDecoder=new lgHwDecoder(new Surface(mDecoderSft));
        return true;
    }
    /**
     * Same setup as lgHwDecoderInit without the reset call; it replaces the current decoder
     * fields.
     */
    public boolean InitHwDecoder(){
        mOesProgram=new lgOesProgram();
        mOesProgram.surfaceCreated();
        mDecoderSft=new SurfaceTexture(mOesProgram.getTextureId());
        mDecoderSft.setOnFrameAvailableListener(this);
        mHwDecoder=new lgHwDecoder(new Surface(mDecoderSft));
        return true;
    }

    /**
     * Only logs; decoded frames are drawn from onFrameAvailable instead.
     */
    @Override
    public void lgHwDecoderOutput() {
        Log.i(TAG, "onFrameDecod: 解码输出");
    }

    /**
     * Latches and draws right away on the thread delivering the frame callback, under the view's
     * monitor. It also raises IsUpdateSurface, which lgHandler checks.
     */
    private synchronized  void onDecoderSftFrameAvailable(){
        Log.i(TAG, "onFrameDecod: ------2");
        IsUpdateSurface=true;
        if(mDecoderSft!=null){
            mDecoderSft.updateTexImage();
            onDrawSftFrame(mDecoderSft);
        }
        Log.i(TAG, "onFrameDecod: ------3");

    }

    /**
     * Passes one encoded frame, the video's width and height and the timestamp to the decoder. It
     * is ignored before surfaceCreated has created the decoder.
     */
    public void lgHwDecoderH264(byte[] data, int width , int height, long ts) {
        Log.i(TAG, "onFrameDecod: ------4");
        if(mHwDecoder != null) {
            mHwDecoder.onFrameDecod(data, width, height, ts);
        }
    }










    // 位移数据
    private lgPoint     MovePt  = new lgPoint();
    /**
     * MovePt holds the fling velocity at the start of the current step and MoveVtPt its value
     * after the step; Decelerate reads and writes both.
     */
    private lgPoint     MoveVtPt= new lgPoint();
    /**
     * Accumulates every touch event; onTouchEvent reads fling velocity from it on ACTION_UP.
     */
    private VelocityTracker mTracker = VelocityTracker.obtain();//速度追踪器
    /**
     * Time of the last ACTION_DOWN, used to decide whether two taps form a double tap.
     */
    private long         ClickOldTime = 0;
    /**
     * When false, onTouchEvent consumes events without acting on them.
     */
    public boolean       EnableTouches= false; //屏幕手势控制开关
    public int           EnableGesture= LGEYE_ENGESTURE_All;//屏幕手势使能
    /**
     * 1 while a second pointer is down; together with two pointers it routes events to the pinch
     * detector.
     */
    private int          isPointer = 0;         // 多点触控 0 单指  1 多指
    /**
     * Set to 2 by a pinch and reset only by the next ACTION_DOWN, so once a pinch starts,
     * one-finger moves and releases are ignored until all fingers lift and touch again.
     */
    private int          OldpointerCount = 0;  // 保存上次循环时的指数   注意list指针 !!!!必须！
    /**
     * More than 10 move events in a press means it is not counted as a tap.
     */
    private int          mMoveCount = 0;       // 滑动次数
    private int          mClickCount = 0;      // 单击次数
    private lgPoint      oldPoint = new lgPoint();//单指
    private lgPoint      newPoint = new lgPoint();//单指
    private lgPoint      dPoint   = new lgPoint();//单指

    private final lxSize Vsize=new lxSize();
    lxSize Slpt = new lxSize(); // 屏幕坐标 当前点
    lxSize ICpt = new lxSize(); // Scale 基于显示图像中心位置
    /**
     * Direction of lgAutoScale: true adds dScale to lgSetScale's change, false subtracts it.
     */
    private boolean             bEnlarge  = true;
    /**
     * Returns 1 before the program exists.
     */
    public float lgGetScale() {
       if(mRectPrgm != null) {
           return mRectPrgm.Scale;
       }
       return 1.0f;
    }
    /**
     * ScaleTS moves by -ds and is clamped to [SclMin, SclMax]. Example: SclMin 1, SclMax 4 and
     * ScaleTS 1.2 with ds 0.5 gives 0.7, which clamps to 1. The result is true only when ScaleTS
     * sits at neither bound.
     */
    public boolean lgSetScale(float ds, lxSize sclXY) {//ds:变化量   sclXY:中心点
        if( mRectPrgm == null ) return false;
        mRectPrgm.ScaleTS = (mRectPrgm.ScaleTS-ds);
        if(mRectPrgm.ScaleTS <= mRectPrgm.SclMin) {
            mRectPrgm.ScaleTS  = mRectPrgm.SclMin;
        } else if(mRectPrgm.ScaleTS >= mRectPrgm.SclMax) {
            mRectPrgm.ScaleTS  = mRectPrgm.SclMax;
        }
        if(Interface != null) {
            Interface.lgXxhViewCallbackZoomChange(lgXxhView1.this);
        }
        // Bounds are compared within 0.00001, so a clamped value counts as at the bound.
        return (!(Math.abs(mRectPrgm.ScaleTS - mRectPrgm.SclMin) < 0.00001f) && !(Math.abs(mRectPrgm.ScaleTS - mRectPrgm.SclMax) < 0.00001f));
    }

    /**
     * Steps the scale by dScale in the current direction. The direction reverses once
     * mRectPrgm.Scale reaches SclMax or drops to 1 or below, so repeated calls swing between the
     * two.
     */
    public void lgAutoScale(float dScale) {

        if(mRectPrgm == null ) {
            return ;
        }
        lgSetScale((!bEnlarge ? -1*dScale : dScale), new lxSize(0, 0));
        if(mRectPrgm.Scale >= mRectPrgm.SclMax||mRectPrgm.Scale <= 1.0f) {
            bEnlarge = !bEnlarge;
        }
        lgRequestRander();
        if(Interface!=null){
            Interface.lgXxhViewCallbackZoomChange(lgXxhView1.this);
        }
    }

    /**
     * 姿态处理
     */
    public boolean lgSetHVZ(float Roll, float Up, float Dir)
    {
        // Adds Roll to mRectPrgm.Rotate. It returns true when Roll or Up differs from 0 by more
        // than 0.0001; Up affects only the return value, and Dir is only logged.
        if( mRectPrgm == null ) {
            return false;
        }
        Log.d(TAG, "lgSetHVZ: "+Roll+" "+Up+" "+Dir);
        if(mRectPrgm != null) {
            mRectPrgm.Rotate += Roll;//获取自转角度
        }
        double Throl = 0.0001;
        return ((Math.abs(Roll - 0.0f) > Throl) || (Math.abs(Up - 0.0f) > Throl));
    }
    /**
     * Moves the offset by X and Y while keeping Mx within [-OX, OX] and My within [-OY, OY].
     * Example: OX 0.5, Mx 0.4 and X 0.3 cuts X to 0.1 and leaves Mx at 0.5. The result is true
     * when any movement remained after the cut.
     */
    public boolean setMoveAxexOfs(float X,float Y) {
        // 更新Axes移动数据OP x,y
        if( mRectPrgm == null ) return false;
        // 获取最大值
        float OX = mRectPrgm.getOftDX();
        float OY = mRectPrgm.getOftDY();
        // 更新偏置数据
        if(mRectPrgm.Mx + X <= -OX) {
            X = -OX - mRectPrgm.Mx;
        } else if(mRectPrgm.Mx + X >= OX) {
            X = OX - mRectPrgm.Mx;
        }
        if(mRectPrgm.My + Y <= -OY ) {
            Y = -OY - mRectPrgm.My;
        } else if(mRectPrgm.My + Y >= OY) {
            Y = OY - mRectPrgm.My;
        }
        mRectPrgm.Mx += X;
        mRectPrgm.My += Y;

        double Throl = 0.0001;
        return ((Math.abs(X - 0.0f) > Throl) || (Math.abs(Y - 0.0f) > Throl));
    }
    /**
     * Posts elgUpdataDraw to mHandler.
     */
    public void lgRequestRander() {
        mHandler.sendEmptyMessage(MyHandler.elgUpdataDraw);
    }
    /**
     * Takes the view's monitor so Roll does not change in the middle of a synchronized draw.
     */
    public void lgSetRoll(float r) {
            synchronized (this) {
                if (mRectPrgm == null) return;
                mRectPrgm.Roll += r;
                lgRequestRander();
            }
    }
    /*-------------------------------------触发手势部分---------------------------------------*/
    private final MyHandler mHandler=new MyHandler(this);

    /**
     * Receives events only through onTouchEvent's two-pointer branch.
     */
    private ScaleGestureDetector scaleGestureDetector;//双指缩放
    private Decelerate mTthread=null;//减速
    /**
     * 减速线程类
     * Decelerate:减速
     */
    public class Decelerate extends Thread {
        private static final int LGEYE_GESTURE_NULL = 0;
        private static final int LGEYE_GESTURE_SLIDE = 1;
        private static final int LGEYE_GESTURE_ZOOM = 2;
        private static final int LGEYE_GESTURE_SCLICK = 3;//单击
        private static final int LGEYE_GESTURE_ENLARGE = 4;//放大
        private static final int LGEYE_GESTURE_NARROW = 5;//缩小
        /**
         * Fling deceleration in pixels per second squared, applied against the sign of the
         * velocity.
         */
        private static final int lgEyeAcceleration = 2500;//加速度
        /**
         * Time of the previous loop pass in ms; 0 means the loop has not run yet.
         */
        private Long dOldTimeMs = 0l;
        /**
         * Turns a fling displacement into rotation: each step passes displacement*4/200 to
         * lgSetHVZ.
         */
        private static final float lgEyeDsSclec = 4.f;  // 移动缩放系数
        /**
         * Written by onTouchEvent on the UI thread and read here. SLIDE means a fling is decaying;
         * any other value falls back to NULL on the next pass.
         */
        public  int lgEyeGesture = LGEYE_GESTURE_SLIDE;// 当前手势状态
        public boolean flag = true;//循环刷新操作

        /**
         * Every 20 ms, advances an active fling by one step on each enabled axis and ends it once
         * both axes stop. It posts a redraw request while the gesture is not NULL.
         */
        @Override
        public void run() {
            while(flag){
                Long dTime = new Date().getTime();//毫秒计算
                // The first pass pretends 1 ms passed, so t starts at 1 instead of dividing by
                // zero.
                if (dOldTimeMs == 0) {
                    dOldTimeMs = dTime - 1;
                }
                // t is the inverse of the ms elapsed: a 20 ms pass gives t = 0.05, a 25 ms pass
                // gives 0.04.
                float t = 1.f / (float) (dTime - dOldTimeMs);  // 计算时间部分
                dOldTimeMs = dTime;

                if(lgEyeGesture != LGEYE_GESTURE_SLIDE) {
                    lgEyeGesture = LGEYE_GESTURE_NULL;
                } else {        // 处于滑动 减速过程
                    boolean IsH = false;
                    boolean IsV = false;
                    // A disabled axis counts as stopped, so with H off only vertical deceleration
                    // keeps the fling alive.
                    if((EnableGesture & LGEYE_ENGESTURE_H) == LGEYE_ENGESTURE_H) {
                        IsH = isDecelerationing(0, t);
                    }
                    if((EnableGesture & LGEYE_ENGESTURE_V) == LGEYE_ENGESTURE_V) {
                        IsV = isDecelerationing(1, t);
                    }
                    // The fling ends once neither axis is still moving.
                    if (!IsH && !IsV) {
                        lgEyeGesture = LGEYE_GESTURE_NULL;
                    }
                }
                if(lgEyeGesture != LGEYE_GESTURE_NULL) {
                    lgRequestRander();
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // destroy interrupts the sleep to end the loop at once.
                    break;
                }
            }
            Log.d(TAG,"onDrawFrame run: 退出");
        }

        /**
         * Applies one step of constant deceleration: v' = v + t*a with a opposite to v, and
         * displacement (v'^2 - v^2)/(2a). Example: v 1000, t 0.05 and a -2500 give v' 875 and
         * displacement (765,625 - 1,000,000)/(-5,000) = 46.875.
         */
        private float GetDisplacement(int Axes, float t) {
            float dot = lgEyeAcceleration;
            float tmp;
            if(Axes == 0) {
                //计算加速度
                dot = MovePt.x > 0 ? -1*dot : dot;
                //[1/2at^2+Vt]
                MoveVtPt.x = MovePt.x + t*dot;
                tmp = (float) ((Math.pow(MoveVtPt.x, 2) - Math.pow(MovePt.x, 2)) / (2 * dot));
            } else {
                dot = MovePt.y > 0 ? -1*dot : dot;
                MoveVtPt.y = MovePt.y + t*dot;
                tmp = (float) ((Math.pow(MoveVtPt.y, 2) - Math.pow(MovePt.y, 2)) / (2 * dot));
            }
            return tmp;
        }
        /**
         * Equal zeros count as the same sign; a pair of 0 and a nonzero value does not.
         */
        private boolean IsSameSign(float x, float y) {
            return (x > 0 && y > 0) || (x < 0 && y < 0) || (x == 0 && y == 0);
        }
        /**
         * Continues while the velocity has not crossed zero; the step's displacement becomes
         * rotation through lgSetHVZ. Example: v 125 stepping to 0 returns false next pass because
         * 0 and 125 differ in sign.
         */
        private boolean isDecelerationing(int Axes, float t) {

            boolean ret = false;
            if(Axes == 0) {
                ret = IsSameSign(MoveVtPt.x, MovePt.x);
                if(ret == true) {
                    MovePt.x = MoveVtPt.x;
                    float dstep = GetDisplacement(Axes, t);
                    // 46.875 from the example above becomes 4*46.875/200 = 0.9375 added to Rotate.
                    // Both axes pass their step as Roll, so a vertical fling also changes Rotate.
                    ret = lgSetHVZ(lgEyeDsSclec*dstep/200, 0.0f, 0.0f);
                }
            } else {
                ret = IsSameSign(MoveVtPt.y, MovePt.y);
                if(ret == true) {
                    MovePt.y = MoveVtPt.y;
                    float dstep = GetDisplacement(Axes, t);
                    ret = lgSetHVZ(lgEyeDsSclec*dstep/200, 0.0f, 0.0f);
                }
            }
            return ret;
        }
    }
    // 信息类
    public class lgPoint {
        public lgPoint() {
            x = 0.f;
            y = 0.f;
        }
        public lgPoint(float x, float y) {
            this.x = x;
            this.y  = y;
        }
        public void set(float x, float y) {
            this.x = x;
            this.y  = y;
        }
        public float x;
        public float y;
    }
    /**
     * 手势检测监听类
     *  ( 多个手指在屏幕上 的工具类 )
     */
    private class MyScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
        //开始手势监听时的处理
        float OldDp = 0.f;  // 上次两指间距
        /**
         * Pinch focus relative to the centre of Vsize, with y flipped so that up is positive.
         */
        lxSize mVSlpt = new lxSize();  // 移动视图中心  View坐标
        //第一次得到中心距 onScaleBegin
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The starting span is the baseline for the first onScale delta.
            OldDp = detector.getCurrentSpan();  // 计算比例  CurrentSpan（距离得比例开始）
            lxSize c = Vsize.getCenter();
            mVSlpt.set(detector.getFocusX() - c.width, c.height - detector.getFocusY());//focus X
            return true;
        }
        //两个手指移动缩放时的处理
        public boolean onScale(ScaleGestureDetector detector) {
            // Works on the span change since the last call: 100 px of spreading gives ds = 0.5,
            // which lowers ScaleTS by 0.5 in lgSetScale.
            float Dp = detector.getCurrentSpan();
            lgXxhView1.this.lgSetScale((Dp-OldDp)/200.0f, mVSlpt);
            OldDp = Dp;
            lgXxhView1.this.lgRequestRander();
            // Returning false lets the detector keep accumulating its own scale factor, which this
            // code does not read; OldDp tracks the delta here instead.
            return false;
        }
        //两个手指移动 放手时的处理
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    public static class lxSize
    {
        float  width    = 0.0f;
        float  height   = 0.0f;

        public lxSize() {
        }
        public lxSize(float w, float h)
        {
            width  = w;
            height = h;
        }
        public void set(float w, float h)
        {
            width  = w;
            height = h;
        }
        /**
         * Example: 1080x1920 gives a centre of 540x960.
         */
        public  lxSize getCenter() {
            return new lxSize(width/2.0f, height/2.0f);
        }
    }
    /**
     * 屏幕触摸监听
     * @param event
     * @return
     * ACTION_DOWN 屏幕接触的第一个点
     * ACTION_MOVE 有一个点位置移动
     * ACTION_UP 最后一个点松开离开屏幕
     * ACTION_POINTER_UP
     * ACTION_POINTER_2_DOWN
     * ACTION_POINTER_2_UP
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Set to 2 for a double tap or 0 for a first tap; only 2 is passed on at the end, since
        // single taps go out later through MyHandler.
        int touchEvent = -1; //触发单击 or双击
        // With touches disabled the event is still consumed, so parent views never get it. Without
        // the fling thread (EGL failed, or after destroy) the view stays inert the same way.
        if(!EnableTouches || mTthread == null) {
            return true;
        }
        //获取点的个数
        final int pointerCount = event.getPointerCount();
        //得到newPoint坐标，以屏幕左上角为0,0
        newPoint.set(event.getX(), event.getY());
        // Events reach the tracker here, after the enable check, so nothing is tracked while
        // touches are off.
        mTracker.addMovement(event);//添加滑动轨迹
        // getAction() keeps the pointer-index bits, so the cases compare whole values.
        // ACTION_POINTER_2_DOWN (0x105) is the pointer at index 1 going down, ACTION_POINTER_UP
        // (6) the pointer at index 0 lifting, and ACTION_POINTER_2_UP (0x106) index 1 lifting.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN://接触最近一个点
                // A new press stops any fling in progress.
                mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_NULL;
                oldPoint.set(newPoint.x,newPoint.y);
                isPointer = 0;
                OldpointerCount = 0;
                mMoveCount = 0;
                long ts = new Date().getTime();
                //双击
                if(ts - ClickOldTime >= 300) {
                    // A press more than 300 ms after the previous one starts a new tap count.
                    // Example: presses at 0 and 200 ms keep the count, so the second release makes
                    // it 2.
                    mClickCount = 0;
                }
                ClickOldTime = ts;
                break;
            case MotionEvent.ACTION_MOVE://离开单点进行判断是否为多点  oldpointerCount == 0单点
                // Single-finger drags only; after a pinch OldpointerCount stays 2 until the next
                // ACTION_DOWN.
                if(OldpointerCount == 0)
                {
                    //-------------画布移动部分（用户单手指）----------------
                    mMoveCount++;
                    // A quarter of the finger movement, with y flipped so that up is positive: a
                    // 40 px drag right gives dPoint.x = 10.
                    dPoint.set((newPoint.x - oldPoint.x)*0.25f, (oldPoint.y - newPoint.y)*0.25f);
                    if((EnableGesture & LGEYE_ENGESTURE_H) != LGEYE_ENGESTURE_H) {dPoint.x = 0;}
                    if((EnableGesture & LGEYE_ENGESTURE_V) != LGEYE_ENGESTURE_V) {dPoint.y = 0;}
                    // Only dPoint.x changes Rotate; dPoint.y affects just lgSetHVZ's return value,
                    // which is ignored here.
                    lgSetHVZ(dPoint.x, dPoint.y, 0);
                    oldPoint.set(newPoint.x,newPoint.y);
                    lgRequestRander();
                }
                break;
            case MotionEvent.ACTION_UP://离开单点进行判断是否为多点  oldpointerCount == 0单点
                if(OldpointerCount == 0)
                {
                    //---------单击----------
                    if(mMoveCount <= 10 ) {
                        // Counted as a tap only when the press had at most 10 move events.
                        mClickCount++;
                        // A pending single tap is cancelled first, so the second tap of a pair
                        // does not also report a single tap.
                        mHandler.removeMessages(MyHandler.elgSingleClick);
                        if (mClickCount >= 2) {
                            touchEvent = 2;// 双击
                            mClickCount = 0;
                            lgOnDoubleClick();
                        } else {
                            //挂起单击事件检测  超过300ms未检测到第二次点击则为单击事件
                            mHandler.sendEmptyMessageDelayed(MyHandler.elgSingleClick, 300);
                            // The single tap is reported by MyHandler after 300 ms unless a second
                            // tap or a fling cancels it.
                            touchEvent = 0;
                        }
                    }
                    //惯性（非双击时）
                    if(touchEvent != 2) {
                        //手指离开屏幕
                        mTracker.computeCurrentVelocity(1000, 8000);
                        // Velocities come from computeCurrentVelocity(1000, 8000): pixels per
                        // second, capped at 8000 in size.
                        float xvt = mTracker.getXVelocity();
                        float yvt = mTracker.getYVelocity();
                        // y is negated to match the up-positive direction the drag code uses.
                        MovePt.set(xvt, -1*yvt);
                        // 查看是否处于滑动  或者惯性减速过程
                        mTthread.lgEyeGesture = ((Math.abs(MovePt.x) > 400.f) || (Math.abs(MovePt.y) > 400.f)) ? Decelerate.LGEYE_GESTURE_SLIDE : Decelerate.LGEYE_GESTURE_NULL;
                        // A fling starts only above 400 px/s on either axis, and it cancels a
                        // pending single tap.
                        if (mTthread.lgEyeGesture == Decelerate.LGEYE_GESTURE_SLIDE) {
                            mHandler.removeMessages(MyHandler.elgSingleClick);
                            // Starting MoveVtPt equal to MovePt makes the first same-sign test in
                            // Decelerate pass.
                            MoveVtPt.set(MovePt.x, MovePt.y);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isPointer = 0;
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN://第二个触摸点按下
                isPointer = 1;//监听到多个点
                break;
            case MotionEvent.ACTION_POINTER_2_UP://第二个触摸点抬起
                isPointer =0;
                break;
            default:
                break;
        }
        // Two-pointer events stop any fling and, when the Z bit is set, go to the pinch detector.
        if(isPointer == 1 && pointerCount == 2)//多个点
        {
            OldpointerCount = 2;
            mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_NULL;
            if ((EnableGesture & LGEYE_ENGESTURE_Z) == LGEYE_ENGESTURE_Z) {
                scaleGestureDetector.onTouchEvent(event);//双指缩放
            }
        }
        //---------------外部调用------------
        if(Interface != null && touchEvent == 2) {
            // Only double taps are reported from here.
            Interface.lgXxhViewCallbackTouchEven(this, touchEvent);
        }
        return true;
    }
//--------------------------------------------------------------------------------------------//
//------------------------------------------手势处理------------------------------------------//
//--------------------------------------------------------------------------------------------//
    private void lgOnDoubleClick() {
            Log.d(TAG, "lgOnDoubleClick: 双击");
    }


    /**
     * Queues a snapshot that the next onDrawFrame(byte[]) takes. A null path returns -1, negative
     * x or y become 0, and a non-positive width or height falls back to OffSize. If the size is
     * still not positive, it returns -2.
     */
    public int lxSnapshot(int x, int y, int width, int height, String path) {
        if(path == null) { return -1; }
        // 对参数做合理的纠正
        int tx = x; if(tx < 0) { tx = 0; } int ty = y; if(ty < 0) { ty = 0; }
        int tw = width; if(tw <= 0) { tw = (int)OffSize.width; } int th = height; if(th <= 0) { th = (int)OffSize.height; }
        if(tw <= 0 || th <= 0) {
            return -2;
        }
        // Locked because onDrawFrame(byte[]) removes from the list on the GL thread.
        synchronized (SnapshotList) {
            SnapshotList.add(new lxPhoto(tx, ty, tw, th, path));
        }
        // The capture itself happens inside the next onDrawFrame(byte[]) call, not here.
        lgRequestRander();
        return 0;
    }

    /**
     * Only stored by lgRequestRender and returned by getDrawType.
     */
    private static enum DrawType { Color, Yuv420P, Bitmap, SfTt};

    public static class lgSize
    {
        float  width    = 0.0f;
        float  height   = 0.0f;

        public lgSize() {
        }
        public lgSize(float w, float h)
        {
            width  = w;
            height = h;
        }
        public void set(float w, float h)
        {
            width  = w;
            height = h;
        }
        public void set(lgSize s)
        {
            width  = s.width;
            height = s.height;
        }
        public  lgSize getCenter() {
            return new lgSize(width/2.0f, height/2.0f);
        }
    }


    /**
     * Static with a weak reference, so a pending delayed single-tap message does not keep the view
     * alive. If the view has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        /**
         * Posted 300 ms after a first tap and cancelled by a second tap or a fling.
         */
        private static final int elgSingleClick = 0x00000100;// 单击事件检测 超过指定时间后未检测到 双击事件则 视为 单击事件
        private static final int elgUpdataDraw = 0x00000101;// 更新绘制内容

        private static final String BundleBufKey  = "lxBuf[]";

        private WeakReference<lgXxhView1> VObj = null;

        private MyHandler(lgXxhView1 scurfView) {
            VObj = new WeakReference<lgXxhView1>(scurfView);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null result means the view is gone, and the message is ignored.
            lgXxhView1 scurfView = VObj.get();
            if((scurfView != null) && (msg != null)) {
                switch (msg.what) {
                    // Reports a single tap as event 1 through Interface.
                    case elgSingleClick:
                        //处理单击
                        removeMessages(elgSingleClick);
                        Log.d(TAG,"handleMessage: 单击");
                        if (scurfView.Interface != null) {
                            scurfView.Interface.lgXxhViewCallbackTouchEven(scurfView, 1);
                        }
                        break;
                    case elgUpdataDraw:
                        // 此处不做绘制
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds one YUV420P frame in three fixed direct buffers, reused from frame to frame; width()
     * and height() return 0 while it is empty.
     */
    private class YuvFrame {

        private final lxSize mSize = new lxSize();  // 视频分辨率

        /**
         * Capacity 2000*2000 = 4,000,000 bytes. A frame with W*H above that, such as 2560x1600 =
         * 4,096,000, makes put throw BufferOverflowException; 1920x1080 = 2,073,600 fits.
         */
        public final ByteBuffer yPlane;  //申请内存,存在NIO中
        public final ByteBuffer uPlane;
        public final ByteBuffer vPlane;

        public YuvFrame() {
            mSize.set(0, 0);
            // Each chroma plane gets 1,000,000 bytes, a quarter of the luma capacity, matching
            // W*H/4.
            yPlane    = ByteBuffer.allocateDirect(2000*2000);
            uPlane    = ByteBuffer.allocateDirect(1000*1000);
            vPlane    = ByteBuffer.allocateDirect(1000*1000);
            //CPU的字节序和网络上的不一样，所以要手动将 Buffer 的字节序设为跟 CPU 一样
            yPlane.order(ByteOrder.nativeOrder());
            uPlane.order(ByteOrder.nativeOrder());
            vPlane.order(ByteOrder.nativeOrder());
        }
        /**
         * Sets the size to 0 and rewinds each buffer to position 0 with its full limit; the old
         * bytes are not erased.
         */
        public  void clear() {
            mSize.set(0, 0);
            yPlane.clear();
            uPlane.clear();
            vPlane.clear();
        }
        /**
         * W and H are width and height. The input must hold at least W*H*3/2 bytes, laid out as
         * the Y plane, then U, then V. For 640x480: Y holds 307200 bytes, U starts at 307200 and V
         * at 384000, each 76800 bytes, 460800 in total.
         */
        public int setYUV(byte[] YUV420, int W, int H)
        {
            // Rejected input returns before clear(), so the previous frame stays intact.
            if(YUV420 == null || W < 1 || H < 1)  {
                return -1;
            }
            int ls = YUV420.length;
            // Example: 1920x1080 needs at least 3,110,400 bytes.
            if(ls < W * H*3/2) {
                return -1;
            }
            // Positions return to 0 before the puts, so each frame is written from the start of
            // its plane.
            clear();
            mSize.set(W, H);
            // 按YUV420P格式
            yPlane.put(YUV420, 0   , W*H);
            // U is W*H/4 bytes starting right after Y, at offset W*H.
            uPlane.put(YUV420, W*H , W*H/4);
            // V starts at W*H*5/4, after Y and U; integer division drops any remainder for sizes
            // where W*H is not a multiple of 4.
            vPlane.put(YUV420, W*H*5/4, W*H/4);
            return 0;
        }

        /**
         * Sizes are stored as floats and truncated back to int here.
         */
        public int width()  { return (int)mSize.width; }
        public int height() { return (int)mSize.height; }
    }

}
