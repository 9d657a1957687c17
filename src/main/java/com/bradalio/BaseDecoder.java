/*
 * Drives one decode session on the thread that calls run(). init checks the file, has the subclass
 * build the extractor and renderer, then creates and starts a MediaCodec; decodeLoop then feeds
 * samples in and pulls frames out until end of stream or stop. Host threads steer the session only
 * through mState, and wake a blocked decode thread through mLock. The loop rereads mState on each
 * pass, so pause, seek and stop take effect between frames. doneDecode and release run after every
 * outcome, including a failed init or a caught exception.
 */
package com.bradalio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 解码器基类：在 run() 的线程里准备提取器和 MediaCodec，把 sample 送进解码器、取出解码帧，
 * 默认按时间戳同步输出。子类实现 check/initExtractor/configCodec/initSpecParams/initRender/render/doneDecode。
 */
public abstract class BaseDecoder implements IDecoder {
    private static final String TAG = "BaseDecoder";

    protected String mFilePath = null;
    protected IDecoderStateListener mStateListener = null;
    private IDecoderProgress mProgress = null;

    private MediaCodec mCodec = null;
    private IExtractor mExtractor = null;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private volatile DecodeState mState = DecodeState.STOP;
    private final Object mLock = new Object();
    private boolean mIsEOS = false;//输入已结束
    private boolean mSyncRender = true;//按时间戳同步
    /**
     * -1 means unset. The first decoding pass sets it once, and resume and seek recompute it as
     * now minus mCurTimeMs so that frame timestamps map to wall time.
     */
    private long mStartTimeForSync = -1;//同步的起点（毫秒）
    private long mCurTimeMs = 0;//最后输出帧的时间（毫秒）
    private long mSeekPos = 0;

    //--------------------------------------------------------------------------------子类实现
    /**
     * 检查子类参数
     */
    public abstract boolean check();

    public abstract IExtractor initExtractor(String path);

    /**
     * 配置解码器；返回 false 表示配置推迟（比如 Surface 还没有），解码线程等待 goOn() 再启动解码器
     */
    public abstract boolean configCodec(MediaCodec codec, MediaFormat format);

    public abstract void initSpecParams(MediaFormat format);

    public abstract boolean initRender();

    public abstract void render(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo);

    /**
     * 解码结束，释放子类资源
     */
    public abstract void doneDecode();

    //--------------------------------------------------------------------------------控制
    @Override
    public void pause() {
        // No notify is needed: the loop sees PAUSE on its next pass and then blocks in waitDecode.
        mState = DecodeState.PAUSE;
    }

    @Override
    public void goOn() {
        mState = DecodeState.DECODING;
        notifyDecode();
    }

    /**
     * Seek 完成后继续解码（暂停中也一样）
     */
    @Override
    public void seekTo(long pos) {
        // mSeekPos is written before the volatile mState, so a decode thread that sees SEEKING
        // also sees the new position.
        mSeekPos = pos;
        mState = DecodeState.SEEKING;
        notifyDecode();
    }

    @Override
    public void stop() {
        mState = DecodeState.STOP;
        notifyDecode();
    }

    @Override
    public void setStateListener(IDecoderStateListener l) {
        mStateListener = l;
    }

    @Override
    public void setProgressListener(IDecoderProgress l) {
        mProgress = l;
    }

    @Override
    public IDecoder withoutSync() {
        mSyncRender = false;
        return this;
    }

    //--------------------------------------------------------------------------------解码线程
    @Override
    public void run() {
        // START lets waitDecode in init block when configCodec defers, until goOn, seekTo or stop
        // changes the state.
        mState = DecodeState.START;
        if (mStateListener != null) mStateListener.decoderPrepare(this);
        try {
            if (init()) {
                // Only START is replaced, so a pause, seek or stop requested during init is kept
                // and handled by decodeLoop.
                if (mState == DecodeState.START) mState = DecodeState.DECODING;
                if (mStateListener != null) mStateListener.decoderReady(this);
                if (mStateListener != null) mStateListener.decoderRunning(this);
                decodeLoop();
            }
        } catch (Exception e) {
            Log.e(TAG, "run: ", e);
            if (mStateListener != null) mStateListener.decoderError(this, "解码出错：" + e.getMessage());
        }
        doneDecode();
        release();
    }

