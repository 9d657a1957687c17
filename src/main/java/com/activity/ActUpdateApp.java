/*
 * Shows a fixed page with a title bar, a back button, the app name with a version string and an
 * update button. onCreate inflates the layout and must call onFindView before onSetLayout and
 * onClick, because both of those use the view fields that onFindView fills.
 */
package com.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.elveNia.lxImg;

public class ActUpdateApp extends ActBasic {
    private FrameLayout TopBar,UpdateBtn;
    private lxImg backBtn;
    private TextView  title,AppVer,UpdateTx;
    private ImageView UpdateImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_updateapp);
        onFindView();
        onSetLayout();
        onClick();
    }
    private void onClick(){
        UpdateBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The update button runs no check; it only shows the fixed message meaning
                // "already the latest version".
                lgUtil.lgShowMsg(ActUpdateApp.this,"已经是最新版本!");
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActUpdateApp.this.finish();
            }
        });
    }
    private void onSetLayout(){
        float xS,yS,wS,hS;

        // Worked example with Vx = 1000 and Vy = 2000: xS = 70, wS = 860, hS = 220 and yS = 110,
        // so TopBar gets a margin of 70 on each side.
        xS = Vx*0.07f;
        wS = Vx-xS*2;
        hS = Vy*0.11f;
        yS = hS*0.5f;
        lgUtil.setViewFLayout(xS,yS,wS,hS,TopBar);     //标题栏

        // btnSize keeps this first hS because hS is reassigned below, and the corner radius and
        // the title and version text sizes come from it.
        float btnSize = hS;
        xS = Idn;
        yS = 0;
        lgUtil.setViewFLayout(xS,yS,btnSize,btnSize,backBtn);   //返回按钮

        yS = 0;
        lgUtil.setViewFLayout(0,yS,wS,hS,title); //标题

        yS = Vy/2-hS/2;
        lgUtil.setViewFLayout(0,yS,Vx,hS,AppVer);//版本号

        // hS now becomes the button height: with Vx = 1000 and Vy = 2000, hS = 200, wS = 800, xS =
        // 100 and yS = 1600, leaving one button height below it.
        hS = Vy*0.1f;
        wS = hS*4;
        xS = Vx/2-wS/2;
        yS = Vy-2*hS;
        lgUtil.setViewFLayout(xS,yS,wS,hS,UpdateBtn);

        lgUtil.setRadius(0xFF338DA8,0
                ,0xFF338DA8,btnSize*0.3f,TopBar);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnSize*0.5f);
        AppVer.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnSize*0.5f);
        UpdateTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,hS*0.3f);
    }
    private void onFindView(){
        TopBar = findViewById(R.id.ActUpdateAppTopBar);
        backBtn = findViewById(R.id.ActUpdateAppBackBtn);
        backBtn.Init(false, R.mipmap.stplaydoc_back_nor, R.mipmap.stplaydoc_back_nor);

        title     = findViewById(R.id.ActUpdateAppTitle);
        AppVer    = findViewById(R.id.ActUpdateAppAppVer);
        UpdateBtn = findViewById(R.id.ActUpdateAppUpdateBtn);
        UpdateTx  = findViewById(R.id.ActUpdateAppUpdateTx);
        UpdateImg = findViewById(R.id.ActUpdateAppUpdateImg);

        // The version text is a literal, so it matches BuildConfig's VERSION_NAME and VERSION_CODE
        // only while both are edited together.
        String ver  = getString(R.string.app_name)+" "+" 23.11.15(57)";
        AppVer.setText(ver);
    }
}
