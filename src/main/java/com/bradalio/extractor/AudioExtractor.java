/*
 * Wraps an MMExtractor built from the file path and exposes that file's audio track format. Reads,
 * timestamps, seeking, the start position and stopping are all forwarded to the same wrapped
 * extractor.
 */
package com.bradalio.extractor;

import android.media.MediaFormat;
import android.util.Log;

import com.bradalio.IExtractor;

import java.nio.ByteBuffer;

public class AudioExtractor implements IExtractor {

    private MMExtractor mMediaExtractor;
    private String Path;

    public AudioExtractor(String filePath){
        this.Path = filePath;
        mMediaExtractor = new MMExtractor(filePath);
    }

    @Override
    public MediaFormat getFormat() {
        return mMediaExtractor.getAudioFormat();
    }

    @Override
    public int readBuffer(ByteBuffer buffer) {
        return mMediaExtractor.readBuffer(buffer);
    }


    @Override
    public long getCurrentTimestamp() {
        return  mMediaExtractor.getCurSampleTIme();
    }

    @Override
    public long seek(long pos) {
        Log.d("","Aseek: ");
        // Returns whatever position the wrapped extractor reports after seeking.
        return mMediaExtractor.seek(pos);
    }

    @Override
    public void setStartPos(long pos) {
        mMediaExtractor.setStartPos(pos);
    }

    @Override
    public int getSampleFlag() {
        // Always reports 0 as the sample flag, whatever the wrapped extractor has just read.
        return 0;
    }

    @Override
    public void stop() {
        mMediaExtractor.stop();
    }

}
