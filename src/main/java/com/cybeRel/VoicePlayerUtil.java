/*
 * Plays short UI sounds (a tip, record start, record end and a button click) through four
 * SoundPool instances holding one sample each, behind a lazily created singleton. init must run
 * before any play method, because it builds the pools and stores the sample IDs they return. Every
 * play call uses volume 0.8, priority 1, no looping and normal rate. onResume and onPause act on
 * the tip pool only, and onDestroy releases the tip and click pools.
 */
package com.cybeRel;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

import com.symax30.R;

public class VoicePlayerUtil {

    private static  VoicePlayerUtil btnPlayerUtil = null;

    private int soudId;
    private int soudRecId;
    private int soudRecEndId;


    private SoundPool soundPool;
    private SoundPool soundRec;
    private SoundPool soundEndRec;

    public static VoicePlayerUtil getInstance() {
        if (btnPlayerUtil == null) {
            btnPlayerUtil = new VoicePlayerUtil();
        }
        return btnPlayerUtil;
    }

    private VoicePlayerUtil() {

    }

    public void init(Context context) {
        soundPool = new SoundPool.Builder().build();
        soundRec = new SoundPool.Builder().build();
        soundEndRec = new SoundPool.Builder().build();
        btnpool = new SoundPool.Builder().build();
        //加载声音文件
        soudRecEndId = soundEndRec.load(context, R.raw.recording_end, 1);
        soudId = soundPool.load(context, R.raw.tip, 1);
        soudRecId = soundRec.load(context, R.raw.recording_star, 1);
        btnId = btnpool.load(context, R.raw.btnclick, 1);
    }

    private int btnId;
    private SoundPool btnpool;

    /**
     * 实现播放音乐*/
    public void play() {
        //play(int sound,播放音效文件的资源ID  floatleftVolume, 左声道音量值 floatrightVolume,   右声道音量值 intpriority,  音乐播放的优先级
        // intloop,是否循环播放，0为不循环，-1为循环 floatrate  播放的比率，0.5-2.0之间，1为正常比率)
        Log.d("btnplay","play ");
        soundPool.play(soudId, 0.8f, 0.8f, 1, 0, 1);
    }

    public void btnclick() {
        //play(int sound,播放音效文件的资源ID  floatleftVolume, 左声道音量值 floatrightVolume,   右声道音量值 intpriority,  音乐播放的优先级
        // intloop,是否循环播放，0为不循环，-1为循环 floatrate  播放的比率，0.5-2.0之间，1为正常比率)
        Log.d("btnplay","play ");
        btnpool.play(btnId, 0.8f, 0.8f, 1, 0, 1);
    }
    public void playRecS(int resid) {
        // Any resource other than recording_star plays the end-of-recording sound.
        if (resid == R.raw.recording_star) {
            soundRec.play(soudRecId, 0.8f, 0.8f, 1, 0, 1);
        } else {
            soundEndRec.play(soudRecEndId, 0.8f, 0.8f, 1, 0, 1);
        }
    }

    /**
     * 停止播放声音*/
    public void stop() {
        soundPool.stop(soudId);
        soundRec.stop(soudRecId);
    }

    /**
     * 设置音频的播放速率*/
    public void setRate(int rate) {
        // The int is widened to float, so only whole-number rates can be requested.
        soundPool.setRate(soudId, rate);
    }

    public void onResume() {
        //如果 SoundPool 是由 AudioAttributes 创建的，关于是否要在用户离开应用程序时暂停播放的默认行为、恢复先前暂停的流由 setAutoPause() 和
        // setAutoResume() 定义。默认情况下，自动暂停是启用的，而自动恢复是禁用的。
        soundPool.autoResume();
    }

    public void onPause() {
        //如果 SoundPool 是有 AudioAttributes 创建的，关于是否要在用户离开应用程序时暂停播放的默认行为、恢复先前停止的流由 setAutoPause() 和
        //setAutoResume() 定义，默认情况下，自动暂停是启用的，而自动恢复是禁用的。
        soundPool.autoPause();
    }

    /**
     * 回收
     */
    public void onDestroy() {
        // Released pools cannot be used again, so init must run before any further play or
        // btnclick call.
        stop();
        //用于卸载提前加载或正在加载的所有样本的方法。
        soundPool.unload(soudId);
        // 调用SoundPool的release方法将其涉及到的资源释放。
        soundPool.release();
        btnpool.unload(btnId);
        btnpool.release();
    }
}
