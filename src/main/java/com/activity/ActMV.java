/*
 * Shows the drone's live YUV420 frames in a split-screen view and, on request, records them to an
 * MP4 that can be merged with a chosen music track. Frames arrive through the lgPro callbacks
 * while the screen is resumed. onStreamCbk opens the recording on the first frame after Start,
 * because the frame supplies the width and height. mTmpPath and mOutPath carry the state between
 * that callback and onStopRec: equal paths mean there is no music, while different paths make a
 * worker thread copy the raw track to the cache and mux it with the cached video into the MV
 * folder.
 */
package com.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.adapter.FilterAdapter;
import com.adapter.FilterBean;
import com.cybeRel.LgFile;
import com.cybeRel.Muxrecord;
import com.cybeRel.PlyaViedo;
import com.cybeRel.lgUtil;
import com.elveNia.lxImg;
import com.garsaTro.lgXxhView1;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * MV 编辑: 飞机的实时画面按所选分屏效果录成视频, 可选背景音乐(mUSIC), 合成后存入相册读取的 MV 文件夹.
 */
public class ActMV extends ActBasic implements lgPro.Callback, FilterAdapter.OnItemClickListener {
    private static final String TAG = "ActMV";
    private static final int eRequestCodeMusic = 1;
    /**
     * Paired with SplitImg by index, so the two arrays must stay the same length: the filter list
     * is built from SplitImg, and onItemClick indexes SplitList with the tapped position. Tapping
     * the fifth tile (position 4) gives a 6-way split.
     */
    private static final int[] SplitList = {1, 2, 3, 4, 6, 9};
    private static final int[] SplitImg = {R.mipmap.mv_split_1, R.mipmap.mv_split_2, R.mipmap.mv_split_3,
            R.mipmap.mv_split_4, R.mipmap.mv_split_6, R.mipmap.mv_split_9};
    private final lgPro mPro = lxSigPro.getLogicInstance();
    private lgXxhView1 mView;
    private TextView MusicTx, StartBtn;
    private PlyaViedo mp4;
    private int mMusicId = 0;          // mUSIC 返回的音乐 raw id, 0 为无音乐
    private boolean isRec = false;     // 录制中: 下一帧开始编码
    private String mTmpPath = null;    // 正在录制的文件: 有音乐时在缓存中, 无音乐时即 mOutPath
    private String mOutPath = null;    // MV 文件夹中的成品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mv);
        mp4 = new PlyaViedo();
        mView = findViewById(R.id.ActMVXxhView);
        MusicTx = findViewById(R.id.ActMVMusicTx);
        StartBtn = findViewById(R.id.ActMVStartBtn);
        lxImg backBtn = findViewById(R.id.ActMVBackBtn);
        backBtn.Init(false, R.mipmap.set_back_nor, R.mipmap.set_back_sel);
        backBtn.setOnClickListener((View v) -> finish());
        findViewById(R.id.ActMVMusicBtn).setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActMV.this);
            lgUtil.GotoActivityRs(ActMV.this, mUSIC.class, null, eRequestCodeMusic);
        });
        StartBtn.setOnClickListener((View v) -> {
            mp4.play(R.raw.btnclick, ActMV.this);
            // Start only raises isRec; the file itself is opened by onStreamCbk on the next frame.
            if (isRec) {
                onStopRec();
            } else {
                isRec = true;
                StartBtn.setText(R.string.ShowMsg_stop);
            }
        });
        // 分屏效果: 第 i 个图块对应 SplitList[i] 分屏
        List<FilterBean> beans = new ArrayList<>();
        for (int i = 0; i < SplitImg.length; i++) {
            beans.add(new FilterBean(SplitImg[i], i == 0));
        }
        FilterAdapter adapter = new FilterAdapter(this, beans);
        adapter.setOnItemClick(this);
        RecyclerView list = findViewById(R.id.ActMVFilterList);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so the callbacks below reach this screen only while it
        // is resumed.
        mPro.Interface = this;
        if (mPro.StState() != 2) {
            mPro.StPlay(-1);
        }
    }

    @Override
    protected void onPause() {
        // A recording that is still running is closed, and with music handed to the muxing thread,
        // before the screen stops receiving frames.
        if (isRec) {
            onStopRec();
        }
        mPro.Interface = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mView.destroy();
        mp4.Destroy();
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        mView.setSplitScreen(SplitList[position]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for the music request that carries data changes the choice; a result id of
        // 0 means no music and blanks the label.
        if (requestCode == eRequestCodeMusic && resultCode == 2 && data != null) {
            mMusicId = data.getIntExtra("result", 0);
            MusicTx.setText(mMusicId == 0 ? "" : data.getStringExtra("name") + data.getStringExtra("singer"));
        }
    }

    /**
     * 停止录制: 无音乐时已直接录在 MV 文件夹, 有音乐时在工作线程中与音乐合成(Muxrecord 合成后删除缓存中的录像).
     */
    private void onStopRec() {
        // isRec is cleared before mTmpPath is reset, so the next frame does not open a new
        // recording.
        isRec = false;
        StartBtn.setText(R.string.main_StartTx);
        // mTmpPath is still null when Stop comes before any frame opened a file, so there is
        // nothing to close.
        if (mTmpPath == null) {
            return;
        }
        mView.stopRecord();
        final String tmp = mTmpPath;
        final String out = mOutPath;
        mTmpPath = null;
        // Equal paths mean no music: the video was recorded straight into the MV folder and is
        // already finished.
        if (tmp.equals(out)) {
            return;
        }
        final int musicId = mMusicId;
        final File music = new File(getCacheDir(), "mv_music");
        new Thread(() -> {
            // Muxrecord 只能打开文件路径, raw 音乐先复制成文件
            try (InputStream in = getResources().openRawResource(musicId);
                 OutputStream os = new FileOutputStream(music)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            } catch (Exception e) {
                Log.e(TAG, "onStopRec: " + e);
                return;
            }
            // Runs after the try block has closed both streams, so the copied track is complete
            // when Muxrecord reads it.
            Muxrecord.muxVideoAudio(tmp, music.getPath(), out);
        }).start();
    }

    @Override
    public void onStreamCbk(lgPro pro, lgPro.lgFrameInFo frame) {
        // 只有 YUV420 帧可以分屏显示和录制
        if (frame == null || frame.FrameType != 2) {
            return;
        }
        // Opened here rather than on Start because the frame gives the size; until startARecord
        // returns 0, mTmpPath stays null and each following frame tries again.
        if (isRec && mTmpPath == null) {
            String dir = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? lgPro.getMVPath(this)
                    : getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/MV/";
            LgFile.createDir(dir);
            String name = "MV_" + FileManageSys.y_sformat.format(new Date()) + ".mp4";
            // With music the video goes to the cache and the mux writes dir + name; without music
            // both paths are dir + name. For example, with name MV_x.mp4 and a chosen track, the
            // temporary file is cacheDir/MV_x.mp4 and the output is dir/MV_x.mp4.
            String path = (mMusicId == 0 ? dir : getCacheDir() + "/") + name;
            if (mView.startARecord(frame.W, frame.H, path) == 0) {
                mTmpPath = path;
                mOutPath = dir + name;
            }
        }
        mView.onDrawFrame(frame.FrameBuf, frame.W, frame.H);
    }

    @Override
    public void onCntStateCbk(lgPro pro, int State) {
        if (State == 5) {
            pro.StPlay(-1);
        }
    }

    @Override
    public void onCfgCbk(lgPro pro, int State, int KId, String jSon) {
    }

    @Override
    public void onDevInFoCbk(lgPro pro, lgPro.lgDevInFo msgDevInFo) {
    }

    @Override
    public void onFileListCbk(lgPro pro, int State, int PkgType, lgPro.lgFileItem[] fileList) {
    }

    @Override
    public void onDlStateCbk(lgPro pro, int State, lgPro.lgDlState msgDlst) {
    }

    @Override
    public void onHwInFoCbk(lgPro pro, lgPro.lgHwInFo msgHwInFo) {
    }

    @Override
    public void onSrlDataCbk(lgPro pro, byte[] buffer) {
    }

    @Override
    public void onCaptureCbk(lgPro pro, int State, String fName) {
    }

    @Override
    public void onBroadCastCbk(lgPro pro, lgPro.lgBroadCast mBroadCastInFO) {
    }
}
