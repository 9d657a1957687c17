package com.bradalio;

/**
 * 解码器接口：在自己的线程里运行（new Thread(decoder).start()），由宿主暂停、继续、Seek、停止。
 */
public interface IDecoder extends Runnable {
    /**
     * 暂停解码
     */
    void pause();

    /**
     * 继续解码（也唤醒等待 Surface 的解码器）
     */
    void goOn();

    /**
     * 移动到某个位置（微秒）继续解码
     * @param pos
     */
    void seekTo(long pos);

    /**
     * 停止解码并释放
     */
    void stop();

    /**
     * BaseDecoder calls both listeners on the decoding thread, not on the caller's thread.
     */
    void setStateListener(IDecoderStateListener l);

    void setProgressListener(IDecoderProgress l);

    /**
     * 不按时间戳同步，解出一帧就输出一帧
     * @return
     */
    IDecoder withoutSync();
}