    private boolean init() throws Exception {
        if (mFilePath == null || !new File(mFilePath).exists()) {
            if (mStateListener != null) mStateListener.decoderError(this, "文件不存在");
            return false;
        }
        if (!check()) return false;//子类自己报错

        mExtractor = initExtractor(mFilePath);
        MediaFormat format = mExtractor == null ? null : mExtractor.getFormat();
        if (format == null) {
            if (mStateListener != null) mStateListener.decoderError(this, "无法解析文件");
            return false;
        }
        if (mProgress != null && format.containsKey(MediaFormat.KEY_WIDTH)) {
            int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
            mProgress.videoSizeChange(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), rotation);
        }
        initSpecParams(format);
        if (!initRender()) {
            if (mStateListener != null) mStateListener.decoderError(this, "渲染器初始化失败");
            return false;
        }
        mCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        if (!configCodec(mCodec, format)) {
            // goOn or seekTo end the wait and the codec starts; stop makes init return false
            // without starting it.
            waitDecode();
            if (mState == DecodeState.STOP) return false;
        }
        mCodec.start();
        return true;
    }

    private void decodeLoop() throws InterruptedException {
        while (mState != DecodeState.STOP) {
            if (mState == DecodeState.PAUSE) {
                if (mStateListener != null) mStateListener.decoderPause(this);
                waitDecode();
                if (mStateListener != null && mState == DecodeState.DECODING) mStateListener.decoderRunning(this);
                // Example: paused after the frame at 3000 ms and resumed at wall time T, the start
                // becomes T-3000, so a frame at 3040 ms waits about 40 ms.
                mStartTimeForSync = System.currentTimeMillis() - mCurTimeMs;//从暂停处继续同步
                continue;
            }
            if (mState == DecodeState.SEEKING) {
                // Flush drops queued input and pending output, so no frame from before the seek is
                // shown after it.
                mCodec.flush();
                // Example with MMExtractor: seekTo(5000000) and a key frame at 4800000 us give
                // 4800 ms, and because the clock is rebased to that time, the frame is shown at
                // once.
                mCurTimeMs = mExtractor.seek(mSeekPos) / 1000;//实际位置
                mStartTimeForSync = System.currentTimeMillis() - mCurTimeMs;
                mIsEOS = false;
                if (mState == DecodeState.SEEKING) mState = DecodeState.DECODING;
                continue;
            }
            if (mStartTimeForSync == -1) mStartTimeForSync = System.currentTimeMillis();

            // Once EOS is queued, no more input is read, but output keeps draining until the EOS
            // buffer comes out; a seek clears the flag.
            if (!mIsEOS) mIsEOS = pushBufferToDecoder();

            // Waits up to 1000 us. Negative results such as try-again or format change are
            // skipped, and the loop tries again.
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, 1000);
            if (index >= 0) {
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mCodec.releaseOutputBuffer(index, false);
                    mState = DecodeState.FINISH;
                    if (mStateListener != null) mStateListener.decoderFinish(this);
                    return;
                }
                mCurTimeMs = mBufferInfo.presentationTimeUs / 1000;
                if (mSyncRender) {
                    // Example: a frame at 40000 us gives 40 ms; if 25 ms have passed since the
                    // start, wait is 15 and the thread sleeps 15 ms. Late frames are shown at
                    // once.
                    long wait = mCurTimeMs - (System.currentTimeMillis() - mStartTimeForSync);
                    if (wait > 0) Thread.sleep(wait);
                }
                ByteBuffer outputBuffer = mCodec.getOutputBuffer(index);
                render(outputBuffer, mBufferInfo);
                if (mStateListener != null) mStateListener.decodeOneFrame(this, new Frame(outputBuffer, mBufferInfo));
                if (mProgress != null) mProgress.videoProgessChange(mBufferInfo.presentationTimeUs);
                mCodec.releaseOutputBuffer(index, true);//配置了 Surface 时显示到 Surface
            }
        }
    }

    // 送一个 sample 给解码器，返回输入是否已结束
    private boolean pushBufferToDecoder() {
        int index = mCodec.dequeueInputBuffer(1000);
        // No free input slot within 1000 us counts as not ended, and the next pass tries again.
        if (index < 0) return false;
        ByteBuffer inputBuffer = mCodec.getInputBuffer(index);
        int size = mExtractor.readBuffer(inputBuffer);
        if (size < 0) {
            // An empty buffer flagged EOS tells the codec that input is over; the flag comes back
            // on an output buffer and ends decodeLoop.
            mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        mCodec.queueInputBuffer(index, 0, size, mExtractor.getCurrentTimestamp(), mExtractor.getSampleFlag());
        return false;
    }

    private void waitDecode() throws InterruptedException {
        synchronized (mLock) {
            while (mState == DecodeState.PAUSE || mState == DecodeState.START) {
                mLock.wait();
            }
        }
    }

    private void notifyDecode() {
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    private void release() {
        try {
            // An exception here is logged, and the fields are still cleared and decoderDestroy is
            // still sent.
            if (mExtractor != null) mExtractor.stop();
            if (mCodec != null) {
                mCodec.stop();
                mCodec.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "release: ", e);
        }
        mExtractor = null;
        mCodec = null;
        mState = DecodeState.STOP;
        if (mStateListener != null) mStateListener.decoderDestroy(this);
    }
}
