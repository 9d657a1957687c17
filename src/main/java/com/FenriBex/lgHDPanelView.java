/*
 * Shows a centred settings panel for two limits, a height and a distance. Each limit is a number
 * field between step buttons, under a choice of two modes, New and Old, that sets each field's
 * range and default. OnUpdateData loads the stored mode and values from the default
 * SharedPreferences into oldValue and applies them through onHandSel. Save and Cancel hand control
 * to a caller-supplied Callback, and saveData writes the fields back. Every pixel size derives
 * from the size given to setLayoutParams, and the panel moves up while the soft keyboard is shown.
 */
package com.FenriBex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybeRel.SoftKeyBoardListener;
import com.cybeRel.lgUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.RegionNumEditText;
import com.elveNia.lxImg;
import com.symax30.R;

import java.util.Locale;

/**
 * Inflates its layout into itself, so all child views are descendants of this view; the Activity
 * cast in onClick means it must be constructed with an Activity context.
 */
public class lgHDPanelView extends FrameLayout {
    public static final String TAG = "lgHDPanelView";
    private Context Cntx;
    private FrameLayout MainV;
    private FrameLayout CtrlV;
    private TextView NewHand;
    private TextView OldHand;
    private FrameLayout Height;
    private TextView HeightTx;
    private lxImg HSubBtn;
    private RegionNumEditText HeightEd;
    private lxImg HAddBtn;
    private TextView HUnit;
    private FrameLayout Distance;
    private TextView DisTx;
    private lxImg DSubBtn;
    private RegionNumEditText DisEd;
    private lxImg DAddBtn;
    private TextView DisUnit;
    private TextView SaveBtn;
    private TextView CancleBtn;
    private View line;

    /**
     * One set of mode, height and distance; the three key strings name the SharedPreferences
     * entries read by getLocalValue and written by saveData.
     */
    public static class WeiLanValue {
        public static final String keyNewHand = "NewHand";
        public static final String keyHeight = "Height";
        public static final String keyDistance = "Distance";

        public boolean isNewHand;
        public int Height;
        public int Distance;

        // Values above 50 are scaled down before being stored
        public WeiLanValue(boolean isNewHand, int Distance, int Height) {
            this.isNewHand = isNewHand;
            // Distance keeps 0..50 unchanged and compresses the rest by 1.6, truncating toward
            // zero: 210 gives (160 / 1.6) + 50 = 150, and 51 gives 50.625, stored as 50.
            if (Distance > 50) {
                this.Distance = (int) ((Distance - 50) / 1.6f + 50);
            } else {
                this.Distance = Distance;
            }
            // Height halves the part above 50 with integer division: 100 gives 25 + 50 = 75, and
            // 101 also gives 75.
            if (Height > 50) {
                this.Height = (Height - 50) / 2 + 50;
            } else {
                this.Height = Height;
            }

            Log.d(TAG, "DISTANCE==" + this.Distance);
            Log.d(TAG, "heighet==" + this.Height);
        }

        /**
         * Leaves the fields at false and 0 until getLocalValue fills them in.
         */
        public WeiLanValue() {
        }
    }

    /**
     * Snapshot of what is stored in preferences, reloaded by every OnUpdateData; isChange compares
     * the fields against it, and the getters return it.
     */
    public final WeiLanValue oldValue = new WeiLanValue();

    public enum HandMode {
        New, Old
    }

    /**
     * Current selection, overwritten both by getLocalValue (from the stored flag) and by
     * onHandSel.
     */
    public HandMode Mode = HandMode.New;

    private int MaxH = 100;
    private int MinH = 0;

    private int MaxD = 500;
    private int Min = 0;

    public lgHDPanelView(Context context) {
        super(context);
        Init(context);
    }

