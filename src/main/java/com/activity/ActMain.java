/*
 * Drives the app's start screen: it lays out buttons and a drone carousel by screen proportions,
 * shows a terms overlay, and sends the user on to geo checking once they agree and grant
 * permissions. In onCreate it connects the shared lgPro link with this activity as its callback,
 * and it starts a worker thread. The worker builds the static voice players once, then, while the
 * link reports state 5, sends up to five fence frames built by lxSMRule, spaced at least 350 ms
 * apart. Replies reach mRule through onSrlDataCbk and come back through mSMRuleCmk, which stops
 * the sending and updates the version line and the selected drone page. Two fields carry state
 * between these paths: count, shared by the worker and the callbacks, and the vs/strindex pair,
 * which holds the version text.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.FenriBex.DronePager;
import com.FenriBex.lgHDPanelView;
import com.adapter.MyDronPagerAdapter;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.PlyaViedo;
import com.cybeRel.lgLocal;
import com.cybeRel.lgUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * 主界面
 * **/
public class ActMain extends ActBasic implements ViewPager.OnPageChangeListener, lxDialog.Callback, lgPro.Callback {
    private static final String TAG = "ActMain";
    //私有变量
    private MyDronPagerAdapter adapter;
    private ViewPager droneVp;
    private RelativeLayout vg;
    private lxImg backBtn;
    private lxImg nextBtn;
    private TextView AlbumBtn, DronTeachBtn, StartTx, VersionTx, UserAgree, tiptext, sure, cancle;
    /**
     * Connection object from lxSigPro; onCreate and onResume point its Interface at this activity
     * so that its callbacks arrive here.
     */
    private lgPro mPro = lxSigPro.getLogicInstance();
    private FrameLayout StartBtn;
    private ImageView StartPoint;
    private AnimationDrawable animationDrawable;
    /**
     * Page order is W1, W3, X30, giving indices 0, 1 and 2, which onCfgCbk and onGpsInFo rely on
     * when they pick a page by model.
     */
    private List<DronePager> pagers = new ArrayList<>();
    /**
     * Index of the selected carousel page; onPageSelected, the model callbacks and the back/next
     * buttons all update it.
     */
    private int curPos = 0;
    private MediaPlayer music = new MediaPlayer();
    private lxImg agreeBtn;
    private FrameLayout Tips;
    private ScrollView Scl;
    /**
     * Shared by the Album and Teach touch listeners; ACTION_UP only navigates while it is still
     * true.
     */
    private boolean isClick;
    /**
     * BtnH is 13% of Vy and stW is 15% of BtnH; both are set in onSetLayout, and onBtnTouchState
     * reuses them for the border width and corner radius.
     */
    private float stW, BtnH;
    /**
     * 0 means the terms were accepted and 1, the stored default, means they were not; the agree
     * checkbox shows as selected only for 0.
     */
    private int isAgree = 1;
    private static final String AgreeUser = "AgreeUser";
    private static final String FMWVerKey = "FMWVerKey";
    /**
     * Only ever set to true in this class, so the open-Wi-Fi prompt appears at most once per
     * activity instance.
     */
    private boolean wfDlgShow = false;
    private final lxSMRule mRule = new lxSMRule();
    /**
     * Time of onCreate; onCntStateCbk waits until more than 1000 ms have passed since it before
     * prompting for Wi-Fi.
     */
    private long EnterTs = 0;
    /**
     * Version text shown in VersionTx; the firmware part and the flight controller value are
     * edited in place rather than rebuilt.
     */
    private StringBuffer vs;
    /**
     * Number of fence frames sent in the current round; the worker resets it to 0 whenever the
     * link state is not 5, and onGpsInFo sets it to 5 to end the round.
     */
    private int count = 0;
    private boolean isSendCmd = false ;

    /**
     * Dialog IDs passed to mDialog and matched again in onlxDialogCommit.
     */
    private static final int eDialogOpenWifi = 101;//开启wifi提示
    private static final int eErrordialog = 102;//读取记录界面
    private static final int eRead = 103;//已经阅读的提示

    /**
     * Offset of the "Flight controller version" label in vs; it must be found again after any edit
     * that changes the text before it.
     */
    private int strindex = 0;

    private Context context;
    private PlyaViedo mp4;
    /**
     * True from a Start tap until the next onResume; while it is set, the terms overlay is not
     * shown again.
     */
    private Boolean onNext = false;

    //语音提示播放器
    public static MediaPlayer startEnterGpsPalyer, GPSweakPalyer, MaxHeightPlayer, MaxDisPlayer, BackHomePlayer,
            FllowPlayer, LandPlayer, LockPlayer, CriculePlayer, CancleFllowPlayer, CanclecriculePlayer,
            CancleLandPlayeer, GecoCheckPlayer, CancleBackPlayer, SearchGps, Geocheck, LightFlow, Lowbat, FlyPlayer,
            GyoSuccessPlayer;

    /**
     * Chinese clips for the voice players; createAllMediaPlay reads them by fixed index, so
     * reordering entries changes which player gets which clip.
     */
    private static int[] voiceId = new int[]{
            R.raw.chinese_get_start_into_gps,  //0
            R.raw.gpsweak,                          //1
            R.raw.maxheight,                       //2
            R.raw.maxdist,                          //3
            R.raw.backhome,                             //4
            R.raw.fllow,                                 //5
            R.raw.land,                                    //6
            R.raw.lock,                                 //7
            R.raw.startcricule,                            //8
            R.raw.canclefllow,                             //9
            R.raw.canclecricule,                          //10
            R.raw.cancleland,                             //11
            R.raw.geosuccess,                            //12
            R.raw.canclebackhome,                        //13
            R.raw.searchgpszh,                      //14
            R.raw.guanliuzh,                              //15
            R.raw.gecocheck,                             //16
            R.raw.lowbatzh,                               //17
            R.raw.flyzh,                                //18
            R.raw.gyosuccess,                                //19
    };

