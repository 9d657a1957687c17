/*
 * An album chooser screen with buttons for local pictures and recordings, plus SD-card picture and
 * recording buttons that show only while mPro reports the card online. A MyThread polls that
 * status every 50 ms from onPostResume until onDestroy. When the status changes, it reruns
 * lgSetLayout on the UI thread to show or hide the SD buttons and re-center the rest. The local
 * buttons open ActAlbum for a result, and a result code of 1 means go home; this screen passes it
 * on by finishing with 1 as well.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.PlyaViedo;
import com.cybeRel.lgUtil;
import com.elveNia.lxImg;
import com.symax30.R;

public class ActAlbumSel extends ActBasic {

    private static final String TAG = "ActAlbumSel";
    /**
     * Polled for the SD-card status and disconnected in onDestroy.
     */
    private lgPro mPro = lxSigPro.getLogicInstance();

    /*-------------------  Declar View ----------------- */

    private lxImg mBackBtn;

    private lxImg mReturnBtn;

    private lxImg mLcPicBtn;

    private lxImg mLcRecBtn;

    private lxImg mSdPicBtn;

    private lxImg mSdRecBtn;

    private View mLine;

    private com.cybeRel.PlyaViedo mp4;

    /**
     * The launching screen, read from eAlbumFromKey; -1 when absent. onDestroy uses it to decide
     * whether to disconnect.
     */
    private int AlbumFromAct = -1;
    /**
     * onReturn sets this just before finish, so onDestroy sees the final choice.
     */
    private boolean isBackHome = false;

    private MyThread mThread = null;
    /**
     * Written by the polling thread and read by lgSetLayout on the UI thread; it starts false, so
     * the first layout hides the SD buttons.
     */
    public boolean HasSdCar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_albumsel);

        mp4 = new PlyaViedo();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            AlbumFromAct = bundle.getInt(ActAlbum.eAlbumFromKey, -1);
        }

        onFindView();
        onSetListenerCbk();
        lgSetLayout();

        mPro.Interface = null;
    }

    private void onFindView() {
        mBackBtn = findViewById(R.id.ActAlbumSelBackBtn);
        mReturnBtn = findViewById(R.id.ActAlbumSelReturnBtn);
        mLcPicBtn = findViewById(R.id.ActAlbumSelLcPicBtn);
        mLcRecBtn = findViewById(R.id.ActAlbumSelLcRecBtn);
        mSdPicBtn = findViewById(R.id.ActAlbumSelSdPicBtn);
        mSdRecBtn = findViewById(R.id.ActAlbumSelSdRecBtn);
        mLine = findViewById(R.id.ActAlbumSelLine);

        mBackBtn.Init(false, R.mipmap.home_nor, R.mipmap.home_sel);
        mReturnBtn.Init(false, R.mipmap.folderbackbtn_nor, R.mipmap.folderbackbtn_sel);
        mLcPicBtn.Init(false, R.mipmap.picfilebtn_nor, R.mipmap.picfilebtn_sel);
        mLcRecBtn.Init(false, R.mipmap.videofilebtn_nor, R.mipmap.videofilebtn_sel);
        mSdPicBtn.Init(false, R.mipmap.picfilebtn_nor, R.mipmap.picfilebtn_sel);
        mSdRecBtn.Init(false, R.mipmap.videofilebtn_nor, R.mipmap.videofilebtn_sel);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        startMThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // The poller is stopped first so it schedules no further layouts. The disconnect then
        // happens when going home, or when the screen was not opened from play.
        stopMThread();

        /*-------------------  Need DisConnect ----------------- */

        if (mPro != null && (isBackHome || AlbumFromAct != ActAlbum.eAlbumFromPlay)) {
            Log.i(TAG, "onDestroy: " + isBackHome + "  " + (AlbumFromAct != ActAlbum.eAlbumFromPlay));
            mPro.DisConnect();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key acts like the return button: result 0 and no home request.
        onReturn(false);
    }

    /**
     * Result 1 asks the caller to go home as well, while 0 only goes back one level.
     */
    private void onReturn(boolean IsToHome) {
        isBackHome = IsToHome;
        if (isBackHome) {
            setResult(1, null);
        } else {
            setResult(0, null);
        }

        finish();
    }

    /**
     * Matched in onActivityResult to recognize the result of an ActAlbum launch.
     */
    private static final int eRequestCodeActAlbum = 101;

    private void onSetListenerCbk() {

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbumSel.this);
                onReturn(true);
            }
        });

        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbumSel.this);
                onReturn(false);
            }
        });

        mLcPicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbumSel.this);
                Bundle bundle = new Bundle();
                bundle.putInt(ActAlbum.eAlbumFromKey, AlbumFromAct);
                bundle.putInt(ActAlbum.eAlbumModelKey, ActAlbum.eAlbumModelPic);
                lgUtil.GotoActivityRs(
                        ActAlbumSel.this,
                        ActAlbum.class,
                        bundle,
                        eRequestCodeActAlbum);
            }
        });

        mLcRecBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbumSel.this);
                Bundle bundle = new Bundle();
                bundle.putInt(ActAlbum.eAlbumModelKey, ActAlbum.eAlbumModelRec);
                lgUtil.GotoActivityRs(
                        ActAlbumSel.this,
                        ActAlbum.class,
                        bundle,
                        eRequestCodeActAlbum);
            }
        });

        mSdPicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbumSel.this);
            }
        });

        mSdRecBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbumSel.this);
            }
        });
    }

    private void lgSetLayout() {

        // The top bar is 10% of Vy high and 1.3 times as wide, and the buttons are square. For
        // Vx=1000 and Vy=500 the bar is 65x50, btnWidth is min(150,200)=150, intervalWidth is
        // min(45,50)=45 and the step is 195.
        final float TopBarHeight = 0.1f * Vy;
        final float TopBarWidth = 1.3f * TopBarHeight;
        final float btnWidth = Math.min(0.3f * Vy, 0.8f * Vx / 4);
        final float intervalWidth = Math.min(0.3f * btnWidth, 0.2f * Vx / 4);
        final float DelitaX = btnWidth + intervalWidth;

        // The SD buttons start just right of center; with the numbers above, SdPic is at 522.5 and
        // SdRec at 717.5, both at y=(500-150)/2=175.
        final float mStartX = Vx / 2 + intervalWidth / 2;

        lgUtil.setViewFLayout(0, 0, TopBarWidth, TopBarHeight, mBackBtn);
        lgUtil.setViewFLayout(Vx - TopBarWidth, 0, TopBarWidth, TopBarHeight, mReturnBtn);

        // A 1 px line directly under the top bar, across the full width.
        lgUtil.setViewFLayout(0, TopBarHeight, Vx, 1.0f, mLine);

        // Hidden SD buttons are still positioned, so they appear in place as soon as HasSdCar
        // flips.
        mSdPicBtn.setVisibility(HasSdCar ? View.VISIBLE : View.GONE);
        mSdRecBtn.setVisibility(HasSdCar ? View.VISIBLE : View.GONE);

        lgUtil.setViewFLayout(mStartX, (Vy - btnWidth) / 2, btnWidth, btnWidth, mSdPicBtn);
        lgUtil.setViewFLayout(mStartX + DelitaX, (Vy - btnWidth) / 2, btnWidth, btnWidth, mSdRecBtn);

        // With the card present, the local buttons mirror the SD ones left of center (LcRec at
        // 327.5, LcPic at 132.5 in the example). Without it, the two local buttons are centered
        // with one button width between them (at 275 and 575).
        final float mStartX2 = Vx / 2 - btnWidth - intervalWidth / 2;
        if (HasSdCar) {
            lgUtil.setViewFLayout(mStartX2, (Vy - btnWidth) / 2, btnWidth, btnWidth, mLcRecBtn);
            lgUtil.setViewFLayout(mStartX2 - DelitaX, (Vy - btnWidth) / 2, btnWidth, btnWidth, mLcPicBtn);
        } else {
            lgUtil.setViewFLayout(Vx / 2 - 3 * btnWidth / 2, (Vy - btnWidth) / 2, btnWidth, btnWidth, mLcPicBtn);
            lgUtil.setViewFLayout(Vx / 2 + 1 * btnWidth / 2, (Vy - btnWidth) / 2, btnWidth, btnWidth, mLcRecBtn);
        }
    }

    public class MyThread extends Thread {

        /**
         * Set by stopMThread to end the loop.
         */
        public boolean IsExit = false;

        @Override
        public void run() {
            while (!IsExit) {
                try {
                    // The interrupt from stopMThread wakes this sleep and ends the thread at once.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }

                final boolean IsOnline = mPro.sdCarIsOnline();
                Log.d(TAG, "run: " + IsOnline);
                // Layout is redone only when the status changes, so the 50 ms poll does not post
                // work on every pass; the view update has to run on the UI thread.
                if (IsOnline != HasSdCar) {
                    HasSdCar = IsOnline;
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    lgSetLayout();
                                }
                            }
                    );
                }
            }
        }
    }

    private void startMThread() {
        // Stopping first means a repeated onPostResume replaces the tracked poller instead of
        // starting a second one beside it.
        stopMThread();
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    private void stopMThread() {
        if (mThread != null) {
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + "请求:" + requestCode + "  " + "结果:" + resultCode);
        switch (requestCode) {
            case eRequestCodeActAlbum: {
                // A result of 1 from ActAlbum means go home, so this screen finishes with 1 too
                // and passes the request to its own caller.
                if (resultCode == 1) {
                    onReturn(true);
                }
                break;
            }
        }
    }
}
