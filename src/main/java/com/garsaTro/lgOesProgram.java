/*
 * Owns one GL program and one external texture and draws the latest decoder frame through them.
 * surfaceCreated() builds both, getTextureId() gives the texture to the SurfaceTexture that
 * receives frames, and each drawFrame() reads that SurfaceTexture's transform and draws a quad
 * covering the viewport. reset() deletes both and zeroes the ids; drawFrame skips drawing while
 * the program id is 0.
 */
package com.garsaTro;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the external (GL_TEXTURE_EXTERNAL_OES) texture that a decoder's SurfaceTexture fills,
 * as a full-viewport quad. surfaceCreated() needs the EGL context current; the caller has already
 * called updateTexImage() before drawFrame().
 */
public class lgOesProgram {
    private static final String TAG = "lgOesProgram";
    /**
     * Positions pass through unchanged; only the texture coordinates go through the SurfaceTexture
     * matrix.
     */
    private static final String VERTEX =
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = (uSTMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * samplerExternalOES is the sampler type for external textures and needs this extension, which
     * must come before any other code in the shader.
     */
    private static final String FRAGMENT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    /** x, y, s, t; a triangle strip over the viewport, texture origin at the bottom left */
    private static final float[] QUAD = {
            -1, -1, 0, 0,
             1, -1, 1, 0,
            -1,  1, 0, 1,
             1,  1, 1, 1,
    };
    /**
     * GL reads client-side vertex arrays from direct buffers in native byte order, so a heap array
     * cannot be passed as is.
     */
    private final FloatBuffer mQuad = newFloatBuffer(QUAD);
    /**
     * Refilled on every frame, because the transform can change from one frame to the next.
     */
    private final float[] mSTMatrix = new float[16];
    private int mProgram = 0;
    private int mTextureId = 0;

    /** Frees the program and texture (if any), so surfaceCreated() starts from nothing. */
    public void reset() {
        // GL id 0 means no object, so only ids that were actually created are deleted.
        if (mTextureId > 0)
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
        if (mProgram > 0)
            GLES20.glDeleteProgram(mProgram);
        mTextureId = 0;
        mProgram = 0;
    }

    public void surfaceCreated() {
        // createProgram can return 0; the texture is still created, but drawFrame then draws
        // nothing.
        mProgram = createProgram(VERTEX, FRAGMENT);
        int[] tid = new int[1];
        GLES20.glGenTextures(1, tid, 0);
        mTextureId = tid[0];
        // External textures have no mipmaps, so min and mag filters are limited to linear or
        // nearest, and wrapping must be clamp to edge.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * 0 before surfaceCreated() or after reset().
     */
    public int getTextureId() {
        return mTextureId;
    }

    public void drawFrame(SurfaceTexture st) {
        if (mProgram == 0 || st == null)
            return;
        // Maps the quad's 0..1 coordinates onto the region and orientation of the current frame,
        // so it has to be read after updateTexImage().
        st.getTransformMatrix(mSTMatrix);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        // Sampler unit 0 matches the GL_TEXTURE0 made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexture"), 0);
        // transpose is false because getTransformMatrix gives a column-major matrix, the order GL
        // expects.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uSTMatrix"), 1, false, mSTMatrix, 0);
        drawQuad(mProgram, mQuad);
    }

    /**
     * Draws a 4-vertex triangle strip of (x, y, s, t) into the attributes aPosition and
     * aTexCoord of the program in use.
     */
    public static void drawQuad(int program, FloatBuffer quad) {
        // Looked up on each call, so any program with these attribute names works; a missing name
        // gives -1.
        int aPos = GLES20.glGetAttribLocation(program, "aPosition");
        int aTex = GLES20.glGetAttribLocation(program, "aTexCoord");
        // The stride of 16 bytes is 4 floats per vertex; buffer position 0 reads x, y and position
        // 2 reads s, t of each vertex.
        quad.position(0);
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aPos);
        GLES20.glEnableVertexAttribArray(aTex);
        // Four strip vertices form two triangles, (0, 1, 2) and (1, 2, 3), which together cover
        // the square.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled again so a later draw with another program does not read these arrays.
        GLES20.glDisableVertexAttribArray(aPos);
        GLES20.glDisableVertexAttribArray(aTex);
    }

    public static FloatBuffer newFloatBuffer(float[] v) {
        // 4 bytes per float; the 16 floats of QUAD take 64 bytes.
        FloatBuffer fb = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put() moves the position to the end, so it is reset to 0 for readers.
        fb.put(v).position(0);
        return fb;
    }

    /** Compiles and links; returns 0 (and logs) when either step fails. */
    public static int createProgram(String vertex, String fragment) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertex);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);
        // If either compile fails, 0 is returned and no program is created.
        if (vs == 0 || fs == 0)
            return 0;
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // The shaders stay alive while attached and are freed along with the program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] ok = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, ok, 0);
        if (ok[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] ok = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, ok, 0);
        // 0 is GL_FALSE, meaning the compile failed; the shader is deleted and 0 is returned.
        if (ok[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
