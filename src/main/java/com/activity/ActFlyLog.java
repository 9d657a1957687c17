/*
 * Shows summary flight statistics built from the records FlyLog returns, and lets the user erase
 * them. onCreate initialises FlyLog with this activity and takes its record list into Infos. It
 * then binds and sizes the views and fills five value labels by looping over that list: total
 * time, total distance, record count, longest single distance and top speed. The delete button
 * opens an lxDialog prompt tagged eDialogDelFlyLog, and the answer returns through the
 * lxDialog.Callback methods, where onlxDialogCommit clears the log and writes zeroed labels. Both
 * buttons play a click sound through a PlyaViedo before acting.
 */
package com.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.cybeRel.PlyaViedo;
import com.cybeRel.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActFlyLog extends ActBasic implements lxDialog.Callback {

    private final FlyLog mFlyLog = FlyLog.getInstance();
    /**
     * Filled once in onCreate and read by every statistic below, so it must be set before
     * onSetLayout runs; an empty list makes each figure zero.
     */
    private List<FlyLog.RecInFo> Infos = null;
    private final FlyLog.RecInFo mFlyLogRecInFo = new FlyLog.RecInFo();
    private lxDialog mDialog = lxDialog.getInstance();
    private PlyaViedo mp4;
    //UI
    private FrameLayout TopBar;
    private lxImg backBtn;
    private TextView title;
    private View Line;
    private lxImg delBtn;
    private FrameLayout Time, Distance, Count;
    private FrameLayout MaxMile, MaxSped;
    private TextView TimeTx, DistanceTx, CountTx;
    private TextView MaxMileTx, MaxSpedTx;
    private TextView TimeVl, DistanceVl, CountVl;
    private TextView MaxMileVl, MaxSpedVl;


    //lxDialog
    private static final int eDialogSendCmdTimeOut = 107;
    /**
     * Request code passed to showPrompt and handed back as "what" in the callbacks, which lets
     * onlxDialogCommit recognise the delete confirmation.
     */
    private static final int eDialogDelFlyLog = 108;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flylog);
        // init(this) runs before getList so the list is read from an initialised FlyLog.
        mFlyLog.init(this);
        Infos = mFlyLog.getList();
        // Views must be bound first because onSetLayout both sizes them and writes the computed
        // statistics into them.
        onFindView();
        onSetLayout();
        // Both click handlers call mp4.play, so it must exist before the first tap; it is created
        // before the listeners are registered.
        mp4 = new PlyaViedo();
        onClick();
    }

    private void onFindView() {
        TopBar = (FrameLayout) findViewById(R.id.ActFlyLogTopBar);
        backBtn = (lxImg) findViewById(R.id.ActFlyLogBackBtn);
        backBtn.Init(false, R.mipmap.set_back_nor, R.mipmap.set_back_sel);
        title = (TextView) findViewById(R.id.ActFlyLogTitle);
        Line = findViewById(R.id.ActFlyLogLine);
        delBtn = (lxImg) findViewById(R.id.ActFlyLogDelBtn);
        delBtn.Init(false, R.mipmap.deletep_nor, R.mipmap.deletep_sel);
        Time = (FrameLayout) findViewById(R.id.ActFlyLogTime);
        Distance = (FrameLayout) findViewById(R.id.ActFlyLogDistance);
        Count = (FrameLayout) findViewById(R.id.ActFlyLogCount);
        MaxMile = (FrameLayout) findViewById(R.id.ActFlyLogMaxMile);
        MaxSped = (FrameLayout) findViewById(R.id.ActFlyLogMaxSpeed);
        TimeTx = (TextView) findViewById(R.id.ActFlyLogTimeTx);
        DistanceTx = (TextView) findViewById(R.id.ActFlyLogDistanceTx);
        CountTx = (TextView) findViewById(R.id.ActFlyLogCountTx);
        MaxMileTx = (TextView) findViewById(R.id.ActFlyLogMaxMileTx);
        MaxSpedTx = (TextView) findViewById(R.id.ActFlyLogMaxSpeedTx);
        TimeVl = (TextView) findViewById(R.id.ActFlyLogTimeVl);
        DistanceVl = (TextView) findViewById(R.id.ActFlyLogDistanceVl);
        CountVl = (TextView) findViewById(R.id.ActFlyLogCountVl);
        MaxMileVl = (TextView) findViewById(R.id.ActFlyLogMaxMileVl);
        MaxSpedVl = (TextView) findViewById(R.id.ActFlyLogMaxSpeedVl);
    }

    private void onSetLayout() {

        //top
        float topH = Vy * 0.14f;
        // Top bar geometry scales from the inherited Vx and Vy: with Vy at 1000, topH is 140 and
        // size 84, so the back button sits at y (140 - 84) / 2 = 28 and is 168 wide, twice its
        // height. The delete button is a size-by-size square mirrored at the right margin, and
        // Line is a one-unit strip along the bar's bottom edge.
        float leftX = Vx * 0.07f;
        float size = topH * 0.6f;
        lgUtil.setViewFLayout(0, 0, Vx, topH, TopBar);
        lgUtil.setViewFLayout(leftX, (topH - size) / 2f, size * 2f, size, backBtn);
        lgUtil.setViewFLayout(0, 0, Vx, topH, title);
        lgUtil.setViewFLayout(Vx - size - leftX, (topH - size) / 2f, size, size, delBtn);
        lgUtil.setViewFLayout(0, topH - 1f, Vx, 1f, Line);

        //main
        float itemX = leftX;
        // Rows stack by space = size + Vy * 0.05; with Vy at 1000 that is 84 + 50 = 134, so the
        // five rows start at y 190, 324, 458, 592 and 726, each 1.2 * size tall.
        float itemy = topH + Vy * 0.05f;
        float itemW = Vx - 2f * leftX;
        float itemH = 1.2f * size;
        float space = size + Vy * 0.05f;
        lgUtil.setViewFLayout(itemX, itemy, itemW, itemH, Time);
        itemy = itemy + space;
        lgUtil.setViewFLayout(itemX, itemy, itemW, itemH, Distance);
        itemy = itemy + space;
        lgUtil.setViewFLayout(itemX, itemy, itemW, itemH, Count);
        itemy = itemy + space;
        lgUtil.setViewFLayout(itemX, itemy, itemW, itemH, MaxMile);
        itemy = itemy + space;
        lgUtil.setViewFLayout(itemX, itemy, itemW, itemH, MaxSped);

        //txt
        itemW = itemW / 2f - Vy * 0.05f;
        // Label and value positions are relative to their row FrameLayout, hence y 0. Each row
        // splits into halves of itemW / 2 - Vy * 0.05, with the label inset by Vy * 0.05 and the
        // value starting where the label ends. itemW is shrunk here, so it no longer holds the row
        // width after this line.
        itemX = Vy * 0.05f;
        lgUtil.setViewFLayout(itemX, 0, itemW, itemH, TimeTx);
        itemX = itemX + itemW;
        lgUtil.setViewFLayout(itemX, 0, itemW, itemH, TimeVl);

        itemX = Vy * 0.05f;
        lgUtil.setViewFLayout(itemX, 0, itemW, itemH, DistanceTx);
        itemX = itemX + itemW;
        lgUtil.setViewFLayout(itemX, 0, itemW, itemH, DistanceVl);

        itemX = Vy * 0.05f;
        lgUtil.setViewFLayout(itemX, 0, itemW, itemH, CountTx);
        itemX = itemX + itemW;
        lgUtil.setViewFLayout(itemX, 0, itemW, itemH, CountVl);

        itemX = Vy * 0.05f;
        lgUtil.setViewFLayout(itemX, 0, itemW, itemH, MaxMileTx);
        itemX = itemX + itemW;
        lgUtil.setViewFLayout(itemX, 0, itemW, itemH, MaxMileVl);

        itemX = Vy * 0.05f;
        lgUtil.setViewFLayout(itemX, 0, itemW, itemH, MaxSpedTx);
        itemX = itemX + itemW;
        lgUtil.setViewFLayout(itemX, 0, itemW, itemH, MaxSpedVl);


        //radius
        lgUtil.setRadius(0xFF33869F, 0, 0xFF33869F, size * 0.3f, Time);
        // Each row gets corners of radius 0.3 * size, with the same color passed for both color
        // arguments.
        lgUtil.setRadius(0xFF33869F, 0, 0xFF33869F, size * 0.3f, Distance);
        lgUtil.setRadius(0xFF33869F, 0, 0xFF33869F, size * 0.3f, Count);
        lgUtil.setRadius(0xFF33869F, 0, 0xFF33869F, size * 0.3f, MaxMile);
        lgUtil.setRadius(0xFF33869F, 0, 0xFF33869F, size * 0.3f, MaxSped);


        // Sizes are given in raw pixels derived from topH, so text scales with the computed layout
        // rather than with screen density.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.35f);
        TimeTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.3f);
        DistanceTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.3f);
        CountTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.3f);
        MaxMileTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.3f);
        MaxSpedTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.3f);
        TimeVl.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.3f);
        DistanceVl.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.3f);
        CountVl.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.3f);
        MaxMileVl.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.3f);
        MaxSpedVl.setTextSize(TypedValue.COMPLEX_UNIT_PX, topH * 0.3f);

        TimeVl.setText(getTotalTime());
        // The distance is truncated to int by getTotalMile and then grouped by addComma. %2s pads
        // the unit to width 2 with a leading space when it is a single character.
        DistanceVl.setText(String.format(Locale.ENGLISH, "%s%2s", addComma("" + getTotalMile()), getString(R.string.unit_mile)));
        CountVl.setText(String.format(Locale.ENGLISH, "%d", Infos.size()));
        // The int cast drops the fraction, so a best distance of 12.9 shows as 12, and unlike the
        // total it gets no grouping separator.
        MaxMileVl.setText(String.format(Locale.ENGLISH, "%s%2s", (int) getMaxMile(), getString(R.string.unit_mile)));
        // Speed keeps one decimal, so 7.26 renders as 7.3.
        MaxSpedVl.setText(String.format(Locale.ENGLISH, "%.1f%2s", getMaxSpeed(), getString(R.string.unit_m_s)));
    }

    private void onClick() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActFlyLog.this);
                // Leaves without touching the log.
                finish();
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActFlyLog.this);
                // This activity is passed as both context and callback, so the user's answer
                // arrives in onlxDialogCommit with eDialogDelFlyLog.
                mDialog.showPrompt(ActFlyLog.this, ActFlyLog.this, eDialogDelFlyLog, getString(R.string.flylog_del));
            }
        });

    }

    /**
     * Expects a numeric string, because Double.parseDouble throws NumberFormatException otherwise;
     * "12345" becomes "12,345". DecimalFormat() takes its symbols from the default locale, so the
     * grouping separator follows the device setting rather than Locale.ENGLISH.
     */
    private String addComma(String str) {
        DecimalFormat mDecimalFormat = new DecimalFormat();
        mDecimalFormat.applyPattern("#,###");  // 将格式应用于格式化器
        return mDecimalFormat.format(Double.parseDouble(str));
    }

    private int getTotalMile() {
        if (Infos.size() == 0)
            return 0;
        double mile = 0;
        for (FlyLog.RecInFo info : Infos) {
            mile = mile + info.Distance;
        }
        // Only the total drops its fraction: 2.7 + 2.7 gives 5.
        return (int) mile;
    }

    private String getTotalTime() {
        // An empty list returns the same layout with hours, minutes and seconds all 0.
        if (Infos.size() == 0)
            return String.format(Locale.ENGLISH, "%s%4s%2s%4s%2s%4s", 0, getString(R.string.unit_h), 0, getString(R.string.unit_min), 0, getString(R.string.unit_s));
        long time = 0;
        for (FlyLog.RecInFo info : Infos) {
            time = time + info.getdTimeMs();
        }
        Log.d("getTotalTime", "getTotalTime: " + time);
        // Summed milliseconds are converted with integer division. For example, 125,000 ms gives
        // min 2 and seconds 5, taking the under-an-hour branch with hours 0. 3,725,000 ms gives
        // min 62, so the second branch shows 1 h, 2 min and 5 s. %2s pads each number to width 2
        // and %4s right-aligns each unit in width 4.
        long min = time / 1000 / 60;
        if (min < 60) {
            return String.format(Locale.ENGLISH, "%s%4s%2s%4s%2s%4s", 0, getString(R.string.unit_h), min, getString(R.string.unit_min), time / 1000 % 60, getString(R.string.unit_s));
        }
            return String.format(Locale.ENGLISH, "%s%4s%2s%4s%2s%4s", min / 60, getString(R.string.unit_h), min % 60, getString(R.string.unit_min), time / 1000 % 60, getString(R.string.unit_s));
    }

    /**
     * Seeding from the first record means negative values still yield the true maximum instead of
     * 0.0; getMaxMile and getMaxSpeed follow the same pattern.
     */
    private double getMaxHeight() {
        if (Infos.size() == 0)
            return 0.0;
        double high = 0.0;
        for (int i = 0; i < Infos.size(); i++) {
            if (i == 0)
                high = Infos.get(i).High;
            if (Infos.get(i).High > high)
                high = Infos.get(i).High;
        }
        return high;
    }

    private double getMaxMile() {
        if (Infos.size() == 0)
            return 0.0;
        double Distance = 0.0;
        for (int i = 0; i < Infos.size(); i++) {
            if (i == 0)
                Distance = Infos.get(i).Distance;
            if (Infos.get(i).Distance > Distance)
                Distance = Infos.get(i).Distance;
        }
        return Distance;
    }

    private double getMaxSpeed() {
        if (Infos.size() == 0)
            return 0.0;
        double speed = 0.0;
        for (int i = 0; i < Infos.size(); i++) {
            if (i == 0)
                speed = Infos.get(i).Speed;
            if (Infos.get(i).Speed > speed)
                speed = Infos.get(i).Speed;
        }
        return speed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onlxDialogTimeOut(int what) {
        mDialog.close();
        // The dialog is closed for any request code, but only eDialogSendCmdTimeOut also shows the
        // timeout message.
        switch (what) {
            case eDialogSendCmdTimeOut:
                lgUtil.lgShowMsg(ActFlyLog.this, getString(R.string.ShowMsg_Timeout));
                break;
            default:
                break;
        }
    }

    /**
     * Choice events take no action on this screen.
     */
    @Override
    public void onlxDialotChose(int what, Map.Entry<String, Integer> item) {

    }

    @Override
    public void onlxDialogCommit(int what) {
        switch (what) {
            case eDialogDelFlyLog:
                // The shown values are reset only when clean() reports success.
                if (mFlyLog.clean()) {
                    // The zeroed texts reuse the formats from onSetLayout, so the cleared screen
                    // matches how an empty log is rendered.
                    TimeVl.setText(String.format(Locale.ENGLISH, "%s%4s%2s%4s%2s%4s", 0, getString(R.string.unit_h), 0, getString(R.string.unit_min), 0, getString(R.string.unit_s)));
                    DistanceVl.setText(String.format(Locale.ENGLISH, "%s%2s", addComma("0"), getString(R.string.unit_mile)));
                    CountVl.setText(String.format(Locale.ENGLISH, "%d", 0));
                    MaxMileVl.setText(String.format(Locale.ENGLISH, "%s%2s", 0, getString(R.string.unit_mile)));
                    MaxSpedVl.setText(String.format(Locale.ENGLISH, "%.1f%2s", 0f, getString(R.string.unit_m_s)));
                }
                // Closed whether or not clean() succeeded; any other request code falls through
                // without closing the dialog.
                mDialog.close();
                break;
        }
    }

    /**
     * Cancelling leaves both the log and the labels unchanged.
     */
    @Override
    public void onlxDialogCancel(int what) {

    }

    @Override
    public void onlxDialogDismiss(int what) {

    }
}
