package com.talviVan;

import android.content.Context;
import android.graphics.Bitmap;

import com.garsaTro.lgYuvProgram;

import java.nio.Buffer;

/**
 * Picture rectangle of lgXxhView: draws an I420 frame (three planes) or a Bitmap into the current
 * viewport through lgYuvProgram. Build it while the EGL context is current.
 *
 * Size and place, in fractions of the view (1 = the whole width or height):
 * ScaleFit 0 fits the picture into the view keeping its aspect, 2 fills the view, 3 uses
 * lgScaleX/lgScaleY as they are (a VR eye) without the user's zoom and pan.
 * The size is then lgScaleX/lgScaleY times the user's zoom lgScale (SclMin..SclMax); the centre
 * is MoveX/MoveY plus the user's pan Mx/My (y up); Roll turns it by degrees (counter-clockwise); Mirror bit 1 flips
 * left-right, bit 2 upside down. DefShow resets zoom and pan on the next draw.
 */
public class lgRectangle {
    /** screen size in px, set by the activity; the view's aspect for ScaleFit 0 and Roll */
    public static int ViewSizeW = 0, ViewSizeH = 0;

    public int   ScaleFit = 0;
    public int   Mirror = 0;
    public float MoveX = 0, MoveY = 0;
    public float lgScaleX = 1, lgScaleY = 1;
    public float lgScale = 1, SclMin = 1, SclMax = 4;
    public float Roll = 0;
    public float Mx = 0, My = 0;
    public boolean DefShow = false;

    private final lgYuvProgram mPrgm;
    private int mDrawMode = 0;
    private int mImgW = 0, mImgH = 0;

    /** context: not needed, the shaders are built in */
    public lgRectangle(Context context) {
        mPrgm = new lgYuvProgram();
    }

    /** 1 = the last draw was a Bitmap, 2 = YUV, 0 = nothing drawn yet */
    public int getDrawSelfMode() {
        return mDrawMode;
    }

    private float fitX() {
        // ViewSizeW/H are shared by every rectangle. While either is 0, fit() gives 1 and draw()
        // treats the view as 1 px.
        return ScaleFit != 0 ? 1 : lgYuvProgram.fit(mImgW, mImgH, ViewSizeW, ViewSizeH);
    }

    private float fitY() {
        return ScaleFit != 0 ? 1 : lgYuvProgram.fit(mImgH, mImgW, ViewSizeH, ViewSizeW);
    }

    private float userScale() {
        return ScaleFit == 3 ? 1 : lgScale;
    }

    /** width and height of the picture, in fractions of the view */
    public float getSclX() {
        return fitX() * lgScaleX * userScale();
    }

    public float getSclY() {
        return fitY() * lgScaleY * userScale();
    }

    /** centre of the picture from the view's centre, in fractions of the view */
    public float getMoveX() {
        // Pan is dropped for ScaleFit 3, so a VR eye stays where MoveX/MoveY put it.
        return MoveX + (ScaleFit == 3 ? 0 : Mx);
    }

    public float getMoveY() {
        return MoveY + (ScaleFit == 3 ? 0 : My);
    }

    /** how far Mx/My may pan before the picture's edge comes inside the view */
    public float getOftDX() {
        // Example: getSclX 3 gives 1, so the centre may move one view width each way.
        return Math.max(0, (getSclX() - 1) / 2);
    }

    public float getOftDY() {
        return Math.max(0, (getSclY() - 1) / 2);
    }

    public void drawSelf(Buffer y, Buffer u, Buffer v, int w, int h) {
        if (y == null || u == null || v == null || w < 1 || h < 1)
            return;
        mDrawMode = 2;
        mImgW = w;
        mImgH = h;
        // The planes are uploaded on every draw, each read whole from its start.
        mPrgm.upYUV(y, u, v, w, h);
        draw(false);
    }

    public void drawSelf(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled())
            return;
        mDrawMode = 1;
        mImgW = bmp.getWidth();
        mImgH = bmp.getHeight();
        // The Bitmap is re-uploaded on each draw, so changes made to it in place show up.
        mPrgm.upBitmap(bmp);
        draw(true);
    }

    /** Applies DefShow, then draws the upload where the fields say. */
    private void draw(boolean rgb) {
        if (DefShow) {
            DefShow = false;
            // Zoom returns to SclMin, not to 1.
            lgScale = SclMin;
            Mx = My = 0;
        }
        mPrgm.draw(rgb, ViewSizeW, ViewSizeH, getMoveX(), getMoveY(), Roll, getSclX(), getSclY(), Mirror);
    }

    public void destroy() {
        mPrgm.destroy();
    }
}
