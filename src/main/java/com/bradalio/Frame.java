/*
 * Holds one decoded frame: the output buffer reference and its own copy of the BufferInfo fields,
 * which stays unchanged when the caller reuses its info.
 */
package com.bradalio;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * 解码出的一帧：输出缓冲（输出到 Surface 时可能为空）和它的信息
 */
public class Frame {
    public ByteBuffer buffer;
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public Frame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        this.buffer = buffer;
        bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
    }
}
