/*
 * Plays a raw sound resource through a single MediaPlayer and replaces the previous player on
 * every play call.
 */
package com.cybeRel;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class PlyaViedo {
    private MediaPlayer mediaPlayer;

    public void play(int resid, Context context) {
        // An earlier player is reset if it is playing and is always released before a new one is
        // created, so only one player exists at a time.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
                Log.d("lxGesture", "播放重置");
            }
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, resid);
        // MediaPlayer.create returns null on failure. One retry is made, and the player is started
        // only if it is non-null.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, resid);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } else {
            mediaPlayer.start();
        }
    }

    public void btnPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                Log.d("TEST", "停止播放--");
                // After stop() the player needs preparing before it can start again. play avoids
                // that by building a new player.
                mediaPlayer.stop();
            }
        }
    }

    public void Destroy() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
