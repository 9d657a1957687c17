/*
 * Draws one selectable drone tile: an inflated layout whose background, icon and name views are
 * placed by hand from the tile's pixel size. The size comes from setLayoutParams or setVwh, and
 * the selection comes from Set or setSel. onSetFrame recomputes every child's frame from both, so
 * a tile selected before it has a size is laid out with zeros until a size arrives.
 */
package com.FenriBex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.symax30.R;

public class DronePager extends FrameLayout {

    private Context Cntx;

    private ImageView Bg;
    private ImageView DIcon;
    public TextView DName;

    private boolean Sel;
    float Vw, Vh;

    public DronePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public DronePager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }


    public DronePager(Context context, int iconId, String DName, boolean Sel) {
        super(context);
        Init(context);
        Set(iconId, DName, Sel);
    }

    /**
     * Every constructor calls this first, because Set, setSel and onSetFrame all dereference the
     * three child views it looks up.
     */
    private void Init(Context context) {
        Cntx = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.drone_pager, this, true);
        Bg = v.findViewById(R.id.DronePagerBg);
        DIcon = v.findViewById(R.id.DronePagerDIcon);
        DName = v.findViewById(R.id.DronePagerDName);
    }

    public void Set(int iconId,  String name, boolean select) {
        DIcon.setBackgroundResource(iconId);
        DName.setText(name);
        setSel(select);
    }

    /**
     * Stores the size without a relayout; it only takes effect on the next Set or setSel call.
     */
    public void setVwh(float Vw, float Vh) {
        this.Vw = Vw;
        this.Vh = Vh;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes are kept and
        // trigger a relayout.
        if (params.width >= 0 && params.height >= 0) {
            this.Vh = params.height;
            this.Vw = params.width;
            onSetFrame();
            Log.d("DronePager", "setLayoutParams: ");
        }
    }

    public void setSel(boolean select) {
        Sel = select;
        Bg.setBackgroundResource(select ? R.mipmap.luanchcell_sel_bg : R.mipmap.luanchcell_nor_bg);
        onSetFrame();
        invalidate();
    }

    private void onSetFrame() {
        // With Vh = 200: Hh = 28 and lH = 172 × 0.34 = 58.48. Bg gets 0, 28, Vw, 172. The name
        // gets 14, then 141.52 (28 for "X30"), then Vw and 58.48. Its text size is 40.94 px.
        float Hh = Vh * 0.14f;
        float lH = (Vh - Hh) * 0.34f;
        Log.d("onSetFrame", "onSetFrame: " + Sel + "  name:");
        lgUtil.setViewFLayout(0, Hh, Vw, Vh - Hh, Bg);
        lgUtil.setViewFLayout(Vh * 0.07f, DName.getText().equals("X30") ? Hh : Vh - lH, Vw, lH, DName);
        lgUtil.setViewFLayout(Sel ? -1.2f * Hh : 0, Sel ? Hh * 0.9f : Hh, DName.getText().equals("X30") ? 1.2f * Vw : Vw * 1.3f,
                DName.getText().equals("X30") ? 1.2f * (Vh - Hh) : (Vh - Hh) * 1.3f , DIcon);
        DName.setTextSize(TypedValue.COMPLEX_UNIT_PX, lH * 0.7f);
    }
}
