package com.talviVan;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.garsaTro.lgOesProgram;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * GLES2 textured rectangle for lgXxhView: draws an I420 frame (three planes) or a Bitmap into the
 * current viewport. Build it while the EGL context is current.
 *
 * Size and place, in fractions of the view (1 = the whole width or height):
 * ScaleFit 0 fits the picture into the view keeping its aspect, 2 fills the view, 3 uses
 * lgScaleX/lgScaleY as they are (a VR eye) without the user's zoom and pan.
 * The size is then lgScaleX/lgScaleY times the user's zoom lgScale (SclMin..SclMax); the centre
 * is MoveX/MoveY plus the user's pan Mx/My (y up); Roll turns it by degrees (counter-clockwise); Mirror bit 1 flips
 * left-right, bit 2 upside down. DefShow resets zoom and pan on the next draw.
 */
public class lgRectangle {
    private static final String VERTEX =
            "uniform mat4 uMatrix;\n" +
            "uniform vec2 uMirror;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMatrix * aPosition;\n" +
            "  vTexCoord = mix(aTexCoord, 1.0 - aTexCoord, uMirror);\n" +
            "}\n";
    private static final String FRAGMENT =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sY;\n" +
            "uniform sampler2D sU;\n" +
            "uniform sampler2D sV;\n" +
            "uniform int uRgb;\n" +
            "void main() {\n" +
            "  if (uRgb == 1) { gl_FragColor = texture2D(sY, vTexCoord); return; }\n" +
            "  float y = texture2D(sY, vTexCoord).r;\n" +
            "  float u = texture2D(sU, vTexCoord).r - 0.5;\n" +
            "  float v = texture2D(sV, vTexCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";
    /** x, y, s, t; the picture's first row (t = 0) at the top */
    private static final float[] QUAD = {
            -1, -1, 0, 1,
             1, -1, 1, 1,
            -1,  1, 0, 0,
             1,  1, 1, 0,
    };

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

    private final FloatBuffer mQuad = lgOesProgram.newFloatBuffer(QUAD);
    private final float[] mMatrix = new float[16];
    private int mProgram;
    /** Y, U, V planes; the Bitmap uses the first */
    private final int[] mTex = new int[3];
    private int mDrawMode = 0;
    private int mImgW = 0, mImgH = 0;

    /** context: not needed, the shaders are built in */
    public lgRectangle(Context context) {
        mProgram = lgOesProgram.createProgram(VERTEX, FRAGMENT);
        GLES20.glGenTextures(3, mTex, 0);
        for (int t : mTex) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    /** 1 = the last draw was a Bitmap, 2 = YUV, 0 = nothing drawn yet */
    public int getDrawSelfMode() {
        return mDrawMode;
    }

    private float fitX() {
        if (ScaleFit != 0 || ViewSizeW < 1 || ViewSizeH < 1 || mImgW < 1 || mImgH < 1)
            return 1;
        return Math.min(1, (float) mImgW / mImgH * ViewSizeH / ViewSizeW);
    }

    private float fitY() {
        if (ScaleFit != 0 || ViewSizeW < 1 || ViewSizeH < 1 || mImgW < 1 || mImgH < 1)
            return 1;
        return Math.min(1, (float) mImgH / mImgW * ViewSizeW / ViewSizeH);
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
        return MoveX + (ScaleFit == 3 ? 0 : Mx);
    }

    public float getMoveY() {
        return MoveY + (ScaleFit == 3 ? 0 : My);
    }

    /** how far Mx/My may pan before the picture's edge comes inside the view */
    public float getOftDX() {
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
        if (!begin())
            return;
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        Buffer[] planes = {y, u, v};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTex[i]);
            planes[i].position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, i == 0 ? w : w / 2, i == 0 ? h : h / 2,
                    0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
        }
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uRgb"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sY"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sU"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sV"), 2);
        lgOesProgram.drawQuad(mProgram, mQuad);
    }

    public void drawSelf(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled())
            return;
        mDrawMode = 1;
        mImgW = bmp.getWidth();
        mImgH = bmp.getHeight();
        if (!begin())
            return;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTex[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uRgb"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sY"), 0);
        lgOesProgram.drawQuad(mProgram, mQuad);
    }

    /** Applies DefShow, then sets the program and its matrix; false without a program. */
    private boolean begin() {
        if (DefShow) {
            DefShow = false;
            lgScale = SclMin;
            Mx = My = 0;
        }
        if (mProgram == 0)
            return false;
        // In px around the view's centre: size, turn, move; then back to -1..1.
        float vw = ViewSizeW > 0 ? ViewSizeW : 1, vh = ViewSizeH > 0 ? ViewSizeH : 1;
        float[] m = mMatrix;
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, 2 / vw, 2 / vh, 1);
        Matrix.translateM(m, 0, getMoveX() * vw, getMoveY() * vh, 0);
        Matrix.rotateM(m, 0, Roll, 0, 0, 1);
        Matrix.scaleM(m, 0, getSclX() * vw / 2, getSclY() * vh / 2, 1);
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMatrix"), 1, false, m, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uMirror"),
                (Mirror & 1) != 0 ? 1 : 0, (Mirror & 2) != 0 ? 1 : 0);
        return true;
    }

    public void destroy() {
        GLES20.glDeleteTextures(3, mTex, 0);
        if (mProgram > 0)
            GLES20.glDeleteProgram(mProgram);
        mProgram = 0;
    }
}