    /**
     * Clips for other locales, in the same index order as voiceId, so one index selects the
     * matching clip in either language.
     */
    private static int[] voiceIden = new int[]{
            R.raw.hint_gps_mode,                               //开启gps模式 0
            R.raw.gpsweaken,                                  //gps弱      1
            R.raw.maxheight,                                 //最大高度  2
            R.raw.maxdist,                                  //最大距离  3
            R.raw.backhomeen,                              //返航     4
            R.raw.fllowen,                                  //跟随    5
            R.raw.landen,                                  //降落     6
            R.raw.locken,                                  //锁定       7
            R.raw.startcriculen,                           //圆周飞行  8
            R.raw.canclefllowen,                           //取消跟随
            R.raw.canclecriculeen,                         //取消圆周
            R.raw.canclelanden,                            //取消降落
            R.raw.geosuccessen,                            //geo监测完成
            R.raw.canclebackhomeen,                        //取消返航
            R.raw.searchgpsen,                             //搜索gps
            R.raw.hint_attitude_mode,
            R.raw.geochecken,
            R.raw.lowbaten,
            R.raw.hint_fly,
            R.raw.gyosuccen,                        //云台OK
    };



    /**
     * Creates every static voice player that is still null, taking each clip from voiceId when
     * lgLocal reports a Chinese locale and from voiceIden otherwise. Each while loop repeats
     * MediaPlayer.create until it returns a player. Fields that are already set are left as they
     * are, so a later activity instance reuses the existing players. This runs on the worker
     * thread, on its first pass after the initial sleep.
     */
    private void createAllMediaPlay() {
        while (startEnterGpsPalyer == null) {
            if (lgLocal.isZh(context)) {
                startEnterGpsPalyer = MediaPlayer.create(context, voiceId[0]);
            } else {
                startEnterGpsPalyer = MediaPlayer.create(context, voiceIden[0]);
            }
        }
        while (GPSweakPalyer == null) {
            if (lgLocal.isZh(context)) {
                GPSweakPalyer = MediaPlayer.create(context, voiceId[1]);
            } else {
                GPSweakPalyer = MediaPlayer.create(context, voiceIden[1]);
            }
        }

        // MaxHeightPlayer and MaxDisPlayer always read voiceId, and indices 2 and 3 hold the same
        // clips in both tables.
        while (MaxHeightPlayer == null) {
            MaxHeightPlayer = MediaPlayer.create(context, voiceId[2]);
        }

        while (MaxDisPlayer == null) {
            MaxDisPlayer = MediaPlayer.create(context, voiceId[3]);
        }

        while (BackHomePlayer == null) {
            if (lgLocal.isZh(context)) {
                BackHomePlayer = MediaPlayer.create(context, voiceId[4]);
            } else {
                BackHomePlayer = MediaPlayer.create(context, voiceIden[4]);
            }
        }

        while (FllowPlayer == null) {
            if (lgLocal.isZh(context)) {
                FllowPlayer = MediaPlayer.create(context, voiceId[5]);
            } else {
                FllowPlayer = MediaPlayer.create(context, voiceIden[5]);
            }
        }

        while (LandPlayer == null) {
            if (lgLocal.isZh(context)) {
                LandPlayer = MediaPlayer.create(context, voiceId[6]);
            } else {
                LandPlayer = MediaPlayer.create(context, voiceIden[6]);
            }
        }

        while (LockPlayer == null) {
            if (lgLocal.isZh(context)) {
                LockPlayer = MediaPlayer.create(context, voiceId[7]);
            } else {
                LockPlayer = MediaPlayer.create(context, voiceIden[7]);
            }
        }

        while (CriculePlayer == null) {
            if (lgLocal.isZh(context)) {
                CriculePlayer = MediaPlayer.create(context, voiceId[8]);
            } else {
                CriculePlayer = MediaPlayer.create(context, voiceIden[8]);
            }
        }

        while (CancleFllowPlayer == null) {
            if (lgLocal.isZh(context)) {
                CancleFllowPlayer = MediaPlayer.create(context, voiceId[9]);
            } else {
                CancleFllowPlayer = MediaPlayer.create(context, voiceIden[9]);
            }
        }

        while (CanclecriculePlayer == null) {
            if (lgLocal.isZh(context)) {
                CanclecriculePlayer = MediaPlayer.create(context, voiceId[10]);
            } else {
                CanclecriculePlayer = MediaPlayer.create(context, voiceIden[10]);
            }
        }

        while (CancleLandPlayeer == null) {
            if (lgLocal.isZh(context)) {
                CancleLandPlayeer = MediaPlayer.create(context, voiceId[11]);
            } else {
                CancleLandPlayeer = MediaPlayer.create(context, voiceIden[11]);
            }
        }

        while (GecoCheckPlayer == null) {
            if (lgLocal.isZh(context)) {
                GecoCheckPlayer = MediaPlayer.create(context, voiceId[12]);
            } else {
                GecoCheckPlayer = MediaPlayer.create(context, voiceIden[12]);
            }
        }

        while (CancleBackPlayer == null) {
            if (lgLocal.isZh(context)) {
                CancleBackPlayer = MediaPlayer.create(context, voiceId[13]);
            } else {
                CancleBackPlayer = MediaPlayer.create(context, voiceIden[13]);
            }
        }

        while (SearchGps == null) {
            if (lgLocal.isZh(context)) {
                SearchGps = MediaPlayer.create(context, voiceId[14]);
            } else {
                SearchGps = MediaPlayer.create(context, voiceIden[14]);
            }

            Log.e(TAG, "startEnterGpsPalyer22222 " + (startEnterGpsPalyer == null));
        }

        // Geocheck reads index 16 and LightFlow, created next, reads index 15.
        while (Geocheck == null) {
            if (lgLocal.isZh(context)) {
                Geocheck = MediaPlayer.create(context, voiceId[16]);
            } else {
                Geocheck = MediaPlayer.create(context, voiceIden[16]);
            }

            Log.e(TAG, "startEnterGpsPalyer111111 " + (startEnterGpsPalyer == null));
        }

        while (LightFlow == null) {
            if (lgLocal.isZh(context)) {
                LightFlow = MediaPlayer.create(context, voiceId[15]);
            } else {
                LightFlow = MediaPlayer.create(context, voiceIden[15]);
            }

            Log.e(TAG, "startEnterGpsPalyer " + (startEnterGpsPalyer == null));
        }

        while (Lowbat == null) {
            if (lgLocal.isZh(context)) {
                Lowbat = MediaPlayer.create(context, voiceId[17]);
            } else {
                Lowbat = MediaPlayer.create(context, voiceIden[17]);
            }
        }

        while (FlyPlayer == null) {
            if (lgLocal.isZh(context)) {
                FlyPlayer = MediaPlayer.create(context, voiceId[18]);
            } else {
                FlyPlayer = MediaPlayer.create(context, voiceIden[18]);
            }
        }

        while (GyoSuccessPlayer == null) {
            if (lgLocal.isZh(context)) {
                GyoSuccessPlayer = MediaPlayer.create(context, voiceId[19]);
            } else {
                GyoSuccessPlayer = MediaPlayer.create(context, voiceIden[19]);
            }
        }
    }