    public lgHDPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lgHDPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * Every view must be looked up before onClick and OnUpdateData run, because both dereference
     * these fields straight away.
     */
    private void Init(Context context) {
        Cntx = context;
        View v = LayoutInflater.from(context).inflate(R.layout.lg_hdpanel_view, this, true);
        MainV = (FrameLayout) v.findViewById(R.id.lgHDPanelViewMainV);
        MainV.setAlpha(0.8f);
        CtrlV = (FrameLayout) v.findViewById(R.id.lgHDPanelViewCtrlV);
        Height = (FrameLayout) v.findViewById(R.id.lgHDPanelViewHeight);
        Distance = (FrameLayout) v.findViewById(R.id.lgHDPanelViewDistance);
        NewHand = (TextView) v.findViewById(R.id.lgHDPanelViewNewHand);
        OldHand = (TextView) v.findViewById(R.id.lgHDPanelViewOldHand);
        SaveBtn = (TextView) v.findViewById(R.id.lgHDPanelViewSaveBtn);
        CancleBtn = (TextView) v.findViewById(R.id.lgHDPanelViewCancelBtn);
        line = v.findViewById(R.id.lgHDPanelViewLine);
        HeightTx = (TextView) v.findViewById(R.id.lgHDPanelViewHeightTx);
        DisTx = (TextView) v.findViewById(R.id.lgHDPanelViewDisTx);
        HUnit = (TextView) v.findViewById(R.id.lgHDPanelViewHeightUnit);
        DisUnit = (TextView) v.findViewById(R.id.lgHDPanelViewDisUnit);

        HeightEd = (RegionNumEditText) v.findViewById(R.id.lgHDPanelViewHeightEd);
        DisEd = (RegionNumEditText) v.findViewById(R.id.lgHDPanelViewDisEd);

        HAddBtn = (lxImg) v.findViewById(R.id.lgHDPanelViewHAddBtn);
        HAddBtn.Init(false, R.mipmap.add_btn_nor, R.mipmap.add_btn_pre);
        HSubBtn = (lxImg) v.findViewById(R.id.lgHDPanelViewHSubBtn);
        HSubBtn.Init(false, R.mipmap.sub_btn_nor, R.mipmap.sub_btn_pre);

        DAddBtn = (lxImg) v.findViewById(R.id.lgHDPanelViewDAddBtn);
        DAddBtn.Init(false, R.mipmap.add_btn_nor, R.mipmap.add_btn_pre);
        DSubBtn = (lxImg) v.findViewById(R.id.lgHDPanelViewDSubBtn);
        DSubBtn.Init(false, R.mipmap.sub_btn_nor, R.mipmap.sub_btn_pre);

        NewHand.setText(Cntx.getString(R.string.HD_NewHand));
        OldHand.setText(Cntx.getString(R.string.HD_OldHand));
        HeightTx.setText(Cntx.getString(R.string.HD_Height));
        DisTx.setText(Cntx.getString(R.string.HD_Distance));
        DisUnit.setText(Cntx.getString(R.string.HD_Unit));
        HUnit.setText(Cntx.getString(R.string.HD_Unit));

        onClick();
        // Fills the fields with stored values right after construction; a null gpsInfo only
        // changes what is logged.
        OnUpdateData(null, false);
    }

    /**
     * Returns the stored height as last loaded, not the value currently typed in the field.
     */
    public int getValueHeight() {
        return oldValue.Height;
    }

    public int getValueDis() {
        return oldValue.Distance;
    }

    /**
     * getLocalValue must run first: it sets both oldValue and Mode, which onHandSel then uses to
     * pick ranges and values.
     */
    public void OnUpdateData(lxSMRule.GpsInfo gpsInfo, boolean inFence) {
        getLocalValue(oldValue);
        onHandSel(Mode);

        // The fence readings are only logged; the fields are always filled from oldValue.
        if (gpsInfo != null && inFence) {
            Log.d(TAG, "OnUpdateData:   hei:" + (int) gpsInfo.getFence_Altitude() + "   d:" + (int) gpsInfo.getFence_Distance());
        }
        Log.d(TAG, "getLocalValue:    Height:" + (gpsInfo != null && inFence ? (int) gpsInfo.getFence_Altitude() : oldValue.Height) +
                "    Distance:" + (gpsInfo != null && inFence ? (int) gpsInfo.getFence_Distance() : oldValue.Distance) + "   Mode:" + (Mode == HandMode.New));
        // Writes the stored numbers again after onHandSel's setVl, formatted with the English
        // locale so digits stay ASCII.
        HeightEd.setText(String.format(Locale.ENGLISH, "%s", oldValue.Height));
        DisEd.setText(String.format(Locale.ENGLISH, "%s", oldValue.Distance));
    }

