package com.garsaTro;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.Buffer;

/**
 * Picture rectangle of lgXxhView1: draws its I420 frame or a Bitmap through lgYuvProgram, whole
 * or as one cell of a split screen. Build it while the EGL context is current.
 *
 * The view hands its plane buffers to setYUV once a frame, before it refills them; the next
 * drawSelf uploads what they then hold, and the frame's further drawSelf calls (one a cell, into
 * the encoder, the window and a snapshot) draw that upload again. So drawSelf does not read its
 * plane arguments (the split draws pass them as y, v, y); its width and height are the frame's.
 *
 * Size and place, in fractions of the view (1 = the whole width or height; ViewSizeChanged gives
 * the view's px): ScaleFit 0 fits the picture into the view keeping its aspect, 2 fills the view,
 * 3 uses ScaleX/ScaleY and MoveX/MoveY as they are (a split-screen cell) without the user's zoom
 * and pan. The size is ScaleX/ScaleY times the user's zoom Scale, times the factors of setVfx;
 * the centre is MoveX/MoveY plus the user's pan Mx/My (y up). Scale takes ScaleTS, the zoom the
 * gestures ask for (SclMin..SclMax), at each draw. Rotate (the drag gesture's) and Roll (lgSetRoll)
 * add up to the turn about the picture's centre, in degrees counter-clockwise. Mirror bit 1 flips
 * left-right, bit 2 upside down.
 */
public class lgRectangle {
    public int   ScaleFit = 0;
    public int   Mirror = 0;
    public float ScaleX = 1, ScaleY = 1;
    public float MoveX = 0, MoveY = 0;
    public float Scale = 1, ScaleTS = 1, SclMin = 1, SclMax = 4;
    public float Mx = 0, My = 0;
    public float Rotate = 0, Roll = 0;

    private final lgYuvProgram mPrgm;
    private int mDrawMode = 0;
    private int mViewW = 0, mViewH = 0;
    private int mImgW = 0, mImgH = 0;
    private float mFtx = 1, mFty = 1;
    private Buffer mY, mU, mV;
    /** setYUV came after the last upload */
    private boolean mNewYUV = false;
    private Bitmap mBitmap;

    /** context: not needed, the shaders are built in */
    public lgRectangle(Context context) {
        mPrgm = new lgYuvProgram();
    }

    /** Size factors of the picture along x and y (1 = as laid out); z: the picture is flat. */
    public void setVfx(float x, float y, float z) {
        mFtx = x;
        mFty = y;
    }

    public void ViewSizeChanged(int w, int h) {
        mViewW = w;
        mViewH = h;
    }

    /** w, h: the planes' size when handed over; the frame's comes with drawSelf. */
    public void setYUV(Buffer y, Buffer u, Buffer v, int w, int h) {
        mY = y;
        mU = u;
        mV = v;
        mNewYUV = true;
    }

    public void setBitmap(Bitmap bmp) {
        mBitmap = bmp;
        mPrgm.upBitmap(bmp);
    }

    /** 1 = the last draw was a Bitmap, 2 = YUV, 0 = nothing drawn yet */
    public int getDrawSelfMode() {
        return mDrawMode;
    }

    private float userScale() {
        return ScaleFit == 3 ? 1 : Scale;
    }

    private float sclX() {
        return (ScaleFit != 0 ? 1 : lgYuvProgram.fit(mImgW, mImgH, mViewW, mViewH)) * ScaleX * userScale() * mFtx;
    }

    private float sclY() {
        return (ScaleFit != 0 ? 1 : lgYuvProgram.fit(mImgH, mImgW, mViewH, mViewW)) * ScaleY * userScale() * mFty;
    }

    /** how far Mx/My may pan before the picture's edge comes inside the view */
    public float getOftDX() {
        // Example: sclX 2 (twice the view's width) gives 0.5, half a view each way. A picture no
        // wider than the view gives 0.
        return Math.max(0, (sclX() - 1) / 2);
    }

    public float getOftDY() {
        return Math.max(0, (sclY() - 1) / 2);
    }

    public void drawSelf(Buffer y, Buffer u, Buffer v, int w, int h) {
        // The stored planes are checked, not the arguments, since the split draws do not pass the
        // real planes.
        if (mY == null || w < 1 || h < 1)
            return;
        mDrawMode = 2;
        mImgW = w;
        mImgH = h;
        // Only the first draw after setYUV uploads; the frame's other draws reuse the textures.
        // The planes must not be refilled between setYUV and that first draw.
        if (mNewYUV) {
            mNewYUV = false;
            mPrgm.upYUV(mY, mU, mV, w, h);
        }
        draw(false);
    }

    public void drawSelf(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled())
            return;
        // A Bitmap is uploaded only when a different object comes in. setBitmap uploads at once,
        // so the EGL context must be current.
        if (bmp != mBitmap)
            setBitmap(bmp);
        mDrawMode = 1;
        mImgW = bmp.getWidth();
        mImgH = bmp.getHeight();
        draw(true);
    }

    private void draw(boolean rgb) {
        // The gestures' zoom is taken only here. getOftDX/Y called before the next draw still use
        // the previous Scale.
        Scale = ScaleTS;
        // Split-screen cells ignore the user's pan as they ignore the zoom.
        float mx = ScaleFit == 3 ? 0 : Mx, my = ScaleFit == 3 ? 0 : My;
        mPrgm.draw(rgb, mViewW, mViewH, MoveX + mx, MoveY + my, Rotate + Roll, sclX(), sclY(), Mirror);
    }

    public void destroy() {
        mPrgm.destroy();
    }
}