    /**
     * Stops and releases each static voice player that exists and sets it back to null, so that a
     * later createAllMediaPlay call builds fresh ones.
     */
    private static void releseAllMedia() {
        Log.e(TAG, "startEnterGpsPalyer--Destroy " + (startEnterGpsPalyer == null));
        if (startEnterGpsPalyer != null) {
            startEnterGpsPalyer.stop();
            startEnterGpsPalyer.release();
            startEnterGpsPalyer = null;
        }
        if (GPSweakPalyer != null) {
            GPSweakPalyer.stop();
            GPSweakPalyer.release();
            GPSweakPalyer = null;
        }
        if (MaxHeightPlayer != null) {
            MaxHeightPlayer.stop();
            MaxHeightPlayer.release();
            MaxHeightPlayer = null;
        }
        if (MaxDisPlayer != null) {
            MaxDisPlayer.stop();
            MaxDisPlayer.release();
            MaxDisPlayer = null;
        }
        if (BackHomePlayer != null) {
            BackHomePlayer.stop();
            BackHomePlayer.release();
            BackHomePlayer = null;
        }
        if (FllowPlayer != null) {
            FllowPlayer.stop();
            FllowPlayer.release();
            FllowPlayer = null;
        }
        if (LandPlayer != null) {
            LandPlayer.stop();
            LandPlayer.release();
            LandPlayer = null;
        }
        if (LockPlayer != null) {
            LockPlayer.stop();
            LockPlayer.release();
            LockPlayer = null;
        }
        if (CriculePlayer != null) {
            CriculePlayer.stop();
            CriculePlayer.release();
            CriculePlayer = null;
        }
        if (CancleFllowPlayer != null) {
            CancleFllowPlayer.stop();
            CancleFllowPlayer.release();
            CancleFllowPlayer = null;
        }
        if (CanclecriculePlayer != null) {
            CanclecriculePlayer.stop();
            CanclecriculePlayer.release();
            CanclecriculePlayer = null;
        }
        if (CancleLandPlayeer != null) {
            CancleLandPlayeer.stop();
            CancleLandPlayeer.release();
            CancleLandPlayeer = null;
        }
        if (GecoCheckPlayer != null) {
            GecoCheckPlayer.stop();
            GecoCheckPlayer.release();
            GecoCheckPlayer = null;
        }
        if (CancleBackPlayer != null) {
            CancleBackPlayer.stop();
            CancleBackPlayer.release();
            CancleBackPlayer = null;
        }
        if (SearchGps != null) {
            SearchGps.stop();
            SearchGps.release();
            SearchGps = null;
        }

        if (LightFlow != null) {
            LightFlow.stop();
            LightFlow.release();
            LightFlow = null;
        }

        if (Geocheck != null) {
            Geocheck.stop();
            Geocheck.release();
            Geocheck = null;
        }
        if (Lowbat != null) {
            Lowbat.stop();
            Lowbat.release();
            Lowbat = null;
        }
        if (FlyPlayer != null) {
            FlyPlayer.stop();
            FlyPlayer.release();
            FlyPlayer = null;
        }
        if (GyoSuccessPlayer != null) {
            GyoSuccessPlayer.stop();
            GyoSuccessPlayer.release();
            GyoSuccessPlayer = null;
        }
    }

    /**
     * Ignores null frames; other frames are logged as a byte dump and handed to mRule, whose
     * command callback mSMRuleCmk is attached in onResume.
     */
    private void onParseSrlDataCbk(byte[] Dt) {
        if (Dt == null) return;
        lgUtil.lgShowByteArray("回传", true, Dt, Dt.length);
        mRule.onParseAckData(Dt);
    }

