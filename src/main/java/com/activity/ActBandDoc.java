/*
 * A static help screen: a rounded top bar with a back button and a title, followed by two text
 * blocks from string resources, all placed in pixels computed in onSetLayout. The back button just
 * finishes the activity.
 */
package com.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.elveNia.lxImg;
import com.symax30.R;

public class ActBandDoc extends ActBasic {

    private FrameLayout TopBar;
    private lxImg backBtn;
    private TextView title;
    private TextView tx1,tx2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_banddoc);

        onFindView();
        onSetLayout();
    }

    private void onFindView() {
        TopBar = findViewById(R.id.ActBandDocTopBar);
        backBtn = findViewById(R.id.ActBandDocBackBtn);
        title = findViewById(R.id.ActBandDocTitle);
        tx1 = findViewById(R.id.ActBandDocDoctx1);
        tx1.setText(R.string.doc_band_tx1);
        tx2 = findViewById(R.id.ActBandDocDoctx2);
        tx2.setText(R.string.doc_band_tx2);

        // The same image serves as both the normal and the pressed state, so the button shows no
        // press change.
        backBtn.Init(false, R.mipmap.stplaydoc_back_nor, R.mipmap.stplaydoc_back_nor);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onSetLayout() {

        // v_margin is used twice: the bar sits half a bar height below the top, and the title text
        // is half a bar high.
        final float h_margin = 0.07f * Vx;   //左右边距
        final float v_margin = 0.5f;

        final float TopBarHeight = 0.11f * Vy;

        // For Vx=1000 and Vy=600 the margin is 70 and the bar height 66, so the bar sits at (70,
        // 33) and is 860 px wide.
        lgUtil.setViewFLayout(h_margin,v_margin * TopBarHeight,Vx-2*h_margin,TopBarHeight,TopBar);

        lgUtil.setViewFLayout(
                Idn,
                0,
                TopBarHeight,
                TopBarHeight,
                backBtn);
        lgUtil.setViewFLayout(
                0,
                0,
                Vx-2*h_margin,
                TopBarHeight,
                title);
        // The two text blocks are each 40% of Vy high and stacked. They start at 1.5 bar heights,
        // the bar's bottom edge, plus a gap of 3*Idn.
        lgUtil.setViewFLayout(
                h_margin,
                1.5f * TopBarHeight + 3 * Idn,
                Vx - 2 * h_margin,
                0.4f * Vy,
                tx1);
        lgUtil.setViewFLayout(
                h_margin,
                1.5f * TopBarHeight+ 3 * Idn + 0.4f * Vy,
                Vx - 2 * h_margin,
                0.4f * Vy,
                tx2);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,v_margin * TopBarHeight);
        tx1.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.35f * TopBarHeight);
        tx2.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.3f * TopBarHeight);


        // Fill and border share one color, with corners rounded at 30% of the bar height, about 20
        // px for a 66 px bar.
        lgUtil.setRadius(0xFF338DA8, 0, 0xFF338DA8, 0.3f * TopBarHeight, TopBar);
    }
}
