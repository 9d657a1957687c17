package com.activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.util.Log;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.LgFile;
import com.cybeRel.MediaUtils;
import com.belbeNor.lxGps;
import com.belbeNor.belbeNorUtil;
import com.zalmeRa.lxSMRule;
import com.elveNia.lgHraeSlider;
import com.elveNia.lxDialog;
import com.elveNia.lxPtzSlider;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("all")
public class ActStPlay extends ActBasic implements lxDialog.Callback, lgPro.Callback {
    private static final String TAG = "ActStPlay";
    private static Handler uihandler = new Handler();
    private final List<lxCmdInFo> mCmdList = new ArrayList<>();
    private boolean CruiseOk = false;
    private SpMode spMode = SpMode.Low;
    private lgPro mPro = lxSigPro.getLogicInstance();
    public final lxSMRule mRule = new lxSMRule();
    private boolean isSDRec, isSDPhoto, isFollow, isGPSOnOff, isHome, isTrack, isCircle;
    private boolean TakeOff, isLand, isStop, isCancel, unLock, cancelLand;

    private lgHraeSlider LHraeSl, RHraeSl;
    private lxPtzSlider mPtzSlider;
    private String voicepath = "";

    private belbeNorUtil mMapUtil = belbeNorUtil.getInstance();

    private long homeTimeMs = 0;

    private String Cmdmsg = "";
    private int Count = 0;
    private int cmdState = 0;

    private class CmdThread extends Thread {
        public boolean IsRun = true;
        private int CmdIndx = -1;
        private long cycleTimeMs = 0;
        private long oldTimeMs = 0, ctrlTimeMs = 0;
        private long calXTimeMs = 0, calYTimeMs = 0, tkOfTimeMs = 0, landTimeMs = 0, unLockTimeMs = 0;
        private long stopTimeMs = 0, rollTimesMs = 0, sdPicTimeMs = 0, sdRecTimeMs = 0, followTimeMs = 0, cancelTimeMs = 0, CancelLandTimeMs = 0, TrackTimeMs = 0, CircleTimeMs = 0;
        boolean isCtrl;
        private long ts, DelayFollowTs, cmdTs;

        @Override
        public void run() {
            while (IsRun) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    break;
                }
                ts = System.currentTimeMillis();
                if (isFollow) {
                    DelayFollowTs = ts;
                }
                if (DelayFollowTs != 0) {
                    // Follow requests are deferred: while isFollow stays set the stamp keeps
                    // moving, so GPS follow data is queued only 120 ms after isFollow clears,
                    // which the control section below does on its next pass.
                    if (ts - DelayFollowTs >= 120) {
                        isGPSOnOff = true;
                        DelayFollowTs = 0;
                    }
                }

