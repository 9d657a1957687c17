package com.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lgSelView;
import com.FenriBex.lxImgSetView;
import com.FenriBex.lxTextImg;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.LgFile;
import com.cybeRel.PlyaViedo;
import com.cybeRel.cybeRel;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lx2ImgSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;
import com.elveNia.lxPathView;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Flight screen that handles live video or map view, camera capture, takeoff and landing, follow,
 * circle, return-home and waypoint modes; it receives protocol callbacks from lgPro and dialog
 * results from lxDialog.
 */
public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {
    private lxImg mReturnBtn;
    private TextView SdCapacity;
    private lxBtn HomeBtn;
    private lxBtn TakeOffLandBtn;
    private TextView CircleBtn;
    private lxImgSetView ImgSetView;
    private lxImg droneSet;
    private FrameLayout ChanglView;
    private TextView Vr3D;
    private FrameLayout IntrcutView;
    private TextView KnowBtn;
    private FrameLayout CtrlMainView;
    private lxBtn ModelBtn;
    private TextView SearchBtn;
    private TextView Speed;
    private TextView GpsPath;
    private TextView PointBtn;
    private TextView TrackBtn;
    private FrameLayout funcView;
    private lxBtn ImgSetBtn;
    private lgSelView landBox;
    private lxBtn EditBtn;
    private lxHTextBtn SpeedMode;
    private lxBtn RecPhotoMode;
    private View touchview;
    private lxBtn RecPhotoBtn;
    private lgHDPanelView HDPanel;
    private lxTextImg SigImg;
    private TextView ADTx;
    private lxBtn AlbumBtn;
    private lxImg GpsSubmitBtn;
    private lxImg GestureBtn;
    private lxImg GpsDeleteBtn;
    private FrameLayout HraeView;
    //mapmode
    public static List<lxGps.lxLoc> point = new ArrayList<>();
    public static List<lxSMRule.lxPt> pointed = new ArrayList<>();
    /**
     * Stays 0 unless set elsewhere, and with 0 the check "d < distance" on a map tap fails for
     * every point, so no waypoint marker is added.
     */
    private int distance = 0;//距离需小于用户设置的距离
    /**
     * Set only by the first location callback; the cruise button refuses to open until it is true.
     */
    private boolean havalocated = false;//判断是否获取到了GPS信号
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private lxPathView mPathView;
    private double localat;
    private double localon;
    private TextView Save;
    private TextView Logcat;
    private PlyaViedo mp4;

    private enum SpMode {
        Low,
        Mid,
        Fast;
    }

    private SpMode spMode = SpMode.Low;

    private lgPro mPro = lxSigPro.getLogicInstance();
    public final lxSMRule mRule = new lxSMRule();
    private ActSet ActSetView;
    private lgXxhView mPlyView;               //嵌入VR视频
    private boolean unLock = false;
    private boolean isLand = false;
    /**
     * Set when the user cancels a landing that is in progress; the value is read outside this
     * listener setup.
     */
    private boolean cancelLand;
    private boolean isGPSOnOff = false;
    private boolean isHome = false;
    private boolean isCancel = false;
    private boolean isSDRec;
    private boolean isWeiLanIsOpen = false;
    private FlyLog mFlyLog = FlyLog.getInstance();
    private final FlyLog.RecInFo mFlyLogRecInFo = new FlyLog.RecInFo();
    private lxDialog mDialog = lxDialog.getInstance();

    private boolean mHasGpsSingal = false;  //是否有GPS信号

    private boolean isMapMode = false;  //判断视图状态

    private boolean PathModeIsOpen = false;
    private PathModel mPathModel = PathModel.Close;

    private boolean isFollowFlag = true;

    //连续点击计数
    private int count = 0;
    /**
     * Timestamp of the last tap on the signal icon; 0 means no tap sequence is running.
     */
    private long clkTS = 0;

    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static debounce flag: after recording stops it stays false for 2000 ms, so a quick second
     * tap cannot start a new recording right away.
     */
    private static boolean startClickRec = true;

    private TextView followBtn;

    private boolean isCheckMapType = true;

    private int CtrlSet;

    /**
     * 飞行模式----几个飞行模式的界面显示。
     */
    private enum PathModel {
        Close,
        Point,
        Track,
        Back;
    }

    /**
     * 飞行显示状态  播放视频  或者播放地图
     */
    private enum PlayMapMode {
        Play,         //播放VR视频
        Map;            //显示地图状态
    }
    /**
     * 封装mjx
     */
    private final lgPro.lgExtendCfg.Mjx mSetCfig = new lgPro.lgExtendCfg.Mjx();

    /**
     * 注册界面点击事件
     */
    private void onClick() {
        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both lists must hold data; with either one empty nothing is written, so a second
                // tap after a save does nothing.
                if (point.size() == 0||pointed.size() == 0)
                    return;
                Log.d("ActStPlay", "日志路线==" + getApplicationContext().getPackageResourcePath());
                LgFile.createFile(lgPro.getLgoPath(ActStPlay.this, "logpoint.txt"));
                LgFile.writefile(point, pointed, lgPro.getLgoPath(ActStPlay.this, "logpoint.txt"), cybeRel.TimeLong2Str(null, System.currentTimeMillis()));
                cybeRel.lgShowMsg(ActStPlay.this, "坐标数据保存成功！请不要重复保存！");
                // Clearing after the write means each point is saved only once; the toast asks the
                // user not to save again.
                pointed.clear();
                point.clear();
            }
        });
        touchview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //记录错误日志
        mPlyView.setInterface(new lgXxhView.lgXxhViewInterface() {
            @Override
            public void lgXxhViewCallbackTouchEven(lgXxhView view, int event) {

            }

            @Override
            public void lgXxhViewCallbackScaleChange(lgXxhView view) {

            }

            @Override
            public void Geterrors(String s) {
                Logcat.append("1:" + s + "\n");
            }
        });

        SigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long curTs = System.currentTimeMillis();
                if (clkTS == 0) {
                    clkTS = curTs;
                }
                Log.d("ActStPlay", "onClick: " + (curTs - clkTS));
                if ((curTs - clkTS) < 500) {//连续点击的时间间隔
                    ++count;
                    clkTS = curTs;
                } else {
                    // Setting this to 0 makes the next tap use its own time as the base, so its
                    // interval counts as 0 and it extends the new sequence.
                    clkTS = 0;
                    count = 1;
                }
                Log.d("ActStPlay", "onClick: " + count);
                if (count == 5) {//连续点击5次

                    mHandler.sendEmptyMessage(4097);

                    clkTS = 0;
                    count = 0;
                }
            }
        });

        IntrcutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        //切换视图
        ChanglView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!mPlyView.EnableVR) {
                    Log.i("ActStPlay", "onClick: 切换视图");
                    // A missing or non-PlayMapMode tag is treated as "not Play", so the first tap
                    // switches to Play and does not open the map.
                    Object tag = ChanglView.getTag();
                    onSetPlayMapMode(((tag != null && tag instanceof PlayMapMode) && PlayMapMode.Play.equals(tag)) ? PlayMapMode.Map : PlayMapMode.Play,
                            true);
                } else {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.noopenmap));
                }
            }
        });

        Log.d("ActStPlay", "mMaputil==null?  " + (mMapUtil == null));
        mMapUtil.setOnMapListener(new belbeNorUtil.OnMapListener() {
            @Override
            public void onMapClick(double lat, double lng) {
                if(CtrlMainView.getVisibility()!=View.VISIBLE){
                    CtrlMainView.setVisibility(View.VISIBLE);
                }else{
                    // Map taps are ignored while flight mode is 4; the delete-point button blocks
                    // in the same case.
                    if (mRule.mGpsInFo.getFlight_mode() == 4) {
                        return;
                    }
                    switch (mPathModel) {
                        case Point:
                            // At most 10 markers: once getMarksCount() reaches 10, further taps
                            // only show a warning.
                            if (mMapUtil.getMarksCount() >= 10) {
                                cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_Point_Max));
                                return;
                            } else {
                                double t2on = localon;
                                double t2at = localat;
                                // The tapped coordinates are rounded to 6 fraction digits with the
                                // default locale. On a locale that uses a comma decimal separator,
                                // or that adds grouping, Double.parseDouble can throw on the
                                // formatted string.
                                NumberFormat format = NumberFormat.getNumberInstance();
                                format.setMaximumFractionDigits(6);//保留6位小数
                                double t2lat = Double.parseDouble(format.format(lng));
                                double t2lng = Double.parseDouble(format.format(lat));
                                // The point is added to the log list before the fence check, so
                                // taps rejected by that check are still saved by the Save button.
                                point.add(new lxGps.lxLoc(lng, lat));
                                Log.d("ActStPlay", "点击坐标-距离=-=" + lng + "，" + lat);
                                Log.d("ActStPlay", "通过LatLng对象计算：两个点之间的距离为：" + lxGps.Distance(new lxGps.lxLoc(t2on, t2at), new lxGps.lxLoc(t2lat, t2lng)) + " 米");
                                double d = lxGps.Distance(new lxGps.lxLoc(t2on, t2at), new lxGps.lxLoc(t2lat, t2lng));
                                if (d < distance) {
                                    mMapUtil.addMarkerAndUpLine(lat, lng);
                                } else {
                                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_ErrFence));
                                }
                            }
                            break;
                        case Track:
                            break;
                        case Back:
                        case Close:
                            break;
                    }
                }
            }

            @Override
            public void onLocationChanged(double at, double on, boolean state) {
                havalocated = true;
                localat = at;
                localon = on;
                Log.d("ActStPlay", "onLocationChanged: "+ isCheckMapType +"  state:"+state);
                // The map type is chosen once, on the first fix with a usable signal and positive
                // latitude and longitude; isCheckMapType then stays false.
                if (isCheckMapType && at > 0 && on > 0 && state) {
                    isCheckMapType = false;
                    mMapUtil.checkAndSetMapType(at, on);
                }

                mHasGpsSingal = state;
                if (mHasGpsSingal) {
                    mFlyLogRecInFo.setPhone(at, on);
                }
            }

            @Override
            public void onMapMarkSumChange(int sum) {
                // The edit controls are enabled only while at least one marker exists.
                onSetGpsEditEnable(sum > 0);
            }

            @Override
            public void onMapTypeChange(belbeNorUtil.MapType type) {

            }

            @Override
            public void onMapScaleChanged(double meter, double scale, float factor, float lat) {

            }
        });

        //选择模式
        RecPhotoMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                RecPhotoMode.setSel(!RecPhotoMode.getSel());
                // Selected means video mode and unselected means photo mode; the capture button
                // icons are swapped to match.
                RecPhotoBtn.Init(false, RecPhotoMode.getSel() ? R.mipmap.rec_nor : R.mipmap.pic_nor
                        , RecPhotoMode.getSel() ? R.mipmap.recsta_sel : R.mipmap.pic_sel);
            }
        });
        //录像 / 拍照
        RecPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                getPixNewStau();
                setRecVoice();
                if (RecPhotoMode.getSel()) {
                    if (!startClickRec) {
                        return;
                    }
                    // A selected capture button means recording is in progress, so this tap stops
                    // it.
                    if (RecPhotoBtn.getSel()) {
                        Log.d("ActStPlay", "停止录像");
                        onStopRecode(true);
                        startClickRec = false;

                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startClickRec = true;
                            }
                        }, 2000);

                    } else {
                        Log.d("ActStPlay", "开始录像");
                        onStartRecode(true);
                    }
                } else {
                    onScreenShot();//拍照
                }
            }
        });

        //打开视图库
        AlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                Bundle args = new Bundle();
                args.putInt("AlbumFromAct", 1);
                args.putInt("AlbumTypeKey", 0);
                cybeRel.GotoActivityRs(ActStPlay.this, ActAlbumSel.class, args, 100);

            }
        });
        //视图编辑
        EditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // While the SD card records, the user must confirm before editing. Recording stops
                // first, and the jump to the editor waits 500 ms.
                if (isSDRec) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActStPlay.this);
                    builder.setTitle(getString(R.string.lgDTitle_Prompt));
                    builder.setMessage(getString(R.string.irec1));
                    builder.setNegativeButton(getString(R.string.lgDBtn_Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.lgDBtn_Determine), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            onStopRecode(true);
                            Log.d("ActStPlay", "跳转停止录像");
                            //延迟0.5s跳转
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cybeRel.GotoActivity(ActStPlay.this
                                            , ActMV.class, null);
                                }
                            }, 500);
                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    cybeRel.GotoActivity(ActStPlay.this, ActMV.class, null);
                }
            }
        });

        SpeedMode.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn image) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // The speed toggle works only when the reported speed mode is 3; in any other mode
                // the user is told to reconnect the controller first.
                if (mRule.mGpsInFo.getSpdMode() != 3) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_ReCtrlFirst));
                    return;
                }
                if (!onCheckConnect()) {
                    return;
                }

                SpeedMode.Select(!SpeedMode.isSelect());
                Speed.setVisibility(SpeedMode.isSelect() ? View.VISIBLE : View.GONE);
            }
        });

        Speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // Only Low and Fast are used here: each tap switches between them, and Mid is
                // never chosen. The button label shows the current speed and the popup offers the
                // other one.
                spMode = spMode == SpMode.Low ? SpMode.Fast : SpMode.Low;
                Log.d("ActStPlay", "onClick: " + String.valueOf(spMode));

                SpeedMode.setText(getString((spMode == SpMode.Low) ? R.string.bar_state_lowSpeed : R.string.bar_state_highSpeed));
                Speed.setText(getString((spMode == SpMode.Low) ? R.string.bar_state_highSpeed : R.string.bar_state_lowSpeed));

                Speed.setVisibility(View.GONE);
                SpeedMode.Select(false);
            }
        });

        GestureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning gesture mode off needs no confirmation. Turning it on shows prompt 116,
                // and the dialog callback handles the result.
                if (GestureBtn.getSel()) {
                    GestureBtn.setSel(!GestureBtn.getSel());
                } else {
                    mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 116, "\u6e29\u99a8\u63d0\u793a",
                            "\u8bf7\u5728\u5149\u7ebf\u5145\u8db3,\u6444\u50cf\u5149\u987a\u5149,3\u7c73\u8303\u56f4\u5185\u64cd\u4f5c,\u624b\u638c\u4e3a\u5f55\u50cf,YES\u4e3a\u62cd\u7167",
                            "\u786e\u5b9a");
                }
            }
        });

        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                onReturn();
            }
        });

        //起飞 / 降落
        TakeOffLandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                Log.i("ActStPlay", "onClick: 起飞/降落");

                if (!onCheckConnect()) {
                    return;
                }
                boolean sel = TakeOffLandBtn.Flag;
                // A locked drone must be unlocked first: this sets unLock and shows prompt 112. No
                // takeoff or landing request is made on this tap.
                if (mRule.mGpsInFo.isLock()) {
                    unLock = true;
                    mDialog.showPrompt4(ActStPlay.this, ActStPlay.this, 112, getString(R.string.ShowMsg_unLockTips));
                    return;
                }
                if (mRule.mGpsInFo.isIdling()) {
                    mDialog.showPrompt1(ActStPlay.this, ActStPlay.this, 105, getString(R.string.ShowMsg_TakeOff));
                } else {
                    // Tapping during a landing cancels it instead of opening the land menu.
                    if (mRule.mGpsInFo.isLanding()) {
                        cancelLand = true;
                        if (ActMain.CancleLandPlayeer != null) {
                            ActMain.CancleLandPlayeer.setLooping(false);
                            ActMain.CancleLandPlayeer.start();
                        }
                    } else {
                        // Flag appears to mark the button as showing "land"; the landing menu is
                        // shown only if onCheckCanLanding passes.
                        if (sel) {
                            if (!onCheckCanLanding()) {
                                return;
                            }
                            landBox.setVisibility(landBox.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        });
        landBox.setOnBtnClick(new lgSelView.onSelBtnClick() {
            @Override
            public void onClick(int type) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // Menu choices: 1 marks a landing request, 2 closes the menu and cancels a landing
                // in progress, 3 asks for confirmation (prompt 115).
                if (type == 1) {
                    isLand = true;
                    landBox.setVisibility(View.GONE);
                } else if (type == 2) {
                    landBox.setVisibility(View.GONE);
                    if (mRule.mGpsInFo.isLanding()) {
                        cancelLand = true;
                    }
                } else if (type == 3) {
                    mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 115, getString(R.string.stop));
                }
            }
        });
        //打开设置界面
        droneSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                ActSetView.setVisibility(View.VISIBLE);
            }
        });

        //设置界面
        ActSetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //添加事件回调
        ActSetView.SetCallCbk(new ActSet.CallCbk() {
            @Override
            public void OnReturn() {
                ActSetView.setVisibility(View.GONE);
                InitSPData();
                // The side view is shown only when control setting 2 is active and the screen is
                // in video (Play) mode.
                HraeView.setVisibility(CtrlSet == 2&&onCheckPlayAndMapMode(PlayMapMode.Play)?View.VISIBLE:View.GONE);
            }

            @Override
            public void CheckPermission() {
                hasRecordEnablePermission();
                checkRecordEnablePermission(true);
            }

            @Override
            public void ShowSetDialog(int idx) {

                // Switch to the New mode only if it is not already on, and to the Old mode only if
                // it is not already on. Each switch sends the current fence values (350 ms
                // interval, 5 sends) and shows a 2 s loading dialog.
                if (idx == 1 && !HDPanel.getMode()) {
                    HDPanel.onHandSel(lgHDPanelView.HandMode.New);
                    lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                    Log.d("ActStPlay", "value=" + value.Height + "   " + value.Distance);
                    onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence,
                            mRule.setFence(value.Height, value.Distance, null, (byte) 200, mSetCfigCbk));
                    mDialog.close();
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, 2000, getString(R.string.ShowMsg_Setting));
                    onWeiLanVisit(false);
                } else if (idx == 2 && HDPanel.getMode()) {
                    HDPanel.onHandSel(lgHDPanelView.HandMode.Old);
                    lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                    Log.d("ActStPlay", "value=" + value.Height + "   " + value.Distance);

                    onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence,
                            mRule.setFence(value.Height, value.Distance, null, (byte) 200, mSetCfigCbk));
                    mDialog.close();
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, 2000, getString(R.string.ShowMsg_Setting));
                    onWeiLanVisit(false);
                } else {
                    HDPanel.OnUpdateData(mRule.mGpsInFo, mPro.CntState() == 5);
                }
                // This toggle runs after every branch. After a mode switch has already hidden the
                // panel with onWeiLanVisit(false), the flipped flag can show the panel again.
                isWeiLanIsOpen = !isWeiLanIsOpen;
                onWeiLanVisit(isWeiLanIsOpen);
            }
        });

        //模式
        ModelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (ModelBtn.Flag) {
                    // While a waypoint or track mode is active, this button leaves cruise mode
                    // instead of cancelling the flight mode.
                    if (mPathModel == PathModel.Track || mPathModel == PathModel.Point) {//若为 航点/绕点模式
                        onSetExitCruiseMode();
                    } else {//其他模式
                        // Flight mode 2 is follow: leaving it also clears the GPS switch.
                        if (mRule.mGpsInFo.getFlight_mode() == 2) {
                            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelFollow));
                            isGPSOnOff = false;
                        }
                        isCancel = true;
                    }
                } else {
                    funcView.setVisibility(funcView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (mPathModel == PathModel.Track || mPathModel == PathModel.Point) {
                        onSetExitCruiseMode();
                    } else {
                        onSetGpsPathModelOpen(PathModel.Close, false);
                    }
                }
            }
        });

        //跟随模式
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!onCheckConnect()) {
                    return;
                }
                //自动跟踪
                if (mRule.mGpsInFo.getFlight_mode() == 2) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelFollow));
                    if (ActMain.CancleFllowPlayer != null) {
                        ActMain.CancleFllowPlayer.setLooping(false);
                        ActMain.CancleFllowPlayer.start();
                    }
                    isCancel = true;
                    isGPSOnOff = false;
                } else {
                    if (!onCheckCanUse()) {
                        return;
                    }
                    if (!onCheckIsPointMode(0)) {
                        return;
                    }
                    if (mRule.mGpsInFo.getAltitude() <= 3) {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err_follow));
                        return;
                    }
                    if (mRule.mGpsInFo.getDistance() <= 3) {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err_follow1));
                        return;
                    }
                    if (mRule.mGpsInFo.getDistance() >= 50 ||
                            mRule.mGpsInFo.getAltitude() >= 50) {

                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err0_follow));
                        return;
                    }
                    mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 101, getString(R.string.ShowMsg_openFollow));
                }
                // This is set on every connected tap, including taps where a check fails and the
                // method returns early.
                isFollowFlag = true;
            }
        });

        //环绕模式
        CircleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!onCheckConnect()) {
                    return;
                }
                //环绕
                if (mRule.mGpsInFo.getFlight_mode() == 3) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_CancelCircle));
                    if (ActMain.CanclecriculePlayer != null) {
                        ActMain.CanclecriculePlayer.setLooping(false);
                        ActMain.CanclecriculePlayer.start();
                    }
                    isCancel = true;
                } else {
                    if (!onCheckCanUse()) {
                        return;
                    }
                    if (!onCheckIsPointMode(2)) {
                        return;
                    }
                    if (mRule.mGpsInFo.getAltitude() <= 3) {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.ShowMsg_Err_circle));
                        return;
                    }
                    Log.d("ActStPlay", "onlxDialogCommit: lat:" + mMapUtil.getCurLocation().lat + "   lon:" + mMapUtil.getCurLocation().lon);

                    onAddCmdInFoTime("进入环绕", 350, lxCmdInFo.eSendCount, lxSMRule.MsgId.SetCircle,
                            mRule.sendCircleData(mMapUtil.getCurLocation().lat, mMapUtil.getCurLocation().lon, 5, 0, 10, 0, mSetCfigCbk));
                    if (ActMain.CriculePlayer != null) {
                        ActMain.CriculePlayer.setLooping(false);
                        ActMain.CriculePlayer.start();
                    }

                    // The loading dialog lasts one 350 ms interval for each send plus 100 ms, so
                    // it covers the whole burst of sends.
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, 350 * lxCmdInFo.eSendCount + 100, getString(R.string.ShowMsg_Setting));
                }
            }
        });

        //返航
        HomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (!onCheckConnect()) {
                    return;
                }
                if (!HomeBtn.getSel()) {//未返航时
                    // Return home requires a GPS position fix. A selected home button means return
                    // is active, so this tap cancels it.
                    if (!mRule.mGpsInFo.isGpsPosition()) {
                        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
                        return;
                    }
                    isHome = true;
                } else {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Cancelreturning));
                    isCancel = true;
                    if (ActMain.CancleBackPlayer != null) {
                        ActMain.CancleBackPlayer.setLooping(false);
                        ActMain.CancleBackPlayer.start();
                    }
                }
            }
        });

        //VR 3D切换
        Vr3D.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            // VR cannot be switched while the map is shown; the map button likewise refuses while
            // VR is on.
            if (isMapMode) {
                cybeRel.lgShowMsg(this, getString(R.string.ismap));
            } else {
                boolean bb = ! mPlyView.EnableVR;
                mPlyView.setEnableVR(bb);
                funcView.setVisibility(View.GONE);
            }
        });
        //巡航
        GpsPath.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            // Opening cruise mode needs the full usability check; once it is open, a live
            // connection is enough to exit it.
            if (!PathModeIsOpen) {
                if (!onCheckCanUse()) {
                    return;
                }
            } else {
                if (!onCheckConnect()) {
                    return;
                }
            }
            if (!mRule.mGpsInFo.isTakeOff()) {
                cybeRel.lgShowMsg(this, getString(R.string.take_off));
                return;
            }
            if (!onCheckCanPoint()) {
                return;
            }
            if (!havalocated) {// 检查地图是否加载完成
                cybeRel.lgShowMsg(this, "地图加载未完成，无法启用功能！");
                return;
            }
            Log.d("ActStPlay", "BtnOnClick: " + (mPathModel == PathModel.Track || mPathModel == PathModel.Point));
            // Tapping again while waypoint or track mode is active leaves cruise mode.
            if (mPathModel == PathModel.Track || mPathModel == PathModel.Point) {
                onSetExitCruiseMode();
                return;
            }
            onSetPlayMapMode(PlayMapMode.Map, true);
            onSetGpsPathModelOpen(PathModel.Point, false);
        });
        //航线
        TrackBtn.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            Log.d("ActStPlay", "onClick: " + PathModeIsOpen);
            if (PathModeIsOpen) {//巡航按钮的状态
                onSetGpsPathModelOpen(PathModel.Track, false);
            } else {//退出巡航
                onSetExitCruiseMode();
            }
        });
        //航点
        PointBtn.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            if (PathModeIsOpen) {
                onSetGpsPathModelOpen(PathModel.Point, false);
                Object tag = ChanglView.getTag();//切换页面状态
                onSetPlayMapMode(((tag != null && tag instanceof PlayMapMode) && PlayMapMode.Play.equals(tag)) ? PlayMapMode.Map : PlayMapMode.Play,
                        true);
            } else {
                onSetExitCruiseMode();
            }
        });

        //航线点
        mPathView.mCmdCbk = new lxPathView.CmdCbk() {
            @Override
            public void onlxPathViewTouchEvent(lxPathView ein, int e) {
                switch (e) {
                    // Events 1 and 3 end a drawn path: the points go to the map as a line, and the
                    // overlay is cleared and hidden. A null list leaves the overlay as it is.
                    case 3:
                    case 1:
                        List<PointF> ls = ein.getPointList();
                        if (ls == null) {
                            return;
                        }
                        mMapUtil.setPathLine(ls);
                        ein.clean();
                        ein.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onlxPathViewCmdCbk(lxPathView mPathView, PointF p) {

            }
        };

        //提交航线点
        GpsSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                onSubmitGpsPointDada();
            }
        });
        //删除航线点
        GpsDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // Points cannot be deleted while mode 4 runs; otherwise deletion needs
                // confirmation through prompt 110.
                if (mRule.mGpsInFo.getFlight_mode() == 4) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_DontDelPoint));
                    return;
                }
                mDialog.showPrompt(ActStPlay.this, ActStPlay.this, 110, getString(R.string.ShowMsg_delPoint));
            }
        });

        //打开围栏面板
        ADTx.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActStPlay.this);
            isWeiLanIsOpen = !isWeiLanIsOpen;
            Log.d("ActStPlay", "onClick: ");
            HDPanel.OnUpdateData(mRule.mGpsInFo, mPro.CntState() == 5);
            onWeiLanVisit(isWeiLanIsOpen);
        });
        HDPanel.setCallback(new lgHDPanelView.Callback() {
            @Override
            public void onSaveData(lgHDPanelView view, boolean isOK, boolean isStop) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                if (isOK) {
                    lgHDPanelView.WeiLanValue value = HDPanel.getValue();
                    Log.d("ActStPlay", "value=" + value.Height + "   " + value.Distance);
                    onAddCmdInFoTime("设置围栏", 350, 5, lxSMRule.MsgId.SetFence,
                            mRule.setFence(value.Height, value.Distance, null, (byte) 200, mSetCfigCbk));
                    mDialog.close();
                    mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, 2000, getString(R.string.ShowMsg_Setting));
                }
                onWeiLanVisit(false);
            }

            @Override
            public void onBtnMiss(lgHDPanelView view) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                onWeiLanVisit(false);
            }
        });
        //定位
        SearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                // With more than 5 satellites the camera follows the live aircraft; otherwise it
                // uses the first logged record, and with no records nothing happens.
                if (mRule.mGpsInFo.getNumSV() > 5) {
                    mMapUtil.searchAircraftClean();
                    mMapUtil.moveCameraAir();
                } else {
                    if (mFlyLog.getList().size() == 0) return;
                    if (mFlyLog.getList().get(0) == null) return;
                    mMapUtil.searchAircraftLatLng((FlyLog.RecInFo) mFlyLog.getList().get(0));
                }

            }
        });

        //SDK控制面板
        ImgSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                ImgSetView.onSetDataInFo(mSetCfig, mPro);
                ImgSetView.setVisibility(View.VISIBLE);
            }
        });

        //SDK控制面板传值
        ImgSetView.setCallback(new lxImgSetView.Callback() {
            @Override
            public void onlxSettingViewCmdCbk(lxImgSetView vs, int Id, String bd) {
                // After a setting is applied, both config blocks are read back so the panel shows
                // what the device accepted.
                int v = mPro.SetCfg(Id, bd);
                mPro.GetCfg(lgPro.lgStrSet.getKId());
                mPro.GetCfg(lgPro.lgExtendCfg.getKId());
                Log.d("ActStPlay", String.format(Locale.ENGLISH, "发送命令:0x%08x kid:0x%08x  %s", v, Id, bd));
            }

            @Override
            public void onlxSettingSliderCbk(lxImgSetView ims, lx2ImgSlider s, lx2ImgSlider.Ev ev) {
                // The slider value is cut to an int and sets the cache list size on the protocol
                // object.
                mPro.ListCount=(int)s.tValue;
                Log.i("ActStPlay", "缓存设置: "+ mPro.ListCount);
            }
        });

        //点击提示不再显示
        KnowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                IntrcutView.setVisibility(View.GONE);
            }
        });
        //SD卡容量  格式化接口
        SdCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActStPlay.this);
                mDialog.showPrompt3(ActStPlay.this, ActStPlay.this, 111, getString(R.string.ShowMsg_Format), getString(R.string.lgDBtn_format));
            }
        });
    }
}
