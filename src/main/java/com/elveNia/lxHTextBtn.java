/*
 * Horizontal text button built from an inflated layout that holds a clickable main view, a text
 * view and an image. The Set overloads store the normal and selected image ids and text colours,
 * then call Select with the current state so the new resources take effect at once. Select hands
 * those resources to lgUtil in an order that depends on the state, then reruns setFrame. setFrame
 * sizes the text and image from the width and height cached by setLayoutParams, so nothing is laid
 * out until explicit, non-negative layout params arrive. Clicks and long clicks on the main view
 * are forwarded to the OnClick and OnLongClick callbacks, with this button as the argument.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.symax30.R;

public class lxHTextBtn extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "lxVTextBtn";
    /**
     * Fraction of the icon side used as the horizontal gap in centered mode, or of the shorter
     * side used as the text inset otherwise.
     */
    private float IndScl = 0.25f;
    /**
     * Text size as a fraction of the computed text band height.
     */
    private float TextScl = 0.55f;
    private Context Cntx = null;
    private View MainView = null;
    private ImageView BtnImg = null;
    private TextView TxView = null;
    private boolean isCenter = true;
    private boolean Select = false;
    private int NorImgId = -1;
    private int SelImgId = -1;
    private int NorTCol = 0;
    private int SelTCol = 0;
    public OnClick Interface = null;
    public OnLongClick mLongCbk = null;
    /**
     * -1 marks that no explicit size has been cached yet; setFrame ignores negative sizes, so
     * layout waits until setLayoutParams stores real values.
     */
    private float mWidth = -1.0F, mHeight = -1.0F, ih = 0.0F, th = 0.0F;

    public void setOnClick(lxHTextBtn.OnClick cbk) {
        this.Interface = cbk;
    }

    public void setOnLongClick(lxHTextBtn.OnLongClick cbk) {
        this.mLongCbk = cbk;
    }

    public lxHTextBtn(Context context) {
        super(context);
        this.Init(context);
    }

    public lxHTextBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.Init(context);
    }

    public lxHTextBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.Init(context);
    }

    /**
     * Inflates with attachToRoot true, so the children live inside this FrameLayout; the listeners
     * go on the inner main view, not on this view.
     */
    private void Init(Context context) {
        this.Cntx = context;
        View view = LayoutInflater.from(context).inflate(R.layout.lx_h_text_btn, this, true);
        this.MainView = view.findViewById(R.id.lxHTextBtn_mainView);
        this.BtnImg = view.findViewById(R.id.lxHTextBtn_img);
        this.TxView = view.findViewById(R.id.lxHTextBtn_text);
        this.MainView.setOnClickListener(this);
        this.MainView.setOnLongClickListener(this);
    }

    /**
     * Dims to 30% alpha and detaches only the click listener; the long-click listener set in Init
     * stays attached.
     */
    public void setEnableTouch(boolean isEnableTouch) {
        if (this.MainView != null) {
            this.MainView.setAlpha(isEnableTouch ? 1.0F : 0.3F);
            this.MainView.setOnClickListener(isEnableTouch ? this : null);
        }

        if (this.TxView != null) {
            this.TxView.setEnabled(isEnableTouch);
        }

        if (this.BtnImg != null) {
            this.BtnImg.setEnabled(isEnableTouch);
        }

    }

    public String GetText() {
        return this.TxView == null ? "" : this.TxView.getText().toString();
    }

    /**
     * Re-running Select with the stored state applies the new ids and colours without changing
     * whether the button is selected.
     */
    public void Set(int img1, int img2, String text, int col1, int col2) {
        if (this.BtnImg != null && this.TxView != null) {
            this.NorImgId = img1;
            this.SelImgId = img2;
            this.NorTCol = col1;
            this.SelTCol = col2;
            this.TxView.setText(text);
            this.Select(this.Select);
        }

    }

    public void Set(String text, int col1, int col2) {
        if (this.TxView != null) {
            this.NorTCol = col1;
            this.SelTCol = col2;
            this.TxView.setText(text);
            this.Select(this.Select);
        }

    }

    /**
     * Uses one image and one colour for both states; isCenter also chooses which layout branch
     * setFrame takes.
     */
    public void Set(int img, String text, int col, boolean isCenter) {
        if (this.BtnImg != null && this.TxView != null) {
            this.isCenter = isCenter;
            this.NorImgId = img;
            this.SelImgId = img;
            this.NorTCol = col;
            this.SelTCol = col;
            this.TxView.setText(text);
            this.Select(this.Select);
            Log.i("lxVTextBtn", "Set: " + text);
        }

    }

    /**
     * Leaves the stored text colours as they were.
     */
    public void Set(int img1, int img2, String text) {
        if (this.BtnImg != null && this.TxView != null) {
            this.NorImgId = img1;
            this.SelImgId = img2;
            this.TxView.setText(text);
            this.Select(this.Select);
            Log.i("lxVTextBtn", "Set: " + text);
        }

    }

    public boolean isSelect() {
        return this.Select;
    }

    /**
     * The selected and normal ids and colours swap argument positions with the state, so lgUtil
     * always receives the resource for the current state first; the relayout that follows does
     * nothing while no size is cached.
     */
    public void Select(boolean select) {
        this.Select = select;
        if (select) {
            lgUtil.setViewClickBg(this.Cntx, this.BtnImg, this.SelImgId, this.NorImgId);
            lgUtil.setTextClickClr(this.Cntx, this.TxView, this.SelTCol, this.NorTCol);
        } else {
            lgUtil.setViewClickBg(this.Cntx, this.BtnImg, this.NorImgId, this.SelImgId);
            lgUtil.setTextClickClr(this.Cntx, this.TxView, this.NorTCol, this.SelTCol);
        }

        this.setFrame(this.mWidth, this.mHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only fixed pixel sizes are
        // cached and used for layout.
        if (params.width >= 0 && params.height >= 0) {
            this.mWidth = (float) params.width;
            this.mHeight = (float) params.height;
            this.setFrame(this.mWidth, this.mHeight);
        }

    }

    public void setText(String text) {
        this.TxView.setText(text);
    }

    public void setTextColor(int col) {
        this.TxView.setTextColor(col);
    }

    /**
     * Both scale setters relayout immediately with the cached size.
     */
    public void setTextScl(float scl) {
        this.TextScl = scl;
        this.setFrame(this.mWidth, this.mHeight);
    }

    public void setIndScl(float scl) {
        this.IndScl = scl;
        this.setFrame(this.mWidth, this.mHeight);
    }

    @Override
    public void onClick(View v) {
        // Only the main view is registered as the source, so the id test matches every click it
        // delivers.
        if (v.getId() == R.id.lxHTextBtn_mainView && this.Interface != null) {
            this.Interface.lxHTextBtnOnClick(this);
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so Android still delivers a normal
        // click when the finger lifts.
        if (this.mLongCbk != null) {
            return this.mLongCbk.lxHTextBtnOnLongClick(this);
        }
        return false;
    }

    public interface OnClick {
        void lxHTextBtnOnClick(lxHTextBtn btn);
    }


    public interface OnLongClick {
        boolean lxHTextBtnOnLongClick(lxHTextBtn btn);
    }

    private void setFrame(float w, float h) {
        if (this.BtnImg != null && this.TxView != null && !(w < 0.0F) && !(h < 0.0F)) {
            float m = Math.min(w, h);
            // Centered: the icon and the text band share side ih = min(w/2, m/2). For w=200, h=80:
            // ih=th=40, text size 40*0.55=22px, the text band spans the full width at top
            // (80-40)/2=20, and the icon's left edge is 10+(200+q)/2, where q is the value
            // lgUtil.RefitText returns.
            if (this.isCenter) {
                this.ih = Math.min(this.mWidth * 0.5F, m * 0.5F);
                this.th = this.ih;
                this.TxView.setTextSize(0, this.th * TextScl);
                float q = lgUtil.RefitText(this.TxView);
                float x = this.ih * IndScl;
                lgUtil.setViewFLayout(0.0F, (h - this.th) / 2.0F, w, this.th, this.TxView);
                lgUtil.setViewFLayout(x + (w + q) * 0.5F, (h - this.ih) / 2.0F, this.ih, this.ih, this.BtnImg);
                this.TxView.setGravity(Gravity.CENTER);
                // Negative top padding, here -(40*0.2*0.55)=-4.4, truncated to -4, nudges the text
                // upward.
                this.TxView.setPadding(0, (int) (-this.th * 0.2F * TextScl), 0, 0);
            } else {
                float x = m * IndScl;
                this.ih = m - x;
                lgUtil.setViewFLayout(0.0F, (h - this.ih) / 2.0F, w, this.ih, this.TxView);
                lgUtil.setViewFLayout(w - this.ih * 1.5F, (h - this.ih) / 2.0F, this.ih, this.ih, this.BtnImg);
                this.TxView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                this.TxView.setTextSize(0, this.ih * TextScl);
                this.TxView.setPadding((int) x, 0, 0, 0);
            }

        }
    }
}
