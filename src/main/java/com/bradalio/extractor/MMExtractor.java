/*
 * Wraps one MediaExtractor per file. A format getter selects the first track of its kind, and
 * readBuffer then copies that track's samples one at a time, recording each sample's time and
 * flags before advancing, so the getters describe the sample just read. seek and setStartPos move
 * to the nearest key frame at or before a position. stop releases the extractor, which cannot be
 * used afterwards.
 */
package com.bradalio.extractor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaExtractor 封装：选中一条音频或视频轨，逐个读取 sample
 */
public class MMExtractor {
    private static final String TAG = "MMExtractor";

    private MediaExtractor mExtractor = null;
    private long mCurSampleTime = 0;//当前 sample 的时间（微秒）
    private int mCurSampleFlag = 0;//当前 sample 的 MediaExtractor flag

    public MMExtractor(String path) {
        mExtractor = new MediaExtractor();
        try {
            // A failure is only logged, so the constructor never throws IOException.
            mExtractor.setDataSource(path);
        } catch (IOException e) {
            Log.e(TAG, "setDataSource: " + path, e);
        }
    }

    public MediaFormat getVideoFormat() {
        return selectTrack("video/");
    }

    public MediaFormat getAudioFormat() {
        return selectTrack("audio/");
    }

    // 选中第一条 mime 以 prefix 开头的轨道并返回它的格式；没有时返回 null
    private MediaFormat selectTrack(String prefix) {
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                mExtractor.selectTrack(i);
                return format;
            }
        }
        return null;
    }

    /**
     * 读取一个 sample 到 byteBuffer，返回大小；没有数据时返回 -1
     */
    public int readBuffer(ByteBuffer byteBuffer) {
        // clear resets position and limit, so the sample is written from offset 0 up to the
        // buffer's capacity.
        byteBuffer.clear();
        int size = mExtractor.readSampleData(byteBuffer, 0);
        if (size < 0) {
            return -1;
        }
        // These are read before advance, which moves the extractor to the next sample.
        mCurSampleTime = mExtractor.getSampleTime();
        mCurSampleFlag = mExtractor.getSampleFlags();
        mExtractor.advance();
        return size;
    }

    public long getCurSampleTIme() {
        return mCurSampleTime;
    }

    /**
     * 当前 sample 的 MediaCodec flag（MediaExtractor 的 flag 值与 MediaCodec 的不同，需要转换）
     */
    public int getSampleFlag() {
        int flag = 0;
        // For example, a sample marked SAMPLE_FLAG_SYNC is queued as BUFFER_FLAG_KEY_FRAME; any
        // other extractor flag is dropped.
        if ((mCurSampleFlag & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
            flag |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
        }
        if ((mCurSampleFlag & MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) != 0) {
            flag |= MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
        }
        return flag;
    }

    /**
     * Seek 到 pos 之前最近的关键帧，返回实际位置
     */
    public long seek(long pos) {
        mExtractor.seekTo(pos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Returns microseconds, which BaseDecoder divides by 1000 for its clock.
        return mExtractor.getSampleTime();
    }

    /**
     * 从 pos 之前最近的关键帧开始提取
     */
    public void setStartPos(long pos) {
        seek(pos);
    }

    public void stop() {
        mExtractor.release();
    }
}
