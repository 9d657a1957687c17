/*
 * A compound button that shows an icon, optionally followed by a text label, with the icon picked
 * from a list of drawable resource ids by a clamped state index. The Set overloads fill the label
 * and the list and go back to state 0. setLayoutParams records the explicit pixel size, and each
 * setter then calls setFrame to place the icon and label. mWidth and mHeight stay -1 until a
 * non-negative size arrives, and until then setFrame does nothing, so content set early is laid
 * out only once setLayoutParams runs.
 */
package com.FenriBex;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.symax30.R;

import java.util.ArrayList;
import java.util.List;

public class lxTextImg extends FrameLayout {
    private final static String TAG = "lxTextImg";
    private Context Cntx = null;
    private View MainView = null;
    private ImageView BtnImg = null;
    private TextView TxView = null;

    /**
     * Index into ImgRids of the icon on screen; stays 0 while the list is empty.
     */
    private int State = 0;
    private final List<Integer> ImgRids = new ArrayList<>();

    private float mWidth = -1;
    private float mHeight = -1;

    /**
     * ih is the side of the square icon and th is the height of the label band; setFrame
     * recomputes both.
     */
    private float ih = 0.0f, th = 0.0f;
    /**
     * TextScl is the label text size as a fraction of ih; IndScl moves the icon left in icon-only
     * mode.
     */
    private float TextScl = 0.28f;
    private float IndScl = 0.0f;

    public lxTextImg(Context context) {
        super(context);
        Init(context);
    }

    public lxTextImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lxTextImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        Cntx = context;
        View view = LayoutInflater.from(context).inflate(R.layout.lx_h_text_btn, this, true);
        MainView = view.findViewById(R.id.lxHTextBtn_mainView);
        BtnImg = view.findViewById(R.id.lxHTextBtn_img);
        TxView = view.findViewById(R.id.lxHTextBtn_text);
        MainView.setPadding(0, 0, 0, 0);
        // Bottom-start gravity, together with the left padding from setFrame, puts the label to
        // the right of the icon.
        TxView.setGravity(Gravity.START | Gravity.BOTTOM);
    }

    public String GetText() {
        return TxView == null ? "" : TxView.getText().toString();
    }

    public int GetState() {
        return State;
    }

    /**
     * 设置多个 rid 切换图标
     */
    public void Set(String Text, int TextColor, final int... ImgRids) {
        if (BtnImg == null || TxView == null) {
            return;
        }

        this.TxView.setText(Text);
        this.TxView.setTextColor(TextColor);

        // The list is replaced, not extended; a null array leaves it empty, and setState(0) then
        // keeps the old icon.
        this.ImgRids.clear();
        if (ImgRids != null) {
            for (int rid : ImgRids) {
                this.ImgRids.add(rid);
            }
        }

        setState(0);
        setFrame(mWidth, mHeight);
    }

    /**
     * 设置多个 rid 切换图标
     */
    public void Set(final int... ImgRids) {
        if (BtnImg == null || TxView == null) {
            return;
        }

        // Clearing the text sends setFrame into its icon-only branch, which centers the icon.
        this.TxView.setText(null);
        this.TxView.setTextColor(Color.TRANSPARENT);

        this.ImgRids.clear();
        if (ImgRids != null) {
            for (int rid : ImgRids) {
                this.ImgRids.add(rid);
            }
        }

        setState(0);
        setFrame(mWidth, mHeight);
    }

    /**
     * 切换状态, 状态从 0 开始索引到 ImgRids.length-1
     */
    public void setState(int state) {

        // With no ids, neither State nor the image changes.
        if (ImgRids.size() < 1) {
            return;
        }

        // Out-of-range values are clamped: with three ids, -2 shows index 0 and 7 shows index 2.
        if (state < 0) {
            state = 0;
        } else if (state >= ImgRids.size()) {
            state = ImgRids.size() - 1;
        }

        this.State = state;
        BtnImg.setImageResource(ImgRids.get(this.State));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes are recorded.
        if ((params.width < 0) || (params.height < 0)) {
            return;
        }

        this.mWidth = params.width;
        this.mHeight = params.height;

        setFrame(mWidth, this.mHeight);
    }

    public void setText(String text) {
        this.TxView.setText(text);
        setFrame(mWidth, mHeight);
    }

    public void setTextScl(float scl) {
        this.TextScl = scl;
        setFrame(mWidth, mHeight);
    }

    public void setIndScl(float scl) {
        this.IndScl = scl;
        setFrame(mWidth, mHeight);
    }

    private void setFrame(float x, float y) {
        if (BtnImg == null || TxView == null || (x < 0) || (y < 0)) {
            return;
        }

        // The icon side is the smaller of width and height (every caller passes mWidth as x), and
        // the label band is half of that, centered vertically.
        this.ih = Math.min(x, y);
        this.ih = Math.min(mWidth, this.ih);
        this.th = this.ih * 0.5f;
        lgUtil.setViewFLayout(0, (y - this.th) / 2, x, this.th, TxView);

        if (TextUtils.isEmpty(TxView.getText())) {
            // Icon-only: the icon is centered, then moved left by IndScl half-sides. With x=200,
            // y=100 and IndScl 0.2 it starts at 50-10=40.
            lgUtil.setViewFLayout((x - this.ih) / 2 - this.IndScl * this.ih / 2, (y - this.ih) / 2, this.ih, this.ih, BtnImg);
        } else {
            // With text, the icon spans x/2-0.7ih to x/2+0.3ih and the label padding begins at
            // that right edge. For 300x100 the icon covers 80 to 180, the text size is 28 px and
            // the padding is 180.
            lgUtil.setViewFLayout(x / 2 - this.ih * 0.7f, (y - this.ih) / 2, this.ih, this.ih, BtnImg);
            TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.ih * this.TextScl);
            lgUtil.RefitText(TxView);
            TxView.setPadding((int) ((x / 2 + this.ih * 0.3f)), 0, 0, 0);
        }
    }
}
