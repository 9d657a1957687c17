/*
 * Lets the user pick a background track from a fixed list of eight bundled songs and returns the
 * pick to the caller. onCreate takes the shared MusicMediaHelper and stops it before onFindView
 * runs, because onFindView hands the same song list to both the adapter and the helper, so adapter
 * positions index the helper's list. Tapping an item starts or pauses preview playback through the
 * helper, and the item's set action or the back button finishes with result code 2 and the extras
 * "result", "singer" and "name". Playback is stopped on pause, back press and destroy.
 */
package com.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adapter.Music;
import com.adapter.MusicAdapter;
import com.cybeRel.MusicMediaHelper;
import com.cybeRel.lgUtil;
import com.elveNia.lxBtn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class mUSIC extends ActBasic {
    private FrameLayout bg;
    private TextView tip;
    private lxBtn back;
    private RecyclerView music;
    private MusicMediaHelper VPlayer = null;
    private int mMusic = 0;
    private String singer, name;
    private MediaPlayer mediaPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        VPlayer = MusicMediaHelper.getInstance();
        VPlayer.stopPlay();
        onFindView();
        onclick();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Stopping in onPause ends preview playback whenever the screen leaves the foreground, not
        // only on exit.
        VPlayer.stopPlay();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        VPlayer.stopPlay();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        VPlayer.stopPlay();
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }

    private void onclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // mMusic stays 0 until an item is set with a nonzero getid() value, and 0 is what
                // brings up the confirmation dialog.
                if (mMusic != 0) {
                    intent.putExtra("result", mMusic);
                    intent.putExtra("singer", singer);
                    intent.putExtra("name", name);
                    setResult(2, intent);
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mUSIC.this);
                    builder.setTitle("提示");
                    // The dialog asks whether to go back although the MV has no background music;
                    // confirming returns "result" 0 with no singer or name, and cancelling keeps
                    // the screen open.
                    builder.setMessage("当前MV未设置背景音乐，是否确认返回？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            intent.putExtra("result", 0);
                            setResult(2, intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    private void onFindView() {
        // The header row height scales Vy by 125/1063: with Vy = 2126 it is 250, and bg starts at
        // 250 + Idn, just below that row.
        float height = Vy * 125f / 1063f;
        float width = Vy;

        float btnSize = Idn;
        float bottomH = Vy;
        music = findViewById(R.id.musiclist);
        tip = findViewById(R.id.music_tip);
        tip.setText("Music");
        back = findViewById(R.id.music_back);
        back.Init(false, R.mipmap.top_icon_return, R.mipmap.top_icon_return);

        bg = findViewById(R.id.rcy_bg);

        float spY = Idn;
        lgUtil.setViewFLayout(0, spY, Vx, height, tip);     // 标签
        // back uses the header height for both sides, so it is a square at the left end of the tip
        // row.
        lgUtil.setViewFLayout(0, spY, height, height, back);    // 返回
        lgUtil.setViewFLayout(0, height + Idn, Vx, bottomH, bg);
        ArrayList<Music> ms = new ArrayList<>();
        ms.add(new Music("--邓紫棋", "来自天堂的魔鬼", R.raw.a1, R.mipmap.mgma));
        ms.add(new Music("--1797", "1797", R.raw.a1797, R.mipmap.a1797));
        ms.add(new Music("--黑猫", "黑猫-群星", R.raw.heimao, R.mipmap.heimaoa));
        ms.add(new Music("--庄心妍", "再见只是陌生人", R.raw.zxy, R.mipmap.zxya));
        ms.add(new Music("--谣君", "way back home", R.raw.waybackhome, R.mipmap.yj));
        ms.add(new Music("--Kelly Donovan", "I'm Always Here", R.raw.imhere, R.mipmap.kelldown));
        ms.add(new Music("--Kelly Donovan", "One", R.raw.one, R.mipmap.kelldown));
        ms.add(new Music("--Deepmaniak", "something just like this", R.raw.something, R.mipmap.dep));

        //设置适配器
        MusicAdapter adapter = new MusicAdapter(this, ms);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        music.setLayoutManager(manager);
        music.setAdapter(adapter);
        // The helper gets the same list object as the adapter, so any adding, removing or
        // reordering of songs must happen before this point for positions to stay in step.
        VPlayer.setMusicDatas(this, ms);
        adapter.setOnItemClickLitener(new MusicAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, boolean isStart, String path) {
                // isStart comes from the adapter: true starts the song at position, and false
                // calls playPause on the helper instead.
                if (isStart) {
                    Log.d("Test", "开始播放");
                    VPlayer.startPlay(mUSIC.this, position);
                } else {
                    VPlayer.playPause();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemSet(View view, int position) {
                // The fields are updated even when getid() is 0, but the screen finishes only for
                // a nonzero value.
                mMusic = ms.get(position).getid();
                singer = ms.get(position).getsinger();
                name = ms.get(position).getName();
                Intent intent = new Intent();
                if (mMusic != 0) {
                    intent.putExtra("result", mMusic);
                    intent.putExtra("singer", singer);
                    intent.putExtra("name", name);
                    setResult(2, intent);
                    finish();
                }
            }
        });
    }

    //播放
    private void btnPlay(int id) throws IOException {
        mediaPlayer = MediaPlayer.create(mUSIC.this, id);
        mediaPlayer.start();
    }

    //停止
    private void btnPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Log.d("TEST", "停止播放--");
            mediaPlayer.stop();
        }
    }

}
