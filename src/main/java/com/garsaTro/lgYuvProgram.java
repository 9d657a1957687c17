package com.garsaTro;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * GLES2 program that draws an uploaded I420 frame (three planes) or Bitmap as a rectangle in the
 * current viewport. The picture rectangles of both views (talviVan's and garsaTro's lgRectangle)
 * work out where it goes and call this. Build it while the EGL context is current.
 */
public class lgYuvProgram {
    /**
     * uMirror is 0 or 1 per axis; 1 turns that texture coordinate into 1 - t, flipping the picture
     * inside the same rectangle.
     */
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
    /**
     * U and V are stored offset by half, so 0.5 is taken off before the colour mix; y is used as
     * stored. With uRgb 1, the Bitmap texture on unit 0 is drawn unchanged.
     */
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

    private final FloatBuffer mQuad = lgOesProgram.newFloatBuffer(QUAD);
    private final float[] mMatrix = new float[16];
    private int mProgram;
    /** Y, U, V planes, then the Bitmap */
    private final int[] mTex = new int[4];

    public lgYuvProgram() {
        mProgram = lgOesProgram.createProgram(VERTEX, FRAGMENT);
        GLES20.glGenTextures(4, mTex, 0);
        for (int t : mTex) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    /** Uploads a w x h I420 frame: y is w x h, u and v are w/2 x h/2, each read from its start. */
    public void upYUV(Buffer y, Buffer u, Buffer v, int w, int h) {
        // Rows are read without padding. With the default 4-byte alignment, a 639-byte chroma row
        // (w 1278) would be read as 640.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        Buffer[] planes = {y, u, v};
        for (int i = 0; i < 3; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTex[i]);
            // Each plane is read from index 0, whatever position the caller left.
            planes[i].position(0);
            // Chroma planes are half size both ways: 1920 x 1080 gives 960 x 540. An odd w or h
            // drops the last chroma column or row.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, i == 0 ? w : w / 2, i == 0 ? h : h / 2,
                    0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
        }
    }

    public void upBitmap(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled())
            return;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTex[3]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
    }

    /**
     * Draws the last Bitmap (rgb) or YUV upload into a vw x vh px viewport: sclX by sclY of the
     * view in size, its centre moveX, moveY from the view's centre (fractions of the view, y up),
     * turned by roll degrees counter-clockwise. Mirror bit 1 flips it left-right, bit 2 upside
     * down. Does nothing without a program.
     */
    public void draw(boolean rgb, float vw, float vh, float moveX, float moveY, float roll,
                     float sclX, float sclY, int mirror) {
        if (mProgram == 0)
            return;
        // In px around the view's centre: size, turn, move; then back to -1..1.
        if (vw < 1)
            vw = 1;
        // A view of zero size counts as 1 px, so the scale never divides by zero.
        if (vh < 1)
            vh = 1;
        float[] m = mMatrix;
        Matrix.setIdentityM(m, 0);
        // Read the calls right to left on a vertex: the quad's ±1 is scaled to half the picture in
        // px, turned, moved, then scaled back to -1..1. Turning in px keeps angles true in a
        // non-square view. Example with vw 1000, sclX 0.5, moveX 0.1: x = 1 gives 250 px, then 350
        // px, then 0.7.
        Matrix.scaleM(m, 0, 2 / vw, 2 / vh, 1);
        Matrix.translateM(m, 0, moveX * vw, moveY * vh, 0);
        Matrix.rotateM(m, 0, roll, 0, 0, 1);
        Matrix.scaleM(m, 0, sclX * vw / 2, sclY * vh / 2, 1);
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMatrix"), 1, false, m, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uMirror"),
                (mirror & 1) != 0 ? 1 : 0, (mirror & 2) != 0 ? 1 : 0);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            // A Bitmap needs only unit 0, so the chroma units are left unbound.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rgb ? (i == 0 ? mTex[3] : 0) : mTex[i]);
        }
        // Leaves unit 0 active for whatever binds a texture next.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uRgb"), rgb ? 1 : 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sY"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sU"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sV"), 2);
        lgOesProgram.drawQuad(mProgram, mQuad);
    }

    /**
     * The part of the view's width a w x h picture fills when fitted whole, keeping its aspect,
     * into a vw x vh view; 1 while a size is unknown. fit(h, w, vh, vw) is the height's part.
     */
    public static float fit(float w, float h, float vw, float vh) {
        // Without a size the picture is drawn full size rather than dividing by zero.
        if (w < 1 || h < 1 || vw < 1 || vh < 1)
            return 1;
        // Example: 1920 x 1080 into 1000 x 1000 gives a width of min(1, 1.78) = 1. The height,
        // fit(1080, 1920, 1000, 1000), is 0.5625.
        return Math.min(1, w / h * vh / vw);
    }

    public void destroy() {
        GLES20.glDeleteTextures(4, mTex, 0);
        if (mProgram > 0)
            GLES20.glDeleteProgram(mProgram);
        // From here on draw() does nothing.
        mProgram = 0;
    }
}
