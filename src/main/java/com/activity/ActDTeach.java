/*
 * Shows a settings and tutorial screen where the user picks the app language, picks the
 * image-transmission channel by country, and opens separate tutorial screens. onCreate loads the
 * channel table from a language-specific asset JSON, finds and lays out the views, wires the
 * listeners, registers itself as the lgPro callback, and asks lgPro to connect when its state is
 * 0. The table in channelBeans and the index CheckedPosition are shared by the band list, its
 * adapter, the band button text and onGetDevConfig, and the index is persisted under the Channel
 * key. When the connection state is 5, either on resume or through onCntStateCbk, onGetDevConfig
 * syncs the device time, requests configs and, on first launch, picks the channel whose country
 * matches the first entry of area.getList().
 */
package com.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adapter.BandListAdapter;
import com.adapter.Bean;
import com.adapter.LanguageListAdapter;
import com.adapter.WifiChannelBean;
import com.alibaba.fastjson.JSONArray;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.LgFile;
import com.cybeRel.PlyaViedo;
import com.cybeRel.lgLocal;
import com.cybeRel.lgUtil;
import com.belbeNor.lxGps;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * APP设置教程
 */
public class ActDTeach extends ActBasic implements lgPro.Callback {
    /**
     * Local-storage key for whether the automatic first-launch channel choice is still pending;
     * onCreate reads it with default true, and onGetDevConfig saves false once a country match is
     * found.
     */
    private static final String FirstLoadAPP = "FirstLoadAPP";
    /**
     * Local-storage key for the selected index into channelBeans; the default of 0 selects the
     * first table entry.
     */
    private static final String Channel = "Channel";

    /**
     * onCreate sets this activity as the instance's Interface so that the callback methods below
     * receive its events.
     */
    private lgPro mPro = lxSigPro.getLogicInstance();

    private ScrollView scrollView;
    /**
     * Both frames are made visible together by languageBtn and hidden together after a language
     * row is tapped.
     */
    private FrameLayout languagebg, languagebg1;

    private ListView Lguage;
    private List<Bean> language = new ArrayList<>();

    private LanguageListAdapter languageAdapter;

    private FrameLayout TopBar, ctrlView;
    private lxImg backBtn;
    private lxHTextBtn languageBtn;
    private TextView title, languageTx, bandBtn, bandTx;
    private lxHTextBtn OperaDoc, StPlayDoc, CtrlDoc, BandDoc, AppUpgrade;
    private RecyclerView bandList;
    private View line;
    private BandListAdapter bandAdapter;
    private PlyaViedo mp4;
    private List<WifiChannelBean> channelBeans;
    /**
     * Read in onLoadJson to choose the channel file, and read again in onResume to label
     * languageBtn.
     */
    private boolean isEn, isDe;
    //当前选中频道
    private int CheckedPosition;
    //上一次选中频道
    private int lastCheck;
    private static final String TAG = "ActDTeach";
    /**
     * Initialized in onCreate; onGetDevConfig compares the Country of its first list entry against
     * the channel table.
     */
    private lxGps area = new lxGps();
    private boolean isFirst = true;

