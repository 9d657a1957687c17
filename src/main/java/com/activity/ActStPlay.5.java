package com.activity;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.FenriBex.lgHDPanelView;
import com.FenriBex.lxImgSetView;
import com.talviVan.lgHwEncoder;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.LgFile;
import com.cybeRel.MediaUtils;
import com.cybeRel.RecorderUtil;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.cybeRel;
import com.cybeRel.lxAnimation;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActStPlay extends ActBasic implements lgPro.Callback, lxDialog.Callback {
    private lgPro mPro = lxSigPro.getLogicInstance();
    private TextView RecText;
    private FrameLayout IntrcutView, CtrlMainView;
    private lgXxhView mPlyView;
    private ImageView mCapturedView;
    private boolean isSDPhoto, isSDRec;
    private int Pix;
    public final lxSMRule mRule = new lxSMRule();
    int retSize = 0;
    public static List<lxSMRule.lxPt> pointed = new ArrayList<>();
    private boolean havalocated = false;
    private VoicePlayerUtil VPlayer = VoicePlayerUtil.getInstance();
    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();
    private boolean isWeiLanIsOpen = false;
    private int RecSet = 0;
    private long UpCruiseTimeMs = 0;
    private String mRecPath = null;
    //设置
    private lxImgSetView ImgSetView;// 设置里面
    private lgHDPanelView HDPanel;
    private lxImg HDPoint;
    //设置
    private ActSet ActSetView;

    private Handler Errhandler;
    private byte PointNum;
    private float TopViewH = 0, idn = 0, BtnH = 0;
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Opening this panel shows it and deselects HDPoint. Closing it hides the panel and selects
     * HDPoint again.
     */
    private void onWeiLanVisit(boolean isOpen) {
        isWeiLanIsOpen = isOpen;
        HDPanel.setVisibility(isWeiLanIsOpen ? View.VISIBLE : View.GONE);
        HDPoint.setSel(!isWeiLanIsOpen);
    }

    private boolean onCheckConnect() {
        // A connection state of 5 is the only state treated as connected; every other state fails,
        // and the other checks in this class compare against 5 too.
        if (mPro.CntState() != 5) {
            return false;
        }
        return true;
    }

    /**
     * LandMode 0 and 1 choose their own GPS-low messages, and any other value uses the generic
     * point-mode message. The map must also have located.
     */
    private boolean onCheckIsPointMode(int LandMode) {
        if (!mRule.mGpsInFo.isGpsPosition()) {
            String ShowMsg = LandMode == 0 ? getString(R.string.set_tip_FollowOrGpsLow) :
                    (LandMode == 1 ? getString(R.string.set_tip_CircleOrGpsLow) : getString(R.string.set_tip_TheModeNeedPointMode));
            cybeRel.lgShowMsg(ActStPlay.this, ShowMsg);
            return false;
        }
        if (!havalocated) {
            String ShowMsg = "地图加载未完成，无法启用功能！";
            cybeRel.lgShowMsg(ActStPlay.this, ShowMsg);
            return false;
        }
        return true;
    }

    private boolean onCheckCanLanding() {
        if (mRule.mGpsInFo.isLanding()) {
            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_unLanding));
            return false;
        }
        // Landing is allowed only when the flight mode is 0x00 and the craft has taken off. Any
        // other state shows the same refusal message as an ongoing landing.
        if (mRule.mGpsInFo.getFlight_mode() == 0x00 && mRule.mGpsInFo.isTakeOff()) {
            return true;
        }
        cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_unLanding));
        return false;
    }

    private boolean onCheckCanUse() {
        if (mRule.mGpsInFo.isLanding()) {
            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_Landing_notUse));
            return false;
        }
        if (mRule.mGpsInFo.isRtrnSta()) {
            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_returning_notUse));
            return false;
        }
        if (mRule.mGpsInFo.getLpower() == 1) { //电池
            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }
        if (mRule.mGpsInFo.getLpower() == 2) { //电池
            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }

        return true;
    }

    private boolean onCheckCanPoint() {
        if (!onCheckConnect()) {
            return false;
        }

        if (!hasAccessFineLocationPermission()) {
            cybeRel.lgShowMsg(ActStPlay.this, ActStPlay.this.getString(R.string.set_tip_PlsEnableLocationPermission));
            return false;
        }
        if (!lxGps.isOPen(this)) {
            cybeRel.lgShowMsg(ActStPlay.this, ActStPlay.this.getString(R.string.set_tip_PlsOpenLocationService));
            return false;
        }
        if (mRule.mGpsInFo.getLpower() == 1) {
            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }
        if (mRule.mGpsInFo.getLpower() == 2) { //电池
            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.bar_state_Lpower_notUse));
            return false;
        }
        if (!mRule.mGpsInFo.isGpsPosition()) {
            cybeRel.lgShowMsg(ActStPlay.this, ActStPlay.this.getString(R.string.set_tip_TheModeNeedPointMode));
            return false;
        }
        return true;
    }

    /**
     * Usage checks run before point checks, so a landing or returning state is reported before
     * connection or permission problems.
     */
    private void onSubmitGpsPointDada() {
        if (!onCheckCanUse()) {
            return;
        }
        if (!onCheckCanPoint()) {
            return;
        }
        if (mMapUtil.getMarksCount() == 0) {
            cybeRel.lgShowMsg(ActStPlay.this, ActStPlay.this.getString(R.string.set_tip_SetPointFirst));
        } else {
            // The callback is registered before the dialog is shown; each callback stores the
            // first point and queues one SetCruise command for it with the point's index.
            retSize = mMapUtil.submitGpsPointDada(1, new belbeNorUtil.OnSubmitGpsDadaListenr() {
                @Override
                public void OnSubmitGpsDadaCbk(int num, int size, lxSMRule.lxPt... pts) {
                    Log.d("ActStPlay", "OnSubmitGpsDadaCbk: num" + num);
                    pointed.add(pts[0]);
                    onAddCmdInFoTime("提交航点数据", 250, 1, lxSMRule.MsgId.SetCruise, mRule.sendPointData(pts[0], num, mSetCfigCbk, 100, 50, 0));
                }
            });
            Log.d("ActStPlay", "航点数: " + retSize);
            // PointNum and UpCruiseTimeMs are reset here so that progress and timing for this
            // upload start from zero.
            PointNum = 0;
            UpCruiseTimeMs = System.currentTimeMillis();
            // The loading dialog timeout grows with the point count: 450 ms per point plus 2000
            // ms, so 4 points give 3800 ms.
            mDialog.showLoad(ActStPlay.this, ActStPlay.this, 107, retSize * 450 + 2000, getString(R.string.ShowMsg_Setting));
        }
    }


    /**
     * File names come from dateTimeFormat of the current time, so two captures within the same
     * formatted time unit get the same path.
     */
    private String getDocumentPath(boolean isVideo) {
        String photoPath = "";
        Date date = new Date();
        // The flag is inverted below, so after the swap it is true only below API 29. Those
        // versions write under lgPro.getLCPath; API 29 and up write under the app's own external
        // Pictures directory.
        boolean isAndroidQ = Build.VERSION.SDK_INT >= 29;
        if (isAndroidQ) {
            isAndroidQ = false;
        } else {
            isAndroidQ = true;
        }
        if (isAndroidQ) {
            LgFile.createDir(lgPro.getLCPath(this));
            if (isVideo) {
                photoPath = lgPro.getLCPath(this) + dateTimeFormat.format(date) + ".mp4";
            } else {
                photoPath = lgPro.getLCPath(this) + dateTimeFormat.format(date) + ".jpg";
            }
        } else {
            if (isVideo) {
                photoPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + dateTimeFormat.format(date) + ".mp4";
            } else {
                photoPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + dateTimeFormat.format(date) + ".jpg";
            }
        }
        Log.i("ActStPlay", " "+isAndroidQ + " getLCPath11:" + photoPath);
        return photoPath;
    }


    private void onScreenShot() {
        if (mPro.CntState() == 5 && mPro.PlayState() == 1 && mPro.lastFrame != null) {
            int TFState = mPro.sdCarIsFull();//TF卡
            if (TFState == 1) {
                cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.stPlay_TF_full));
            }
            int w = getW(Pix);
            Log.d("ActStPlay", "onScreenShot: " + TFState + "w " + w);
            String PicPath = getDocumentPath(false);
            // TFState 0 captures to the card. Any other value, including 1 for a full card,
            // captures on the phone and then copies the file to the gallery after 500 ms, giving
            // the file time to be written.
            if (TFState == 0) {
                int Result = mPro.SdCapture(1);
                if (Result > 0) {
                    cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.stPlay_TF_photo));
                }
            } else {
                if (0 == onAppTakerPhoto(PicPath)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.stPlay_APP_photo));
                        }
                    }, TFState == 1 ? 500 : 0);
                }
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PicPath != null) {
                            MediaUtils.saveImageToGallery(ActStPlay.this, PicPath);
                        }
                    }
                }, 500);
            }
            // The flash plays on every accepted capture whether the card or the phone took the
            // picture. Alpha goes 0, 0.8, 0 over 300 ms.
            isSDPhoto = true;
            lxAnimation.Animator(300, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object obj = animation.getAnimatedValue();
                    if (obj instanceof lxAnimation.Anim) {
                        lxAnimation.Anim aim = (lxAnimation.Anim) obj;
                        mCapturedView.setAlpha(aim.x);  //设置透明度
                    }
                }
            }, null, new Object[]{new lxAnimation.Anim(0f, 0f), new lxAnimation.Anim(0.8f, 0.8f), new lxAnimation.Anim(0f, 0f)});

        } else {
            Log.i("ActStPlay", "onStartRecode: 没有连接或没有图传");
            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Disconnect));
        }
    }


    /**
     * Returns -1 without write permission and -2 when there is no live frame or the path is empty.
     * Otherwise it returns 0 whatever the capture call returned.
     */
    private int onAppTakerPhoto(String path) {
        if (!checkWriteExternalPermission(true)) {
            return -1;
        }
        if (mPro.CntState() == 5 && mPro.PlayState() == 1 && mPro.lastFrame != null && !TextUtils.isEmpty(path)) {
            long ret = -1;
            // FrameType 2 is captured by mPro and FrameType 1 is decoded straight from the frame
            // bytes. Any other type is read back from the player view.
            if (mPro.lastFrame.FrameType == 2) {
                ret = mPro.Capture(getW(Pix), Pix, path);
            } else if (mPro.lastFrame.FrameType == 1) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(mPro.lastFrame.FrameBuf, 0, mPro.lastFrame.FrameBuf.length);
                cybeRel.saveImageToGallery(this, bitmap, path);
            } else {
                ret = mPlyView.lxSnapshot(getW(Pix), Pix, path);
            }
            Log.i("ActStPlay", "onScreenshot: " + lgPro.GetEidInFo((int) ret) + "  " + path + "  FrameType:" + mPro.lastFrame.FrameType);
            return 0;
        }
        return -2;
    }

    private synchronized void onStopRecode(boolean isTone) {
        // Card recording is stopped only when the card is not full, which matches the state in
        // which onStartRecode started it.
        if (mPro != null && mPro.sdCarIsFull() == 0) {
            mPro.SdRecode(false);
            isSDRec = false;
        }
        Log.d("ActStPlay", "Output-- onStopRecode 停止录像: " + mRecPath);
        if (isTone) {
            VPlayer.playRecS(R.raw.recording_end);
        }   // 录相结束提示音
        // Phone recording is stopped only if the view is still recording, so repeated stops do not
        // send a second media scan.
        if (mPlyView.getRecState() != 0) {
            mPlyView.stopRecord();
            //生成录像文件通知媒体库刷新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mRecPath));
            sendBroadcast(intent);
        }
    }

    private synchronized void onStartRecode(boolean isTone) {
        if (!checkWriteExternalPermission(true)) {
            return;
        }
        if (!hasRecordEnablePermission()) {
            if (!checkRecordEnablePermission(true)) {
                return;
            }
        }
        if (mPro == null || mPro.CntState() != 5 || mPro.PlayState() != 1) {
            Log.i("ActStPlay", "onStartRecode: 没有连接或没有图传");
            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.set_tip_Disconnect));
            return;
        }
        int w = getW(Pix);
        if (isTone) {
            VPlayer.playRecS(R.raw.recording_star);
        }// 开始录相提示音
        int TFState = mPro.sdCarIsFull();//TF卡
        if (TFState == 1) {
            cybeRel.lgShowMsg(ActStPlay.this, getString(R.string.stPlay_TF_full));
        }
        // mRecPath is cleared first so that a card recording leaves no stale phone path for
        // onStopRecode to scan.
        mRecPath = null;
        Log.d("ActStPlay", "onStartRecode: " + w + "   h:" + Pix + "   ," + TFState);
        if (TFState == 0) {
            mPro.SdRecode(true);
            RecText.setText("TF 00:00");
        } else {
            mRecPath = getDocumentPath(true);
            int ret = onAppStartRecord(mRecPath);
            RecText.setText("00:00");
            Log.d("ActStPlay", "onAppStartRecord: " + ret + " mPro.AStCapture " + mPro.AStCapture + " mPro.AStRecType" + mPro.AStRecType);
        }
    }


    private int onAppStartRecord(String path) {
        if (!checkWriteExternalPermission(true)) {
            return -1;
        }
        if (!checkRecordEnablePermission(true)) {
            return -1;
        }
        // A non-zero recording state from the view makes this return -1, so a second start while
        // recording is refused. The method falls through to -2 when there is no live frame.
        if (mPro.CntState() == 5 && mPro.PlayState() == 1 && mPro.lastFrame != null && !TextUtils.isEmpty(path)) {
            if (mPlyView.getRecState() != 0) {
                return -1;
            }
            return mPlyView.startLRecord(getW(Pix), Pix, new lgHwEncoder.lgHwEncoderInterface() {
                @Override
                public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h) {
                    if (sps == null || pps == null) {
                        return;
                    }
                    Log.d("ActStPlay", "startRec 停止录像: " + mRecPath);
                    // The muxer is started only once the encoder delivers SPS and PPS. The headers
                    // are passed on only if the start returned 0.
                    if (mPro.RecState() == 0) {
                        int ret = mPro.SlRecStart(w, h, true, mRecPath, 0);
                        Log.d("ActStPlay", "是否卡顿录制: " + path + "state " + ret);
                        if (ret == 0) {
                            mPro.RecSpsPps(sps, pps);
                        }
                        if (RecSet == 1) {
                            Errhandler.sendEmptyMessageDelayed(101, 300);
                        }
                    } else {
                        Log.e("lgHwEncoderSpsPps", "  mPro.RecState() :" + mPro.RecState() + "  w:" + w + "  h:" + h);
                    }
                }

                @Override
                public void lgHwEncoderH264(byte[] h264Data, long pts, int KeyFrame) {
                    if (h264Data == null) return;
                    Log.d("lgHwEncoderH264", "keyFrame: " + KeyFrame + "  pts:" + pts + " us  recstate:" + mPro.RecState() + "  " + mPro.RecMode());
                    // Encoded frames are forwarded only in recording state 2 with mode 1; frames
                    // that arrive before that are dropped.
                    if (mPro.RecState() == 2 && mPro.RecMode() == 1) {
                        mPro.RecH264(h264Data, pts, KeyFrame);
                    }
                }

                @Override
                public void lgHwEncoderStop() {
                    // Stop is forwarded only if a recording was started, so an encoder stop with
                    // no open file does nothing.
                    if (mPro.RecState() != 0) {
                        int Result = mPro.RecStop();
                        if (RecSet == 1) {
                            RecorderUtil.stopRecord();
                            Errhandler.sendEmptyMessageDelayed(100, 500);
                        }
                        Log.d("lgHwEncoderStop", "停止录像:" + Result);
                    }
                }

                @Override
                public void lgHwEncoderError() {
                    Log.d("ActStPlay", "不支持的分辨率--");
                    cybeRel.lgShowMsg(ActStPlay.this, "设备不支持改分辨率录像，请尝试修改其他分辨率进行录像!");
                    mPlyView.stopRecord();
                }
            });

        }
        return -2;
    }


    /**
     * Maps a stream height to its frame width; getW(720) returns 1280. It is called before Pix is
     * passed as the height, so a default hit corrects Pix first.
     */
    private int getW(int pixHeight) {
        int w;
        switch (pixHeight) {
            case 480:
                w = 640;
                break;
            case 720:
                w = 1280;
                break;
            case 1440:
                w = 2560;
                break;
            case 2160:
                // The 2160 row maps to 4096 wide, not 3840, so 2160 recordings use a 4096x2160
                // frame.
                w = 4096;
                break;
            default:
                w = 1920;
                break;
        }
        // Every unlisted height falls back to 1920 and also rewrites Pix to 1080, so callers that
        // pass Pix get the corrected height on later calls. Example: Pix 600 returns 1920 and
        // leaves Pix at 1080.
        if (w == 1920) {
            Pix = 1080;
        }
        return w;
    }

    @Override
    public void onBackPressed() {
        onReturn();
    }

    private void onReturn() {
        finish();
    }


    private void initLgLib() {
        mPro.Interface = this;
        Log.d("ActStPlay", "mpro create");
        // Opens the device connection at a fixed address; the result is only logged, and the
        // connection state is read back later through CntState.
        int ret = mPro.Connect("172.16.11.1");
        Log.d("ActStPlay", "建立连接：" + ret);
    }

    private void onSetLayout() {
        TopViewH = Vy * 0.09f;
        idn = Vy * 0.02f;
        // The button height keeps a 122/1063 ratio to the view height.
        BtnH = Vy * 122f / 1063f;

        cybeRel.setViewFLayout(0, 0, Vx, Vy, CtrlMainView);
        cybeRel.setViewFLayout(0, 0, Vx, Vy, mCapturedView);
        cybeRel.setViewFLayout(0, 0, Vx, Vy, ImgSetView);
        cybeRel.setViewFLayout(0, 0, Vx, Vy, IntrcutView);
        // Full-screen overlays are sized before the map, top bar, play and control layouts are
        // set.
        cybeRel.setViewFLayout(0, 0, Vx, Vy, HDPanel);

        cybeRel.setViewFLayout(0, 0, Vx, Vy, ActSetView);
        onsetMapViewLaout();
        onSetTopBarViewLaout();
        onSetPlayViewLayout();
        onSetCtrlViewLaout();
    }


}