    /**
     * Sets up the screen in order: views are looked up before onSetLayout sizes them and before
     * onClick attaches listeners, then the link is configured and connected, and last the worker
     * thread is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ActMain.this;

        setContentView(R.layout.act_main);
        // Reads the stored agreement flag before onFindView, which uses it to set the checkbox.
        isAgree = lgUtil.getDataInLocal(ActMain.this, AgreeUser, 1);
        lgUtil.saveDataInLocal(ActMain.this, "eRSKey", 1440);
        mp4 = new PlyaViedo();

        onFindView();
        onSetLayout();
        onClick();
        EnterTs = System.currentTimeMillis();
        mPro.SetMid(2);
        int[] uids = new int[1];
        uids[0] = 2;
        mPro.UidsInit(uids);
        // The callback target is set before Connect so that connection-state events from this
        // attempt reach onCntStateCbk.
        mPro.Interface = this;
        mPro.Connect("172.16.11.1");

        // startMThread stops any existing worker first, so this activity runs only one.
        startMThread();


    }

    /**
     * Refreshes the screen on every return, for example after the user comes back from the geo
     * check, the album or the Wi-Fi settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onresume=====" + isAgree);
        Scl.scrollTo(0, 0);
        // Uses the checkbox to decide whether to show the terms overlay; the stored flag is read
        // again further down.
        isAgree = agreeBtn.getSel() == false ? 1 : 0;

        tiptext.setText(R.string.Tip_2);
        if (onNext == false && isAgree != 0) {
            Tips.setVisibility(View.VISIBLE);
        }
        onSetText();
        Log.d(TAG, "onResume: " + isAgree + "   ," + mPro.CntState());
        count = 0;
        mPro.Interface = this;
        // Attaches the command callback that mRule uses for replies parsed by onParseSrlDataCbk.
        mRule.cmdCbk = mSMRuleCmk;
        isAgree = lgUtil.getDataInLocal(ActMain.this, AgreeUser, 1);
        onNext = false;
        // Re-enables the Start button, which a Start tap disables before it leaves the screen.
        StartBtn.setClickable(true);
    }

    /**
     * Reloads the button labels from resources and rebuilds the spanned terms line, so that
     * onResume shows the current strings.
     */
    private void onSetText() {
        AlbumBtn.setText(getString(R.string.main_album));
        DronTeachBtn.setText(getString(R.string.main_DronTeach));
        UserAgree.setText(getString(R.string.main_UserAgree));
        StartTx.setText(getString(R.string.main_StartTx));
        onSetUserAgreement();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The animation is stopped and set to null before the worker is stopped; the delayed Start
     * callback checks for that null and then opens nothing.
     */
    @Override
    protected void onDestroy() {
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
        mp4.Destroy();

        stopMThread();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Hides the agree checkbox and terms line when b is true, and does nothing when it is false.
     */
    private void hide(boolean b) {
        if (b) {
            agreeBtn.setVisibility(View.GONE);
            UserAgree.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the views, writes the initial version text, builds the three-page drone carousel and
     * selects curPos (0 at start). It also sets the checkbox from isAgree, which onCreate has just
     * loaded.
     */
    private void onFindView() {
        AlbumBtn = findViewById(R.id.ActMainAlbumBtn);
        DronTeachBtn = findViewById(R.id.ActMainDronTeachBtn);
        droneVp = findViewById(R.id.ActMainDroneVp);
        vg = findViewById(R.id.ActMainDroneVpParent);
        nextBtn = findViewById(R.id.ActMainNextBtn);
        // lxImg buttons take a flag and two image resources; back and next use the same image for
        // both states.
        nextBtn.Init(false, R.mipmap.next, R.mipmap.next);
        backBtn = findViewById(R.id.ActMainBackBtn);
        backBtn.Init(false, R.mipmap.back, R.mipmap.back);
        agreeBtn = findViewById(R.id.ActMainAgreeBtn);
        agreeBtn.Init(false, R.mipmap.agree_nor, R.mipmap.agree_sel);
        UserAgree = findViewById(R.id.ActMainUserAgree);
        Tips = findViewById(R.id.Tips);
        tiptext = findViewById(R.id.xieyi);
        Scl = findViewById(R.id.scl);
        sure = findViewById(R.id.sure);
        cancle = findViewById(R.id.Cancle);
        StartBtn = findViewById(R.id.ActMainStartBtn);
        StartTx = findViewById(R.id.ActMainStartTx);
        StartPoint = findViewById(R.id.ActMainStartPoint);
        VersionTx = findViewById(R.id.ActMainVersion);
        //版本信息
        String text = "APP Ver:\t23.11.15\nFirmware Ver:\t" + (mPro.mHwInFo == null ? lgUtil.getDataInLocal(ActMain.this, FMWVerKey, null) : mPro.mHwInFo.getFmtVer()) + "\nFlight controller version:\t" + (mRule.mGpsInFo.droneStr.equals("") ? "N/A" : mRule.mGpsInFo.getdrone());
        vs = new StringBuffer(text);
        // Kept so that onCntStateCbk can swap the text before the label and onGpsInFo can swap the
        // value after it.
        strindex = vs.indexOf("Flight controller version");
        VersionTx.setText(vs);
        //检出帧动画资源文件
        animationDrawable = (AnimationDrawable) StartPoint.getBackground();
        //设置viewPager滑动缓存页数
        droneVp.setOffscreenPageLimit(2);
        //设置viewPager滑动动画
        droneVp.setPageTransformer(true, new ZoomOutPageTransformer());
        //创建适配器
        adapter = new MyDronPagerAdapter();
        //添加到viewPager适配器序列中
        pagers.add(new DronePager(ActMain.this, R.mipmap.w1_icon, "", false));
        pagers.add(new DronePager(ActMain.this, R.mipmap.w3_icon, "", false));
        pagers.add(new DronePager(ActMain.this, R.mipmap.x30_icon, "", false));
        // The adapter gets its list before it is attached to the pager, and the selection is
        // marked in the adapter as well as the pager, so the highlight matches from the first
        // draw.
        adapter.setList(pagers);
        //设置适配器
        droneVp.setAdapter(adapter);
        //设置viewpager当前页面
        droneVp.setCurrentItem(curPos);
        adapter.setItemSel(curPos);
        //设置viewPager滑动监听
        droneVp.addOnPageChangeListener(this);
        // Checked only when the stored flag is 0, meaning the terms were accepted.
        agreeBtn.setSel(isAgree == 0 ? true : false);
        agreeBtn.getSel();
        Log.d(TAG, "onFindView+++++: ");
        onSetUserAgreement();

    }

    /**
     * Builds the terms line from a string resource that holds the markers *1 and *2, turning each
     * marked part into a link that opens the overlay with a different tip text. It also sets the
     * overlay's confirm and cancel actions. It runs from onFindView and from every onSetText call,
     * and the listeners are replaced each time.
     */
    private void onSetUserAgreement() {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Link for the first marked part: it scrolls the overlay to the top, plays the click
        // sound, loads Tip_1, and shows the overlay unless Start has already been tapped.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Scl.scrollTo(0, 0);
                Log.d(TAG, "onClick:  用户协议");

                mp4.play(R.raw.btnclick, ActMain.this);
                tiptext.setText(R.string.Tip_1);
                if (onNext == false)
                    Tips.setVisibility(View.VISIBLE);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws both links in the same colour without underline, and the
                // ForegroundColorSpan further down uses the same colour value.
                ds.setColor(0xFF748d94);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Scl.scrollTo(0, 0);
                mp4.play(R.raw.btnclick, ActMain.this);
                Log.d(TAG, "onClick:  隐私条款");
                tiptext.setText(R.string.Tip_2);
                if (onNext == false)
                    Tips.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF748d94);
                ds.setUnderlineText(false);
            }
        };
        String text = getString(R.string.main_UserAgree);
        // Both markers must be present, because a missing one gives -1 and setSpan then throws.
        // For "Read *1Term and *2Policy", *1 is found at 5 and removed, leaving "Read Term and
        // *2Policy", where *2 is found at 14; the first link covers 4 characters from 5 and the
        // second runs from 14 to the end.
        int userAgreeStart = text.indexOf("*1");
        text = text.replace("*1", "");
        int userPrivacy = text.indexOf("*2");
        text = text.replace("*2", "");
        ssb.append(text);
        Log.d(TAG, "onSetUserAgreement: " + text);
        // Confirm requests any missing location, storage or audio permission without waiting for
        // the result. It then stores and sets the accepted flag, ticks the checkbox and hides the
        // overlay.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasAccessFineLocationPermission() == false) {
                    // 没有所需的权限，立即请求
                    if (checkAccessFineLocationPermission(true) == false) {
                        Log.d(TAG, "权限获取成功？");
                    }
                }
                if (hasWriteExternalPermission() == false) {
                    checkWriteExternalPermission(true);
                }
                if (hasRecordEnablePermission() == false) {
                    checkRecordEnablePermission(true);
                }

                // The stored 0 is read back in onResume and onCreate, so acceptance survives
                // restarts.
                lgUtil.saveDataInLocal(ActMain.this, AgreeUser, 0);
                isAgree = 0;

                agreeBtn.setSel(true);
                Tips.setVisibility(View.GONE);


            }
        });
        // Cancel only hides the overlay; neither the flag nor the checkbox changes.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tips.setVisibility(View.GONE);

            }
        });

        // 第一个参数 是需要设置的内容
        //第二个参数是开始的位置
        //第三个参数是结束位置
        //第四个参数是标识位
        ssb.setSpan(clickableSpan, userAgreeStart, userAgreeStart + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second link runs from the *2 position to the end of the cleaned text, so everything
        // after that marker is clickable.
        ssb.setSpan(clickableSpan2, userPrivacy, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF748d94"));
        ssb.setSpan(colorSpan, userAgreeStart, userAgreeStart + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(colorSpan, userPrivacy, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Log.d(TAG, "onSetUserAgreement:   " + userAgreeStart + "  " + userPrivacy);
        // Without LinkMovementMethod, TextView does not send taps to ClickableSpan.onClick.
        UserAgree.setMovementMethod(LinkMovementMethod.getInstance());
        UserAgree.setText(ssb);
        // A transparent highlight stops the link from flashing a coloured background when tapped.
        UserAgree.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Positions every view in pixels from Vx, Vy and Idn. With Vy = 1000, BtnH is 130, stW is 19.5
     * and btnW is 299, and text sizes are fractions of BtnH, such as 39 px labels. This runs once
     * in onCreate, so its results do not change until the activity is recreated.
     */
    private void onSetLayout() {
        BtnH = Vy * 0.13f;
        stW = BtnH * 0.15f;
        float sdw = Vx * 0.07f;
        float btnW = BtnH * 2.3f;
        // The overlay covers the whole screen, and its scroll area and the two dialog buttons are
        // placed inside it.
        lgUtil.setViewFLayout(0, 0, Vx, Vy, Tips);
        lgUtil.setViewFLayout(2 * (sdw - stW), Idn * 1.5f, Vx - 4 * (sdw - stW), Vy - (Idn * 1.5f) * 8.5f, Scl);
        lgUtil.setViewFLayout(Vx * 0.5f + 0.5f * btnW, Vy - (Idn * 1.5f) * 7.5f + (Idn * 7.5f - BtnH) / 2, btnW, BtnH, sure);
        lgUtil.setViewFLayout(Vx * 0.5f - 1.5f * btnW, Vy - (Idn * 1.5f) * 7.5f + (Idn * 7.5f - BtnH) / 2, btnW, BtnH, cancle);
        lgUtil.setViewFLayout(sdw - stW, Idn, btnW, BtnH, AlbumBtn);
        lgUtil.setViewFLayout(Vx - (sdw - stW) - btnW, Idn, btnW, BtnH, DronTeachBtn);
        // The middle area is what remains of Vy after two button rows of BtnH + Idn; the pager
        // takes 80% of its height, with a width of 1.2 times that height.
        float mainHigh = Vy - (BtnH + Idn) * 2;
        float mainwdw = Vx - sdw * 2;
        float vdh = mainHigh * 0.8f;
        float vdw = vdh * 1.2f;
        float vdbd = BtnH * 0.7f;
        lgUtil.setViewFLayout(sdw, BtnH + Idn, mainwdw, mainHigh, vg);
        // The pager is placed with setViewRLayout, unlike the rest, with offsets inside its
        // RelativeLayout parent vg so that it is centred there.
        lgUtil.setViewRLayout((mainwdw - vdw) / 2, (mainHigh - vdh) / 2, vdw, vdh, droneVp);
        lgUtil.setViewFLayout(stW + sdw - vdbd - Idn, BtnH + (mainHigh - vdbd) * 0.5f + Idn, vdbd, vdbd, backBtn);
        lgUtil.setViewFLayout(Vx - sdw - stW + Idn, (mainHigh - vdbd) * 0.5f + BtnH + Idn, vdbd, vdbd, nextBtn);
        float ubdh = BtnH * 0.35f;
        lgUtil.setViewFLayout(sdw, Vy - (BtnH + Idn) * 0.5f - 0.5f * ubdh, ubdh, ubdh, agreeBtn);
        lgUtil.setViewFLayout(Idn + sdw + ubdh, Vy - (BtnH + Idn) * 0.5f - 0.5f * ubdh, Vx - (sdw + ubdh + Idn + BtnH), ubdh, UserAgree);
        // The version line moves down to the bottom row when the terms line is gone; otherwise it
        // sits above the agree row.
        float vh = UserAgree.getVisibility() == View.GONE ? Vy - BtnH - Idn : Vy - BtnH - ubdh - (BtnH + Idn) * 0.5f;
        lgUtil.setViewFLayout(0, vh, Vx, BtnH, VersionTx);
        float stbw = btnW * 1.4f;
        float stbh = BtnH * 0.75f;
        float stpw = stbw * 0.2f;
        float stph = BtnH * 0.3f;
        lgUtil.setViewFLayout(Vx - (sdw - stW) - stbw, Vy - (BtnH + Idn) * 0.5f - 0.5f * stbh, stbw, stbh, StartBtn);
        // StartPoint and StartTx sit inside StartBtn, so their coordinates are relative to the
        // button, with the indicator at its right end.
        lgUtil.setViewFLayout(stbw - stpw - Idn, (stbh - stph) / 2, stpw, stph, StartPoint);
        lgUtil.setViewFLayout(0, 0, stbw, stbh, StartTx);
        AlbumBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.3f);
        DronTeachBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.3f);
        UserAgree.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.3f);
        StartTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.3f);
        sure.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.4f);
        cancle.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.4f);
        VersionTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnH * 0.2f);
        VersionTx.setPadding((int) (Vx * 0.05f), 0, 0, 0);
        // Paints the initial unpressed look; the touch listeners switch the two text buttons
        // between states afterwards.
        onBtnTouchState(false, AlbumBtn);
        onBtnTouchState(false, DronTeachBtn);

    }


    /**
     * Attaches the listeners for every control, and each plays the click sound through mp4.
     */
    private void onClick() {
        // Handles the gesture by hand: ACTION_DOWN paints the pressed state, ACTION_MOVE repaints
        // it as normal once the finger leaves the bounds, and ACTION_UP opens the album screen if
        // isClick is still set.
        AlbumBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isClick = true;
                        onBtnTouchState(true, AlbumBtn);
                        Log.d(TAG, "onTouch: 按下");
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isClick) {
                            mp4.play(R.raw.btnclick, ActMain.this);
                            lgUtil.GotoActivity(ActMain.this, ActAlbumSel.class, null);
                            isClick = false;
                        }
                        onBtnTouchState(false, AlbumBtn);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (x >= AlbumBtn.getWidth() && y >= AlbumBtn.getHeight()) {
                            isClick = false;
                        } else {
                            isClick = true;
                        }
                        if (x < 0 || y < 0 || x > AlbumBtn.getWidth() || y > AlbumBtn.getHeight()) {
                            onBtnTouchState(false, AlbumBtn);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        onBtnTouchState(false, AlbumBtn);
                        break;
                }
                // Returning true consumes every event, so the view's own click handling does not
                // run for this button.
                return true;
            }
        });
        DronTeachBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isClick = true;
                        onBtnTouchState(true, DronTeachBtn);
                        Log.d(TAG, "onTouch: 按下");
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isClick) {
                            mp4.play(R.raw.btnclick, ActMain.this);
                            lgUtil.GotoActivity(ActMain.this, ActDTeach.class, null);
                            isClick = false;
                        }
                        onBtnTouchState(false, DronTeachBtn);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (x >= DronTeachBtn.getWidth() && y >= DronTeachBtn.getHeight()) {
                            isClick = false;
                        } else {
                            isClick = true;
                        }
                        if (x < 0 || y < 0 || x > DronTeachBtn.getWidth() || y > DronTeachBtn.getHeight()) {
                            onBtnTouchState(false, DronTeachBtn);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        onBtnTouchState(false, DronTeachBtn);
                        break;
                }
                return true;
            }
        });

        // Goes to the previous page when curPos is above 0.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActMain.this);
                if (droneVp != null && curPos - 1 < 0) {
                    droneVp.setCurrentItem(pagers.size());
                } else if (droneVp != null && curPos - 1 >= 0) {
                    droneVp.setCurrentItem(curPos - 1);
                }
            }
        });
        // Moves to the next page and wraps from the last page to the first: with three pages,
        // curPos 2 gives 3 >= 3 and goes to 0.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActMain.this);
                if (droneVp != null && curPos + 1 >= pagers.size()) {
                    droneVp.setCurrentItem(0);
                } else if (droneVp != null && curPos + 1 < pagers.size()) {
                    droneVp.setCurrentItem(curPos + 1);
                }
            }
        });
        // Only toggles the checkbox; the agreement is stored by the overlay's confirm button or by
        // a successful Start.
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeBtn.setSel(!agreeBtn.getSel());
                mp4.play(R.raw.btnclick, ActMain.this);
            }
        });
        // Start runs a series of gates, each of which stops the tap. The gates are an open
        // overlay, an unticked checkbox (which shows the eRead dialog), and a missing permission
        // whose request does not succeed at once. A tap that passes locks the button, plays the
        // indicator animation, reconnects, and opens the geo check screen after the animation.
        StartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActMain.this);
                // An open overlay blocks Start, so the user has to confirm or cancel it first.
                if (Tips.getVisibility() == View.VISIBLE) return;
                if (mDialog.isShowing()) mDialog.close();
                //同意用户协议
                if (agreeBtn.getSel() == false) {
                    mDialog.showSelBtn1(ActMain.this, ActMain.this, eRead, getString(R.string.set_tip_Read));
                    return;
                }
                // Each check asks for its permission and stops this tap unless the check call
                // returns true, so the user taps Start again after granting.
                if (hasAccessFineLocationPermission() == false) {
                    // 没有所需的权限，立即请求
                    if (checkAccessFineLocationPermission(true) == false)
                        return;
                }
                if (hasWriteExternalPermission() == false) {
                    if (checkWriteExternalPermission(true) == false)
                        return;
                }
                if (hasRecordEnablePermission() == false) {
                    if (checkRecordEnablePermission(true) == false)
                        return;
                }
                // Locked until onResume, so repeated taps cannot schedule a second jump; onNext
                // also keeps the overlay from reopening.
                StartBtn.setClickable(false);
                onNext = true;
                // If the animation is already running, nothing is scheduled and the tap has no
                // further effect.
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                    mPro.Connect("172.16.11.1");

                    int duration = 0;
                    // The delay is the sum of the frame durations: three frames of 100 ms give a
                    // jump 300 ms after the tap.
                    for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                        duration += animationDrawable.getDuration(i);
                    }//当动画结束后
                    new Handler().postDelayed(() -> {
                        // A screen left during the animation has let it go and opens nothing.
                        if (animationDrawable == null) return;
                        // Stores acceptance again before leaving, so the checkbox is ticked on the
                        // next launch.
                        lgUtil.saveDataInLocal(ActMain.this, AgreeUser, 0);
                        lgUtil.GotoActivity(ActMain.this, ActGeoCheck.class, null);
                        animationDrawable.stop();
                        Log.d(TAG, "动画结束，界面跳转 ");
                    }, duration);
                }
            }
        });
        AlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActMain.this);
            }
        });
    }

    /**
     * Paints a rounded background, a lighter teal when pressed, with a stW-wide border and a
     * radius of 27% of BtnH, and dims the text to 0xBF alpha while pressed.
     */
    private void onBtnTouchState(boolean pressed, TextView btn) {
        int cls = pressed == true ? 0xFF31B8A7 : 0xFF318BA7;
        int border = 0xFF1A7B9B;
        int textCls = pressed == true ? 0xBFFFFFFF : 0xffffffff;
        lgUtil.setRadius(cls, (int) stW, border, BtnH * 0.27f, btn);
        btn.setTextColor(textCls);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * Keeps curPos and the adapter's highlight in step with swipes, so that back/next step from
     * the page on screen.
     */
    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected: " + position);
        curPos = position;
        adapter.setItemSel(curPos);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Two checks run on each state event. The Wi-Fi prompt depends on the link's current
     * CntState() being other than 5, the prompt not having been shown, and more than a second
     * having passed since onCreate. The version update depends on the reported state being 5 and
     * hardware info being available.
     */
    @Override
    public void onCntStateCbk(lgPro pro, int CntState) {
        long tc = System.currentTimeMillis();
        Log.d(TAG, "onCntStateCbk: " + CntState);

        // The one-second wait after EnterTs keeps the prompt from appearing for events that arrive
        // right after Connect.
        if (mPro.CntState() != 5 && !wfDlgShow && mDialog != null && (tc - EnterTs > 1000)) {
            Log.d(TAG, "连接WIFI ");
            // 提示打开wifi设置
            mDialog.showSelBtn(this, this, eDialogOpenWifi, getString(R.string.set_tip_OpenWifi));
            wfDlgShow = true;
        }

        // On state 5 it asks the device for its configuration (the model arrives later in
        // onCfgCbk) and rewrites the text before the flight controller label with the real
        // firmware version. The vs.replace call swaps only characters 0 to strindex.
        if (CntState == 5 && mPro.mHwInFo != null) {
            Log.d(TAG, "连接WIFI----------");
            try {
                Log.d(TAG, "++飞机型号--111");
                onGetDevConfig();
            } catch (Exception e) {
                Log.e("json异常", String.valueOf(e));
            }
            String text = "APP Ver:\t23.11.15(57)" + "\nFirmware Ver:\t" + (mPro.mHwInFo.getFmtVer());
            // vs keeps the flight controller line, which onGpsInFo rewrites in place.
            vs.replace(0, strindex, text + "\n");
            // The new prefix may differ in length, so the label offset is searched again before
            // onGpsInFo uses it.
            strindex = vs.indexOf("Flight controller version");
            VersionTx.setText(vs);
            // Stores the firmware version for onFindView to show before the next connection.
            lgUtil.saveDataInLocal(ActMain.this, FMWVerKey, mPro.mHwInFo.getFmtVer());
        }
    }


    @Override
    public void onStreamCbk(lgPro pro, lgPro.lgFrameInFo mFrameInFo) {

    }

    @Override
    public void onSrlDataCbk(lgPro pro, byte[] Dt) {
        onParseSrlDataCbk(Dt);
    }


    @Override
    public void onBroadCastCbk(lgPro pro, lgPro.lgBroadCast mBroadCast) {
    }




    @Override
    public void onFileListCbk(lgPro pro, int Index, int FileCnt, lgPro.lgFileItem[] FileItem) {

    }

    @Override
    public void onDlStateCbk(lgPro pro, int Index, lgPro.lgDlState mDlState) {

    }

    @Override
    public void onCaptureCbk(lgPro pro, int Index, String SaveFileName) {

    }

    @Override
    public void onHwInFoCbk(lgPro pro, lgPro.lgHwInFo mHwInFo) {

    }

    /**
     * Handles only replies whose key is the extended config key. The reply's data field is itself
     * a JSON string and is parsed a second time, and the model in curmodel selects the carousel
     * page. A malformed reply is logged and leaves the page unchanged.
     */
    @Override
    public void onCfgCbk(lgPro pro, int Index, int Kid, String Cfg) {
        if (Kid == lgPro.lgExtendCfg.getKId()) {
            try {
                Log.d(TAG, "++飞机型号--111" + "   " + Cfg);
                JSONObject jsonObject = new JSONObject(Cfg);
                JSONObject data = new JSONObject(jsonObject.getString("data"));
                String name = data.getString("curmodel");
                Log.d(TAG, "++飞机型号--11111111" + name);


                // W1 maps to page 0, W3 to 1 and X30 to 2, matching the order in which onFindView
                // adds the pages; any other name falls back to page 1.
                if (TextUtils.equals("W3", name)) {
                    curPos = 1;
                    droneVp.setCurrentItem(curPos);
                    adapter.setItemSel(curPos);
                }
                //判断型号
                else if (TextUtils.equals("X30", name)) {
                    curPos = 2;
                    droneVp.setCurrentItem(curPos);
                    adapter.setItemSel(curPos);
                } else if (TextUtils.equals("W1", name)) {
                    curPos = 0;
                    droneVp.setCurrentItem(curPos);
                    adapter.setItemSel(curPos);
                } else {
                    curPos = 1;
                    droneVp.setCurrentItem(curPos);
                    adapter.setItemSel(curPos);
                }

            } catch (JSONException e) {
                // jsonObject转换错误提示
                Log.d(TAG, "++飞机型号错误" + e.toString());
            }
        }
    }

    /**
     * Sends a realtime setting stamped with the current time in yyyyMMdd-HHmmssSS form, then
     * requests extended support state, SD card config and string settings. Replies come back
     * through onCfgCbk.
     */
    private void onGetDevConfig() {
        String cfg = lgPro.lgExtendCfg.getSetCmdData(lgPro.lgExtendCfg.keyRealtimeSet, lgUtil.TimeLong2Str("yyyyMMdd-HHmmssSS", lgPro.SystemTimeMs()));
        mPro.SetCfg(lgPro.lgExtendCfg.getKId(), cfg);

        mPro.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
        mPro.GetCfg(lgPro.lgSdCarCfg.getKId());

        mPro.GetCfg(lgPro.lgStrSet.getKId());
    }

    /**
     * Scales and fades side pages so the centred page stands out: a page is drawn at full size and
     * opacity at position 0 and at 0.7 scale and 0.5 alpha from |position| 0.3 outward.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private float defaultScale = 0.7f;
        private static final float MIN_SCALE = 0.7f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View page, float position) {
            float scaleFactor;
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            // Pages beyond one page width on either side keep the minimum scale and alpha and do
            // not get a new translation.
            if (position < -1) { // 视图不可见最左边
                page.setAlpha(MIN_ALPHA);
                page.setScaleX(defaultScale);
                page.setScaleY(defaultScale);

            } else if (position <= 1) { //视图可见
                // Scale is 1 - |position| with a floor of 0.7: at position 0.2 it is 0.8, and at
                // 0.5 it is 0.7.
                scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // The shift pulls a shrunk page toward the centre. For a 300x200 page at position
                // 0.2, horzMargin is 30 and vertMargin is 20, so the translation is -30 + 10 =
                // -20.
                if (position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);

                }
                // Alpha maps the scale range [0.7, 1] linearly onto [0.5, 1]: a scale of 0.8 gives
                // (0.1 / 0.3) * 0.5 + 0.5 ≈ 0.67.
                float alphaFactor = (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA) + MIN_ALPHA;

                Log.e("wy____p", "--- " + position + "   alpha:" + alphaFactor);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setAlpha(alphaFactor);
            } else { // 视图不可见最右边
                page.setAlpha(MIN_ALPHA);
                page.setScaleX(defaultScale);
                page.setScaleY(defaultScale);
            }
        }
    }

    @Override
    public void onDevInFoCbk(lgPro pro, lgPro.lgDevInFo mInFo) {


    }

    @Override
    public void onlxDialotChose(int ID, Map.Entry<String, Integer> KeyValue) {

    }

    /**
     * Any cancel closes the shared dialog, whatever its ID.
     */
    @Override
    public void onlxDialogCancel(int ID) {
        mDialog.close();
    }

    @Override
    public void onlxDialogCommit(int ID) {
        switch (ID) {
            case eErrordialog://断开连接提示
                lgUtil.saveDataInLocal(this, "error", 0);
                mDialog.close();
            case eRead:
                mDialog.close();
                break;
            // Confirming the Wi-Fi prompt opens the system Wi-Fi settings; onResume runs again
            // when the user comes back.
            case eDialogOpenWifi:
                Log.d(TAG, "onlxDialogCommit: ");
                mDialog.close();
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);

                break;


        }

    }

    @Override
    public void onlxDialogDismiss(int ID) {

    }

    @Override
    public void onlxDialogTimeOut(int ID) {

    }


    private MyThread mThread = null;

    /**
     * Stops any running worker first, so that only one MyThread from this activity is active.
     */
    private void startMThread() {
        stopMThread();
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }

    }

    /**
     * Clearing IsRun ends the loop, and interrupt wakes a sleeping worker so it returns at once
     * through the sleep's catch.
     */
    private void stopMThread() {
        if (mThread != null) {
            mThread.IsRun = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    private lxDialog mDialog = lxDialog.getInstance();


    /**
     * Polls every 100 ms until IsRun is cleared or it is interrupted. On its first active pass it
     * builds the voice players; after that it sends fence frames in rounds of at most five while
     * the link state is 5. IsPause skips passes without ending the thread.
     */
    public class MyThread extends Thread {


        public boolean IsRun = true;
        public boolean IsPause = false;
        private long oldTime = 0;
        private boolean firstInit = true;
        private int distance = 0, height = 0;


        @Override
        public void run() {
            while (IsRun) {
                try {
                    // An interrupt during sleep ends run(), which is how stopMThread stops the
                    // thread.
                    Thread.sleep(100);
                } catch (Exception e) {
                    return;
                }
                if (IsPause) continue;
                // Players are created off the UI thread on the first pass that is not paused, and
                // only once per thread.
                if (firstInit) {
                    firstInit = false;
                    createAllMediaPlay();
                }
                long nowTime = System.currentTimeMillis();

                // Outside state 5 the counter is reset, so a new round of up to five frames starts
                // when the state returns to 5.
                if (mPro.CntState() != 5) {
                    count = 0;
                    continue;
                }
                // 每350ms发送一次围栏设置，最多5次，用于获取飞机型号
                if ((nowTime - oldTime) >= 350 && (count < 5)) {
                    // Only reached when at least 350 ms have passed since the last send and fewer
                    // than five frames went out; onGpsInFo can end the round early by setting
                    // count to 5.
                    count++;
                    oldTime = nowTime;

                    // Limits come from local preferences each time, so changes made elsewhere are
                    // picked up on the next send.
                    lgHDPanelView.WeiLanValue w = new lgHDPanelView.WeiLanValue();
                    getLocalValue(w);


                    // Values above 50 are compressed. Distance 100 becomes (50 / 1.6) + 50 = 81
                    // after truncation, and distance 500 becomes 331; height 100 becomes 75 and
                    // height 30 stays 30.
                    distance = w.Distance > 50 ? (int) ((w.Distance - 50) / 1.6f + 50) : w.Distance;
                    height = w.Height > 50 ? (int) ((w.Height - 50) / 2.0f + 50) : w.Height;

                    // The fence frame is built by mRule from the scaled height and distance.
                    byte[] TxBuffer = mRule.setFence(height, distance, null, (byte) 0xc8, null);
                    int Lid = 0;
                    String Dbg = String.format(Locale.ENGLISH, "发码[%d] %s", Lid, "获取飞机型号");
                    int HRet = -1;
                    // HRet stays -1 in the log when no connection object exists.
                    if (mPro != null)
                        HRet = mPro.DataForward(TxBuffer, Lid, Dbg);
                    Log.d(TAG, "height==" + height + "  " + distance + "  " + HRet);
                    Log.d(TAG, Dbg + "   " + HRet);
                }
            }
        }


    }


    //从本地缓存获取围栏设置
    public void getLocalValue(lgHDPanelView.WeiLanValue W) {
        // Fills W from default preferences. When NewHand is absent it counts as true, and the
        // defaults are then height 30 and distance 100; with NewHand false they are 100 and 500.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        W.isNewHand = sp.getBoolean("NewHand", true);
        W.Height = sp.getInt("Height", W.isNewHand == true ? 30 : 100);
        W.Distance = sp.getInt("Distance", W.isNewHand == true ? 100 : 500);

    }


    /**
     * Callback given to mRule in onResume; only the GPS info branch does any work.
     */
    private lxSMRule.CmdCbk mSMRuleCmk = new lxSMRule.CmdCbk() {
        @Override
        public void onRecord(byte state) {
        }

        @Override
        public void onPhoto(byte isOk) {
        }

        @Override
        public void onWiFiCnl(byte Cls) {
        }

        @Override
        public void onGpsInFo(lxSMRule.GpsInfo G) {

            // Only the null check reads G; the model string itself is read from mRule.mGpsInFo.
            if (G == null) return;


            // SMLGM401 selects page 2; SMLGM201 and every other value, including an empty string,
            // select page 1.
            if (TextUtils.equals("SMLGM401", mRule.mGpsInFo.droneStr)) {
                curPos = 2;
            } else if (TextUtils.equals("SMLGM201", mRule.mGpsInFo.droneStr)) {
                curPos = 1;
            } else {
                curPos = 1;
            }

            // A non-empty model string sets count to 5, so the worker stops sending fence frames
            // for this round.
            if (!TextUtils.equals("", mRule.mGpsInFo.droneStr)) {
                count = 5;
            }

            Log.d(TAG, "获取飞机型号: " + mRule.mGpsInFo.droneStr);

            // The label "Flight controller version:" plus its tab is 27 characters, so strindex +
            // 27 is where the value starts; everything from there to the end is replaced with the
            // reported version.
            Log.d(TAG, "飞控索引==" + vs.substring(strindex + 4, strindex + 5));
            //替换飞控版本号
            vs.replace(strindex + 27, vs.length(), mRule.mGpsInFo.getdrone());
            VersionTx.setText(vs);
            // Moves the pager and the adapter highlight to the page chosen above, and then closes
            // any open shared dialog.
            droneVp.setCurrentItem(curPos);
            adapter.setItemSel(curPos);
            mDialog.close();
        }
    };

}
