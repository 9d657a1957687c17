/*
 * A segmented selector of up to three text segments, laid out side by side inside a rounded frame,
 * that reports taps as 1-based positions. The Set overloads pick how many segments show from the
 * number of texts given. setLayoutParams records the fixed pixel size and draws the frame and the
 * first selection, and onSetFrame, also run on every onMeasure, splits the width between the
 * segments. Call Set before setLayoutParams: the frame's color and radius are applied only there,
 * using bgColor and Sel3's visibility at that moment.
 */
package com.FenriBex;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.symax30.R;

public class lxSelBtn extends FrameLayout {
    private static final String TAG = "lxSelBtn";
    private Context Cntx = null;

    private FrameLayout MainV = null;
    private TextView Sel1 = null;
    private TextView Sel2 = null;
    private TextView Sel3 = null;
    /**
     * Border color passed to every setRadius call; a translucent white until a Set call with valid
     * texts replaces it.
     */
    private int bgColor = 0x55FFFFFF;

    /**
     * Stays 0 until setLayoutParams gets non-negative values, so any onSetFrame run before that
     * lays the segments out at zero size.
     */
    private float mWidth = 0;
    private float mHeight = 0;

    /**
     * pos is 1, 2 or 3 for Sel1, Sel2 and Sel3.
     */
    public interface onBtnClick{
        void onClick(int pos);
    }

    /**
     * May be null; taps still move the highlight.
     */
    private onBtnClick Interface = null;

    public void setOnBtnClick(onBtnClick Interface) {
        this.Interface = Interface;
    }

    public lxSelBtn(Context context) {
        super(context);
        Init(context);
    }