    /**
     * Each step button and Save first checks both fields against their current min and max. If
     * either is outside, it shows the matching tip, formatted with that field's min and max, and
     * does nothing else.
     */
    private void onClick() {
        HeightEd.setTextWatcher();
        DisEd.setTextWatcher();

        MainV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        NewHand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        OldHand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        HAddBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HeightEd.getVl() > HeightEd.max || HeightEd.getVl() < HeightEd.min) {
                    String txt = Cntx.getString(R.string.set_tip_HeightErr);
                    lgUtil.lgShowMsg(Cntx, String.format(Locale.ENGLISH, txt, HeightEd.min, HeightEd.max));
                    return;
                }
                if (DisEd.getVl() > DisEd.max || DisEd.getVl() < DisEd.min) {
                    String txt = Cntx.getString(R.string.set_tip_DisErr);
                    lgUtil.lgShowMsg(Cntx, String.format(Locale.ENGLISH, txt, DisEd.min, DisEd.max));
                    return;
                }
                // Each step button moves only its own field, by 1.
                HeightEd.EdVlChange(true, 1);
            }
        });

        HSubBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HeightEd.getVl() > HeightEd.max || HeightEd.getVl() < HeightEd.min) {
                    String txt = Cntx.getString(R.string.set_tip_HeightErr);
                    lgUtil.lgShowMsg(Cntx, String.format(Locale.ENGLISH, txt, HeightEd.min, HeightEd.max));
                    return;
                }
                if (DisEd.getVl() > DisEd.max || DisEd.getVl() < DisEd.min) {
                    String txt = Cntx.getString(R.string.set_tip_DisErr);
                    lgUtil.lgShowMsg(Cntx, String.format(Locale.ENGLISH, txt, DisEd.min, DisEd.max));
                    return;
                }
                HeightEd.EdVlChange(false, 1);
            }
        });

        DAddBtn.setOnClickListener((v) -> {
            if (HeightEd.getVl() > HeightEd.max || HeightEd.getVl() < HeightEd.min) {
                String txt = Cntx.getString(R.string.set_tip_HeightErr);
                lgUtil.lgShowMsg(Cntx, String.format(Locale.ENGLISH, txt, HeightEd.min, HeightEd.max));
                return;
            }
            if (DisEd.getVl() > DisEd.max || DisEd.getVl() < DisEd.min) {
                String txt = Cntx.getString(R.string.set_tip_DisErr);
                lgUtil.lgShowMsg(Cntx, String.format(Locale.ENGLISH, txt, DisEd.min, DisEd.max));
                return;
            }
            DisEd.EdVlChange(true, 1);

        });
        DSubBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HeightEd.getVl() > HeightEd.max || HeightEd.getVl() < HeightEd.min) {
                    String txt = Cntx.getString(R.string.set_tip_HeightErr);
                    lgUtil.lgShowMsg(Cntx, String.format(Locale.ENGLISH, txt, HeightEd.min, HeightEd.max));
                    return;
                }
                if (DisEd.getVl() > DisEd.max || DisEd.getVl() < DisEd.min) {
                    String txt = Cntx.getString(R.string.set_tip_DisErr);
                    lgUtil.lgShowMsg(Cntx, String.format(Locale.ENGLISH, txt, DisEd.min, DisEd.max));
                    return;
                }
                DisEd.EdVlChange(false, 1);
            }
        });

        SaveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HeightEd.getVl() > HeightEd.max || HeightEd.getVl() < HeightEd.min) {
                    String txt = Cntx.getString(R.string.set_tip_HeightErr);
                    lgUtil.lgShowMsg(Cntx, String.format(Locale.ENGLISH, txt, HeightEd.min, HeightEd.max));
                    return;
                }
                if (DisEd.getVl() > DisEd.max || DisEd.getVl() < DisEd.min) {
                    String txt = Cntx.getString(R.string.set_tip_DisErr);
                    lgUtil.lgShowMsg(Cntx, String.format(Locale.ENGLISH, txt, DisEd.min, DisEd.max));
                    return;
                }
                // The view does not persist anything here; the callback gets whether anything
                // differs from oldValue and the selected mode, and may call saveData.
                if (mCallback != null) mCallback.onSaveData(lgHDPanelView.this, isChange(), Mode == HandMode.New);
            }
        });

        CancleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, Cancel does nothing.
                if (mCallback != null) mCallback.onBtnMiss(lgHDPanelView.this);
            }
        });
        // The cast throws ClassCastException if the view was built from a non-Activity context.
        SoftKeyBoardListener.setListener((Activity) Cntx, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                Log.d(TAG, "keyBoardShow: " + height);
                // Centres the panel in the space above the keyboard, shifted down by half a button
                // height: Vh 1000, keyboard 600, BtnH 90 and Ch 450 give (1000 - 600 + 90 - 450) /
                // 2 = 20.
                float h = ((Vh - height + BtnH - Ch) / 2);
                lgUtil.setViewFLayout((Vw - Cw) / 2, h, Cw, Ch, CtrlV);
            }

            @Override
            public void keyBoardHide() {
                Log.d(TAG, "keyBoardHide: ");
                // Restores the centred position used by setLayoutParams.
                lgUtil.setViewFLayout((Vw - Cw) / 2, (Vh - Ch) / 2, Cw, Ch, CtrlV);
            }
        });
    }

    /**
     * Panel metrics in pixels, all 0 until setLayoutParams receives a concrete size; the keyboard
     * listener reads them.
     */
    float BtnH = 0;
    float Ch = 0;
    float Cw = 0;
    float Vh = 0;
    float Vw = 0;

    public interface Callback {
        void onBtnMiss(lgHDPanelView view);

        void onSaveData(lgHDPanelView view, boolean isChange, boolean isNewHand);
    }

    /**
     * Null means Save and Cancel clicks are ignored after validation.
     */
    public Callback mCallback = null;

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only explicit pixel sizes
        // trigger the sizing below.
        if (params.width < 0 || params.height < 0)
            return;
        Vw = params.width;
        Vh = params.height;

        // The control panel is 45% of the view height and 2.1 times as wide as it is tall: Vh 1000
        // gives Ch 450 and Cw 945.
        Ch = Vh * 0.45f;
        Cw = Ch * 2.1f;

        lgUtil.setViewFLayout((Vw - Cw) / 2, (Vh - Ch) / 2, Cw, Ch, CtrlV);

        // Row height is a fifth of the panel; with Ch 450 that gives BtnH 90, Bsp 135 and BsmSp
        // 13.5.
        BtnH = Ch * 0.2f;

        float txtSp = Cw * 0.07f;
        float Bsp = Ch * 0.3f;
        float BsmSp = Ch * 0.03f;

        float Head1 = BtnH * 0.38f;
        float Head2 = BtnH * 0.28f;

        NewHand.setTextSize(TypedValue.COMPLEX_UNIT_PX, Head1);
        OldHand.setTextSize(TypedValue.COMPLEX_UNIT_PX, Head1);
        HeightTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, Head1);
        DisTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, Head1);
        DisUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Head1);
        HUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Head1);
        HeightEd.setTextSize(TypedValue.COMPLEX_UNIT_PX, Head2);
        DisEd.setTextSize(TypedValue.COMPLEX_UNIT_PX, Head2);

        SaveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Head1);
        CancleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Head1);

        lgUtil.setViewFLayout(0, 0, Cw / 2, Bsp, NewHand);
        lgUtil.setViewFLayout(Cw / 2, 0, Cw / 2, Bsp, OldHand);
        // Rows stack below the mode header with a BsmSp gap each: with Ch 450, Height starts at
        // 148.5, Distance at 252 and the buttons at 355.5, ending at 445.5, inside 450.
        lgUtil.setViewFLayout(0, Bsp + BsmSp + 0, Cw, BtnH, Height);
        lgUtil.setViewFLayout(0, Bsp + BsmSp + BtnH + BsmSp + 0, Cw, BtnH, Distance);

        // Save and Cancel each take half the width, with a 2 px divider between them centred at Cw
        // / 2.
        lgUtil.setViewFLayout(0, Bsp + BsmSp + BtnH + BsmSp + BtnH + BsmSp + 0, Cw / 2 - 1, BtnH, SaveBtn);
        lgUtil.setViewFLayout(Cw / 2 - 1, Bsp + BsmSp + BtnH + BsmSp + BtnH + BsmSp + 0, 2, BtnH, line);
        lgUtil.setViewFLayout(Cw / 2 + 1, Bsp + BsmSp + BtnH + BsmSp + BtnH + BsmSp + 0, Cw / 2 - 1, BtnH, CancleBtn);

        // Whatever lgUtil.RefitText returns for each label is used as that label's width.
        float TEw = lgUtil.RefitText(HeightTx);
        float DTw = lgUtil.RefitText(DisTx);
        float Edw = Cw * 0.25f;
        float Btnw = BtnH * 0.65f;
        float Btnw2 = Btnw * 1.5f;
        float DUnitw = lgUtil.RefitText(DisUnit);

        // Each row runs label, add button, number field, subtract button, unit from left to right.
        // The -1 terms overlap neighbours by a pixel.
        lgUtil.setViewFLayout(txtSp, 0, TEw, BtnH, HeightTx);
        lgUtil.setViewFLayout(TEw + txtSp * 2, (BtnH - Btnw) / 2, Btnw2, Btnw, HAddBtn);
        lgUtil.setViewFLayout(TEw - 1 + txtSp * 2 + Btnw2, (BtnH - Btnw) / 2, Edw, Btnw, HeightEd);
        lgUtil.setViewFLayout(Edw - 1 + TEw - 1 + txtSp * 2 + Btnw2, (BtnH - Btnw) / 2, Btnw2, Btnw, HSubBtn);
        lgUtil.setViewFLayout(Edw - 1 + TEw - 1 + txtSp * 2 + Btnw2 + Btnw2 + txtSp, 0, DUnitw, BtnH, HUnit);

        lgUtil.setViewFLayout(txtSp, 0, DTw, BtnH, DisTx);
        // The distance row offsets its controls by TEw, the height label's width, so both rows'
        // buttons and fields line up in the same columns.
        lgUtil.setViewFLayout(TEw + txtSp * 2, (BtnH - Btnw) / 2, Btnw2, Btnw, DAddBtn);
        lgUtil.setViewFLayout(TEw - 1 + txtSp * 2 + Btnw2, (BtnH - Btnw) / 2, Edw, Btnw, DisEd);
        lgUtil.setViewFLayout(Edw - 1 + TEw - 1 + txtSp * 2 + Btnw2, (BtnH - Btnw) / 2, Btnw2, Btnw, DSubBtn);
        lgUtil.setViewFLayout(Edw - 1 + TEw - 1 + txtSp * 2 + Btnw2 + Btnw2 + txtSp, 0, DUnitw, BtnH, DisUnit);

        // Width left over to the right of the unit label, used below so the Old header's text ends
        // where the rows' content ends.
        float RPad = Cw - (Edw - 1 + TEw - 1 + txtSp * 2 + Btnw2 + Btnw2 + txtSp + DUnitw);

        // Save has a non-zero radius only in its last pair and Cancel only in its third pair, each
        // 0.2 × BtnH.
        lgUtil.setRadius(0xff3fb2dc, 1, 0, new float[]{0, 0, 0, 0, 0, 0, BtnH * 0.2f, BtnH * 0.2f}, SaveBtn);
        lgUtil.setRadius(0xff3fb2dc, 0, 0, new float[]{0, 0, 0, 0, BtnH * 0.2f, BtnH * 0.2f, 0, 0}, CancleBtn);
        lgUtil.setTextClickClr(Cntx, SaveBtn, 0xffffffff, 0xffffa500);
        lgUtil.setTextClickClr(Cntx, CancleBtn, 0xffffffff, 0xffffa500);

        // Pads the header texts so they align with the rows' left and right content edges.
        NewHand.setPadding((int) txtSp, 0, 0, 0);
        OldHand.setPadding(0, 0, (int) RPad, 0);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Applies a mode to colours, background, field ranges and values; oldValue and Mode must be
     * loaded first.
     */
    public void onHandSel(HandMode mode) {
        this.Mode = mode;

        NewHand.setTextColor(mode == HandMode.New ? 0xffffffff : 0xff8aa6b2);
        OldHand.setTextColor(mode == HandMode.Old ? 0xffffffff : 0xff8aa6b2);

        CtrlV.setBackgroundResource(mode == HandMode.New ? R.mipmap.weilan_bg_new : R.mipmap.weilan_bg_old);

        // New limits height to 30 and distance to 100, Old allows 100 and 500, with 0 as the other
        // bound.
        HeightEd.setRegion(mode == HandMode.New ? 30 : 100, 0);
        DisEd.setRegion(mode == HandMode.New ? 100 : 500, 0);

        // The stored values are shown only when the chosen mode matches the stored one; otherwise
        // the chosen mode's maximum is shown. Example: stored New with height 20, choosing Old
        // shows 100 and 500.
        if (oldValue.isNewHand) {
            HeightEd.setVl(mode == HandMode.New ? oldValue.Height : 100);
            DisEd.setVl(mode == HandMode.New ? oldValue.Distance : 500);
        } else {
            HeightEd.setVl(mode != HandMode.New ? oldValue.Height : 30);
            DisEd.setVl(mode != HandMode.New ? oldValue.Distance : 100);
        }
    }

    /**
     * The mode flag is read first because the height and distance defaults depend on it.
     */
    public void getLocalValue(WeiLanValue op) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Cntx);
        op.isNewHand = sp.getBoolean(WeiLanValue.keyNewHand, true);
        // With no stored entries, New gets 30 and 100 and Old gets 100 and 500, matching the
        // ranges in onHandSel.
        op.Height = sp.getInt(WeiLanValue.keyHeight, op.isNewHand ? 30 : 100);
        op.Distance = sp.getInt(WeiLanValue.keyDistance, op.isNewHand ? 100 : 500);
        // Also changes the view's selected mode as a side effect.
        Mode = op.isNewHand ? HandMode.New : HandMode.Old;
    }

    /**
     * True if any one of distance, height or mode differs from the loaded snapshot.
     */
    public boolean isChange() {
        return oldValue.Distance != DisEd.getVl() || oldValue.Height != HeightEd.getVl() || oldValue.isNewHand != (Mode == HandMode.New);
    }

    /**
     * Passes distance before height to match the constructor, so values above 50 come back
     * compressed: distance 500 gives 331 and height 100 gives 75.
     */
    public WeiLanValue getValue() {
        return new WeiLanValue(Mode == HandMode.New, DisEd.getVl(), HeightEd.getVl());
    }

    /**
     * True means the New mode is selected.
     */
    public boolean getMode() {
        return Mode == HandMode.New ? true : false;
    }

    /**
     * Stores the raw field values, not the compressed ones that getValue returns, so the next
     * OnUpdateData shows exactly what was saved.
     */
    public boolean saveData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Cntx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(WeiLanValue.keyDistance, DisEd.getVl());
        editor.putInt(WeiLanValue.keyHeight, HeightEd.getVl());
        editor.putBoolean(WeiLanValue.keyNewHand, Mode == HandMode.New ? true : false);
        Log.d(TAG, "saveData: d:" + DisEd.getVl() + "   h:" + HeightEd.getVl());
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