    //行间距px
    public final SpacesItemDecoration spaceD = new SpacesItemDecoration(8);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dteach);
        area.init(this);
        CheckedPosition = lgUtil.getDataInLocal(this, Channel, 0);
        isFirst = lgUtil.getDataInLocal(this, FirstLoadAPP, true);
        // The order matters: onFindView reads channelBeans for the band button text, onSetLayout
        // builds bandAdapter from channelBeans, and onClick registers a listener on bandAdapter,
        // so each step needs the one before it.
        onLoadJson();
        onFindView();//查找视图
        onSetLayout();//布局
        onClick();//事件
        //数字图传
        mPro.Interface = this;
        // Connect is requested only when CntState returns 0.
        int ret = mPro.CntState();
        if (0 == ret) {
            mPro.Connect("172.16.11.1");
        }
        // This is created after the listeners are registered, which works because each listener
        // reads mp4 only when clicked, after onCreate has returned.
        mp4 = new PlyaViedo();
        // Must run before onResume, which calls languageAdapter.setSelect; the adapter is created
        // here.
        Initlanguage();
    }

    private void onLoadJson() {
        isEn = lgLocal.isEn(this);
        isDe = lgLocal.isDe(this);

        String json;
        // German uses the same channel file as English; every other locale loads the Chinese file.
        if (isEn || isDe) {
            //英语加载channel
            json = LgFile.loadFromAssetsFile("WFChannelen.json", getResources());
        } else {
            //中文加载channel
            json = LgFile.loadFromAssetsFile("WFChannel.json", getResources());
        }

        // On an empty read the method returns without parsing, yet onFindView and onSetLayout read
        // channelBeans, so the chosen asset must exist and hold a JSON array.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Each array element becomes a WifiChannelBean; its Country is shown to the user and its
        // Channel is sent to the device.
        channelBeans = JSONArray.parseArray(json, WifiChannelBean.class);
        Log.d(TAG, "onLoadJson: " + channelBeans.size());
    }

    //查找视图
    private void onFindView() {
        scrollView = findViewById(R.id.scrollView);
        Lguage = findViewById(R.id.chooselanguage);
        languagebg = findViewById(R.id.languagebg);

        languagebg1 = findViewById(R.id.languagebg1);
        TopBar = findViewById(R.id.ActDTeachTopBar);
        backBtn = findViewById(R.id.ActDTeachBackBtn);
        backBtn.Init(false, R.mipmap.set_back_nor, R.mipmap.set_back_sel);
        title = findViewById(R.id.ActDTeachTitle);
        line = findViewById(R.id.ActDTeachLine);
        ctrlView = findViewById(R.id.ActDTeachCtrlView);
        languageTx = findViewById(R.id.ActDTeachLanguageTx);
        languageBtn = findViewById(R.id.ActDTeachLanguageBtn);
        StPlayDoc = findViewById(R.id.ActDTeachStPlayDoc);
        StPlayDoc.Set(R.mipmap.drone_teach_btn, getString(R.string.drone_teach_StPlayDoc), -1, false);
        CtrlDoc = findViewById(R.id.ActDTeachCtrlDoc);
        CtrlDoc.Set(R.mipmap.drone_teach_btn, getString(R.string.drone_teach_CtrlDoc), -1, false);
        OperaDoc = findViewById(R.id.ActDTeachOperaDoc);
        OperaDoc.Set(R.mipmap.drone_teach_btn, getString(R.string.drone_teach_OperaDoc), -1, false);
        BandDoc = findViewById(R.id.ActDTeachBandDoc);
        BandDoc.Set(R.mipmap.drone_teach_btn, getString(R.string.drone_teach_BandDoc), -1, false);
        AppUpgrade = findViewById(R.id.ActDTeachAPPUpgrade);
        AppUpgrade.Set(R.mipmap.drone_teach_btn, getString(R.string.drone_teach_AppUpgrade), -1, false);
        bandTx = findViewById(R.id.ActDTeachBandTx);
        bandBtn = findViewById(R.id.ActDTeachBandBtn);
        //初始化当前频道或设置
        bandBtn.setText(channelBeans.get(CheckedPosition).Country);
        bandList = findViewById(R.id.ActDTeachBandList);
        // Kept hidden until bandBtn is tapped, and hidden again after a row is chosen.
        bandList.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        bandList.setLayoutManager(manager);
        bandList.setHasFixedSize(true);
        // Adds 8 px of spacing, using the same decoration class as the unused spaceD field.
        bandList.addItemDecoration(new SpacesItemDecoration(8));//间隔
    }

    //布局
    private void onSetLayout() {
        // Every size derives from the screen size Vx by Vy. For 1920x1080: topH=151.2,
        // leftm=134.4, nor_h=90.72, top_m=30.24 (which centres the back button vertically in the
        // bar), nor_w=226.8 and doc_w=680.4.
        float topH = Vy * 0.14f;
        float leftm = Vx * 0.07F;
        float nor_h = 0.60f * topH;
        float top_m = (topH - nor_h) / 2.0f;
        float nor_w = 2.5f * nor_h;
        float doc_w = 3.0f * nor_w;
        //置顶
        lgUtil.setViewFLayout(0.0f, 0.0f, Vx, topH, TopBar);
        lgUtil.setViewFLayout(leftm, top_m, nor_w, nor_h, backBtn);
        lgUtil.setViewFLayout(0.0f, 0.0f, Vx, topH, title);
        lgUtil.setViewFLayout(0.0f, topH - 1.0f, Vx, 1.0f, line);
        //控制视图
        float cView_h = Vy - topH;
        float cView_top = topH;
        lgUtil.setViewFLayout(0.0f, cView_top, Vx, cView_h, ctrlView);

        lgUtil.setViewFLayout(leftm, leftm, 1.5f * nor_w, nor_h, languageTx);
        lgUtil.setViewFLayout(leftm + nor_w, leftm, 2.0f * nor_w, nor_h, languageBtn);

        // This reduces to Vx - leftm - 3*nor_w, so the label plus its 2*nor_w button end exactly
        // leftm from the right edge; for 1920 wide that gives 1920-134.4-680.4=1105.2.
        float bandTxX = leftm + nor_w + ((Vx / 2 - nor_w - leftm - 2.0f * nor_w) * 2 + 2 * nor_w);
        // x = Vx/2 - nor_w with width 2*nor_w centres the language overlay horizontally.
        lgUtil.setViewFLayout(Vx / 2 - nor_w, leftm * 2, 2.0f * nor_w, cView_h, languagebg1);
        lgUtil.setViewFLayout(bandTxX, leftm, nor_w, nor_h, bandTx);
        lgUtil.setViewFLayout(bandTxX + nor_w, leftm, 2.0f * nor_w, nor_h, bandBtn);

        // The tutorial buttons start two button heights below the language row, and AppUpgrade
        // sits two more heights lower.
        float doc_top = leftm + 2 * nor_h;
        lgUtil.setViewFLayout(leftm, doc_top, doc_w, nor_h, StPlayDoc);
        // This x also equals Vx - leftm - 3*nor_w, so CtrlDoc, which is doc_w = 3*nor_w wide, is
        // right-aligned with the band controls.
        lgUtil.setViewFLayout(nor_w + (Vx / 2 - leftm - 2.0f * nor_w) * 2 + leftm, doc_top, doc_w, nor_h, CtrlDoc);
        BandDoc.setVisibility(View.GONE);

        OperaDoc.setVisibility(View.GONE);

        lgUtil.setViewFLayout(leftm, doc_top + 2 * nor_h, doc_w, nor_h, AppUpgrade);

        // The band list covers the content area below the top bar, with leftm margins on each side
        // and a height of Vy - 1.5*topH.
        lgUtil.setViewFLayout(leftm, topH, Vx - 2 * leftm, Vy - topH * 1.5f, bandList);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35f * topH);

        languageTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.25f * topH);
        bandTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.25f * topH);
        bandBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.25F * topH);
        float nor_r = 0.3F * nor_h;

        lgUtil.setRadius(0xff33778C, 1, 0xff33778C, nor_r, bandBtn);
        lgUtil.setRadius(0xff33778C, 1, 0xff33778C, nor_r, StPlayDoc);
        lgUtil.setRadius(0xff33778C, 1, 0xff33778C, nor_r, languageBtn);
        lgUtil.setRadius(0xff33778C, 1, 0xff33778C, nor_r, CtrlDoc);
        lgUtil.setRadius(0xff33778C, 1, 0xff33778C, nor_r, OperaDoc);
        lgUtil.setRadius(0xff33778C, 1, 0xff33778C, nor_r, BandDoc);
        lgUtil.setRadius(0xff33778C, 1, 0xff33778C, nor_r, AppUpgrade);
        //设置频道设置
        bandAdapter = new BandListAdapter(this, Vy - topH * 1.5f, Vx - 2 * leftm);
        if (lgLocal.isEn(this)) {
            bandAdapter.addAdapterList(channelBeans);
        } else {
            bandAdapter.addAdapterList(channelBeans);
        }
        bandList.setAdapter(bandAdapter);
        //当前选中频道
        bandAdapter.SetCheckedPosition(CheckedPosition);
    }

    //事件
    private void onClick() {
        //返回键
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                // The click sound is started before finish, so it can still play as the screen
                // closes.
                finish();
            }
        });

        languageBtn.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn lxHTextBtn) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                languagebg.setVisibility(View.VISIBLE);
                languagebg1.setVisibility(View.VISIBLE);
            }
        });


        bandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                bandList.setVisibility(View.VISIBLE);
            }
        });

        bandAdapter.setOnItemClickListener(new BandListAdapter.OnItemCLickLitener() {
            @Override
            public void OnItemClick(int position, BandListAdapter.ListViewHolder holder) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                bandList.setVisibility(View.GONE);
                // Any state other than 5 shows the set_tip_Disconnect message and keeps the
                // previous channel, with nothing saved or sent.
                if (mPro.CntState() != 5) {
                    lgUtil.lgShowMsg(ActDTeach.this, getString(R.string.set_tip_Disconnect));
                    return;
                }
                // The previous index is needed to clear the check mark on the old row.
                lastCheck = CheckedPosition;
                CheckedPosition = position; //选择
                //选中图标显示，设置图传频道ID
                holder.btn_checked.setVisibility(View.VISIBLE);
                Log.d(TAG, "OnItemClick: " + position + "  last:" + lastCheck + "    " + (bandAdapter.getViewHolder(lastCheck) != null));
                // getViewHolder returns null for a row that is not bound at the moment; that row
                // is redrawn from SetCheckedPosition when it binds again. Tapping the
                // already-checked row skips the clearing.
                if (lastCheck != CheckedPosition && bandAdapter.getViewHolder(lastCheck) != null) {
                    bandAdapter.getViewHolder(lastCheck).btn_checked.setVisibility(View.GONE);
                }
                // Records the choice in the adapter so that rows rebound while scrolling show the
                // correct check mark.
                bandAdapter.SetCheckedPosition(CheckedPosition);
                //保存选中频道
                lgUtil.saveDataInLocal(ActDTeach.this, Channel, CheckedPosition);
                //显示国家
                bandBtn.setText(channelBeans.get(CheckedPosition).Country);
                //设置频道
                onSetWFChannel(channelBeans.get(CheckedPosition).Channel);
            }
        });

        /**
         * 启航 使用文档
         */
        StPlayDoc.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn lxHTextBtn) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                lgUtil.GotoActivity(ActDTeach.this, ActStPlayDoc.class, null);
            }
        });

        /**
         * 频段设置及选择
         */
        BandDoc.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn lxHTextBtn) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                lgUtil.GotoActivity(ActDTeach.this, ActBandDoc.class, null);
            }
        });

        /**
         * 遥控器使用说明
         */
        CtrlDoc.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn lxHTextBtn) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                lgUtil.GotoActivity(ActDTeach.this, ActRemoteDoc.class, null);
            }
        });

        /**
         * APP软件升级说明
         */
        AppUpgrade.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn lxHTextBtn) {
                mp4.play(R.raw.btnclick, ActDTeach.this);
                lgUtil.GotoActivity(ActDTeach.this, ActUpdateApp.class, null);
            }
        });

        Lguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选中语言
                switch (position) {
                    // The positions match the row order built in Initlanguage: 0 Chinese, 1
                    // English, 2 German; any other position changes no language.
                    case 0:
                        //中文
                        setAppLanguage(Locale.CHINESE.getLanguage());
                        break;
                    case 1:
                        //英文
                        setAppLanguage(Locale.ENGLISH.getLanguage());
                        break;
                    case 2:
                        //德语
                        setAppLanguage(Locale.GERMAN.getLanguage());
                        break;
                }
                Log.d("ActDTeach", "选中==" + position);
                // The adapter selection is updated and redrawn before both overlays are hidden.
                languageAdapter.setSelect(position);
                languagebg.setVisibility(View.GONE);
                languageAdapter.notifyDataSetChanged();
                languagebg1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置图传频道ID
     *
     * @return 设置命令的返回值
     */
    private int onSetWFChannel(int Channel) {
        // Builds the WiFi set-channel command text for the channel ID and sends it with SetCfg
        // under the WiFi config key; the SetCfg result is logged and returned.
        String channelCmd = lgPro.lgWiFi.getSetChannelCmd(Channel);
        int result = mPro.SetCfg(lgPro.lgWiFi.getKId(), channelCmd);
        Log.d(TAG, "onSetWFChannel     cmd:" + channelCmd + "  ret:" + result);
        return result;
    }

    /**
     * 读取设备的配置信息
     */
    private void onGetDevConfig() {
        //同步时间
        String szTime = lgUtil.TimeLong2Str("yyyyMMdd-HHmmssSS", lgPro.SystemTimeMs());
        // szTime is the current lgPro system time formatted as yyyyMMdd-HHmmssSS, wrapped into a
        // keyRealtimeSet command for the extended config.
        String timeCmdText = lgPro.lgExtendCfg.getSetCmdData(lgPro.lgExtendCfg.keyRealtimeSet, szTime);
        mPro.SetCfg(lgPro.lgExtendCfg.getKId(), timeCmdText);

        //获取扩展配置
        int ret = mPro.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
        //SDCard配置
        mPro.GetCfg(lgPro.lgSdCarCfg.getKId());
        // These calls only issue requests; the replies arrive through onCfgCbk, which only logs
        // them.
        mPro.GetCfg(lgPro.lgStrSet.getKId());
        mPro.GetCfg(lgPro.lgWiFi.getKId());
        Log.d(TAG, "onGetDevConfig: " + area.getList().size());
        // The automatic channel choice runs only when area has at least one entry and the
        // first-launch flag is still true.
        if (area.getList().size() == 0) return;
        //不是第一次打开
        if (!isFirst) return;
        Log.d(TAG, "onGetDevConfig: " + area.getList().get(0).Country);
        // The loop does not stop at a match, so when several entries match, the last one wins, and
        // each match also sends its own set-channel command.
        for (int i = 0; i < channelBeans.size(); i++) {
            Log.d(TAG, "onGetDevConfig: " + channelBeans.get(i).Country);
            // contains is a substring test, so an area country matches any table Country whose
            // text includes it.
            if (channelBeans.get(i).Country.contains(area.getList().get(0).Country)) {
                Log.d(TAG, "onLoadJson: " + channelBeans.get(i).Country);
                isFirst = false;
                lgUtil.saveDataInLocal(this, Channel, i);
                // The flag is saved only on a match; if nothing matches, isFirst stays true and
                // the lookup runs again on the next connection or resume.
                lgUtil.saveDataInLocal(this, FirstLoadAPP, isFirst);
                CheckedPosition = i;
                bandAdapter.SetCheckedPosition(i);
                bandBtn.setText(channelBeans.get(i).Country);
                onSetWFChannel(channelBeans.get(i).Channel);

            }
        }

        Log.i(TAG, "获取配置:  " + ret + " " + timeCmdText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isEn = lgLocal.isEn(this);
        isDe = lgLocal.isDe(this);
        // Running onGetDevConfig here covers a connection that already exists when the screen
        // resumes; a later connection reaches it through onCntStateCbk.
        Log.d(TAG, "onGetDevConfig: " + mPro.CntState());
        if (mPro.CntState() == 5) {
            onGetDevConfig();
        }
        // The selection indices mirror the Initlanguage order, so the adapter highlights the row
        // for the current locale, defaulting to Chinese.
        if (isEn) {
            languageBtn.Set(R.mipmap.drone_teach_btn, getResources().getString(R.string.english), -1, false);
            languageAdapter.setSelect(1);
        } else if (isDe) {
            languageBtn.Set(R.mipmap.drone_teach_btn, getResources().getString(R.string.drone_teach_deutsch), -1, false);
            languageAdapter.setSelect(2);
        } else {
            languageBtn.Set(R.mipmap.drone_teach_btn, getResources().getString(R.string.chinese), -1, false);
            languageAdapter.setSelect(0);
        }

    }


    /**
     * Of the lgPro.Callback methods, only onCntStateCbk acts and onCfgCbk logs; the others have
     * empty bodies.
     */
    @Override
    public void onBroadCastCbk(lgPro lgPro, lgPro.lgBroadCast lgBroadCast) {

    }

    @Override
    public void onCntStateCbk(lgPro p, int state) {
        // State 5 is the same state that the band selection requires before it sends a channel.
        if (state == 5) {
            onGetDevConfig();
        }

    }

    @Override
    public void onDevInFoCbk(lgPro lgPro, lgPro.lgDevInFo lgDevInFo) {

    }

    @Override
    public void onHwInFoCbk(lgPro lgPro, lgPro.lgHwInFo lgHwInFo) {

    }

    @Override
    public void onStreamCbk(lgPro lgPro, lgPro.lgFrameInFo lgFrameInFo) {

    }

    @Override
    public void onSrlDataCbk(lgPro lgPro, byte[] bytes) {

    }

    @Override
    public void onCfgCbk(lgPro p, int what, int type, String data) {
        // Config replies are only logged and do not update any view.
        Log.d(TAG, "onCfgCbk: " + data);
    }

    @Override
    public void onCaptureCbk(lgPro pro, int ret, String name) {

    }

    @Override
    public void onDlStateCbk(lgPro lgPro, int state, lgPro.lgDlState lgDlState) {

    }

    @Override
    public void onFileListCbk(lgPro lgPro, int type, int totalNumber, lgPro.lgFileItem[] lgFileItems) {

    }

    // 初始化语言
    private void Initlanguage() {
        // The order zh, en, de fixes the positions 0, 1 and 2 that the list click handler and
        // onResume rely on.
        Bean zh = new Bean(getResources().getString(R.string.chinese));
        //英文
        Bean en = new Bean(getResources().getString(R.string.english));
        //德语
        Bean de = new Bean(getResources().getString(R.string.drone_teach_deutsch));
        language.add(zh);
        language.add(en);
        language.add(de);

        // 创建适配器
        languageAdapter = new LanguageListAdapter(this, language);

        // 给ListView 设置适配器
        Lguage.setAdapter(languageAdapter);
    }

    /**
     * Spaces band-list rows by a fixed pixel amount and reads channelBeans to find the last row.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each row gets space pixels on its left, right and bottom, except that the row at
            // channelBeans.size()-1 gets no bottom space; row 0 is given a top of 0.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            // No bottom space after the last item, no top space for the first item
            if (parent.getChildPosition(view) == channelBeans.size() - 1)
                outRect.bottom = 0;
            if (parent.getChildPosition(view) == 0)
                outRect.top = 0;
        }
    }
}
