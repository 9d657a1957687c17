/*
 * Supplies the video-specific steps for a BaseDecoder. It needs an output Surface or a
 * SurfaceView, reads the file through a VideoExtractor, and configures the MediaCodec to render
 * its output directly onto that surface. If only a SurfaceView is given and its surface is not
 * ready yet, configuration waits for the holder's surfaceCreated callback. The format-parameter,
 * render and finish hooks do nothing here.
 */
package com.bradalio.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bradalio.BaseDecoder;
import com.bradalio.IDecoder;
import com.bradalio.IExtractor;
import com.bradalio.extractor.VideoExtractor;

import java.nio.ByteBuffer;

public class VideoDecoder extends BaseDecoder {

    private Surface mSurface;
    private SurfaceView mSfv;

    public VideoDecoder(String filePath,SurfaceView sfv, Surface surface){
        this.mFilePath = filePath;
        this.mSfv = sfv;
        this.mSurface = surface;
    }
    @Override
    public boolean check() {
        // This fails only when both display targets are null. If a state listener is set, it is
        // told about the error before false is returned.
        if(mSurface == null && mSfv == null){
            if (mStateListener != null) {
                mStateListener.decoderError(this,"显示器为空");
            }
            return false;
        }
        return true;
    }

    @Override
    public IExtractor initExtractor(String path) {
        Log.d("","initVExtractor: ");

        return new VideoExtractor(path);
    }

    @Override
    public boolean configCodec(final MediaCodec codec, final MediaFormat format) {

        // A directly supplied Surface takes precedence over the SurfaceView. Output is configured
        // onto it with no crypto object and no flags.
        if(mSurface != null){
            codec.configure(format,mSurface,null,0);
        }else {
            // When the holder has no valid surface yet, configuration is deferred to a holder
            // callback and this call reports false.
            Surface s = mSfv.getHolder().getSurface();
            if(s == null || !s.isValid()){
                // The callback stores the newly created surface and calls configCodec again, so
                // that call goes through the mSurface branch. Its result is discarded because the
                // first caller has already received false.
                mSfv.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        mSurface = holder.getSurface();
                        configCodec(codec,format);
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format1, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                    }
                });
                return false;
            }else {
                // Storing the ready surface in mSurface sends the recursive call through the first
                // branch, so the recursion goes only one level deep.
                mSurface = mSfv.getHolder().getSurface();
                configCodec(codec,format);
            }

        }
        return true;
    }

    @Override
    public void initSpecParams(MediaFormat format) {

    }

    @Override
    public boolean initRender() {


        return true;
    }

    @Override
    public void render(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {

    }

    @Override
    public IDecoder withoutSync() {
        return null;
    }

    @Override
    public void doneDecode() {

    }

}
