/*
 * Watches the decor view's layouts and compares the visible display height with the last accepted
 * value. A shrink or growth beyond a quarter of the view's height is reported as the keyboard
 * showing or hiding.
 */
package com.cybeRel;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from the change of the window's visible height.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide();
    }

    private int visibleH = 0;   // 上次的可见高度

    private SoftKeyBoardListener(Activity a, final OnSoftKeyBoardChangeListener l) {
        final View root = a.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int h = r.height();
                // 变化超过根视图高度的 1/4 才算键盘弹出或收起
                int min = root.getHeight() / 4;
                // The first layout only records the baseline. Smaller changes leave the baseline
                // untouched, so slow drift is judged against it.
                if (visibleH == 0) {
                    visibleH = h;
                } else if (visibleH - h > min) {
                    // Example: a root of 2000 px gives a threshold of 500, so the visible height
                    // going from 1900 to 1100 reports show(800).
                    l.keyBoardShow(visibleH - h);
                    visibleH = h;
                } else if (h - visibleH > min) {
                    l.keyBoardHide();
                    visibleH = h;
                }
            }
        });
    }

    public static void setListener(Activity a, OnSoftKeyBoardChangeListener l) {
        new SoftKeyBoardListener(a, l);
    }
}
