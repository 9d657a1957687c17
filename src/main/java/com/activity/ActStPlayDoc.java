/*
 * Shows a five-page picture guide with back and next arrows that wrap around, a dot indicator for
 * the current page and a home button that closes the screen with result code 1. The picture set is
 * chosen from the device language code, with separate image arrays for zh, en and de, and
 * curPosition indexes whichever array is in use. Sizes are computed once in onCreate from the
 * inherited Vx, Vy and Idn values, and each button plays a click sound.
 */
package com.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.PlyaViedo;
import com.cybeRel.lgLocal;
import com.cybeRel.lgUtil;
import com.elveNia.Circle;
import com.elveNia.lxImg;

public class ActStPlayDoc extends ActBasic {
    private FrameLayout TopBar;
    private lxImg backBtn;
    private TextView title;
    private lxImg nextBtn;
    private ImageView DocImg;
    private lxImg ReturnBtn;
    private Circle dotView;
    private PlyaViedo mp4;
    /**
     * All three arrays need the same length, because curPosition indexes whichever matches lan,
     * the dot count comes from imgIds and the wrap limits in onClick are fixed at index 4.
     */
    private int[] imgIds={R.mipmap.stplay_doc_all,R.mipmap.stplay_doc_01,R.mipmap.stplay_doc_02,R.mipmap.stplay_doc_03,R.mipmap.stplay_doc_04};
    private int[] imgIdsen={R.mipmap.main_cbg1_en,R.mipmap.main_cbg2_en,R.mipmap.main_cbg3_en,R.mipmap.main_cbg4_en,R.mipmap.main_cbg5_en};
    private int[] imgIdsde={R.mipmap.main_cbg1_de,R.mipmap.main_cbg2_de,R.mipmap.main_cbg3_de,R.mipmap.main_cbg4_de,R.mipmap.main_cbg5_de};
    private String lan;
    /**
     * Current page index, 0 to 4, shared by both arrow handlers and the dot view.
     */
    private int curPosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_stplaydoc);
        onFindView();
        onSetLayout();
        // The sound player is created after the listeners are registered; they only use it when
        // clicked, once onCreate has returned.
        mp4=new PlyaViedo();
    }

    private void onFindView() {
        TopBar=findViewById(R.id.ActStPlayDocTopBar);
        backBtn=findViewById(R.id.ActStPlayDocBackBtn);
        backBtn.Init(false, R.mipmap.stplaydoc_back_nor, R.mipmap.stplaydoc_back_nor);
        nextBtn=findViewById(R.id.ActStPlayDocNextBtn);
        nextBtn.Init(false,R.mipmap.stplaydoc_next_nor,R.mipmap.stplaydoc_next_nor);
        title=findViewById(R.id.ActStPlayDocTitle);
        DocImg=findViewById(R.id.ActStPlayDocDocImg);
        dotView=findViewById(R.id.ActStPlayDocdotView);
        // One dot per page; choose below highlights the starting page 0.
        dotView.SetCircleNum(imgIds.length);
        ReturnBtn=findViewById(R.id.ActStPlayDocReturnBtn);
        ReturnBtn.Init(false,R.mipmap.home_nor,R.mipmap.home_sel);
        dotView.choose(curPosition);
        lan=lgLocal.getLanguage(this);
        // A language other than zh, en or de matches no case, so no image is set and the arrows
        // only move the dots.
        switch (lan){
            case "zh":
                DocImg.setBackgroundResource(imgIds[curPosition]);
                break;
            case "en":
                DocImg.setBackgroundResource(imgIdsen[curPosition]);
                break;
            case "de":
                DocImg.setBackgroundResource(imgIdsde[curPosition]);
                break;
        }

        Log.d("TAG", "LAN=="+lan);
        onClick();
    }

    private void onClick() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick,ActStPlayDoc.this);
                // Wraps backwards: from page 0 the back arrow goes to the last page, 4.
                if(curPosition-1>=0){
                    curPosition--;
                }else{
                    curPosition=4;
                }
                 dotView.choose(curPosition);
                switch (lan){
                    case "zh":
                        DocImg.setBackgroundResource(imgIds[curPosition]);
                        break;
                    case "en":
                        DocImg.setBackgroundResource(imgIdsen[curPosition]);
                        break;
                    case "de":
                        DocImg.setBackgroundResource(imgIdsde[curPosition]);
                        break;
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick,ActStPlayDoc.this);
                // Wraps forwards: from page 4 the next arrow returns to page 0.
                if(curPosition+1<=4){
                    curPosition++;
                }else{
                    curPosition=0;
                }
                dotView.choose(curPosition);
                switch (lan){
                    case "zh":
                        DocImg.setBackgroundResource(imgIds[curPosition]);
                        break;
                    case "en":
                        DocImg.setBackgroundResource(imgIdsen[curPosition]);
                        break;
                    case "de":
                        DocImg.setBackgroundResource(imgIdsde[curPosition]);
                        break;
                }
            }
        });
        ReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick,ActStPlayDoc.this);
                onReturn();
            }
        });
    }
    /**
     * Returns result code 1 with no data to the calling activity, then closes.
     */
    private void onReturn(){
        this.setResult(1,null);
        this.finish();
    }
    /**
     * Example with Vx=1000 and Vy=600: TopSideLenth=100 and TopBarHeight=66, so TopBar spans x=100
     * to 900 at y=66, the home button sits at x=917 (1000-(100+66)/2), and the 240-by-48 dot view
     * is centred at x=380 along the bottom edge.
     */
    private void onSetLayout(){
        float TopSideLenth=0.1f*Vx;
        float TopBarHeight=0.11f*Vy;//顶栏的高
        float TopBackBtnLeftLenth=(TopSideLenth+TopBarHeight)/2;//顶栏左侧buttom与边缘距离
        float TopNextBtnRightLenth=TopBarHeight+Idn;//顶栏右侧buttom与边缘距离
        float TopTitleWidth=Vx-TopSideLenth*2;
        float DotViewHeight=Vy*0.08f;
        // Five dot heights wide, one square slot per page.
        float DotViewWidth=DotViewHeight*5;
        lgUtil.setViewFLayout(TopSideLenth,TopBarHeight,Vx-TopSideLenth*2,TopBarHeight,TopBar);
        lgUtil.setViewFLayout(Vx-TopBackBtnLeftLenth,0,TopBarHeight,TopBarHeight,ReturnBtn);
        lgUtil.setViewFLayout(Idn,0,TopBarHeight,TopBarHeight,backBtn);
        lgUtil.setViewFLayout(0,0,TopTitleWidth,TopBarHeight,title);
        lgUtil.setViewFLayout(TopTitleWidth-TopNextBtnRightLenth,0,TopBarHeight,TopBarHeight,nextBtn);
        //公式为 高度-1.5*顶栏高度-6个Idn单位-DotView高度
        lgUtil.setViewFLayout(TopSideLenth,TopBarHeight*2+Idn*3, Vx-TopSideLenth*2,
                Vy-TopBarHeight*1.5f-Idn*6-DotViewHeight,DocImg);
        lgUtil.setViewFLayout((Vx-DotViewWidth)/2,Vy-DotViewHeight,DotViewWidth,DotViewHeight,dotView);
        // Title text is half the bar height in pixels, 33 px in the example.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,TopBarHeight*0.5f);
        lgUtil.setRadius(0xFF338DA8,0,0xFF338DA8,TopBarHeight*0.3f,TopBar);
    }

}
