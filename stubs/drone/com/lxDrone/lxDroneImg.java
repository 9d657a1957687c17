/*
 * Draws a synthetic I420 camera frame, converts ARGB to I420 and I420 to JPEG through ImageIO,
 * takes a card file's thumbnail from a photo or from an AVI's first '00dc' chunk, and writes
 * Motion-JPEG AVI files, whose header is written with the first frame and whose sizes, frame
 * counts and largest-frame fields close patches in after it appends the idx1 index.
 */
package com.lxDrone;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Stand-in for the drone camera's picture work (done by the native lxffmpeg on the real device):
 * the view it generates, YUV420 (I420) from and to RGB, JPEG files and MJPEG AVI recordings, with
 * the host JVM's ImageIO as the JPEG codec.
 */
final class lxDroneImg {
    private lxDroneImg() {
    }

    /** Sky over ground, the horizon tilted by the drone's roll and pitch, and a marker that moves each frame. */
    static byte[] scene(int w, int h, int n, double roll, double pitch) {
        byte[] yuv = new byte[w * h * 3 / 2];
        double slope = -Math.tan(Math.toRadians(roll)), y0 = h / 2.0 * (1 + pitch / 45);
        int u = w * h, v = u + u / 4, mx = (n * 8) % w, my = h / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean ground = y > y0 + (x - w / 2.0) * slope;
                boolean mark = Math.abs(x - mx) < 8 && Math.abs(y - my) < 8;
                yuv[y * w + x] = (byte) (mark ? 235 : ground ? 90 : 140 + 60 * y / h);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int c = (y / 2) * (w / 2) + x / 2;
                    yuv[u + c] = (byte) (mark ? 128 : ground ? 100 : 160);
                    yuv[v + c] = (byte) (mark ? 128 : ground ? 110 : 100);
                }
            }
        }
        return yuv;
    }

    /** ARGB pixels to I420 (full-range BT.601, as JPEG uses). */
    static byte[] yuv(int[] argb, int w, int h) {
        byte[] yuv = new byte[w * h * 3 / 2];
        int u = w * h, v = u + u / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x], r = p >> 16 & 0xFF, g = p >> 8 & 0xFF, b = p & 0xFF;
                yuv[y * w + x] = (byte) ((19595 * r + 38470 * g + 7471 * b + 32768) >> 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int c = (y / 2) * (w / 2) + x / 2;
                    yuv[u + c] = (byte) Math.max(0, Math.min(255, 128 + ((-11059 * r - 21709 * g + 32768 * b) >> 16)));
                    yuv[v + c] = (byte) Math.max(0, Math.min(255, 128 + ((32768 * r - 27439 * g - 5329 * b) >> 16)));
                }
            }
        }
        return yuv;
    }

    /** An I420 frame, scaled to ow x oh, as JPEG bytes. */
    static byte[] jpeg(byte[] yuv, int w, int h, int ow, int oh) {
        int[] rgb = new int[ow * oh];
        int u = w * h, v = u + u / 4;
        for (int y = 0; y < oh; y++) {
            int sy = y * h / oh;
            for (int x = 0; x < ow; x++) {
                int sx = x * w / ow, c = (sy / 2) * (w / 2) + sx / 2;
                int Y = yuv[sy * w + sx] & 0xFF, U = (yuv[u + c] & 0xFF) - 128, V = (yuv[v + c] & 0xFF) - 128;
                int r = Y + ((91881 * V) >> 16), g = Y - ((22554 * U + 46802 * V) >> 16), b = Y + ((116130 * U) >> 16);
                rgb[y * ow + x] = clip(r) << 16 | clip(g) << 8 | clip(b);
            }
        }
        BufferedImage img = new BufferedImage(ow, oh, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, ow, oh, rgb, 0, ow);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int clip(int c) {
        return Math.max(0, Math.min(255, c));
    }

    /** The thumbnail of a card file: a photo itself, or the first frame of a recording. */
    static byte[] thumb(File f) throws IOException {
        byte[] b = Files.readAllBytes(f.toPath());
        if (!f.getName().toLowerCase(java.util.Locale.ENGLISH).endsWith(".avi")) return b;
        ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = Avi.MOVI + 4; i + 8 <= b.length; i += 8 + ((buf.getInt(i + 4) + 1) & ~1)) {
            if (buf.getInt(i) == Avi.fourcc("00dc")) {
                byte[] jpg = new byte[buf.getInt(i + 4)];
                System.arraycopy(b, i + 8, jpg, 0, jpg.length);
                return jpg;
            }
        }
        throw new IOException("no frame in " + f);
    }

    /** A Motion-JPEG AVI file: header, one '00dc' chunk per frame, and the idx1 index on close. */
    static final class Avi {
        static final int MOVI = 220;                 // where the 'movi' list's fourcc sits
        private final RandomAccessFile mFile;
        private final int mFps;
        private final ByteArrayOutputStream mIdx = new ByteArrayOutputStream();
        private int mFrames = 0, mMax = 0;

        Avi(File f, int fps) throws IOException {
            mFile = new RandomAccessFile(f, "rw");
            mFile.setLength(0);
            mFps = fps;
        }

        static int fourcc(String s) {
            return s.charAt(0) | s.charAt(1) << 8 | s.charAt(2) << 16 | s.charAt(3) << 24;
        }

        void add(byte[] jpg, int w, int h) throws IOException {
            if (mFrames == 0) header(w, h);
            long at = mFile.length();
            mFile.seek(at);
            mFile.write(le("00dc", jpg.length));
            mFile.write(jpg);
            if ((jpg.length & 1) != 0) mFile.write(0);
            mIdx.write(le("00dc", 0x10, (int) (at - MOVI), jpg.length));
            mFrames++;
            mMax = Math.max(mMax, jpg.length);
        }

        void close() throws IOException {
            if (mFrames > 0) {
                long end = mFile.length();
                mFile.seek(end);
                mFile.write(le("idx1", mIdx.size()));
                mFile.write(mIdx.toByteArray());
                patch(4, (int) mFile.length() - 8);
                patch(48, mFrames);
                patch(60, mMax);
                patch(140, mFrames);
                patch(144, mMax);
                patch(MOVI - 4, (int) (end - MOVI));
            }
            mFile.close();
        }

        private void header(int w, int h) throws IOException {
            mFile.write(le("RIFF", 0, "AVI ", "LIST", 192, "hdrl",
                    "avih", 56, 1000000 / mFps, 0, 0, 0x10, 0, 0, 1, 0, w, h, 0, 0, 0, 0,
                    "LIST", 116, "strl",
                    "strh", 56, "vids", "MJPG", 0, 0, 0, 1, mFps, 0, 0, 0, -1, 0, 0, h << 16 | w,
                    "strf", 40, 40, w, h, 24 << 16 | 1, "MJPG", w * h * 3, 0, 0, 0, 0,
                    "LIST", 0, "movi"));
        }

        private void patch(long pos, int value) throws IOException {
            mFile.seek(pos);
            mFile.writeInt(Integer.reverseBytes(value));
        }

        /** Fourccs and little-endian ints. */
        private static byte[] le(Object... values) {
            ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
            for (Object o : values) b.putInt(o instanceof String ? fourcc((String) o) : (Integer) o);
            return b.array();
        }
    }
}
