package com.bradalio;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Source of encoded samples for a decoder; seek may land on another frame than requested, so use
 * its returned position.
 */
public interface IExtractor {
    /**
     * 获取视频格式参数
     * @return
     */
    MediaFormat getFormat();

    /**
     * 读取视频帧数据
     * @param byteBuffer
     * @return
     */
    int readBuffer(ByteBuffer byteBuffer);

    /**
     * 获取当前帧时间
     * @return
     */
    long getCurrentTimestamp();

    /**
     * Seek到指定位置，并返回实际帧位置
     * @param pos
     * @return
     */
    long seek(long pos);

    /**
     * 停止读取数据
     */
    void stop();

    /**
     * 返回当前sample的 MediaCodec flag（BUFFER_FLAG_KEY_FRAME 等）
     */
    int getSampleFlag();
    /**
     * 设置提取起点
     */
    void setStartPos(long startPos);
}
