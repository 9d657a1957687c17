package com.bradalio;

/**
 * 解码状态监听器
 */
public interface IDecoderStateListener {
    /**
     * 解码器开始解码
     * @param baseDecoder
     */
    void decoderPrepare(BaseDecoder baseDecoder);

    /**
     * 解码就绪
     * @param baseDecoder
     */
    void decoderReady(BaseDecoder baseDecoder);

    /**
     * 正在运行
     * @param baseDecoder
     */
    void decoderRunning(BaseDecoder baseDecoder);

    /**
     * 暂停
     * @param baseDecoder
     */
    void decoderPause(BaseDecoder baseDecoder);

    /**
     * 解码一帧
     * @param baseDecoder
     */
    void decodeOneFrame(BaseDecoder baseDecoder, Frame frame);

    /**
     * 解码结束
     * @param baseDecoder
     */
    void decoderFinish(BaseDecoder baseDecoder);

    /**
     * 销毁
     * @param baseDecoder
     */
    void decoderDestroy(BaseDecoder baseDecoder);

    /**
     * 解码错误
     * @param baseDecoder
     * @param msg
     */
    void decoderError(BaseDecoder baseDecoder, String msg);
}
