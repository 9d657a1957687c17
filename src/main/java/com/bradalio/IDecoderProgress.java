package com.bradalio;

/**
 * Receives decode progress timestamps and video size changes, including rotation.
 */
public interface IDecoderProgress {
    /**
     * 解码进度更新
     * @param timestamp
     */
    void videoProgessChange(long timestamp);

    /**
     * 当视频宽高更新
     * @param videoW
     * @param videoH
     * @param videoRotation
     */
    void videoSizeChange(int videoW,int videoH,int videoRotation);
}
