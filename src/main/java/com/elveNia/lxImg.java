/*
 * Image view that toggles between two drawable resources. Init stores the normal and selected ids
 * and calls setSel, which timestamps the selection and rebuilds a StateListDrawable through
 * setViewClickBg so the other state's image appears while pressed. setEnable replaces that
 * drawable with a plain image while disabled.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class lxImg extends ImageView {
    private static final String TAG = "lxBtn";
    private Context Cntx = null;
    private boolean Sel = false;
    private int NorId = 0;
    private int SelId = 0;
    /**
     * Time in ms of the last selection, or 0 while unselected.
     */
    public long CikTimes = 0;

    public lxImg(Context context) {
        super(context);
        Cntx = context;
    }

    public lxImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        Cntx = context;
    }

    public lxImg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Cntx = context;
    }

    public void Init(boolean sel, int norId, int selId) {
        // Does nothing when all three values match the stored ones, including a first call with
        // (false, 0, 0).
        if (Sel != sel || NorId != norId || SelId != selId) {
            NorId = norId;
            SelId = selId;
            this.setFocusable(true);
            this.setClickable(true);
            setSel(sel);
        }
    }

    public boolean getSel() {
        return Sel;
    }

    public boolean turnSel() {
        this.setSel(!Sel);
        return this.Sel;
    }

    public void setSel(boolean sel) {
        Sel = sel;
        CikTimes = sel ? System.currentTimeMillis() : 0;
        // An id of 0 means unset, so before Init only the flag and the timestamp change.
        if (Cntx != null && NorId != 0 && SelId != 0) {
            if (Sel) {
                setViewClickBg(Cntx, SelId, NorId);
            } else {
                setViewClickBg(Cntx, NorId, SelId);
            }
        }
    }

    public void setEnable(boolean isEnable) {
        this.setClickable(isEnable);
        this.setAlpha(isEnable ? 1.0f : 0.3f);
        // Enabled restores the press-feedback drawable; disabled shows the current state's image
        // with no pressed variant.
        if (isEnable) {
            if (Sel) {
                setViewClickBg(Cntx, SelId, NorId);
            } else {
                setViewClickBg(Cntx, NorId, SelId);
            }
        } else {
            if (Sel) {
                this.setImageResource(SelId);
            } else {
                this.setImageResource(NorId);
            }
        }

    }

    public void setViewClickBg(Context cx, int imgRes1, int imgRes2) {
        // An id of 0 skips the whole call, while a negative id yields a null drawable for that
        // state.
        if (cx != null && imgRes1 != 0 && imgRes2 != 0) {
            StateListDrawable _drawable = new StateListDrawable();
            Drawable drawable1 = null;
            Drawable drawable2 = null;
            if (imgRes1 < 0) {
                drawable1 = null;
            } else {
                drawable1 = cx.getResources().getDrawable(imgRes1);
            }

            if (imgRes2 < 0) {
                drawable2 = null;
            } else {
                drawable2 = cx.getResources().getDrawable(imgRes2);
            }

            // StateListDrawable uses the first matching entry, so pressed+enabled must come before
            // enabled-only, and the empty set last catches the disabled state. For example, when
            // selected, SelId shows normally and NorId shows while pressed.
            _drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable2);
            _drawable.addState(new int[]{android.R.attr.state_enabled}, drawable1);
            _drawable.addState(new int[]{}, drawable1);
            this.setImageDrawable(_drawable);
        }

    }
}
