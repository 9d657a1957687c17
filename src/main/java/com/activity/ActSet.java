/*
 * Builds a settings panel as a custom FrameLayout: it inflates its layout, fills a list of five
 * resolution heights and restores stored selector states from local storage. Sizes and positions
 * are computed only when layout params with a positive width and height arrive, and that same call
 * wires the click handlers. The capture, recording and control selectors and the resolution list
 * write their choices back to local storage under the key constants. Back, record-permission and
 * mode actions go to the host through CallCbk. Tapping the title COUNTS times within DURATION
 * makes the reset button visible.
 */
package com.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.FenriBex.lxSelBtn;
import com.adapter.lgResltionAdapter;
import com.cybeRel.PlyaViedo;
import com.cybeRel.lgUtil;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActSet extends FrameLayout {
    //三个菜单栏宏定义，用作SP保存数据的key
    public static final String eCapKey="eCapKey";   //航拍模式设置
    public static final String eRecKey="eRecKey";   //录像设置
    public static final String eCtrlKey="eCtrlKey";   //飞行控制设置

    /**
     * The stored value is the chosen resolution itself as an int taken from PixList, e.g. 1080,
     * not a list index.
     */
    public static final String eRSKey="eRSKey";  //视频分辨率设置
    private FrameLayout TopBar,Setting;   //上方导航栏，下方设置栏
    private TextView title,CapTx,RecTx,CtrlTx,LogTx,ModeTx,ReslutionTx;  //标题，对应设置文字说明
    private lxImg backBtn; //返回按钮
    private lxSelBtn CapBtn,RecBtn,CtrlBtn,ModeBtn; //读取存储在SP中控制数据

    private lxHTextBtn ReslutionBtn,LogGoBtn,reset;
    private View Line; //分割效果

    private PlyaViedo mp4;
    private ListView VideoListView;
    private lgResltionAdapter adapter;

    /**
     * Optional host hooks; every call site checks for null, so without a callback the panel still
     * saves settings but ignores back, permission and mode-dialog requests.
     */
    public CallCbk callCbk;  //数据回调
    public void SetCallCbk(CallCbk cbk){
        this.callCbk=cbk;
    }

    public interface CallCbk{
        void OnReturn(); //当返回按钮点击时调用
        void CheckPermission();
        /**
         * index is the mode selector position reported by lxSelBtn, passed through unchanged.
         */
        void ShowSetDialog(int index);
    }

    /**
     * Shared by the resolution button toggle and the list item handler, which keeps the button
     * highlight and the list visibility in step.
     */
    private boolean isListVisit=false;  //当前列表Visibility
    private Context context;

    /**
     * Raw list holding Integer heights; values are unboxed with an (int) cast when saved or used
     * as the default.
     */
    private List PixList=new ArrayList();  //筛选分辨率

    public ActSet(Context context) {
        super(context);
        Init(context);
    }

    public ActSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public ActSet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * PixList is filled before anything reads it, because InitSPData uses index 3 (1440) as the
     * fallback resolution and the adapter later shows these five entries in this order.
     */
    private void Init(Context context){
        //筛选添加分辨率 五个
        PixList.add(480);
        PixList.add(720);
        PixList.add(1080);
        PixList.add(1440);
        PixList.add(2160);

        onFindView(context);
        InitSPData();
        mp4=new PlyaViedo();
        this.context=context;

        // InitSPData runs again here, after the context field is assigned; the local-storage reads
        // inside it pass that field.
        InitSPData();
    }


    /**
     * Inflates act_set into this view itself (attachToRoot true), so each findViewById below
     * searches this panel's own children; only size-independent setup happens here, sizes come
     * later in onSetLayout.
     */
    private void onFindView(Context context) {//初始化各对象
        LayoutInflater.from(context).inflate(R.layout.act_set, this,true);

        reset=findViewById(R.id.reset);  //恢复初始设置
        TopBar=findViewById(R.id.ActSetTopBar);  //设置上方导航
        backBtn=findViewById(R.id.ActSetBackBtn);  //返回按钮
        backBtn.Init(false,R.mipmap.set_back_nor,R.mipmap.set_back_sel);
        title=findViewById(R.id.ActSetTitle);   //标题
        Line=findViewById(R.id.ActSetLine);  //分割线

        Setting=findViewById(R.id.ActSetSetting); //设置区

        CapTx=findViewById(R.id.ActSetCaptionTx);
        RecTx=findViewById(R.id.ActSetRecTx);
        CtrlTx=findViewById(R.id.ActSetCtrlTx);
        LogTx=findViewById(R.id.ActSetFlyLogTx);
        ReslutionTx=findViewById(R.id.ActSetResolutionTx);

        CapBtn=findViewById(R.id.ActSetCaptionBtn);
        RecBtn=findViewById(R.id.ActSetRecBtn);
        CtrlBtn=findViewById(R.id.ActSetCtrlBtn);
        LogGoBtn=findViewById(R.id.ActSetLogGoBtn);
        ReslutionBtn=findViewById(R.id.ActSetResolutionBtn);
        // Both the button highlight and the list visibility start from isListVisit, which is
        // false, so the resolution list begins hidden.
        ReslutionBtn.Select(isListVisit);
        ModeTx=findViewById(R.id.ActSetModeTx);
        ModeBtn=findViewById(R.id.ActSetModeBtn);
        VideoListView=findViewById(R.id.ActSetVideoList);
        VideoListView.setVisibility(isListVisit?VISIBLE:GONE);

        // This initial caption is replaced by InitSPData, which runs right after this method, with
        // the stored or default resolution.
        ReslutionBtn.Set(R.mipmap.speedmodel_nor,R.mipmap.speedmodel_sel,context.getString(R.string.set_1080P),0xFFFFFFFF,0xFFDADAEA);
        ReslutionBtn.setTextScl(0.7f);
        ReslutionBtn.setIndScl(0.3f);
        LogGoBtn.Set(R.mipmap.btn_v_nor,R.mipmap.btn_v_sel,context.getString(R.string.set_Log),0xFFFFFFFF,0xFFDADAEA);
        reset.Set(context.getString(R.string.reset),0xFFFFFFFF,0xFFDADAEA);
        LogGoBtn.setTextScl(0.7f);
        LogGoBtn.setIndScl(0.3f);
        reset.setTextScl(0.7f);
        reset.setIndScl(0.3f);
        int colorAry[]={0xFFBA9FEC,0xFFFBA09D};
        int colorAry0[]={0,0};

        CapBtn.Set(0xFF33778C,colorAry,colorAry0,context.getString(R.string.set_on), context.getString(R.string.set_off));
        RecBtn.Set(0xFF33778C,colorAry,colorAry0,context.getString(R.string.set_on), context.getString(R.string.set_off));
        CtrlBtn.Set(0xFF33778C,colorAry,colorAry0,context.getString(R.string.set_ctrl_Control), context.getString(R.string.set_ctrl_APP));
        ModeBtn.Set(0xFF33778C,colorAry,colorAry0,context.getString(R.string.newbie), context.getString(R.string.HD_OldHand));

    }

    /**
     * Copied from the layout params in setLayoutParams; every position and size in onSetLayout is
     * derived from these two values.
     */
    float Vx;//由外部控件的Layout_Width获得
    float Vy;

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        Vx=params.width;
        Vy=params.height;

        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so layout and listener wiring
        // happen only for explicit pixel sizes; each such call rebuilds the adapter and registers
        // every listener again.
        if(Vx>0&&Vy>0){
            onSetLayout();
            onClick();
        }
    }

    /**
     * Example with Vx=1000 and Vy=500: TopBarHeight=70, mTopLeft=55, BtnHeight=42 and BtnWidth=84,
     * so left labels sit at x=55, their buttons at x=181 with width 168, and the rows start at
     * y=55, 152, 249 and 346 inside Setting.
     */
    private void onSetLayout() {
        float TopBarHeight=Vy*0.14f; //设置窗口上导航栏占比
        float mTopLeft=Vx*0.055f; //组间距
        float BtnHeight=TopBarHeight*0.6f;  //高度按钮
        float BtnWidth=BtnHeight*2;   ////宽度按钮

        //设置栏配置页
        lgUtil.setViewFLayout(0,0,Vx,TopBarHeight,TopBar);  //背景栏
        lgUtil.setViewFLayout(mTopLeft,(TopBarHeight-BtnHeight)/2,BtnWidth,BtnHeight,backBtn); //返回键
        lgUtil.setViewFLayout(0,0,Vx,TopBarHeight,title); //设置标题
        lgUtil.setViewFLayout(0,TopBarHeight-1,Vx,1,Line);  //分割线

        lgUtil.setViewFLayout(0,TopBarHeight,Vx,Vy-TopBarHeight,Setting);  //设置内容

        //设置项位置
        lgUtil.setViewFLayout(mTopLeft,mTopLeft,BtnWidth,BtnHeight,CapTx); //航拍图标
        lgUtil.setViewFLayout(mTopLeft+BtnWidth+BtnHeight,mTopLeft,BtnWidth*2,BtnHeight,CapBtn); //航拍设置
        // Mirrors the left column around the centre: with the example sizes
        // (500-181-168)*2+168+181 gives 651, so the right label starts 302 px after the left
        // button ends at 349.
        float X2=(Vx/2-(mTopLeft+BtnWidth+BtnHeight)-BtnWidth*2)*2+
                BtnWidth*2+mTopLeft+BtnWidth+BtnHeight;  //右列位置
        lgUtil.setViewFLayout(X2,mTopLeft,BtnWidth,BtnHeight,RecTx); //录像图标
        lgUtil.setViewFLayout(X2+BtnWidth+BtnHeight,mTopLeft,BtnWidth*2,BtnHeight,RecBtn); //录像设置
        lgUtil.setViewFLayout(mTopLeft,2*mTopLeft+BtnHeight,BtnWidth,BtnHeight,CtrlTx); //控制图标
        lgUtil.setViewFLayout(mTopLeft+BtnWidth+BtnHeight,2*mTopLeft+BtnHeight,BtnWidth*2,BtnHeight,CtrlBtn); //控制设置
        // Same formula as X2, so the resolution row lines up under the recording row.
        float X1=(Vx/2-(mTopLeft+BtnWidth+BtnHeight)-BtnWidth*2)*2+
                BtnWidth*2+mTopLeft+BtnWidth+BtnHeight;//分辨率位移
        lgUtil.setViewFLayout(X1,2*mTopLeft+BtnHeight,BtnWidth,BtnHeight,ReslutionTx); //分辨率图标
        // The drop-down list laid out next opens 5 px below this row at the same x and width and
        // is four button heights tall; in the example it spans y=199 to 367, across the reset
        // button's position.
        lgUtil.setViewFLayout(X1+BtnWidth+BtnHeight,2*mTopLeft+BtnHeight,BtnWidth*2,BtnHeight,ReslutionBtn); //分辨率设置
        //分辨率
        lgUtil.setViewFLayout(X1+BtnWidth+BtnHeight,2*mTopLeft+BtnHeight*2+5,BtnWidth*2,BtnHeight*4,VideoListView); //视频列表
        lgUtil.setViewFLayout(mTopLeft,3*mTopLeft+BtnHeight*2,BtnWidth,BtnHeight,LogTx); //飞控
        lgUtil.setViewFLayout(mTopLeft+BtnWidth+BtnHeight,3*mTopLeft+BtnHeight*2,BtnWidth*2,BtnHeight,LogGoBtn); //飞控
        // Moves one more BtnWidth+BtnHeight past the X1 formula, so in the example reset starts at
        // 777, the same x as the recording and resolution buttons.
        X1=(Vx/2-(mTopLeft+BtnWidth+BtnHeight)-BtnWidth*2)*2+
                BtnWidth*2+BtnWidth+BtnHeight+mTopLeft+BtnWidth+BtnHeight;
        lgUtil.setViewFLayout(X1,3*mTopLeft+BtnHeight*2,2*BtnWidth,BtnHeight,reset);  //恢复初始按钮
        lgUtil.setViewFLayout(mTopLeft,4*mTopLeft+BtnHeight*3,BtnWidth,BtnHeight,ModeTx); //模式
        lgUtil.setViewFLayout(mTopLeft+BtnWidth+BtnHeight,4*mTopLeft+BtnHeight*3,BtnWidth*2,BtnHeight,ModeBtn); //模式设置


        // Every label uses a quarter of the top bar height in raw pixels, e.g. 17.5 px when
        // TopBarHeight is 70.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,TopBarHeight*0.25f);
        CapTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,TopBarHeight*0.25f);
        RecTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,TopBarHeight*0.25f);
        CtrlTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,TopBarHeight*0.25f);
        ReslutionTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,TopBarHeight*0.25f);
        LogTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,TopBarHeight*0.25f);
        ModeTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,TopBarHeight*0.25f);


        lgUtil.setRadius(0xFF33778C,1,0xFF33778C,BtnHeight*0.3f,ReslutionBtn);
        lgUtil.setRadius(0xFF33778C,1,0xFF33778C,BtnHeight*0.3f,LogGoBtn);
        lgUtil.setRadius(0xFF33778C,1,0xFF33778C,BtnHeight*0.3f,reset);
        // The list gets a smaller corner radius than the buttons, a tenth instead of three tenths
        // of BtnHeight.
        lgUtil.setRadius(0xFF33778C,1,0xFF33778C,BtnHeight*0.1f,VideoListView);

        // The adapter is built here rather than in Init because its row height and width depend on
        // the computed sizes; onClick attaches a listener to it, which is why setLayoutParams
        // calls onSetLayout first.
        adapter = new lgResltionAdapter(context,PixList,BtnHeight,2*BtnWidth);

        VideoListView.setAdapter(adapter);

    }

    private void onClick() {
        reset.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn htxtBtn) {
            }
        });
        // Each title tap feeds continuousClick, which shows reset once COUNTS taps land within
        // DURATION.
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                continuousClick(5,DURATION);

            }
        });
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, context);
                Log.d("QQQQQQQQQQQ","返回");
                if(callCbk!=null){
                    callCbk.OnReturn();
                }
            }
        });

        // sel from the two-state selector is stored as is, so InitSPData restores it on the next
        // creation.
        CapBtn.setOnBtnClick(new lxSelBtn.onBtnClick() {
            @Override
            public void onClick(int sel) {
                mp4.play(R.raw.btnclick, context);
                lgUtil.saveDataInLocal(context,eCapKey,sel);
            }
        });

        RecBtn.setOnBtnClick(new lxSelBtn.onBtnClick() {
            @Override
            public void onClick(int sel) {
                mp4.play(R.raw.btnclick, context);
                // Position 1 asks the host to check permissions; the value is saved right after
                // either way, since the callback returns nothing.
                if(sel==1){
                    if(callCbk!=null){
                        callCbk.CheckPermission();
                    }
                }
                Log.d("  dd", "onClick: "+sel);
                lgUtil.saveDataInLocal(context,eRecKey,sel);

            }
        });

        CtrlBtn.setOnBtnClick(new lxSelBtn.onBtnClick() {
            @Override
            public void onClick(int sel) {
                mp4.play(R.raw.btnclick, context);
                lgUtil.saveDataInLocal(context,eCtrlKey,sel);

            }
        });

        // Unlike the other selectors, the mode choice is not saved here; it is only passed to the
        // host's dialog.
        ModeBtn.setOnBtnClick(new lxSelBtn.onBtnClick() {
            @Override
            public void onClick(int sel) {
                mp4.play(R.raw.btnclick, context);
                Log.e("ActSet==","Modebtn=="+sel);
                if(callCbk!=null){
                    callCbk.ShowSetDialog(sel);
                }

            }
        });



        // Toggles the drop-down by flipping isListVisit, then syncing the button highlight and
        // list visibility to it.
        ReslutionBtn.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn htxtBtn) {
                mp4.play(R.raw.btnclick, context);
                isListVisit=!isListVisit;


                ReslutionBtn.Select(isListVisit);
                VideoListView.setVisibility(isListVisit?VISIBLE:GONE);
            }
        });

        // Picking a row closes the list and resets the same flag the toggle uses, so the next
        // button tap reopens it. Example: position 2 shows "1080" and stores 1080 under eRSKey.
        adapter.setOnItemClick(new lgResltionAdapter.OnItemClick() {
            @Override
            public void OnItemClick(View view, int position) {
                mp4.play(R.raw.btnclick, context);
                Log.d("ddd", "OnItemClick: "+position);
                isListVisit=false;
                ReslutionBtn.Select(isListVisit);
                ReslutionBtn.setText(String.format(Locale.ENGLISH, "%s",PixList.get(position)));
                VideoListView.setVisibility(View.GONE);
                lgUtil.saveDataInLocal(context,eRSKey,(int) PixList.get(position));

            }
        });


        LogGoBtn.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn htxtBtn) {
                mp4.play(R.raw.btnclick, context);
                // Opens ActFlyLog with a null extra argument.
                lgUtil.GotoActivity(context,ActFlyLog.class,null);
            }
        });

    }

    /**
     * When nothing is stored, the three selectors fall back to position 1 and the resolution to
     * PixList index 3, which is 1440; ModeBtn is not restored here.
     */
    private void InitSPData(){
        CapBtn.setSelPos(lgUtil.getDataInLocal(context,eCapKey,1));
        RecBtn.setSelPos(lgUtil.getDataInLocal(context,eRecKey,1));
        CtrlBtn.setSelPos(lgUtil.getDataInLocal(context,eCtrlKey,1));
        ReslutionBtn.setText(String.format(Locale.ENGLISH,"%s",lgUtil.getDataInLocal(context,eRSKey,(int)PixList.get(3))));
    }


    //连续点击
    long[] mHits=new long[COUNTS];  //有效次数
    /**
     * mHits holds the last COUNTS tap times in wall-clock milliseconds, oldest first. Each call
     * shifts them left and appends now; if the oldest is within DURATION of now, COUNTS taps fell
     * inside that window. Example: taps at 0, 200, 400 and 700 ms give mHits[0]=0 >= 700-1000, so
     * reset becomes visible and the array is refilled with zeros, requiring another full run.
     * Before COUNTS taps have happened, the leading zero fails the check.
     */
    private void continuousClick(int count,long time){
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续COUNTS次点击
        mHits[mHits.length - 1] = System.currentTimeMillis();
        if(mHits[0] >= (System.currentTimeMillis() - DURATION)){
            mHits=new long[COUNTS];
            reset.setVisibility(VISIBLE);

        }
    }

    /**
     * COUNTS sizes mHits, so changing it changes how many taps the title needs.
     */
    static final int COUNTS = 4;//点击次数
    static final long DURATION = 1000;//规定有效时间
}
