/*
 * Encodes frames drawn onto an input Surface into H.264 with MediaCodec, optionally muxing them
 * into an MP4 file and handing SPS/PPS and encoded frames to a listener. The constructor checks
 * the size against an encoder's capabilities, configures and starts the codec and creates the
 * muxer. start() then launches the drain thread, or reports lgHwEncoderError when the size is
 * unsupported and a listener is set. The inner thread does all output handling: it starts the
 * muxer when the output format arrives and ends on the end-of-stream flag. destroy() signals end
 * of input, waits for that thread, then releases codec and muxer.
 */
package com.talviVan;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class lgHwEncoder {
    private static final String TAG = "VideoEncoderCore";
    public int EncoderCount=0;
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
    private static final int FRAME_RATE = 30;               // 30fps
    private static final int IFRAME_INTERVAL = 1;           // 1 second between I-frames
    /**
     * 8,000,000 bits per second.
     */
    private static final int BIT_RATE = 8000000;

    private MediaCodec mVEncoder;
    private Surface mInputSurface;
    private MediaCodec.BufferInfo mVBufferInfo;
    private MediaMuxer mAVMuxer;

    /**
     * 0 before start and after destroy, 1 once the drain thread is started, 2 once the muxer has a
     * track and is running.
     */
    private int RecordState=0;
    private boolean IsBusy=false;

    /**
     * Whether the checked codec's video capabilities accept W x H; start() only launches the drain
     * thread when this is true.
     */
    private boolean issupport=false;

    public lgHwEncoder(int W, int H,String pathname)throws IOException
    {
        MediaFormat vformat;


        // Rejects sizes of zero or less before any codec is created.
        if ((W<=0)||(H<=0)) throw new ArithmeticException("lgHwEncoder Error!");

        mVBufferInfo = new MediaCodec.BufferInfo();
        Log.i(TAG,"lgHwEncoder 硬编码尺寸 W:"+W+"   H:"+H);
        vformat = MediaFormat.createVideoFormat(MIME_TYPE, W, H);
        // Set some properties.  Failing to specify some of these can cause the MediaCodec
        // configure() call to throw an unhelpful exception.
        vformat.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        vformat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        vformat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        vformat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        // This decoder is created only to get a fallback MediaCodecInfo when no listed encoder
        // handles the type; it is never configured, and released once the size is checked.
        MediaCodec dec=MediaCodec.createDecoderByType(MIME_TYPE);
        // Takes the first encoder in the full codec list that names video/avc, compared
        // case-insensitively.
        MediaCodecInfo info=getSupportedMediaCodecInfo(MIME_TYPE);
        if (info==null) info=dec.getCodecInfo();
        MediaCodecInfo.CodecCapabilities cap= info.getCapabilitiesForType(MIME_TYPE);
        MediaCodecInfo.VideoCapabilities capv= cap.getVideoCapabilities();
        issupport= capv.isSizeSupported(W,H);
        dec.release();


        mVEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mVEncoder.configure(vformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface between configure and start; callers draw frames
        // onto this Surface instead of queueing input buffers.
        mInputSurface = mVEncoder.createInputSurface();
        mVEncoder.start();
        Log.d(TAG,"==pathname!=null "+pathname);
        if (pathname!=null)
        {
            File file= new File(pathname);
            // The muxer is only created here; it is started on the drain thread once the encoder
            // reports its output format, since addTrack needs that format.
            mAVMuxer= new MediaMuxer(file.toString(),MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }else{
            mAVMuxer=null;
        }

        lgEThread= new lgEncoderThread();

    }

    public void start() // 后初始化
    {
        if (issupport){
            lgEThread.start();
            RecordState=1;
            Log.d(TAG,"开始录像----");
        }else{
            Log.d(TAG,"录像异常1----");
            if (Interface!=null) {
                Log.d(TAG,"录像异常2----");
                // With the reference dropped, destroy skips its thread wait loops.
                lgEThread=null;
                Interface.lgHwEncoderError();
            }
        }
    }
    public void destroy()
    {
        // End of stream is signalled first so the drain thread can see BUFFER_FLAG_END_OF_STREAM
        // and leave its loop on its own; it is told to stop only if that hasn't come within about
        // 100 ms.
        EndOfInputStream();

        if (lgEThread!=null){
            // Polls up to 50 times at 2 ms each while the thread is alive and has not yet set -1.
            for (int i=0; i<50 && lgEThread.IsRuning>=0 && lgEThread.isAlive(); i++){
                try {Thread.sleep(2);} catch (InterruptedException e) {e.printStackTrace();}
            }
            if (lgEThread.IsRuning>0){
                lgEThread.IsRuning=0;
                lgEThread.interrupt();
            }
            // Busy-waits until run() sets IsRuning to -1, or at once for a thread that was never
            // started.
            while (lgEThread.IsRuning>=0 && lgEThread.isAlive()){
                try {Thread.sleep(2);} catch (InterruptedException e) {e.printStackTrace();}
            }
        }
        if (mVEncoder!=null)
        {
            mVEncoder.stop();
            mVEncoder.release();
            mVEncoder=null;
        }
        if(mAVMuxer!=null){
            // MediaMuxer.stop throws if the muxer was never started, and a track index other than
            // -1 means addTrack and start both ran.
            if (lgEThread!=null && lgEThread.mTrackIndex!=-1) mAVMuxer.stop();
            mAVMuxer.release();
            mAVMuxer=null;
        }
        IsBusy=false;
        RecordState=0;
        lgEThread=null;
        mInputSurface=null;
    }
    public void EndOfInputStream()
    {
        // Needs Surface input; the encoder then emits an output buffer flagged END_OF_STREAM,
        // which ends the drain loop.
        if (mVEncoder!=null) mVEncoder.signalEndOfInputStream();
    }

    public int getRecordState() {return RecordState;}

    public Surface getInputSurface()
    {
        return mInputSurface;
    }

    /**
     * Returns null when no encoder lists the type.
     */
    public MediaCodecInfo getSupportedMediaCodecInfo(String mime) {
        MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo mci : mcl.getCodecInfos()) {
            if (mci.isEncoder()) {
                for (String type : mci.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) {
                        return mci;
                    }
                }
            }
        }
        return null;
    }
    /// 编码线程
    public class lgEncoderThread extends Thread
    {
        /**
         * 1 while draining, 0 to ask the loop to stop, -1 once run() has finished; destroy polls
         * it.
         */
        public int IsRuning=0;
        private int mTrackIndex=-1;
        private int countstate=100;
        @Override
        public void run() {
            MediaCodec.BufferInfo vBufferInfo;
            ByteBuffer[]  encoderOutputBuffers ;

            IsRuning=1;
            mTrackIndex=-1;
            vBufferInfo=mVBufferInfo;
            // The array form of output buffers is used and refreshed on
            // INFO_OUTPUT_BUFFERS_CHANGED; a non-negative dequeue status is an index into it.
            encoderOutputBuffers= mVEncoder.getOutputBuffers();
            while (IsRuning>0)
            {
                try {
                    // destroy's interrupt lands here as a caught exception, after which the loop
                    // condition sees IsRuning at 0.
                    Thread.sleep(1);
                }catch (InterruptedException e) { e.printStackTrace();}
                // Waits up to 5000 microseconds for output; INFO_TRY_AGAIN_LATER means none
                // arrived in that time.
                int encoderstatus=mVEncoder.dequeueOutputBuffer(vBufferInfo, 5000);
                Log.d(TAG,"encoderstatus=="+encoderstatus+" bufferinfo= "+vBufferInfo.size+"  OutputBuffers="+encoderOutputBuffers.length);
                if (countstate!=encoderstatus) countstate=encoderstatus;
                Log.d(TAG,"编码信息: "+vBufferInfo.flags +"  ,"+vBufferInfo.offset +"  ,"+vBufferInfo.presentationTimeUs +"  ,"+vBufferInfo.size);
                Log.d(TAG,"encoderstatus=="+encoderstatus);
                if (encoderstatus <0)
                {
                    if (encoderstatus==MediaCodec.INFO_TRY_AGAIN_LATER)
                    {
                        continue;
                    }else if (encoderstatus==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                    {
                        encoderOutputBuffers= mVEncoder.getOutputBuffers();
                        continue;
                    }else if (encoderstatus ==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                    {
                        MediaFormat newFormat = mVEncoder.getOutputFormat();
                        if (mAVMuxer!=null)
                        {
                            // The track is added from the format the encoder reports and the muxer
                            // started at once so frames can be written; RecordState 2 marks
                            // recording as live.
                            mTrackIndex = mAVMuxer.addTrack(newFormat);
                            mAVMuxer.start();
                            RecordState=2;
                        }
                        if (Interface!=null)
                        {
                            // For H.264, csd-0 holds the SPS and csd-1 the PPS; both are copied
                            // out to arrays and sent with the output width and height.
                            ByteBuffer spsb=newFormat.getByteBuffer("csd-0");
                            ByteBuffer ppsb=newFormat.getByteBuffer("csd-1");
                            byte[] sps=new byte[spsb.remaining()];
                            spsb.get(sps);
                            byte[] pps=new byte[ppsb.remaining()];
                            ppsb.get(pps);
                            Interface.lgHwEncoderSpsPps(sps,pps,newFormat.getInteger(MediaFormat.KEY_WIDTH), newFormat.getInteger(MediaFormat.KEY_HEIGHT));
                        }
                        continue;
                    }
                    // Any other negative status is ignored.
                    continue;
                }
                ByteBuffer outputBuffer=null;
                outputBuffer= encoderOutputBuffers[encoderstatus];
                if (outputBuffer==null) continue;

                if ((vBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)!=0)
                {
                    vBufferInfo.size=0;          // 已经在encoderstatus==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED 已得到数据
                }
                if (vBufferInfo.size>0)
                {
                    // Position and limit narrow the buffer to this frame's bytes before the muxer
                    // write.
                    outputBuffer.position(vBufferInfo.offset);
                    outputBuffer.limit(vBufferInfo.offset+vBufferInfo.size);
                    if ((mAVMuxer!=null)&&(mTrackIndex>=0)) mAVMuxer.writeSampleData(mTrackIndex, outputBuffer, vBufferInfo);
                    // Flags must equal exactly 0 or KEY_FRAME, so a frame carrying END_OF_STREAM
                    // or another bit is written to the file but not passed to the listener.
                    if ((Interface!=null)&&((vBufferInfo.flags==MediaCodec.BUFFER_FLAG_KEY_FRAME)||(vBufferInfo.flags==0)))
                    {
                        // Position is reset so the copy starts at the frame's first byte whatever
                        // the muxer write did to it.
                        outputBuffer.position(vBufferInfo.offset);
                        byte[] bufv=new byte[outputBuffer.remaining()];
                        outputBuffer.get(bufv);
                        Interface.lgHwEncoderH264(bufv,vBufferInfo.presentationTimeUs,vBufferInfo.flags);
                    }
                }
                mVEncoder.releaseOutputBuffer(encoderstatus, false);
                // Decremented for each released output buffer, never below zero; nothing in this
                // class raises it.
                if (EncoderCount>0) EncoderCount--;
                // The end-of-stream check comes after the write and release, so the data in the
                // final buffer still reaches the file.
                if ((vBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) !=0) break;
            }
            // Clearing Interface on the outer encoder after the stop callback keeps later events
            // from reaching the listener; setting -1 last tells destroy the thread is done.
            if (Interface!=null) Interface.lgHwEncoderStop();
            Interface=null;
            IsRuning=-1;
        }
    }
    ///////////////////////////////////////
    //*****************
    public lgHwEncoderInterface Interface=null;
    /**
     * All callbacks except lgHwEncoderError run on the drain thread, not on the thread that
     * created the encoder.
     */
    public interface lgHwEncoderInterface{
        void lgHwEncoderSpsPps(byte[] sps,byte[] pps,int w, int h);
        void lgHwEncoderH264(byte[] h264, long pts, int flags);
        void lgHwEncoderStop();
        void lgHwEncoderError();
    }

    // **********
    private lgEncoderThread lgEThread;
}
