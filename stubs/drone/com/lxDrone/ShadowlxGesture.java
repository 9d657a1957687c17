package com.lxDrone;

import com.ixviVan.lxGesture;
import com.ixviVan.lxGesture.lxBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gesture detector that com.ixviVan.lxGesture loads (native opencv_java4 and
 * lxGesture, with its trained models): a Robolectric shadow whose boxes are computed from the frame
 * given. It finds the skin-coloured area and counts the fingers across the top third of it: two
 * fingers are "YES", four or more an open palm. The score is the share of rows there that show the
 * same count, so a clean hand scores 1 and a scene without one gives no box. It loads no model, so
 * it needs no context from ntvCreate.
 */
@Implements(value = lxGesture.class, isInAndroidSdk = false)
public class ShadowlxGesture {

    /** An I420 frame of w x h (the caller names them rows and cols). */
    @Implementation
    protected List<lxBox> ntvDetectYuv420P(long cntx, byte[] yuv, int w, int h) {
        List<lxBox> boxes = new ArrayList<>();
        if (yuv == null || w < 2 || h < 2 || yuv.length < w * h * 3 / 2) return boxes;
        int cw = w / 2, ch = h / 2, u = w * h, v = u + u / 4;
        boolean[] skin = new boolean[cw * ch];
        int n = 0, x0 = cw, y0 = ch, x1 = -1, y1 = -1;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int c = y * cw + x, Y = yuv[2 * y * w + 2 * x] & 0xFF, cb = yuv[u + c] & 0xFF, cr = yuv[v + c] & 0xFF;
                if (Y > 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173) {
                    skin[c] = true;
                    n++;
                    x0 = Math.min(x0, x); x1 = Math.max(x1, x);
                    y0 = Math.min(y0, y); y1 = Math.max(y1, y);
                }
            }
        }
        if (n < cw * ch / 100) return boxes;
        int rows = Math.max(1, (y1 - y0 + 1) / 3), fingers = fingers(skin, cw, y0 + rows / 2, x0, x1), same = 0;
        for (int y = y0; y < y0 + rows; y++) {
            if (fingers(skin, cw, y, x0, x1) == fingers) same++;
        }
        int cls = fingers == 2 ? 3 : fingers >= 4 ? 2 : 0;
        boxes.add(new lxBox(2 * x0, 2 * y0, 2 * (x1 - x0 + 1), 2 * (y1 - y0 + 1), (float) same / rows, cls));
        return boxes;
    }

    private static int fingers(boolean[] skin, int cw, int y, int x0, int x1) {
        int runs = 0;
        for (int x = x0; x <= x1; x++) {
            if (skin[y * cw + x] && (x == x0 || !skin[y * cw + x - 1])) runs++;
        }
        return runs;
    }
}
