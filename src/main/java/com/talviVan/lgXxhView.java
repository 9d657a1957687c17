/*
 * Draws picture frames into a SurfaceView through an EGL window surface. Frames arrive as planar
 * YUV byte arrays, as bitmaps, or as H.264 data that lgHwDecoder decodes into a SurfaceTexture
 * drawn by lgOesProgram. The surface callbacks set the order: surfaceCreated builds the window
 * surface, the lgRectangle program and the decoder and sets IsReady; surfaceChanged records the
 * window size; surfaceDestroyed clears IsReady so every draw path returns early. While an
 * lgHwEncoder is active, each YUV or bitmap draw first renders an untransformed copy into the
 * encoder's input surface. Touch input pans, flings and pinch-zooms by changing offset, scale and
 * roll fields on the shared lgRectangle, and redraws go through a handler message that replays the
 * last bitmap or YUV frame.
 */
package com.talviVan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import com.garsaTro.lgEglEnv;
import com.garsaTro.lgHwDecoder;
import com.garsaTro.lgOesProgram;
import com.symax30.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * Serves as its own holder callback, decoder callback and SurfaceTexture frame listener, so all
 * three event sources end in this object's synchronized draw methods.
 */
public class lgXxhView extends SurfaceView implements lgHwDecoder.lgHwDecoderInterface,SurfaceHolder.Callback,
        SurfaceTexture.OnFrameAvailableListener{
    private final static String TAG="lgXxhView";
    /**
     * When true, YUV and bitmap draws render the frame twice side by side, each at half width with
     * MoveX at -0.25 and +0.25.
     */
    public boolean EnableVR=false;
    /**
     * Copied into the program's Mirror field before each YUV, bitmap or replay draw; setMirror
     * also redraws at once.
     */
    public int Mirror=0;
    /**
     * True only between surfaceCreated and surfaceDestroyed; the draw methods return early and
     * createEncoder returns -1 while it is false.
     */
    private boolean IsReady=false;
    private Context mContext=null;
    //记录缩放变化，用来回调
    private boolean isScaleChange = true;

    /**
     * Touch codes passed to lgXxhViewCallbackTouchEven by onTouchEvent and the click handler are 1
     * for a single tap, 2 for a double tap, 4 during a two-finger pinch and 5 for the release
     * after a pinch. Geterrors receives the text of any exception caught while drawing a YUV
     * frame.
     */
    public interface lgXxhViewInterface{
        void lgXxhViewCallbackScaleChange(lgXxhView lgView);
        void lgXxhViewCallbackTouchEven(lgXxhView lgView,int event);
        void  Geterrors(String error);
    }
    /**
     * Bit flags for EnableGesture: H enables horizontal drag and fling, V vertical drag and fling,
     * and Z pinch zoom; All is the three bits together (0x01|0x02|0x04 = 0x07).
     */
    public static final int LGEYE_ENGESTURE_NULL=0x00;
    public static final int LGEYE_ENGESTURE_H=0x01;
    public static final int LGEYE_ENGESTURE_V=0x02;
    public static final int LGEYE_ENGESTURE_Z=0x04;
    public static final int LGEYE_ENGESTURE_All=0x07;
    /**
     * May stay null; every callback site checks it first.
     */
    public lgXxhViewInterface Interface=null;
    /**
     * Set to null when eglInit fails and again by destroy, and lgCleanColor and the surface
     * callbacks test for null before touching GL.
     */
    private lgEglEnv EglEnv=new lgEglEnv();
    private EGLSurface mWindowSurface=null;
    private lgSize WinSize= new lgSize();
    /**
     * Names of the offscreen texture, framebuffer and depth renderbuffer; -1 means none allocated,
     * and destroyFramebuffer only deletes names above zero.
     */
    private int     mOffscreenTid=-1;
    private int     mFramebuffer=-1;
    private int     mDepthBuffer=-1;
    /**
     * Preallocated plane buffers holding the most recent YUV frame, which replay paths redraw;
     * reads and writes lock on this object.
     */
    private lgYUV   mYUV=new lgYUV();
    /**
     * Created in surfaceCreated and kept across surface re-creation, so pan, zoom and roll survive
     * a surface being destroyed and rebuilt.
     */
    private lgRectangle mRectPrgm=null;
    /**
     * Last array passed to the YUV onDrawFrame, which the MSG_UpdataDraw handler redraws when the
     * program is in draw mode 2.
     */
    private byte[]  mYUVBuf=null;
    /**
     * Starts as a bitmap decoded from a resource when the view is built, then is replaced by each
     * bitmap passed to onDrawFrame; draw mode 1 redraws it.
     */
    private Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ctrl_bg);

    /**
     * Recording state: the encoder, the EGL surface wrapping its input surface, and the size set
     * as the viewport for encoder frames.
     */
    private lgHwEncoder mHwEncoder=null;
    private EGLSurface  mHwEncoderSerface=null;
    private int RecWidth=0;
    private int RecHeight=0;
    private String mRecPath=null;
    /**
     * Zero means no recorded frame yet; the first frame drawn while recording stores its
     * System.nanoTime, and DurRecTimeNs becomes the time since then.
     */
    private long StartRecTimeNs;
    private long DurRecTimeNs;

    private lgHwDecoder mHwDecoder=null;
    private SurfaceTexture mDecoderSft=null;
    /**
     * Flag read by lgHandler: an UpDataTexture message latches and draws the decoder texture only
     * while it is true, then clears it.
     */
    private boolean     IsUpdateSurface=false;
    private lgOesProgram mOesProgram = null;
    /**
     * Handler on the main looper; for UpDataTexture it calls updateTexImage and draws, which needs
     * the GL context current on the main thread.
     */
    private Handler lgHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();
            switch (msg.what)
            {
                case UpDataTexture:
                    // The flag keeps a message from latching the texture again when no new frame
                    // has been flagged.
                    if(IsUpdateSurface)
                    {
                        mDecoderSft.updateTexImage();
                        onDrawSftFrame(mDecoderSft);
                        IsUpdateSurface=false;
                    }
                    break;
            }
        }

    };
    private ScaleGestureDetector scaleGestureDetector;
    //触摸控制
    public  boolean EnableTouches=true;
    //触摸手势
    public  int     EnableGesture=LGEYE_ENGESTURE_All;
    /**
     * MovePt holds the fling velocity in pixels per second as measured at release, with Y negated
     * so upward is positive; MoveVtPt holds the velocity after one more deceleration step.
     */
    private lgPoint MoveVtPt = new lgPoint();
    private lgPoint MovePt=new lgPoint();
    /**
     * Obtained once and fed every touch event; it is read only on ACTION_UP to measure release
     * velocity.
     */
    private VelocityTracker mTracker = VelocityTracker.obtain();
    /**
     * Time of the previous ACTION_DOWN; a new press 300 ms or more later restarts the tap count.
     */
    private long ClickOldTime=0;
    /**
     * 1 while a second finger is down, which routes events to the pinch detector.
     */
    private int isPointer=0;
    /**
     * Reset to 0 on each press and set to 2 once a pinch starts; while it is 2, moves do not pan
     * and the release is neither a tap nor a fling.
     */
    private int OldpointerCount = 0;
    /**
     * Single-finger move events since the last press; a release after 10 or fewer counts as a tap.
     */
    private int mMoveCount = 0;
    /**
     * Taps within the 300 ms window; reaching 2 is handled as a double tap.
     */
    private int mClickCount=0;
    private lgPoint oldPoint=new lgPoint(); //上一点坐标
    private lgPoint newPoint=new lgPoint(); //当前点坐标
    /**
     * Pan step from the last move, a quarter of the finger travel, with Y flipped so an upward
     * drag is positive.
     */
    private lgPoint dPoint=new lgPoint();
    /**
     * Set while pinching so that only the first release after a pinch reports code 5.
     */
    private boolean isScaleUp=false;
    /**
     * Scratch values for lgSetScale; SclCpt also keeps the last zoom focus, which setScale reuses.
     */
    lgSize Slpt=new lgSize();
    lgSize ICpt=new lgSize();
    lgSize SclCpt=new lgSize();
    /**
     * Direction for lgAutoScale: true grows the scale, and it flips each time a limit is reached.
     */
    private boolean bEnlarge=true;
    /**
     * Message codes: a delayed single-tap report, a replay of the last frame, and a decoder
     * texture update for lgHandler.
     */
    private final static int MSG_SingleClick=0x5555;
    private final static int MSG_UpdataDraw=0x5556;
    private final static int UpDataTexture=0x01;
    /**
     * Built with the default Handler constructor, so messages run on the looper of the thread that
     * builds the view; lgRequestRander posts here, so redraws never run on the posting thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_SingleClick:
                    mHandler.removeMessages(MSG_SingleClick);
                    //onClick callbak
                    if(Interface!=null)
                        Interface.lgXxhViewCallbackTouchEven(lgXxhView.this,1);
                    break;
                case MSG_UpdataDraw:
                    //onDraw
                    if(mRectPrgm==null)
                        break;
                    // Mode 1 replays the stored bitmap and mode 2 the stored YUV array; any other
                    // mode draws nothing.
                    switch(mRectPrgm.getDrawSelfMode())
                    {
                        case 1:
                            if(mBitmap !=null)
                            {

                                Log.d(TAG, "sendbitmap");
                                onDrawFrame(mBitmap);
                            }
                            break;
                        case 2:
                            if(mYUVBuf!=null)
                                onDrawFrame(mYUVBuf,mYUV.W(),mYUV.H());
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Pan step applied by the fling thread every 20 ms or more until setMoveAxexOfs reports no
     * movement; every touch event and pinch start reset both to zero.
     */
    public float MoveActX=0;
    public float MoveActY=0;

    /**
     * Background loop that applies MoveActX/MoveActY and the fling deceleration.
     */
    private Decelerate mTthread=null;
    public lgXxhView(Context context) {
        super(context);
        init(context);
    }
    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public void setInterface(lgXxhViewInterface I){
        Interface=I;
    }
    /**
     * If eglInit returns nonzero, the method returns before the holder callback, pinch detector
     * and fling thread are set up, so the view never draws and onTouchEvent ignores input.
     */
    private void init(Context context){
        int ret=EglEnv.eglInit();
        if(ret!=0)
        {
            // A null EglEnv is the marker the surface callbacks check before doing any GL work.
            EglEnv=null;
            return;
        }
        getHolder().addCallback(this);
        mContext=context;
        //监听手势
        scaleGestureDetector = new ScaleGestureDetector(context, new MyScaleGestureDetector());
        mTthread=new Decelerate();
        mTthread.start();

    }
    /** Called when the activity ends: stops recording, frees the decoder, then the GL. */
    public synchronized void onfinish()
    {
        // Recording stops and the decoder and its SurfaceTexture are released before destroy tears
        // down the EGL environment they draw through.
        stopRecord();
        if(mHwDecoder!=null){
            mHwDecoder.release();
            mDecoderSft.release();
            mDecoderSft=null;
            mHwDecoder=null;
        }
        destroy();
    }
    /**
     * After this, EglEnv and the fling thread are null, so later draws return early and touches
     * are ignored; WinSize is also cleared.
     */
    public void destroy()
    {
        synchronized (this) {
            mContext=null;
            WinSize=null;
            // Clearing flag ends the loop on its next check, and interrupt breaks its 20 ms sleep,
            // whose handler also exits the loop.
            if(mTthread!=null) {
                mTthread.flag = false;
                mTthread.interrupt();
                mTthread=null;
            }
            if(mRectPrgm!=null){
                mRectPrgm.destroy();
                mRectPrgm=null;
            }
            if(EglEnv!=null){
                EglEnv.destroySurface(mWindowSurface);
                EglEnv.destroy();
                EglEnv=null;
            }
            mYUV.clear();
            Log.i(TAG, "destroy: 释放 lgXxhView !");
        }
    }

    /**
     * Only frames from the decoder's own SurfaceTexture are drawn; the draw runs on whatever
     * thread delivers this callback.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if(mDecoderSft!=null && surfaceTexture==mDecoderSft)
            onDecoderSftFrameAvailable();
    }

    /**
     * Makes the surface current, binds the given framebuffer (0 is the surface's default one),
     * sets a full-surface viewport and clears color and depth. It returns false for a missing EGL
     * environment or surface, a negative fbo, or a failed makeCurrent, and every caller then skips
     * its draw.
     */
    private boolean lgCleanColor(int fbo,EGLSurface Surface,float R,float G,float B)
    {
        if(EglEnv==null || Surface==null || fbo<0)
            return false;
        if(!EglEnv.makeCurrent(Surface))
            return false;
        // Binding happens after makeCurrent because framebuffer names belong to the current
        // context.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glViewport(0, 0,EglEnv.getWidth(Surface),EglEnv.getHeight(Surface));
        GLES20.glClearColor(R, G, B, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        return true;
    }

    /**
     * Draws the decoder's latched OES texture full-window and presents it; the caller must already
     * have called updateTexImage.
     */
    public synchronized void onDrawSftFrame(SurfaceTexture sft) {
        if(sft==null || !IsReady || mOesProgram==null)
            return;
        if(!lgCleanColor(0, mWindowSurface, 0.0f,0.0f,0.0f)) {
            return;
        }
        mOesProgram.drawFrame(sft);
        EglEnv.swapBuffers(mWindowSurface);
    }

    /**
     * The order matters: the window surface must be current before lgRectangle and the decoder's
     * OES program create GL objects in this context.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if(EglEnv==null)
            return;
        //在Framewok创建窗体时，创建GL动态库显示窗体
        mWindowSurface=EglEnv.createWindowSurface(surfaceHolder);
        // If the surface cannot be made current, IsReady stays false and nothing draws.
        if(!EglEnv.makeCurrent(mWindowSurface))
            return;
        Log.i(TAG, "surfaceCreated 创建------"
                +EglEnv.getWidth(mWindowSurface)
                +"  "+EglEnv.getHeight(mWindowSurface));
        // Reused when the surface is rebuilt, so the view transform is not reset.
        if(mRectPrgm==null)
            mRectPrgm=new lgRectangle(null);
        IsReady=true;
        // The decoder is built once; later surface re-creations keep the same decoder and texture.
        if(mHwDecoder==null)
            InitHwDecoder();
    }

    /**
     * Arguments i1 and i2 are the new width and height in pixels.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        if(EglEnv==null)
            return;
        /**
         * surface大小发生改变时此方法被执行，多执行一次，（第一次创建surface 在surfaceCreated回调后执行一次）
         */
        GLES20.glViewport(0, 0, i1, i2);//设置视口为窗口大小
        // WinSize converts pixel distances into the normalized offsets lgSetScale applies and
        // gives onScaleBegin the window center.
        WinSize.set(i1,i2);
        if(mRectPrgm!=null) {
            Log.i(TAG, "surfaceCreated: 设置窗口:w="+i1+"  h="+i2);
        }
        // Arms the one-shot scale callback for the next completed draw, then queues a replay so
        // the new size is drawn without waiting for a frame.
        isScaleChange=true;
        lgRequestRander();
    }
    /**
     * Runs under the view lock so no draw is in progress while the window surface it targets is
     * destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        //focus 关闭时触发
        Log.d(TAG, "destroy");
        synchronized (this) {
            // Nothing draws until surfaceCreated makes the next window surface.
            IsReady=false;
            // The lgRectangle program and the decoder are left in place for the next
            // surfaceCreated.
            if(EglEnv!=null)
                EglEnv.destroySurface(mWindowSurface);
            mWindowSurface=null;
        }
    }

    //Framebuffer
    private void createdFramebuffer(int w,int h)
    {
        // Deletes any previous set first, so calling this again for a new size does not keep the
        // old texture and buffers; a GL context must be current.
        destroyFramebuffer();
        int[] Tids = new int[1];
        GLES20.glGenTextures(1, Tids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,Tids[0]);
        mOffscreenTid = Tids[0];
        //纹理大小为w*h，颜色格式为RGBA，存储为单字节
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,null);
        //缩小时
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        //放大时
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        //X轴
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        //Y轴
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        //第3步：创建帧缓冲区
        int[] FBids=new int[1];
        // The framebuffer stays bound through the attachment calls below, which act on the bound
        // framebuffer.
        GLES20.glGenFramebuffers(1, FBids, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, FBids[0]);
        mFramebuffer = FBids[0];
        //第4步：创建渲染缓冲 ,有了深度,才能判断前后进行裁剪
        int[] RBids=new int[1];
        GLES20.glGenRenderbuffers(1,RBids,0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER,RBids[0]);
        mDepthBuffer=RBids[0];
        // 16-bit depth storage the same size as the color texture; both attachments must share the
        // size for the framebuffer to be complete.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,GLES20.GL_DEPTH_COMPONENT16,
                w,h);
        ////第5步：将渲染缓冲区与纹理联系起来
        ///绑定深度缓存
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER,
                mDepthBuffer);
        //绑定纹理到frambuuffer
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,GLES20.GL_TEXTURE_2D,mOffscreenTid,0);
        //第6检查状态
        int FBStatus=GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // Throws instead of returning, so a caller gets no partly built offscreen target.
        if (FBStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status=" + FBStatus);
        }
        //第7步：解除绑定
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
    /**
     * glGen calls never return name 0, so values of 0 or -1 are both treated as nothing to delete.
     */
    private void destroyFramebuffer()
    {
        int[] Array = new int[1];
        // Each name is reset to -1 after deletion, so a second call deletes nothing twice.
        if(mOffscreenTid>0){
            Array[0]=mOffscreenTid;
            GLES20.glDeleteTextures(1, Array, 0);
            mOffscreenTid=-1;
        }
        if(mFramebuffer>0){
            Array[0]=mFramebuffer;
            GLES20.glDeleteFramebuffers(1, Array,0);
            mFramebuffer = -1;
        }
        if(mDepthBuffer>0){
            Array[0]=mDepthBuffer;
            GLES20.glDeleteRenderbuffers(1,Array,0);
            mDepthBuffer=-1;
        }
    }

    /**
     * Takes one planar frame of w by h pixels, copies its planes into mYUV, renders it to the
     * encoder surface if recording, then to the window in normal or VR layout, and finally fires
     * the one-shot scale callback. Any exception, such as a frame too large for the plane buffers,
     * is sent to Geterrors.
     */
    public synchronized void onDrawFrame(byte[] yuv,int w,int h) {
        Log.d(TAG, "onDrawFrame111  "+w+"  "+h);
        // Zero sizes pass this check; lgYUV.setYUV then refuses them and leaves the planes empty.
        if(yuv==null || !IsReady || mRectPrgm==null || w<0 || h<0 )
            return;
        try {
            // Stored even if the copy below fails, so a later replay uses this array.
            mYUVBuf=yuv;
            //在数据刷新的时候执行加锁操作，保证刷新的时候不能被渲染，渲染的时候不能被刷新
            synchronized (mYUV) {
                mYUV.clear();
                mYUV.setYUV(yuv, w, h);
            }
            // Mirror is applied to both the encoder copy and the window draw.
            mRectPrgm.Mirror=Mirror;
            //执行硬件编码
            if(mHwEncoder !=null &&mHwEncoder.getRecordState()>0 && mHwEncoder.EncoderCount<4) {
                // The recording clock runs only while frames are drawn, so getRecTimeMs does not
                // move between frames.
                long CurTimeNs = System.nanoTime();
                // Frames are drawn into the encoder only while its EncoderCount is below 4; this
                // method increments it after each encoder swap.
                if (StartRecTimeNs == 0)
                    StartRecTimeNs = CurTimeNs;
                DurRecTimeNs = CurTimeNs - StartRecTimeNs;
                // A failed encoder clear returns from the whole method, so the window is not drawn
                // for that frame either.
                if (!lgCleanColor(0, mHwEncoderSerface, 0.0f, 0.0f, 0.0f)) {
                    return;
                }
                // Overrides the viewport lgCleanColor set from the surface size with the recording
                // size chosen in createEncoder.
                GLES20.glViewport(0, 0, RecWidth, RecHeight);
                int ScaleFit = mRectPrgm.ScaleFit;
                float MoveY = mRectPrgm.MoveY;
                float MoveX = mRectPrgm.MoveX;
                float lgScaleY = mRectPrgm.lgScaleY;
                float lgScaleX = mRectPrgm.lgScaleX;
                // The encoder gets the whole frame with no pan or zoom, whatever the user is
                // viewing on screen.
                mRectPrgm.ScaleFit = 2;
                mRectPrgm.MoveY = 0.0f;
                mRectPrgm.MoveX = 0.0f;
                mRectPrgm.lgScaleY = 1.0f;
                mRectPrgm.lgScaleX = 1.0f;
                synchronized (mYUV) {
                    // Held under the plane lock so a concurrent setYUV cannot change the planes
                    // mid-draw.
                    mRectPrgm.drawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
                }
                EglEnv.swapBuffers(mHwEncoderSerface);
                // The saved move and scale values are put back after the encoder draw; ScaleFit is
                // set to 2, the value the window draw below also uses.
                mHwEncoder.EncoderCount++;
                mRectPrgm.ScaleFit = 2;
                mRectPrgm.MoveY = MoveY;
                mRectPrgm.MoveX = MoveX;
                mRectPrgm.lgScaleY = lgScaleY;
                mRectPrgm.lgScaleX = lgScaleX;
            }

            // Clears the window surface and makes it current again after the encoder surface was
            // current.
            if(!lgCleanColor(0, mWindowSurface, 0.0f,0.0f,0.0f)) {
                return;
            }
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface),EglEnv.getHeight(mWindowSurface));
            // VR mode draws the frame twice at half width; otherwise it draws once with ScaleFit
            // 2, no offset and unit scale.
            if (EnableVR) {
                ////VR显示方式
                mRectPrgm.MoveY = 0.0f;
                mRectPrgm.ScaleFit = 3;
                float SvW = (float)EglEnv.getWidth(mWindowSurface);
                float SvH = (float)EglEnv.getHeight(mWindowSurface);
                mRectPrgm.lgScaleX = 0.5f;
                // Keeps the picture's aspect inside each half. For a 1920x1080 window and a
                // 1280x720 frame: 1920*720/1280 = 1080, /1080 = 1, *0.5 = 0.5, so each half is
                // half as tall as it is wide in normalized units.
                mRectPrgm.lgScaleY = SvW*h/w / SvH*mRectPrgm.lgScaleX;
                // The left eye is centered a quarter-width left; the second draw moves it a
                // quarter-width right.
                mRectPrgm.MoveX = -0.25f;
                synchronized (mYUV) {

                    mRectPrgm.drawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
                }
                mRectPrgm.MoveX = 0.25f;
                synchronized (mYUV) {
                    mRectPrgm.drawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
                }
            } else {
                // These fixed values replace any pan or zoom set by touch for YUV frames.
                mRectPrgm.MoveY = 0.0f;
                mRectPrgm.MoveX = 0.0f;
                mRectPrgm.ScaleFit = 2;
                mRectPrgm.lgScaleY = 1.0f;
                mRectPrgm.lgScaleX = 1.0f;
                synchronized (mYUV) {
                    mRectPrgm.drawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
                }
            }

            // Presents the window frame; the scale callback below fires only after a frame has
            // been shown.
            EglEnv.swapBuffers(mWindowSurface);
            //当第一次加载视频时 设置视频缩放百分比
            if(isScaleChange){
                // Cleared before calling back, so the callback fires once per arming by
                // surfaceChanged or setDefScale.
                isScaleChange = false;
                if(Interface!=null){
                    Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
                }
            }

        }catch (Exception rr)
        {
            // Errors are reported, not rethrown, so a frame failure does not reach the caller.
            if(Interface!=null)
                Interface.Geterrors(rr.toString());
        }
    }

    /**
     * Same flow as the YUV version but for a bitmap, with ScaleFit 0 for both encoder and normal
     * window draws.
     */
    public void onDrawFrame(Bitmap bitmap) {
        synchronized (this) {
            Log.d(TAG, "ONDRAWFRAME - bitmap");
            if(bitmap==null ||!IsReady || mRectPrgm==null)
                return;
            // Kept so draw mode 1 replays, setEnableVR and setMirror can redraw this bitmap later.
            mBitmap = bitmap;
            mRectPrgm.Mirror=Mirror;

            // Uses the same EncoderCount limit of 4 and the same recording clock as YUV frames.
            if(mHwEncoder !=null &&mHwEncoder.getRecordState()>0 && mHwEncoder.EncoderCount<4) {
                long CurTimeNs = System.nanoTime();
                if (StartRecTimeNs == 0)
                    StartRecTimeNs = CurTimeNs;
                DurRecTimeNs = CurTimeNs - StartRecTimeNs;
                if (!lgCleanColor(0, mHwEncoderSerface, 0.0f, 0.0f, 0.0f)) {
                    return;
                }
                GLES20.glViewport(0, 0, RecWidth, RecHeight);
                int ScaleFit = mRectPrgm.ScaleFit;
                float MoveY = mRectPrgm.MoveY;
                float MoveX = mRectPrgm.MoveX;
                float lgScaleY = mRectPrgm.lgScaleY;
                float lgScaleX = mRectPrgm.lgScaleX;
                // The encoder copy is drawn without pan or zoom; unlike the YUV path, the saved
                // ScaleFit is restored afterward.
                mRectPrgm.ScaleFit = 0;
                mRectPrgm.MoveY = 0.0f;
                mRectPrgm.MoveX = 0.0f;
                mRectPrgm.lgScaleY = 1.0f;
                mRectPrgm.lgScaleX = 1.0f;
                mRectPrgm.drawSelf(bitmap);
                EglEnv.swapBuffers(mHwEncoderSerface);
                mHwEncoder.EncoderCount++;
                mRectPrgm.ScaleFit = ScaleFit;
                mRectPrgm.MoveY = MoveY;
                mRectPrgm.MoveX = MoveX;
                mRectPrgm.lgScaleY = lgScaleY;
                mRectPrgm.lgScaleX = lgScaleX;
            }

            if(!lgCleanColor(0, mWindowSurface, 0.0f,0.0f,0.0f)) {
                return;
            }
            GLES20.glViewport(0, 0,EglEnv.getWidth(mWindowSurface),EglEnv.getHeight(mWindowSurface));
            // VR geometry matches the YUV path but takes the aspect from the bitmap's own size.
            if(EnableVR){
                //VR显示方式
                mRectPrgm.MoveY = 0.0f;
                mRectPrgm.ScaleFit = 3;
                float w1 =  (float)mBitmap.getWidth();
                float h1 =  (float)mBitmap.getHeight();
                float SvW = (float)EglEnv.getWidth(mWindowSurface);
                float SvH = (float)EglEnv.getHeight(mWindowSurface);
                mRectPrgm.lgScaleX = 0.5f;
                // Example: a 1920x1080 window and a 1000x1000 bitmap give 1920*1000/1000/1080*0.5,
                // about 0.889.
                mRectPrgm.lgScaleY = SvW*h1/w1 / SvH*mRectPrgm.lgScaleX;
                mRectPrgm.MoveX = -0.25f;
                mRectPrgm.drawSelf(bitmap);
                mRectPrgm.MoveX = 0.25f;
                mRectPrgm.drawSelf(bitmap);
            }
            else {
                mRectPrgm.MoveY = 0.0f;
                mRectPrgm.MoveX = 0.0f;
                // ScaleFit 0 with no offset and unit scale for normal bitmap display.
                mRectPrgm.ScaleFit = 0;
                mRectPrgm.lgScaleY = 1.0f;
                mRectPrgm.lgScaleX = 1.0f;
                mRectPrgm.drawSelf(bitmap);
            }
            EglEnv.swapBuffers(mWindowSurface);
            //当第一次加载视频时 设置视频缩放百分比
            if(isScaleChange){
                isScaleChange = false;
                if(Interface!=null){
                    Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
                }
            }
        }
    }

    //开启or关闭VR显示
    public synchronized void setEnableVR(boolean enable) {
        // Returns early when the program does not exist yet or the mode is unchanged, so no
        // redundant redraw is made.
        if (mRectPrgm == null || EnableVR == enable) {
            return;
        }
        // The change is shown at once by redrawing the last content in the program's current draw
        // mode.
        EnableVR = enable;
        //刷新
        if(mRectPrgm.getDrawSelfMode()==1)
            onDrawFrame(mBitmap);
        else if(mRectPrgm.getDrawSelfMode()==2) {
            // YUV content is redrawn from the planes already in mYUV rather than the stored byte
            // array, under the plane lock.
            synchronized (mYUV) {
                upDataDrawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
            }
        }
        Log.i(TAG, "setEnableVR: "+mRectPrgm.getDrawSelfMode());
    }
    //设置镜像
    public synchronized void setMirror(int mirror) {
        // Unlike setEnableVR, this always redraws, even when the value is unchanged.
        if (mRectPrgm == null) {
            return;
        }
        // The redraw below passes the new value to the program.
        Mirror = mirror;
        //刷新
        if(mRectPrgm.getDrawSelfMode()==1)
            onDrawFrame(mBitmap);
        else if(mRectPrgm.getDrawSelfMode()==2) {
            synchronized (mYUV) {
                upDataDrawSelf(mYUV.Y, mYUV.U, mYUV.V, mYUV.W(), mYUV.H());
            }

        }
    }
    /**
     *  更新纹理数据的方法-----用于镜像和VR的更新
     * */
    private void upDataDrawSelf(Buffer Y,Buffer U,Buffer V,int W,int H){
        // Redraws planes already copied into mYUV without recording; returns on missing planes, a
        // zero size, or no ready surface.
        if(Y==null || U==null || V==null || !IsReady || mRectPrgm==null )
            return ;
        if(W<1 || H<1)
            return;
        if(!lgCleanColor(0, mWindowSurface, 0.0f,0.0f,0.0f)) {
            return ;
        }
        // ScaleFit is 0 for a normal redraw and 2 in VR mode, where the planes are drawn twice.
        mRectPrgm.ScaleFit = 0;
        //判断，开启VR模式
        if(EnableVR)
            mRectPrgm.ScaleFit = 2;
        mRectPrgm.Mirror=Mirror;
        mRectPrgm.drawSelf(Y, U, V, W, H);
        // The second draw uses the same program state as the first.
        if(EnableVR)
            mRectPrgm.drawSelf(Y, U, V, W, H);
        EglEnv.swapBuffers(mWindowSurface);
        //当第一次加载视频时 设置视频缩放百分比
        if(isScaleChange){
            isScaleChange = false;
            if(Interface!=null){
                Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
            }
        }
    }

    /**
     * Reads pixels from whichever GL context is current on the calling thread, so call it where
     * the window surface is current and drawn. The t values time each stage for the log line.
     */
    public long lxSnapshot(int width,int heigh,String PathName)
    {
        if(width<=0 || heigh<=0 || PathName==null)
            return -1;
        long t00= System.currentTimeMillis();
        long t1 = System.currentTimeMillis();
        long t2,t3,t4,t5,t6,t7,t0;
        // glReadPixels returns RGBA bytes from the bottom-left origin. These are copied, rows
        // flipped, into an ARGB_8888 bitmap and written as JPEG at quality 100. Returns -1 for bad
        // arguments, -3 on I/O failure, and otherwise the elapsed milliseconds.
        IntBuffer buf = IntBuffer.allocate(width * heigh);
        buf.clear();
        t0= System.currentTimeMillis();
        // Reads width by heigh pixels from the lower-left corner of the current framebuffer.
        EglEnv.mGL.glReadPixels(0, 0, width, heigh, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        t2= System.currentTimeMillis();
        int []Buffer =new int[width*heigh];
        // Rows are copied bottom first, so the bitmap's top row is the picture's top.
        for (int r=0; r<heigh; r++) {
            // Example with heigh 3 and width 4: r = 0 reads from position 8 (the last GL row) into
            // Buffer[0..3], and r = 2 reads from position 0 into Buffer[8..11].
            buf.position((heigh-1-r)*width);
            buf.get(Buffer, r*width, width);
        }
        t3= System.currentTimeMillis();
        Bitmap mBitmap = null;
        mBitmap = Bitmap.createBitmap(width, heigh,Bitmap.Config.ARGB_8888);
        // Copies the flipped rows into the bitmap unchanged.
        mBitmap.copyPixelsFromBuffer(IntBuffer.wrap(Buffer));
        t4= System.currentTimeMillis();
        FileOutputStream lg=null;
        try {
            lg = new FileOutputStream(PathName);
            t7= System.currentTimeMillis();
            // JPEG at quality 100; the stream is flushed and closed only on success.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, lg);
            t5= System.currentTimeMillis();
            lg.flush();
            lg.close();
        }catch (Exception EE)
        {
            EE.printStackTrace();
            // On failure the file may be partly written and no media-scan broadcast is sent.
            return -3;
        }
        // After the file is written, a media-scanner broadcast for its file URI lets galleries
        // list it.
        t6 = System.currentTimeMillis();
        Log.i(TAG, String.format(Locale.ENGLISH,
                "截图成功: %3d = %3d+%3d+%3d+%3d+%3d+%3d  %3d",
                t6-t00,t1-t00,t0-t1,t2-t0,t3-t2,t4-t3,t6-t4,t5-t7));
        //通知图片浏览刷新
        mContext.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://"+PathName)));
        // Elapsed time in milliseconds, which is never negative, so any result of 0 or more means
        // success.
        return t6-t00;
    }

    public String getRecPath()
    {
        return mRecPath;
    }
    /**
     * 0 when no encoder exists, otherwise the encoder's own state; the draw methods record only
     * while it is above 0.
     */
    public int getRecState()
    {
        if(mHwEncoder!=null)
            return mHwEncoder.getRecordState();
        else
            return 0;
    }
    /**
     * Nanoseconds to milliseconds; 2,500,000,000 ns gives 2500.
     */
    public long getRecTimeMs()
    {
        return DurRecTimeNs/1000000;
    }
    //开始录制，有回调录像状态
    public int startLRecord(int W,int H,lgHwEncoder.lgHwEncoderInterface I)
    {
        // Records with a null file path, handing the encoder the given callback.
        return createEncoder(W, H, null, I);
    }
    //开始录制到文件
    public int startARecord(int W,int H,String PathName)
    {
        // Records to the given file with no callback.
        return createEncoder(W,H,PathName,null);
    }
    //创建编码器，并自带回调
    public int createEncoder(int W,int H,String PathName,lgHwEncoder.lgHwEncoderInterface I)
    {
        ///0录像成功，-1已在录像或未就绪
        ///-2 创建编码器失败
        Log.d(TAG, "mHwEncoder=="+(mHwEncoder!=null)
                        +"isready="+!IsReady+
                " pathName "+PathName);
        // Returns 0 on start, -1 if already recording or no surface is ready, and -2 if the
        // encoder cannot be built; only one recording runs at a time.
        if(mHwEncoder!=null || !IsReady )
        {
            Log.i("FboSurfaceCreated", "开始录像 Close: " +PathName);
            return -1;
        }
        // The clock is reset so the first recorded frame starts it at zero.
        StartRecTimeNs=0;
        DurRecTimeNs=0;
        mRecPath = null;
        try {
            // If the constructor throws, nothing else is changed except the cleared clock and
            // path.
            mHwEncoder=new lgHwEncoder(W,H,PathName);
        } catch (IOException e) {
            e.printStackTrace();
            mHwEncoder=null;
            return -2;
        }
        mRecPath = PathName;
        RecWidth=W;
        RecHeight=H;
        mHwEncoder.Interface=I;
        // Wraps the encoder's input surface as an EGL window surface so the draw methods can
        // render into it with the same context.
        mHwEncoderSerface=EglEnv.createWindowSurface(mHwEncoder.getInputSurface());

        // Frames reach the encoder only when onDrawFrame calls arrive afterward; this method
        // renders nothing itself.
        mHwEncoder.start();
        Log.i("FboSurfaceCreated", "开始录像 Close: " +PathName);
        return 0;
    }
    //停止录像
    public void stopRecord()
    {
        // Safe to call when not recording; it returns after logging.
        Log.i(TAG, "停止录像: "+mRecPath);
        // Holding the view lock keeps any draw from using the encoder surface while it is
        // destroyed.
        synchronized (this) {
            if(mHwEncoder==null)
                return;
            // The EGL surface is destroyed before the encoder that owns the underlying input
            // surface.
            if(EglEnv!=null)
                EglEnv.destroySurface(mHwEncoderSerface);
            // Encoder teardown errors are printed and the fields are still cleared, so a later
            // start is not blocked.
            try {
                mHwEncoder.destroy();
            }catch (Exception r){
                r.printStackTrace();
            }
            mHwEncoder=null;
            mHwEncoderSerface=null;
            StartRecTimeNs=0;
            DurRecTimeNs=0;
            RecWidth=0;
            RecHeight=0;
            mRecPath = null;
        }
    }

    ////硬件解码支持
    public boolean InitHwDecoder()
    {
        // Must run with a GL context current, since the OES program and its texture are created
        // here; surfaceCreated calls it after makeCurrent.
        mOesProgram = new lgOesProgram();
        mOesProgram.surfaceCreated();
        // The decoder writes into this SurfaceTexture, and onFrameAvailable draws each frame it
        // receives.
        mDecoderSft = new SurfaceTexture(mOesProgram.getTextureId());
        mDecoderSft.setOnFrameAvailableListener(this);
        mHwDecoder = new lgHwDecoder(new Surface(mDecoderSft));
        // Always returns true; failures surface as exceptions from the constructors above.
        return true;
    }
    /**
     * Decoder output needs no work here; frames are drawn from onFrameAvailable.
     */
    @Override
    public void lgHwDecoderOutput() {
        Log.i(TAG, "onFrameDecod: 解码输出");
    }
    /**
     * Latches and draws each decoded frame at once under the view lock.
     */
    private synchronized void onDecoderSftFrameAvailable(){
        Log.i(TAG, "onFrameDecod: ------2");
        // Raised here but cleared only by lgHandler's UpDataTexture case.
        IsUpdateSurface=true;
        if(mDecoderSft!=null) {
            // updateTexImage must come before the draw so the OES texture holds the new frame.
            mDecoderSft.updateTexImage();
            onDrawSftFrame(mDecoderSft);
        }
        Log.i(TAG, "onFrameDecod: ------3");
    }
    /**
     * Passes one H.264 buffer to the decoder; before surfaceCreated has built the decoder the data
     * is dropped.
     */
    public void lgHwDecoderH264(byte[] data,int width,int height,long stamp){
        Log.i(TAG, "onFrameDecod: ------4");
        // Decoded output arrives later through the SurfaceTexture, not as a return value.
        if(mHwDecoder!=null){
            mHwDecoder.onFrameDecod(data,width,height,stamp);
        }
    }
    /**
     * Safe to call from the fling thread: it only posts a message, and the redraw runs on
     * mHandler's looper.
     */
    public void lgRequestRander(){
        mHandler.sendEmptyMessage(MSG_UpdataDraw);
    }

    /**
     * Adds deg to the roll and redraws.
     */
    public void lgSetRoll(float deg){

        synchronized (this) {
            if(mRectPrgm==null)
                return;
            // Roll accumulates without wrapping; readers reduce it with % 360.
            mRectPrgm.Roll+=deg;
            lgRequestRander();
        }
    }

    /**
     * Position of the scale between its limits; with SclMin 1, SclMax 4 and lgScale 2.5 the result
     * is 0.5.
     */
    public float lgGetScalePercent(){
        if(mRectPrgm!=null)
            return (mRectPrgm.lgScale-mRectPrgm.SclMin)/(mRectPrgm.SclMax-mRectPrgm.SclMin);
        else
            return 0.0f;
    }
    public float lgGetScale(){
        if(mRectPrgm!=null)
            return mRectPrgm.lgScale;
        else
            return 1.0f;
    }
    public float lgGetXScale(){
        if(mRectPrgm!=null)
            return mRectPrgm.getSclX();
        else
            return 1.0f;
    }
    public float lgGetYScale(){
        if(mRectPrgm!=null)
            return mRectPrgm.getSclY();
        else
            return 1.0f;
    }
    /**
     * Java's % keeps the sign, so a roll of 450 gives 90 and -90 stays -90.
     */
    public int lgGetRoll(){
        if(mRectPrgm!=null)
            return (int)(mRectPrgm.Roll%360);
        else
            return 0;
    }
    /**
     * Zooms by increment around spc, a pixel offset from the window center with Y pointing up, by
     * shifting the pan so that point stays put. It returns false when the scale ends at either
     * limit.
     */
    public boolean lgSetScale(float increment,lgSize spc){
        if(mRectPrgm==null)
            return false;
        // Remembered so setScale can zoom again around the same point.
        SclCpt.set(spc);
        float SclMin =  mRectPrgm.SclMin;
        Log.d(TAG, "lgSetScale: "+SclMin+"  scale:"+mRectPrgm.lgScale+increment);
        /**
         *限制缩放比例在最小值和最大值之间
         */
        if (mRectPrgm.lgScale + increment <= SclMin) {
            // Trims the step to land on the limit; with SclMin 1 and lgScale 1.2, an increment of
            // -0.5 becomes -0.2.
            increment = SclMin - mRectPrgm.lgScale;
        } else if (mRectPrgm.lgScale + increment >= (mRectPrgm.SclMax)) {
            increment = mRectPrgm.SclMax - mRectPrgm.lgScale;
        }
        /**
         * getMoveX() * WinSize.w 获取平移距离与窗口宽的比例 然后乘以窗口，得到坐标
         * spc.w 为中心坐标
         */
        /**
         *获取当前旋转的度数
         */
        int curRoll = (int)(mRectPrgm.Roll%360);
        // Only exact multiples of 90 are handled; any other roll changes the scale without moving
        // the pan. At 90 and 270 the X and Y offsets swap, and signs flip to match the rotated
        // axes.
        switch (curRoll){
            case 0:
                ICpt.set(mRectPrgm.getMoveX()*WinSize.w,mRectPrgm.getMoveY()*WinSize.h);
                // Example at roll 0 with a 1000x800 window, the image center at (0,0), spc
                // (100,50), lgScale 1 and increment 0.5: Slpt is (-100,-50), so the pan moves by
                // -100*0.5/1/1000 = -0.05 and -50*0.5/1/800 = -0.03125.
                Slpt.set(ICpt.w-spc.w,ICpt.h-spc.h);
                setMoveAxexOfs(Slpt.w*increment/mRectPrgm.lgScale/WinSize.w
                        , Slpt.h*increment/mRectPrgm.lgScale/WinSize.h);
                break;
            case 90:
                ICpt.set(mRectPrgm.getMoveY()*WinSize.w,mRectPrgm.getMoveX()*WinSize.h);
                // At 90 degrees the X term uses spc.w plus the current Y offset with the sign
                // reversed.
                Slpt.set(-spc.w-ICpt.w,ICpt.h-spc.h);
                setMoveAxexOfs(Slpt.w*increment/ mRectPrgm.lgScale/WinSize.w,
                        Slpt.h*increment/ mRectPrgm.lgScale/WinSize.h);
                break;
            case 180:
                ICpt.set(mRectPrgm.getMoveX()*WinSize.w,mRectPrgm.getMoveY()*WinSize.h);
                Slpt.set(-ICpt.w-spc.w,-ICpt.h-spc.h);
                setMoveAxexOfs(Slpt.w*increment/ mRectPrgm.lgScale/WinSize.w,
                        Slpt.h*increment/ mRectPrgm.lgScale/WinSize.h);
                break;
            case 270:
                ICpt.set(mRectPrgm.getMoveY()*WinSize.w,mRectPrgm.getMoveX()*WinSize.h);
                Slpt.set(-spc.w-ICpt.w,-ICpt.h-spc.h);
                setMoveAxexOfs(Slpt.w*increment/mRectPrgm.lgScale/WinSize.w,
                        Slpt.h*increment/ mRectPrgm.lgScale/WinSize.h);
                break;
        }

        // The pan is computed before the scale changes because it divides by the old lgScale.
        mRectPrgm.lgScale+=increment;
        /**
         * 限制在最小值和最大值之间
         */
        if(mRectPrgm.lgScale<=SclMin){
            // A second clamp catches float rounding after the addition.
            mRectPrgm.lgScale=SclMin;
        } else if(mRectPrgm.lgScale>=(mRectPrgm.SclMax)){
            mRectPrgm.lgScale=mRectPrgm.SclMax;
        }


        Log.d(TAG, "放大比例: "+mRectPrgm.lgScale+"  mRectPrgm.SclMin:"+mRectPrgm.SclMin);
        //回调,比例值改变
        if(Interface!=null){
            // Fires on every call, even when the step was trimmed to zero.
            Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
        }
        // Compared with a tolerance, since the clamped sum may differ from the limit in the last
        // float bits.
        if(Math.abs(mRectPrgm.lgScale-SclMin)<0.00001f||Math.abs(mRectPrgm.lgScale-mRectPrgm.SclMax)<0.00001f)
            return false;
        return true;
    }
    //自动缩放
    public void lgAutoScale(float Scl)
    {
        // Moves one step of Scl around the window center, turning back at each limit; with limits
        // 1 and 2 and Scl 0.25 from 1, it goes 1.25, 1.5, 1.75, 2 and then back down.
        if(mRectPrgm==null)
            return;
        float SclMin =  mRectPrgm.SclMin;
        // The direction comes from bEnlarge, which the check below flips once a limit is reached.
        if(bEnlarge==false)
            lgSetScale(-Scl,new lgSize(0,0));
        else
            lgSetScale(+Scl,new lgSize(0,0));
        // Flips right after reaching a limit, so the next call moves away from it.
        if(mRectPrgm.lgScale>=mRectPrgm.SclMax
                || mRectPrgm.lgScale<=SclMin)
            bEnlarge=!bEnlarge;
        lgRequestRander();
        //回调,比例值改变
        if(Interface!=null){
            Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
        }
    }

    /**
     *设置默认大小
     * */

    public void setDefScale(){
        // Does nothing before the surface has created the program.
        if(mRectPrgm!=null) {
            // Sets the program's DefShow flag and arms the one-shot scale callback for the next
            // draw.
            mRectPrgm.DefShow = true;

            isScaleChange = true;
        }
    }


    /**
     * Jumps to a fraction of the zoom range around the last focus point.
     */
    public void setScale(float percentage){
        if(mRectPrgm==null)
            return;
        //百分比*（最大-》默认） + 默认值 -= 当前默认值，差 * 当前比例值（0，1）

        float increment = percentage*(mRectPrgm.SclMax - mRectPrgm.SclMin)+mRectPrgm.SclMin - mRectPrgm.lgScale;
        // Example: SclMin 1, SclMax 3, percentage 0.5 and lgScale 1.2 give a target of 2 and an
        // increment of 0.8.
        lgSetScale(increment,SclCpt);
        lgRequestRander();
        //回调,比例值改变
        if(Interface!=null){
            Interface.lgXxhViewCallbackScaleChange(lgXxhView.this);
        }
    }

    /**
     * Values below SclMin are ignored; the current scale is not re-clamped to the new maximum.
     */
    public void setMaxScale(float scale){
        if(mRectPrgm==null)
            return;
        // An equal value is accepted, leaving SclMax equal to SclMin.
        if(scale<mRectPrgm.SclMin)
            return;
        mRectPrgm.SclMax=scale;
    }
    /**
     * Adds a pan offset, clamped so Mx and My stay within the program's current limits. It returns
     * true only if something actually moved, which the fling and MoveAct loops use as their stop
     * signal.
     */
    public boolean setMoveAxexOfs(float ofsX,float ofsY)
    {
        if(mRectPrgm==null)
            return false;
        // Limits come from the program and may shrink as the scale drops, which is why they are
        // read on every call.
        float maxXofs = mRectPrgm.getOftDX();//得到两点坐标之间的距离(x方向)
        float maxYofs = mRectPrgm.getOftDY();//得到两点坐标之间的距离(y方向)
        // Example: a limit of 0.3, Mx 0.25 and ofsX 0.1 trim ofsX to 0.05, so Mx ends at 0.3; a
        // further positive step is trimmed to 0.
        if(mRectPrgm.Mx + ofsX <= -maxXofs){
            ofsX = -maxXofs - mRectPrgm.Mx;
        }else if(mRectPrgm.Mx + ofsX >= maxXofs){
            ofsX = maxXofs - mRectPrgm.Mx;
        }

        if(mRectPrgm.My + ofsY <= -maxYofs){
            ofsY = -maxYofs - mRectPrgm.My;
        }else if(mRectPrgm.My + ofsY >= maxYofs){
            ofsY = maxYofs - mRectPrgm.My;
        }
        mRectPrgm.Mx += ofsX;
        mRectPrgm.My += ofsY;

        // Movement under 0.0001 on both axes counts as none.
        if((Math.abs(ofsX-0)>0.0001) || (Math.abs(ofsY-0)>0.0001))
            return true;
        else
            return false;
    }


    /**
     * Turns finger spread into scale steps around the focus point fixed when the pinch started.
     */
    private class  MyScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Span from the previous onScale call, so each step uses only the change since then.
         */
        float OldDp = 0.0f;
        lgSize mVSlpt = new lgSize();
        /**
         * Cancels any pending MoveAct pan and fixes the zoom focus for the whole pinch.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            resetActMove();
            OldDp = detector.getCurrentSpan();
            lgSize cpt = WinSize.getCenter();
            // Focus relative to the window center, with Y flipped so up is positive, matching the
            // convention lgSetScale expects.
            mVSlpt.set(detector.getFocusX()-cpt.w,cpt.h-detector.getFocusY());
            return true;
        }

        /**
         * Each callback applies one scale step and queues a redraw.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float Ndp = detector.getCurrentSpan();
            // A spread growth of 150 pixels gives a step of 0.5.
            float offset = (Ndp - OldDp)/300.0f;//除以300之后缩放不那么快
            // Zooms around the focus saved at pinch start, not the live focus.
            lgSetScale(offset,mVSlpt);
            Log.d(TAG, "onScale: "+offset);
            OldDp = Ndp;
            lgRequestRander();
            return false;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
    /**
     * Stops any MoveAct pan on the fling thread's next pass.
     */
    public void resetActMove()
    {
        MoveActX=0.0f;
        MoveActY=0.0f;
    }


    //表示一个点
    public class lgPoint{
        /**
         * Mutable point used for touch positions and fling velocities.
         */
        public float x = 0.0f;
        public float y = 0.0f;
        public lgPoint(){
            this.x = 0;
            this.y = 0;
        }
        public lgPoint(float x,float y){
            this.x = x;
            this.y = y;
        }
        public void set(float x,float y){
            this.x = x;
            this.y = y;
        }
    }
    //设备显示窗口的宽度和高度
    public static class lgSize{
        /**
         * Package-private fields read directly by the zoom math above.
         */
        float w=0.0f;
        float h=0.0f;
        public lgSize(){
            this.w = 0.0f;
            this.h = 0.0f;
        }
        public lgSize(float width,float height){
            this.w = width;
            this.h = height;
        }
        public void set(float width,float height){
            this.w = width;
            this.h = height;
        }
        public void set(lgSize size){
            this.w = size.w;
            this.h = size.h;
        }
        //得到屏幕的中点
        public lgSize getCenter()
        {
            // Returns a new object, so callers cannot change this size through it.
            return new lgSize(this.w/2,this.h/2);
        }
    }
    /***
     * 判断手势
     * 1.判断在短时间内滑动是否失效
     * A-百分百失效
     * B-20毫秒获取滑动距离
     * C-上一次滑动距离和执行滑动一次的值的差
     * D-距离差乘以时间差，（（上一点-当前）*（上一点-当前两次的时间毫秒）/每点数据的毫秒数）
     * E-重复 B 到 D, 计算
     */
    public  class  Decelerate extends  Thread {
        /**
         * Written by the touch handler and read by this thread; only SLIDE lasts past one pass,
         * and any other value is reset to NULL.
         */
        public int lgEyeGesture = LGEYE_GESTURE_NULL;
        /**
         * Cleared by destroy to end the loop.
         */
        public boolean flag = true;
        private static final  int LGEYE_GESTURE_NULL = 0;         ///手指离开屏幕
        private static final  int LGEYE_GESTURE_SLIDE = 1;        ///滑动
        private static final  int LGEYE_GESTURE_ZOOM = 2;        ///纯缩放
        private static final  int LGEYE_GESTURE_SCLICK = 3;      ///单点
        private static final  int LGEYE_GESTURE_ENLARGE = 4;        ///放大
        private static final  int LGEYE_GESTURE_NARROW = 5;        ///缩小
        /**
         * Time of the previous pass, used to scale each deceleration step.
         */
        private long dOldTimeMs = 0;
        private long MoveTimeMs=0;
        /**
         * Scales fling displacement into pan units, followed by the same /200 applied to drag
         * steps.
         */
        private static final float lgEyeDsSclec = 0.05f;        //每次滑动的权重
        /**
         * Deceleration in pixels per second squared, matching the per-second velocities from
         * VelocityTracker.
         */
        private static final int lgEyeAcceleration = 1500;     //惯性滑动的减速度


        /**
         * Loops about every 20 ms: it applies any MoveAct step, then one fling step while a slide
         * is active, and queues a redraw when the view moved.
         */
        @Override
        public void run() {
            while (flag) {
                long CurtimeNs=System.currentTimeMillis();
                // The MoveAct step is applied at most once per 20 ms and stops as soon as a clamp
                // leaves it nothing to move.
                if(MoveActX!=0 || MoveActY!=0) {
                    long TimeOfs=CurtimeNs-MoveTimeMs;
                    // Without this gate, a pass that wakes early would apply the step twice in one
                    // interval.
                    if(TimeOfs>=20) {
                        MoveTimeMs=CurtimeNs;
                        if (setMoveAxexOfs(MoveActX, MoveActY))
                            lgRequestRander();
                        else
                            MoveActX = MoveActY = 0;
                    }
                }
                //计算与上次循环之间的时间差（倒数），用于求惯性滑动的位移
                if (dOldTimeMs ==0)
                    dOldTimeMs = CurtimeNs-1;
                // The reciprocal of the milliseconds since the last pass; after 20 ms it is 0.05.
                // On the first pass the gap is set to 1, so it never divides by zero.
                float dTimeOfsMs=1.0f/(CurtimeNs-dOldTimeMs);
                dOldTimeMs = CurtimeNs;
                //自动移动
                switch (lgEyeGesture) {
                    // Each enabled axis decelerates on its own; the slide ends when no enabled
                    // axis moved this pass.
                    case LGEYE_GESTURE_SLIDE: {
                        boolean x = false, y = false;
                        if ((EnableGesture & LGEYE_ENGESTURE_H) == LGEYE_ENGESTURE_H)
                            x = isDecelerationing(0, dTimeOfsMs);
                        if ((EnableGesture & LGEYE_ENGESTURE_V) == LGEYE_ENGESTURE_V)
                            y = isDecelerationing(1, dTimeOfsMs);
                        // An axis stops when its velocity changes sign or its pan hits a limit.
                        if (!(x || y))
                            lgEyeGesture = LGEYE_GESTURE_NULL;
                    }
                    break;
                    default:
                        // Gestures other than SLIDE have no ongoing motion, so they are cleared.
                        lgEyeGesture = LGEYE_GESTURE_NULL;
                        break;
                }
                // Only an ongoing slide asks for a redraw; the MoveAct step above asks for its
                // own.
                if (lgEyeGesture != LGEYE_GESTURE_NULL) {
                    lgRequestRander();
                }
                try {
                    // Interrupting the sleep ends the thread, which is how destroy stops it.
                    this.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        /**
         * 获取距离传入的数值是否大于距离
         *0.5乘以时间乘以缩放系数，速度=加速度乘以的时间,
         * 位移=v^2-x0^2)/2a
         *s位移　　v末速度　　x0初速度　　a加速度　 pow（）次方
         */
        private float GetDisplacement(int i,float dTimeOfsMs){
            // Takes one deceleration step for axis i, 0 for X and 1 for Y. It writes the new
            // velocity to MoveVtPt and returns (v1² - v0²)/(2a). Example: v0 = 1000 and 0.05 give
            // a = -1500, v1 = 925, and (855625 - 1000000)/(-3000) ≈ 48.1.
            switch (i){
                case 0: { //获取X轴需要移动的距离
                    float accX = lgEyeAcceleration;
                    // The deceleration always opposes the current velocity; zero velocity gets
                    // positive acceleration.
                    if(MovePt.x>0)
                        accX = -1.0f*lgEyeAcceleration;
                    MoveVtPt.x=MovePt.x+dTimeOfsMs*accX;

                    // Returns a displacement with the same sign as the velocity.
                    return (float)((Math.pow(MoveVtPt.x,2.0)-Math.pow(MovePt.x,2.0))
                            /(2.0f*accX));
                }
                case 1: {
                    float accY = lgEyeAcceleration;
                    if(MovePt.y>0)
                        accY = -1.0f*lgEyeAcceleration;
                    MoveVtPt.y=MovePt.y+dTimeOfsMs*accY;
                    /**
                     *auto move
                     */
                    return (float)((Math.pow(MoveVtPt.y,2.0)-Math.pow(MovePt.y,2.0))/
                            (2.0f*accY));
                }
            }
            return 0;
        }

        /**
         * Returns true only if the axis is still slowing without having crossed zero and the pan
         * actually moved.
         */
        private boolean isDecelerationing(int i,float dTimeOfsMs){
            boolean isDeceleration = false;
            switch (i){
                case 0: //获取X轴需要移动的距离
                    // Compares the velocity after the last step with the one before it; a sign
                    // flip means the fling has passed zero and stops.
                    isDeceleration =IsSameSign(MoveVtPt.x,MovePt.x);
                    if(isDeceleration){
                        // Moves the last-step result into the current velocity before taking the
                        // next step.
                        MovePt.x=MoveVtPt.x;
                        float Dx =GetDisplacement(i,dTimeOfsMs);
                        // Example: a displacement of 48.1 moves the pan by 48.1*0.05/200 ≈ 0.012.
                        isDeceleration = setMoveAxexOfs(Dx*lgEyeDsSclec/200.0f
                                ,0.0f);
                    }
                    break;
                case 1:
                    isDeceleration =IsSameSign(MoveVtPt.y,MovePt.y);
                    if(isDeceleration){
                        MovePt.y=MoveVtPt.y;
                        isDeceleration = setMoveAxexOfs(0.0f, GetDisplacement(i,dTimeOfsMs)*lgEyeDsSclec/200.0f
                                );
                    }
                    break;
            }
            return isDeceleration;
        }

        /**
         * Both zero counts as the same sign, so an axis with no velocity gives true here but then
         * makes no move.
         */
        private boolean IsSameSign(float a,float b){
            if ((a > 0 && b > 0) || (a < 0 && b < 0) || (a == 0 && b == 0)) {
                return true;

            }else{

                return false;
            }
        }
    }
    /**
     * Holds one frame as three separate planes in direct native-order buffers for GL upload: the
     * full-size luma plane followed by two quarter-size chroma planes.
     */
    private class lgYUV{
        private final   lgSize         mSize=new lgSize();
        public  ByteBuffer Y=null;
        public  ByteBuffer U=null;
        public  ByteBuffer V=null;
        public lgYUV(){
            mSize.set(0,0);
            // Capacity is fixed: 12 MiB for luma and 3 MiB per chroma plane; a bigger frame makes
            // put throw, and onDrawFrame reports that through Geterrors.
            Y=ByteBuffer.allocateDirect(4096*1024*3);
            U=ByteBuffer.allocateDirect(1024*1024*3);
            V=ByteBuffer.allocateDirect(1024*1024*3);
            Y.order(ByteOrder.nativeOrder());
            U.order(ByteOrder.nativeOrder());
            V.order(ByteOrder.nativeOrder());
        }
        /**
         * Resets positions and the stored size; the old bytes remain until overwritten.
         */
        public void clear(){
            mSize.set(0,0);
            Y.clear();
            U.clear();
            V.clear();
        }
        /**
         * Returns 0 after copying, or -1 for a null array, a size under 1, or an array shorter
         * than W*H*3/2 bytes.
         */
        public int setYUV(byte[] YUV,int W,int H){
            if(YUV==null || W<1 || H<1 || YUV.length<(W*H*3/2))
                return -1;
            // Each put advances its buffer's position, so each plane is cleared first.
            clear();
            mSize.set(W, H);
            // Example for 1280x720: Y takes bytes 0 to 921599, U starts at 921600 with 230400
            // bytes, and V starts at 1152000 with 230400 bytes.
            Y.put(YUV, 0,           W*H);
            U.put(YUV, W*H,         W*H/4);
            V.put(YUV, W*H*5/4,     W*H/4);
            return 0;
        }
        public int W(){return (int)mSize.w;} ;
        public int H(){return (int)mSize.h;} ;
    }

    /**
     * Handles drag panning, tap and double-tap detection, fling start on release, and pinch zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without the fling thread (EGL failed, or after destroy) the view stays inert.
        if(!EnableTouches || mTthread==null)
            return true;
        int result=0;
        //手指数量
        int pointerCount =0;
        int isMouseEvent = -1;
        // Any touch cancels a pending MoveAct pan.
        resetActMove();
        pointerCount = event.getPointerCount();
        newPoint.set(event.getX(),event.getY());
        // Every event feeds the tracker, so the release velocity reflects the latest moves.
        mTracker.addMovement(event);
        Log.d(TAG, "ontouch=="+EnableTouches);
        // getAction keeps the pointer index bits, so second-finger events match the POINTER_2
        // constants, while ACTION_POINTER_UP matches only when the first finger lifts.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //初始化待测参数
                mTthread.lgEyeGesture=Decelerate.LGEYE_GESTURE_NULL;
                // A new press stops any fling and starts a fresh move count and drag origin.
                oldPoint.set(newPoint.x,newPoint.y);
                isPointer = 0;
                OldpointerCount = 0;
                mMoveCount = 0;
                long nowTime= new Date().getTime();
                // Presses 300 ms or more apart count as separate single taps.
                if((nowTime - ClickOldTime)>=300){
                    mClickCount=0;
                }
                ClickOldTime=nowTime;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags pan only before any pinch has happened in this touch sequence.
                if(OldpointerCount == 0){
                    mMoveCount++;
                    //X的是最后触摸到的响应位置-第一次到的位置
                    dPoint.set((newPoint.x - oldPoint.x)*0.25f,
                            (oldPoint.y-newPoint.y)*0.25f);

                    // Disabled axes are zeroed so the drag moves only along enabled directions.
                    if ((EnableGesture & LGEYE_ENGESTURE_H) != LGEYE_ENGESTURE_H) {
                        dPoint.x = 0.0f;
                    }
                    if ((EnableGesture & LGEYE_ENGESTURE_V) != LGEYE_ENGESTURE_V) {
                        dPoint.y = 0.0f;
                    }
                    // Example: a 40-pixel drag right gives a step of 40*0.25/200 = 0.05.
                    setMoveAxexOfs(dPoint.x/200.0f,dPoint. y/200.0f);
                    oldPoint.set(newPoint.x, newPoint.y);
                    lgRequestRander();
                }
                break;
            case MotionEvent.ACTION_UP:
                //当只有一个手指在操作时
                if(OldpointerCount==0)
                {
                    // Up to 10 moves still count as a tap, so a slight jitter does not cancel a
                    // click.
                    if(mMoveCount<=10)
                    {
                        isMouseEvent=5;
                        mClickCount++;
                        // A second tap within the window cancels the queued single-tap report and
                        // is handled as a double tap.
                        if(mClickCount>=2){
                            mHandler.removeMessages(MSG_SingleClick);
                            //double click go to this!!
                            mClickCount = 0;
                            lgOnDoubleClick();
                            isMouseEvent=2;
                            result=1;
                        }else{
                            //label that click one
                            mHandler.sendEmptyMessageDelayed(MSG_SingleClick, 300);
                        }
                    }
                    else
                    {
                        isMouseEvent=5;
                    }
                    // After a single tap, release velocity is still checked, so a quick flick can
                    // start a slide and cancel the tap report.
                    if(result!=1) {
                        // Velocity is measured in pixels per second, capped at 8000 per axis.
                        mTracker.computeCurrentVelocity(1000, 8000);
                        float  GetXVelocity = mTracker.getXVelocity();
                        float  GetYVelocity = mTracker.getYVelocity();
                        // Y is negated so that an upward flick moves positive, matching the drag
                        // convention.
                        MovePt.set(GetXVelocity, -1*GetYVelocity);
                        // A fling starts only if either axis is over 400 pixels per second.
                        mTthread.lgEyeGesture =
                                (Math.abs(MovePt.x) > 400
                                        || Math.abs(MovePt.y) > 400)
                                        ?
                                        Decelerate.LGEYE_GESTURE_SLIDE
                                        :
                                        Decelerate.LGEYE_GESTURE_NULL;

                        //自动移动
                        if(mTthread.lgEyeGesture ==Decelerate.LGEYE_GESTURE_SLIDE)
                        {
                            // A fling cancels the pending single-tap report, and both velocity
                            // slots are set to the release speed so the first sign check passes.
                            mHandler.removeMessages(MSG_SingleClick);
                            MoveVtPt.set(MovePt.x,MovePt.y);
                        }
                    }
                }
                else
                {
                    isMouseEvent=5;
                }
                break;
            // The first finger lifting also leaves pinch mode.
            case MotionEvent.ACTION_POINTER_UP:
                isPointer = 0;
                break;

            //第二个手指按下
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // Pinch handling below runs only while a second finger is marked down.
                isPointer = 1;
                break;
            //第二个手指抬起
            case MotionEvent.ACTION_POINTER_2_UP:
                isPointer = 0;
                break;
            default:
                break;
        }
        Log.d(TAG, "缩放入口: "+event.getAction());
        //缩放
        if(isPointer ==1){
            // Handles a pinch only while exactly two pointers are down.
            if(pointerCount ==2) {
                isScaleUp = true;
                Log.d(TAG, "缩放入口1111: "+mRectPrgm.lgScale);
                // Marks the touch sequence as a pinch so later moves and the release are not
                // treated as drag, tap or fling.
                OldpointerCount = 2;
                mTthread.lgEyeGesture= Decelerate.LGEYE_GESTURE_NULL;
                // The detector receives events only while zoom is enabled; otherwise the pinch
                // still blocks drag and fling.
                if( (EnableGesture&LGEYE_ENGESTURE_Z) == LGEYE_ENGESTURE_Z )
                    scaleGestureDetector.onTouchEvent(event);
                isMouseEvent=4;
            }
        }
                ////回调单次点击，双击，拖动中，纯缩放,双指操作，释放
                if(Interface!=null && isMouseEvent==2){
                    // Reports a double tap.
                    Interface.lgXxhViewCallbackTouchEven(lgXxhView.this,isMouseEvent);
                }
                // Reports code 4 on every two-finger event while pinching.
                if(Interface!=null && isPointer==1 && pointerCount ==2){
                    Interface.lgXxhViewCallbackTouchEven(lgXxhView.this,isMouseEvent);
                }

                // Code 5 is reported only for the first release after a pinch.
                if(Interface!=null && isMouseEvent==5 && isScaleUp){
                    isScaleUp=false;
                    Interface.lgXxhViewCallbackTouchEven(lgXxhView.this,isMouseEvent);
                }

        // Every event is consumed, including while touches are disabled.
        return true;
    }

    //双击
    private void lgOnDoubleClick(){
    }


}
