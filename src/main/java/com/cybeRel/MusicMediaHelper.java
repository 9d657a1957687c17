/*
 * Keeps one shared MediaPlayer that plays a list of Music items by index and offers play, pause,
 * resume, seek, previous, next and stop controls. setMusicDatas must run first. It stores the list
 * and the context and builds the player from the first item, and startPlay then resets and reloads
 * that player for each track. What happens at the end of a track depends on playMode. Mode 1 moves
 * to the next index with wrap-around and reports it through mPlayNextCallback, and any other value
 * restarts the same track. stopPlay releases the player, so later play calls do nothing until
 * setMusicDatas builds a new one.
 */
package com.cybeRel;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;

import com.adapter.Music;

import java.util.ArrayList;

public class MusicMediaHelper {

    private static MusicMediaHelper mInstance;
    private MediaPlayer mediaPlayer;
    private ArrayList<Music> musicResIds;
    private int playMode = 0;//0无限单曲循环 1所有歌曲循环
    private int currentPlayPostion = 0;
    private boolean isPlay = false;
    public boolean isPrepare = false;
    private SeekBar seekBar;
    int musicId = 0;
    private Context context;

    private MusicMediaHelper() {
    }

    /**
     * Creates the single instance on the first call, with no locking around the null check.
     */
    public static MusicMediaHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MusicMediaHelper();
        }
        return mInstance;
    }

    public interface PlayNextCallback {
        void play(int nextPostion);
    }

    public PlayNextCallback mPlayNextCallback;

    public void setMusicDatas(Context context, ArrayList<Music> list) {
        musicResIds = list;
        this.context = context;
        // Only the first entry's path is used here. MediaPlayer.create returns null when it cannot
        // load that URI, and an empty list throws from get(0).
        mediaPlayer = MediaPlayer.create(context,
                Uri.parse(list.get(0).getPath()));
        for (Music music : musicResIds) {
            Log.e("setMusicResIds", "startPlay   " + music.getPath());
        }
    }

    /**
     * Replaces the list without touching the player, so indices passed to startPlay refer to the
     * new list from then on.
     */
    public void setMusicResIds(ArrayList<Music> list) {
        musicResIds = list;
        for (Music music : musicResIds) {
            Log.e("setMusicResIds", "startPlay   " + music.getPath());
        }
    }

    public void startPlay(Context context, int postion) {
        // The index is recorded before any check, so playNext and playLast count from it even when
        // the path is empty or loading fails.
        currentPlayPostion = postion;
        try {
            String path = musicResIds.get(postion).getPath();
            if (TextUtils.isEmpty(path)) return;
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(context, Uri.parse(path));
                Log.e("startPlay", "startPlay  p " + postion + " mediaPlayer " + (mediaPlayer != null) + " path " + path);
                // prepare() is synchronous, so the track is loaded and started on this thread
                // before the listeners below are installed. Any exception, including an
                // out-of-range index, ends in the catch and is only logged.
                mediaPlayer.prepare();
                mediaPlayer.start();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Example: with three tracks in mode 1, finishing index 2 calls playNext,
                        // which wraps to 0, loads that track and passes 0 to the callback.
                        if (playMode == 1) {
                            int number = playNext();
                            if (mPlayNextCallback != null) {
                                mPlayNextCallback.play(number);
                            }
                        } else {
                            mp.start();
                        }
                    }
                });

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e("onPrepared", "onPrepared: ");
                        // getDuration returns 0 until this listener has set the flag.
                        isPrepare = true;
                        mediaPlayer.start();
                    }
                });
            }
        } catch (Exception e) {
            Log.v("MusicService", e.getMessage());
        }
    }

    public void setMusicPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getMusicPlayMode() {
        return playMode;
    }

    /**
     * Wraps from the last index to 0, otherwise adds one. For example, with five tracks, current 4
     * gives 0 and current 1 gives 2. The result is stored in musicId and played with the context
     * saved by setMusicDatas.
     */
    public int playNext() {
        if (currentPlayPostion == (musicResIds.size() - 1)) {
            musicId = 0;
        } else {
            musicId = currentPlayPostion + 1;
        }
        Log.e("playNext", "playNext " + musicId);
        startPlay(context, musicId);
        return musicId;
    }

    /**
     * Mirrors playNext. Index 0 wraps to size - 1, which is 4 for five tracks, and any other index
     * steps back by one.
     */
    public int playLast() {
        if (currentPlayPostion == 0) {
            musicId = musicResIds.size() - 1;
        } else {
            musicId = currentPlayPostion - 1;
        }
        Log.e("playNext", "playNext " + musicId);
        startPlay(context, musicId);
        return musicId;
    }

    public void playPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void playGoon() {
        if (mediaPlayer != null) {
            // Resumes after playPause and installs the same completion rule as startPlay.
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playMode == 1) {
                        int number = playNext();
                        if (mPlayNextCallback != null) {
                            mPlayNextCallback.play(number);
                        }
                    } else {
                        mp.start();
                    }
                }
            });
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer == null) return false;
        return mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        } else {
            return mediaPlayer.getCurrentPosition();
        }
    }

    public int getDuration() {
        if (mediaPlayer != null && isPrepare) {
            Log.e("getDuration", "getDuration " + mediaPlayer.getDuration());
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public void stopPlay() {
        // Resets the index to 0 and releases the player. Because the field is then null, the
        // playback methods fall back to their null guards until setMusicDatas creates a new
        // player.
        currentPlayPostion = 0;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setPlayerSeekTo(int progress) {
        if (mediaPlayer != null) {
            // progress is in milliseconds, as MediaPlayer.seekTo expects, the same unit as
            // getCurrentPosition and getDuration.
            mediaPlayer.seekTo(progress); //将进度设置为进度条当前的进度
        }
    }
}
