/*
 * Adapts MMExtractor to IExtractor for the video track, passing each call straight through and
 * keeping no state beyond the wrapped extractor.
 */
package com.bradalio.extractor;

import android.media.MediaFormat;

import com.bradalio.IExtractor;

import java.nio.ByteBuffer;

/**
 * Exposes the video track of a file through the IExtractor interface by delegating to MMExtractor.
 */
public class VideoExtractor implements IExtractor {

    private MMExtractor mMediaExtractor;

    public VideoExtractor(String filePath){
        mMediaExtractor = new MMExtractor(filePath);
    }

    @Override
    public MediaFormat getFormat() {
        // This call also selects the track, and MediaExtractor reads only selected tracks, so it
        // must come before readBuffer, as it does in BaseDecoder.init.
        return mMediaExtractor.getVideoFormat();
    }

    @Override
    public int readBuffer(ByteBuffer buffer) {
        return mMediaExtractor.readBuffer(buffer);
    }

    @Override
    public long getCurrentTimestamp() {
        return mMediaExtractor.getCurSampleTIme();
    }

    @Override
    public long seek(long pos) {
        return mMediaExtractor.seek(pos);
    }

    @Override
    public void setStartPos(long pos) {
        mMediaExtractor.setStartPos(pos);
    }

    @Override
    public int getSampleFlag() {
        return mMediaExtractor.getSampleFlag();
    }

    @Override
    public void stop() {
        mMediaExtractor.stop();
    }

}