    public lxSelBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lxSelBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * attachToRoot is true, so the returned view is this frame and the lookups search its
     * children.
     */
    private void Init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.lx_sel_btn, this, true);
        MainV = view.findViewById(R.id.lxSelBtnMainV);
        Sel1 = view.findViewById(R.id.lxSelBtnSel1);
        Sel2 = view.findViewById(R.id.lxSelBtnSel2);
        Sel3 = view.findViewById(R.id.lxSelBtnSel3);

        // Each handler repaints all three segments before notifying, so the highlight has already
        // moved when the listener runs.
        Sel1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSelState(Sel1, true);
                onBtnSelState(Sel2, false);
                onBtnSelState(Sel3, false);
                if (Interface != null) {
                    Interface.onClick(1);
                }
            }
        });

        Sel2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSelState(Sel1, false);
                onBtnSelState(Sel2, true);
                onBtnSelState(Sel3, false);
                if (Interface != null) {
                    Interface.onClick(2);
                }
            }
        });

        Sel3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSelState(Sel1, false);
                onBtnSelState(Sel2, false);
                onBtnSelState(Sel3, true);
                if (Interface != null) {
                    Interface.onClick(3);
                }
            }
        });
    }

    private int[] SelColors;
    private int[] NorColors;

    /**
     * Returns without changing anything when text1 is null or empty; otherwise it hides Sel2 and
     * Sel3.
     */
    public void Set(int bgColor, int[] SelColors, int[] NorColors, String text1) {
        if (TextUtils.isEmpty(text1)) {
            return;
        }
        this.bgColor = bgColor;
        Sel1.setText(text1);
        Sel2.setVisibility(GONE);
        Sel3.setVisibility(GONE);
        this.SelColors = SelColors;
        this.NorColors = NorColors;
    }

    /**
     * If either text is empty, the whole call is skipped and the earlier settings stay.
     */
    public void Set(int bgColor, int[] SelColors, int[] NorColors, String text1, String text2) {
        if (TextUtils.isEmpty(text1) || TextUtils.isEmpty(text2)) {
            return;
        }
        this.bgColor = bgColor;
        Sel1.setText(text1);
        Sel2.setText(text2);
        Sel3.setVisibility(GONE);
        this.SelColors = SelColors;
        this.NorColors = NorColors;
    }

    /**
     * All three texts must be non-empty, or nothing changes.
     */
    public void Set(int bgColor, int[] SelColors, int[] NorColors, String text1, String text2, String text3) {
        if (TextUtils.isEmpty(text1) || TextUtils.isEmpty(text2) || TextUtils.isEmpty(text3)) {
            return;
        }
        this.bgColor = bgColor;
        Sel1.setText(text1);
        Sel2.setText(text2);
        Sel3.setText(text3);
        this.SelColors = SelColors;
        this.NorColors = NorColors;
    }

    /**
     * Any value other than 1 to 3, such as 0 or 4, leaves all three segments unselected; unlike a
     * tap, it does not call the listener.
     */
    public void setSelPos(final int pos) {
        onBtnSelState(Sel1, pos == 1);
        onBtnSelState(Sel2, pos == 2);
        onBtnSelState(Sel3, pos == 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        onSetFrame();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Negative values are the MATCH_PARENT and WRAP_CONTENT constants, not pixels, so only
        // explicit sizes are stored.
        if (params.width < 0 || params.height < 0) {
            return;
        }

        float x = params.width;
        float y = params.height;

        this.mWidth = params.width;
        this.mHeight = params.height;

        Log.d(TAG, "setLayoutParams: x:" + x + "   y:" + y);

        onSetFrame();
        // The corner radius depends on the segment count: for a height of 100 px it is 20 px with
        // Sel3 gone and 30 px with three segments.
        lgUtil.setRadius(bgColor, 0, bgColor, Sel3.getVisibility() == GONE ? mHeight * 0.2f : mHeight * 0.3f, MainV);
        // Every layout-params change resets the highlight to the first segment without calling the
        // listener.
        onBtnSelState(Sel1, true);
        onBtnSelState(Sel2, false);
        onBtnSelState(Sel3, false);
    }

    /**
     * Selected segments get a fixed two-color fill and unselected ones an all-zero fill; both have
     * a bgColor border and corners rounded at 20% of mHeight.
     */
    private void onBtnSelState(View view, boolean IsSel) {
        int[] selColors = new int[]{0xFFBA9FEC, 0xFFFBA09D};
        int[] norColors = new int[]{0, 0};
        int[] colors;
        if (IsSel) {
            colors = selColors;
        } else {
            colors = norColors;
        }

        lgUtil.setRadius(
                colors,
                0,
                bgColor,
                mHeight * 0.2f,
                view);

    }

    private void onSetFrame() {

        if (Sel3.getVisibility() == GONE) {
            // 两个按钮
            lgUtil.setViewFLayout(0, 0, this.mWidth, this.mHeight, MainV);
            lgUtil.setViewFLayout(0, 0, this.mWidth / 2, this.mHeight, Sel1);
            lgUtil.setViewFLayout(this.mWidth / 2, 0, this.mWidth / 2, this.mHeight, Sel2);
        } else {
            // 3个按钮
            lgUtil.setViewFLayout(0, 0, this.mWidth, this.mHeight, MainV);
            // Sel3's text size is set first because the width that RefitText gives for it decides
            // how much room Sel3 gets.
            Sel3.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mHeight * 0.35f);
            // Sel3 gets the RefitText value plus 5% of the width, and the rest is halved for Sel1
            // and Sel2. With a width of 400 and a value of 60, o3x is 80 and o1x is 160, so the
            // segments start at 0, 160 and 320.
            float o3x = lgUtil.RefitText(Sel3) + this.mWidth * 0.05f;
            float o1x = (this.mWidth - o3x) / 2;
            lgUtil.setViewFLayout(0, 0, o1x, this.mHeight, Sel1);
            lgUtil.setViewFLayout(o1x, 0, o1x, this.mHeight, Sel2);
            lgUtil.setViewFLayout(o1x * 2, 0, o3x, this.mHeight, Sel3);
        }
        // In both branches the text is 35% of the height, for example 28 px for an 80 px frame.
        Sel1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mHeight * 0.35f);
        Sel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mHeight * 0.35f);
    }

}