                if (ts - oldTimeMs >= cycleTimeMs) {
                    oldTimeMs = ts;
                    synchronized (mCmdList) {
                        lxCmdInFo cmdinfo = ((mCmdList.size() > 0) ? mCmdList.get(0) : null);
                        // The head's timer restarts only when the queue length changes, so a timed
                        // command measures its timeout from when it reached the front or the queue
                        // last grew or shrank.
                        if (CmdIndx != mCmdList.size()) {
                            CmdIndx = mCmdList.size();
                            if (cmdinfo != null) {
                                cmdinfo.mTimmingMs = System.currentTimeMillis();
                            }
                        }
                        /* 这里插入跟随命令*/
                        if (isGPSOnOff) {
                            cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Times, lxSMRule.MsgId.FollowCmd);
                            lxGps.lxLoc loc = mMapUtil.getCurLocation();
                            if (loc == null) {
                                // No fix yet: an empty location is used so the validity check
                                // below can reject it without a null test.
                                loc = new lxGps.lxLoc();
                            }
                            if (!loc.isInvalid()) {
                                cmdinfo.init(0, 120, "跟随数据", mRule.sendFollowGpsInFo(loc.lat, loc.lon), null);
                            }
                        }
                        if (cmdinfo != null) {
                            // The next pass is paced by the head command's own cycle, so a 0 ms
                            // cycle re-sends on every 5 ms loop.
                            cycleTimeMs = cmdinfo.mCycleTms;
                            switch (cmdinfo.mSMode) {
                                case Count:
                                    onSendModeCount(cmdinfo);
                                    break;
                                case Times:
                                    onSendModeTime(cmdinfo);
                                    break;
                            }
                        }
                    }
                }
                // Stick control frames go out only while the command queue is empty; queued
                // commands take the link exclusively.
                isCtrl = mCmdList.size() == 0;
                if (isCtrl) {
                    /*这里插入下位机控制命令*/
                } else {
                    continue;
                }
                // Control frames are throttled to one per 50 ms even though the loop wakes every 5
                // ms.
                if (ts - ctrlTimeMs < 50) {
                    continue;
                }
                ctrlTimeMs = ts;
                /*倒计时一个命令*/
                if (cancelLand && CancelLandTimeMs == 0) {
                    cmdState = 1;
                    CancelLandTimeMs = ts;
                    cancelLand = false;
                }
                if (TakeOff && tkOfTimeMs == 0) {
                    cmdState = 1;
                    tkOfTimeMs = ts;
                    TakeOff = false;
                }
                if (isLand && landTimeMs == 0) {
                    cmdState = 1;
                    landTimeMs = ts;
                    isLand = false;
                }
                if (isStop && stopTimeMs == 0) {
                    cmdState = 1;
                    stopTimeMs = ts;
                    isStop = false;
                }
                if (isFollow && followTimeMs == 0) {
                    cmdState = 1;
                    followTimeMs = ts;
                    isFollow = false;//跟随
                }
                if (isHome && homeTimeMs == 0) {
                    cmdState = 1;
                    homeTimeMs = ts;
                    isHome = false;//返航
                }
                if (isSDPhoto && sdPicTimeMs == 0) {
                    cmdState = 1;
                    sdPicTimeMs = ts;
                    isSDPhoto = false;//拍照
                }
                if (isCancel && cancelTimeMs == 0) {
                    cmdState = 1;
                    cancelTimeMs = ts;
                    isCancel = false;
                }
                if (unLock && unLockTimeMs == 0) {
                    cmdState = 1;
                    unLockTimeMs = ts;
                    unLock = false;
                }
                if (isTrack && TrackTimeMs == 0) {
                    cmdState = 1;
                    TrackTimeMs = ts;
                    isTrack = false;
                }
                if (isCircle && CircleTimeMs == 0) {
                    cmdState = 1;
                    CircleTimeMs = ts;
                    isCircle = false;
                }
                mRule.mCtrl.Aile = RHraeSl.xPercent();
                mRule.mCtrl.Leve = RHraeSl.yPercent();
                mRule.mCtrl.Rudd = LHraeSl.xPercent();
                // For 100 ms after cancel-land the throttle is forced to full; after that the left
                // stick's vertical axis drives it again.
                if (ts - CancelLandTimeMs <= 100) {
                    mRule.mCtrl.Htro = 1.0f;
                } else {
                    CancelLandTimeMs = 0;
                    mRule.mCtrl.Htro = LHraeSl.yPercent();
                }
                mRule.mCtrl.tAile = 32;
                mRule.mCtrl.tLeve = 32;
                mRule.mCtrl.isFast = spMode == SpMode.Fast;
                mRule.mCtrl.CFMode = false;
                // Each flag below stays asserted for 1000 ms after its start time and resets the
                // time to zero afterwards; with a zero start time the difference is the current
                // epoch time, so the flag stays false.
                if (ts - calXTimeMs <= 1000) {
                    mRule.mCtrl.LevelCor = true;
                } else {
                    calXTimeMs = 0;
                    mRule.mCtrl.LevelCor = false;
                }
                if (ts - calYTimeMs <= 1000) {
                    mRule.mCtrl.MagCor = true;
                } else {
                    calYTimeMs = 0;
                    mRule.mCtrl.MagCor = false;
                }
                if (ts - unLockTimeMs <= 1000) {
                    mRule.mCtrl.unLock = true;
                } else {
                    mRule.mCtrl.unLock = false;
                    unLockTimeMs = 0;
                }
                if (ts - tkOfTimeMs <= 1000) {
                    mRule.mCtrl.isTakeOff = true;
                } else {
                    mRule.mCtrl.isTakeOff = false;
                    tkOfTimeMs = 0;
                }
                if (ts - CircleTimeMs <= 1000) {
                    mRule.mCtrl.isCircle = true;
                } else {
                    mRule.mCtrl.isCircle = false;
                    CircleTimeMs = 0;
                }
                if (ts - landTimeMs <= 1000) {
                    mRule.mCtrl.isLand = true;
                } else {
                    mRule.mCtrl.isLand = false;
                    landTimeMs = 0;
                }
                if (ts - stopTimeMs <= 1000) {
                    mRule.mCtrl.isStop = true;
                } else {
                    mRule.mCtrl.isStop = false;
                    stopTimeMs = 0;
                }
                if (ts - homeTimeMs <= 1000) {
                    mRule.mCtrl.isTrunBack = true;
                } else {
                    mRule.mCtrl.isTrunBack = false;
                    homeTimeMs = 0;
                }
                if (ts - cancelTimeMs <= 1000) {
                    mRule.mCtrl.Cancel = true;
                } else {
                    mRule.mCtrl.Cancel = false;
                    cancelTimeMs = 0;
                }
                if (ts - TrackTimeMs <= 1000) {
                    mRule.mCtrl.isTrack = true;
                } else {
                    mRule.mCtrl.isTrack = false;
                    TrackTimeMs = 0;
                }
                // Flip mode is held up to 2000 ms but ends at once when onSliderChange reports
                // true, and its timer resets then.
                if (ts - rollTimesMs <= 2000 && !onSliderChange()) {
                    mRule.mCtrl.FlipMode = true;
                } else {
                    rollTimesMs = 0;
                    mRule.mCtrl.FlipMode = false;
                }
                if (ts - sdPicTimeMs <= 1000) {
                    mRule.mCtrl.Photo = true;
                } else {
                    mRule.mCtrl.Photo = false;
                    sdPicTimeMs = 0;
                }
                if (ts - followTimeMs <= 1000) {
                    mRule.mCtrl.isFollow = true;
                } else {
                    mRule.mCtrl.isFollow = false;
                    followTimeMs = 0;
                }
                mRule.mCtrl.Video = isSDRec;
                // The gimbal slider has a dead band between 0.45 and 0.55; above it sends 0x01,
                // below it 0x02, inside it 0x00.
                mRule.mCtrl.isPTZ_V = (byte) (mPtzSlider.getPercent() > 0.55f ? 0x01 : mPtzSlider.getPercent() < 0.45f ? 0x02 : 0x00);
                mRule.mCtrl.FDis = 0;
                // This overwrites the cmdState set by the latching above, using only calibration,
                // take-off, land, stop and flip timers; follow, home, photo and the others do not
                // keep it at 1.
                cmdState = (calXTimeMs == 0 && calYTimeMs == 0 && tkOfTimeMs == 0 && landTimeMs == 0 && stopTimeMs == 0 && rollTimesMs == 0) ? 0 : 1;
                int temp = 0;
                byte[] x = mRule.setCtrlCmd(mRule.mCtrl);
                String msg = String.format(Locale.ENGLISH, "发码[%d] %s", temp, "操控");
                if (mPro != null)
                    mPro.DataForward(x, temp, msg);
            }
        }

        /**
         * Timed mode: a timeout of 0 never expires, a negative timeout means the command already
         * finished and is skipped, and the end callback runs once when elapsed time exceeds the
         * timeout.
         */
        private void onSendModeTime(lxCmdInFo cmdinfo) {
            if (cmdinfo == null) {
                return;
            }
            if (cmdinfo.mTimeOutMs < 0) {
                return;
            }
            long ts = System.currentTimeMillis();
            Log.i(TAG, "run: " + cmdinfo.mMsg + "  " + cmdinfo.mTimeOutMs + " " + cmdinfo.mTimmingMs + " " + (ts - cmdinfo.mTimmingMs));
            if (cmdinfo.mTimeOutMs != 0 && ts - cmdinfo.mTimmingMs > cmdinfo.mTimeOutMs) {
                cmdinfo.mTimeOutMs = -1;
                Log.d(TAG, "跟随发码回调 sendmodetime");
                onSendCmdEndCbk(cmdinfo);
            } else {
                onSendCmdData(cmdinfo);
            }
        }

        /**
         * Count mode: a positive count is decremented per send and marked -1 after the last one, a
         * negative count is finished and skipped, and a count of 0 sends forever.
         */
        private void onSendModeCount(lxCmdInFo cmdinfo) {
            if (cmdinfo == null) {
                return;
            }
            if (cmdinfo.maxCount < 0) {
                return;
            }
            if (cmdinfo.maxCount > 0) {
                cmdinfo.maxCount--;
                onSendCmdData(cmdinfo);
                if (cmdinfo.maxCount == 0) {
                    cmdinfo.maxCount = -1;
                    onSendCmdEndCbk(cmdinfo);
                    Log.d(TAG, "跟随发码回调 sendmodecount");
                }
            } else {
                onSendCmdData(cmdinfo);
            }
        }

        /**
         * A null id clears the whole queue; otherwise every entry whose id equals it is removed.
         */
        public void stopCmd(lxSMRule.MsgId Uobj) {
            synchronized (mCmdList) {
                if (Uobj != null) {
                    Iterator<lxCmdInFo> iterator = mCmdList.iterator();
                    while (iterator.hasNext()) {
                        lxCmdInFo next = iterator.next();
                        if (Uobj.equals(next.mUObj)) {
                            iterator.remove();
                            Log.i(TAG, "stopCmd: " + Uobj);
                        }
                    }
                } else {
                    mCmdList.clear();
                }
            }
        }

        /**
         * 以一定的周期时间发送数据
         *
         * @param cycleTms  周期时间
         * @param msg       发送消息提示
         * @param Uobj      发送对象,取消发送判断条件
         * @param data      发送数据
         * @param Cbk       发送回调(未使用)
         */
        public void sendTime(long cycleTms, String msg, Object Uobj, byte[] data, SendCmdEndCbk Cbk) {
            synchronized (mCmdList) {
                lxCmdInFo cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Times, Uobj);
                // The cycle time becomes the first argument and lxCmdInFo.eCycleTime the second,
                // mirroring sendCount; the callback argument is not stored.
                cmdinfo.init(cycleTms, lxCmdInFo.eCycleTime, msg, data, null);
                mCmdList.add(cmdinfo);
            }
        }

        /**
         * 发送某个数据的个数
         *
         * @param count     发送个数
         * @param msg       发送消息提示
         * @param Uobj      发送对象,取消发送判断条件
         * @param data      发送数据
         * @param Cbk       发送回调(未使用)
         */
        public void sendCount(int count, String msg, Object Uobj, byte[] data, SendCmdEndCbk Cbk) {
            synchronized (mCmdList) {
                lxCmdInFo cmdinfo = new lxCmdInFo(lxCmdInFo.SMode.Count, Uobj);
                cmdinfo.init(count, lxCmdInFo.eSendCount, msg, data, null);
                mCmdList.add(cmdinfo);
            }
        }

        /**
         * Empty or null payloads are skipped; a null protocol instance is logged as result -1.
         */
        private void onSendCmdData(lxCmdInFo cmdinfo) {
            if (cmdinfo == null) {
                return;
            }
            if (cmdinfo.mData != null && cmdinfo.mData.length != 0) {
                String msg = String.format(Locale.ENGLISH, "发码[%d] %s", 0, cmdinfo.mMsg);
                Cmdmsg = msg;
                int res = (mPro != null) ? mPro.DataForward(cmdinfo.mData, 0, msg) : -1;
                Log.d(TAG, "onSendCmdData: " + res + " msg" + msg);
            }
        }

        /**
         * A command whose second payload byte is 0x4 stays queued and is rearmed with count 1, so
         * it repeats until CruiseOk is set; other commands are removed when they end.
         */
        private void onSendCmdEndCbk(lxCmdInFo cmdinfo) {
            synchronized (mCmdList) {
                if (cmdinfo != null) {
                    if (mCmdList.size() > 0) {
                        // This reads mData[1], so a command reaching its end must carry at least
                        // two payload bytes.
                        if (cmdinfo.mData[1] == 0x4) {
                            if (CruiseOk) {
                                CruiseOk = false;
                                mCmdList.remove(cmdinfo);
                            }
                            cmdinfo.maxCount = 1;
                        } else {
                            mCmdList.remove(cmdinfo);
                        }
                    }
                }
            }
            // The command's callback, if any, runs on the UI thread after the queue lock is
            // released.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cmdinfo != null) {
                        if (cmdinfo.Cbk != null) {
                            cmdinfo.Cbk.onSendCmdEndCbk(cmdinfo);
                        }
                    }
                }
            });
        }
    }

    public interface SendCmdEndCbk {
        void onSendCmdEndCbk(lxCmdInFo item);
    }

    // 音视频合成
    public class MuxAudio extends Thread {
        @Override
        public void run() {
            super.run();
            muxVideoAudio(mRecPath, voicepath, getDocumentPath(true), ActStPlay.this);
        }
    }

    private String mRecPath = null;

    /**
     * 视频和音频混合, 完成后删除原视频文件并保存到相册
     *
     * @param video_path  视频文件
     * @param audio_path  音频文件
     * @param output_path 输出文件
     * @param context     上下文
     */
    public static void muxVideoAudio(String video_path, String audio_path, final String output_path, final Context context) {
        try {
            int format_video_index;
            int format_audio_index;
            // 分离器
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(video_path);
            //提取Audio
            MediaExtractor extractor1 = new MediaExtractor();
            extractor1.setDataSource(audio_path);
            //合成器
            MediaMuxer mmux = new MediaMuxer(output_path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Only track 0 of each input is used, so the video file's first track must be video
            // and the audio file's first track audio.
            extractor.selectTrack(0);
            MediaFormat input_format = extractor.getTrackFormat(0);
            format_video_index = mmux.addTrack(input_format);
            extractor1.selectTrack(0);
            MediaFormat input_format1 = extractor1.getTrackFormat(0);
            format_audio_index = mmux.addTrack(input_format1);
            Log.d(TAG, "Video Format " + input_format.toString());
            Log.d(TAG, "Audio Format " + input_format1.toString());
            // Each sample must fit in 256 KiB minus the 100-byte offset used when reading; a
            // larger sample makes readSampleData fail and ends in the catch below.
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            ByteBuffer buffer1 = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo info1 = new MediaCodec.BufferInfo();
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            extractor1.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            mmux.start();

            boolean ok_video = false;
            // 写入video直到结束
            while (!ok_video) {
                info.offset = 100;
                info.size = extractor.readSampleData(buffer, info.offset);
                // info1.size is still 0 here, so only the video read ends this loop.
                if (info1.size < 0 || info.size < 0) {
                    info.size = 0;
                    ok_video = true;
                } else {
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = extractor.getSampleFlags();
                    mmux.writeSampleData(format_video_index, buffer, info);
                    extractor.advance();
                }
            }

            boolean ok_audio = false;
            // 写入audio直到结束
            while (!ok_audio) {
                info1.offset = 100;
                info1.size = extractor1.readSampleData(buffer1, info1.offset);
                // info.size was reset to 0 when the video loop ended, so only the audio read ends
                // this loop.
                if (info.size < 0 || info1.size < 0) {
                    info1.size = 0;
                    ok_audio = true;
                } else {
                    info1.presentationTimeUs = extractor1.getSampleTime();
                    info1.flags = extractor1.getSampleFlags();
                    mmux.writeSampleData(format_audio_index, buffer1, info1);
                    extractor1.advance();
                }
            }
            mmux.stop();
            mmux.release();
            Log.d(TAG, "Output--: " + output_path);
            // This spins until the source video is deleted, blocking this thread if deletion keeps
            // failing.
            while (!LgFile.deleteFile(video_path)) {
                Log.d(TAG, "Output--未删除");
            }

            // The album save is posted to the UI handler after 500 ms, and skipped when the output
            // path is null.
            uihandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (output_path != null) {
                        MediaUtils.saveVideoToAlbumIfNeed(context, output_path);
                    }
                }
            }, 500);

        } catch (IOException e) {
            Log.d(TAG, "Mixer Error 1 " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Mixer Error 2 " + e.getMessage());
        }
    }

    private enum SpMode {

        Low,
        Mid,

        Fast,
    }

    @Override
    public void onHwInFoCbk(lgPro uavPro, lgPro.lgHwInFo info) {

    }

    @Override
    public void onBoradCackCbk(lgPro uavPro, lgPro.lgBroadCast cast) {

    }

    @Override
    public void onCaptureCbk(lgPro uavPro, int temp, String path) {

    }

    @Override
    public void onlxDialotChose(int id, Map.Entry<String, Integer> data) {

    }

    @Override
    public void onlxDialogDismiss(int id) {

    }

    @Override
    public void onFileListCbk(lgPro uavPro, int DIndex, int mCount, lgPro.lgFileItem[] FItems) {

    }

    @Override
    public void onDlStateCbk(lgPro uavPro, int FIndex, lgPro.lgDlState DlState) {

    }
}
