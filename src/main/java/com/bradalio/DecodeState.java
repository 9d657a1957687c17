package com.bradalio;

/**
 * 解码状态枚举类
 */
public enum DecodeState {
    /**
     * 开始状态
     */
    START,
    /**
     * 解码中
     */
    DECODING,
    /**
     * 暂停
     */
    PAUSE,
    /**
     * 移动到某个位置播放
     */
    SEEKING,
    /**
     * 解码结束
     */
    FINISH,
    /**
     * 解码器销毁
     */
    STOP
}
