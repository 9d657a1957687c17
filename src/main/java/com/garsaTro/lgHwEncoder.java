/*
 * Encodes video to H.264 with an Android hardware MediaCodec that takes frames from an input
 * Surface, and sends the output to an MP4 MediaMuxer, to a HwEncoderCallback, or to both. The
 * constructor configures and starts the codec, creates the input Surface and, when a file name is
 * given, the muxer. start() launches the drain thread only if the size check passed. That thread
 * starts the muxer on the format change, hands SPS/PPS and then each frame to the callback, and
 * exits on end of stream or when IsRuning is cleared. destroy() signals end of stream, waits for
 * the thread, then stops and releases the codec and muxer, in that order.
 */
package com.garsaTro;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import com.symax30.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

//硬件编码器类
public class lgHwEncoder {
    private static final String TAG = "VideoEncoderCore";

    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
    private static final int FRAME_RATE = 30;               // 30fps
    private static final int IFRAME_INTERVAL = 1;           // 1 seconds between I-frames

    /**
     * Counted down by the encoding thread once for each output buffer it releases, but only while
     * it is positive, so the thread never takes it below zero.
     */
    public int EncoderCount = 0;

    //0:停止  1:编码中  2:混合器已启动
    private  int RecordState = 0;

    private MediaCodec mVEncoder;                           //视频编码器
    private MediaCodec.BufferInfo mVBufferInfo;             //视频编码数据
    private MediaMuxer mAVMuxer;                            //音视频混合器
    private Surface mInputSurface;                          //编码输入源 Surface

    private MediaCodec mADecoder;                           //音频解码器
    private MediaExtractor audioExtractor;
    private MediaCodec.BufferInfo audioBufferInfo;          //音频缓存
    private int writeAudioTrackIndex;

    /**
     * Set once in the constructor from the size check, and read only by start() to decide between
     * running the thread and reporting an error.
     */
    private boolean issupport;

    private lgEncoderThread lgEThread;                      //桢编码线程
    private boolean IsBusy = false;                         //编码器忙标志
    public HwEncoderCallback Interface = null;              //编码数据处理钩子


    /**
     * A width or height of zero or less throws before any codec is created. The encoder is already
     * started when this returns, so the input Surface is live before start(). The thread object is
     * created here but not started.
     */
    public lgHwEncoder(int width, int height, String SaveFileName, Context context) throws IOException {

        //无效输入直接退出
        if(width<=0 || height<=0) {throw new ArithmeticException("lgHwEncoder Error!");}

        mVBufferInfo = new MediaCodec.BufferInfo();
        Log.d(TAG, "lgHwEncoder 硬编码尺寸 W:"+width +"   H:"+height);
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // The Surface colour format is needed because input arrives through createInputSurface(),
        // not through queued input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 8000000 bit/s at 30 fps averages about 266,667 bits, roughly 33 KB, per frame.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 8000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        mVEncoder = MediaCodec.createEncoderByType(MIME_TYPE);

        // This decoder is created only so its capabilities can stand in when no matching encoder
        // is listed.
        MediaCodec mVDecoder = MediaCodec.createDecoderByType(MIME_TYPE);

        //没有找到编码器时用解码器的能力判断尺寸是否支持
        MediaCodecInfo m = getSupportedMediaCodecInfo(MIME_TYPE);
        if(m==null) {m=mVDecoder.getCodecInfo();}

        // An unsupported size does not stop configuration; it only makes start() take the error
        // path.
        issupport = m.getCapabilitiesForType(MIME_TYPE).getVideoCapabilities().isSizeSupported(width,height);
        // The decoder was only needed for its capabilities.
        mVDecoder.release();

        // configure() must come before createInputSurface(), and both must come before start(), as
        // MediaCodec requires.
        mVEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        mInputSurface = mVEncoder.createInputSurface();

        mVEncoder.start();

        if (SaveFileName!=null) {
            File fi = new File(SaveFileName);
            // The muxer is not started here, because it can only start after a track is added, and
            // that happens in the thread once the output format is known.
            mAVMuxer = new MediaMuxer(fi.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } else {
            mAVMuxer = null;
        }

        lgEThread = new lgEncoderThread();

    }

    /**
     * With an unsupported size and no callback, this only logs: the thread stays unstarted and
     * RecordState stays 0. With a callback set, lgEThread is nulled so destroy() skips the waits
     * and does not call MediaMuxer.stop().
     */
    public void start() {

        if(issupport) {
            lgEThread.start();
            RecordState = 1;
            Log.d(TAG, "开始录像----");
        } else {
            Log.d(TAG, "录像异常1----");
            if(Interface!=null) {
                Log.d(TAG, "录像异常2----");
                lgEThread = null;
                Interface.lgHwEncoderError();
            }
        }

    }

    public void destroy() {
        // End of stream is signalled first so the thread can drain the remaining output and leave
        // on the end-of-stream flag; IsRuning is cleared only if that flag hasn't come within
        // about 100 ms.
        EndOfInputStream();


        //停止编码线程
        if(lgEThread != null){
            // This loop stops early once run() has set IsRuning to -1 or the thread has died. A
            // thread that was never started is not alive, so the wait ends at once.
            for(int i = 0; i < 50 && lgEThread.IsRuning >= 0 && lgEThread.isAlive(); i++) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Clearing IsRuning ends the loop after its current pass, and interrupt() wakes the 1
            // ms sleep. The 5 ms dequeue timeout can still delay the exit.
            if(lgEThread.IsRuning>0) {
                lgEThread.IsRuning = 0;
                lgEThread.interrupt();
            }

            //等待编码线程全部退出
            while(lgEThread.IsRuning>=0 && lgEThread.isAlive()) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if(mVEncoder!=null) {
            mVEncoder.stop();
            mVEncoder.release();
            mVEncoder = null;
        }

        if(mAVMuxer!=null){
            // MediaMuxer.stop() is only valid after start(). A track index other than -1 shows
            // that the thread added a track and started the muxer.
            if(lgEThread != null && lgEThread.mTrackIndex != -1) {mAVMuxer.stop();}
            mAVMuxer.release();
            mAVMuxer = null;
        }

        IsBusy = false;
        RecordState = 0;
        lgEThread = null;
        mInputSurface = null;

        Log.d(TAG,"释放编码器!");
    }

    //关闭录像
    public void EndOfInputStream() {
        // On a Surface-input encoder this makes the codec emit a final output buffer carrying
        // BUFFER_FLAG_END_OF_STREAM, which ends the thread's loop.
        if(mVEncoder!=null) { mVEncoder.signalEndOfInputStream(); }
    }

    //获取录像状态
    public int getRecordState() { return RecordState; }

    //返回编码底层Surface
    public Surface getInputSurface() {
        // Frames are rendered into this Surface by the caller. It is null after destroy().
        return mInputSurface;
    }


    //返回支持该类型的编码器
    public MediaCodecInfo getSupportedMediaCodecInfo(String type) {

        // ALL_CODECS lists every codec, not only the regular set. The first encoder in list order
        // that names the type, compared without case, is returned; otherwise the result is null.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] mediaCodecInfos = mediaCodecList.getCodecInfos();

        for(MediaCodecInfo mediaCodecInfo :mediaCodecInfos){
            if(!mediaCodecInfo.isEncoder()){//不是编码器
                continue;
            }
            String[] types =mediaCodecInfo.getSupportedTypes();
            for (String t :types){
                if(t.equalsIgnoreCase(type)){
                    return mediaCodecInfo;
                }
            }

        }
        return null;
    }


    //音频解码器初始化
    private void initMediaDecode(String path, Context ctx) {
        // Copies the raw resource into a temp file in the app's external pictures directory and
        // opens the extractor on its descriptor. It then selects the first audio track, configures
        // a decoder for it, and adds that format to the muxer. An IOException is only logged,
        // which leaves mADecoder null.
        try{
            audioExtractor = new MediaExtractor();

            InputStream ins = ctx.getResources().openRawResource(R.raw.a1);

            byte[] by = new byte[ins.available()];//byte数组用于存放读到的字节
            ins.read(by); //读取的个数没保存，一次读完。
            //把raw里面的内容写到临时文件里，再从临时文件取出文件描述符
            File temp= new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/targetFile.tmp");
            FileOutputStream fos = new FileOutputStream(temp);
            fos.write(by);
            FileDescriptor fd = new FileInputStream(temp).getFD();//临时文件有了


            audioExtractor.setDataSource(fd);

            Log.d(TAG, "轨道==="+audioExtractor.getTrackCount());
            for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
                MediaFormat format = audioExtractor.getTrackFormat(i);

                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    Log.d(TAG, "切换音频轨道");
                    audioExtractor.selectTrack(i);

                    mADecoder = MediaCodec.createDecoderByType(mime);
                    mADecoder.configure(format, null, null, 0);

                    audioBufferInfo = new MediaCodec.BufferInfo();
                    Log.d(TAG, "format==null?"+(format==null)+"  mAVmuxer==null?"+(mAVMuxer==null));
                    // This needs a non-null muxer that has not started yet, because addTrack is
                    // rejected after start().
                    writeAudioTrackIndex =mAVMuxer.addTrack(format);

                    break;
                }
            }

        }catch (IOException e){
            e.printStackTrace();
            Log.d("error==",e+"");
        }
        if(mADecoder == null){
            Log.e(TAG,"create mediaDecode failed");
        }
    }

    //编码线程类
    public class lgEncoderThread extends Thread {
        /**
         * 0 before run, 1 while running, 0 again when destroy() forces a stop, and -1 once run()
         * has finished. destroy() polls these values.
         */
        public int IsRuning = 0;
        /**
         * Stays -1 unless a format change arrives while a muxer exists, and destroy() relies on
         * that value.
         */
        private int mTrackIndex = -1;

        private  int countstate=100;

        @Override
        public void run() {
            Log.i(TAG, "开起编码线程");
            IsRuning = 1;
            mTrackIndex = -1;
            int encoderStatus;
            // This is the legacy buffer array, indexed by the value dequeueOutputBuffer returns.
            // It is refreshed when the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] encoderOutputBuffers = mVEncoder.getOutputBuffers();      //获取编码输出缓存区

            while (IsRuning > 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Waits at most 5000 µs, that is 5 ms. The result is either a buffer index of 0 or
                // more, or a negative INFO_ code.
                encoderStatus= mVEncoder.dequeueOutputBuffer(mVBufferInfo, 5000); //取出编码数据
                if(countstate!=encoderStatus){
                    countstate=encoderStatus;
                }

                Log.d(TAG, "encoderstatus==" + encoderStatus + " bufferinfo= " + mVBufferInfo.size +"  OutputBuffers="+encoderOutputBuffers.length);

                Log.w(TAG, "编码状态: " + countstate + "  RecSt:"+RecordState + "  Cont:"+EncoderCount);

                // Negative codes carry no data. Codes other than the three handled here are
                // skipped by the continue below.
                if (encoderStatus < 0) {
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) { continue; }  // no output available yet
                    else if (encoderStatus ==  MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // not expected for an encoder
                        encoderOutputBuffers = mVEncoder.getOutputBuffers();
                    } else if (encoderStatus  ==  MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // should happen before receiving buffers, and should only happen once
                        final MediaFormat newFormat = mVEncoder.getOutputFormat();
                        if(mAVMuxer!= null ) {
                            // The track must be added before start(), and start() must come before
                            // any writeSampleData. RecordState 2 marks the muxer as running.
                            mTrackIndex = mAVMuxer.addTrack(newFormat);
                            mAVMuxer.start();
                            RecordState = 2;
                        }
                        if(Interface!=null) {
                            // For H.264, MediaCodec puts the SPS in csd-0 and the PPS in csd-1.
                            ByteBuffer b_csd0 = newFormat.getByteBuffer("csd-0");  //获取csd0 数据
                            ByteBuffer b_csd1 = newFormat.getByteBuffer("csd-1");  //获取csd1 数据
                            byte[] SPS = new byte[b_csd0.remaining()];
                            b_csd0.get(SPS);
                            byte[] PPS = new byte[b_csd1.remaining()];
                            b_csd1.get(PPS);
                            Interface.lgHwEncoderSpsPps(SPS, PPS, newFormat.getInteger("width"), newFormat.getInteger("height"));
                        }
                    }
                    continue;
                }
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];          //获取编码输出缓存区
                if (encodedData==null) { continue; }

                // Zeroing the size keeps config data out of both the muxer and the callback, but
                // the buffer is still released below.
                if ((mVBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    mVBufferInfo.size = 0;
                }

                if (mVBufferInfo.size > 0) {
                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mVBufferInfo.offset);
                    // The valid bytes lie at offset..offset+size. For example, offset 0 and size
                    // 4000 give position 0 and limit 4000.
                    encodedData.limit(mVBufferInfo.offset + mVBufferInfo.size);

                    if(mAVMuxer!= null && mTrackIndex>=0) {
                        mAVMuxer.writeSampleData(mTrackIndex, encodedData, mVBufferInfo);
                    }

                    // Only flags equal to exactly KEY_FRAME (1) or 0 are forwarded. A last frame
                    // with flags 5 (KEY_FRAME|END_OF_STREAM) reaches the muxer but not the
                    // callback.
                    if(Interface!=null && (mVBufferInfo.flags==MediaCodec.BUFFER_FLAG_KEY_FRAME||mVBufferInfo.flags==0)) {
                        // The buffer is repositioned so the copy starts at the frame's first byte,
                        // whatever position the muxer write left.
                        encodedData.position(mVBufferInfo.offset);
                        byte[] param = new byte[encodedData.remaining()];
                        encodedData.get(param);
                        Interface.lgHwEncoderH264(param, mVBufferInfo.presentationTimeUs, mVBufferInfo.flags);
                    }
                }

                Log.w(TAG, String.format(Locale.ENGLISH, "Interface = %s  Ofs:%-3d  编码size:%-8d  ts=%-15dus  关键帧:%d",
                        (Interface !=null)?"true":"false",
                        mVBufferInfo.offset, mVBufferInfo.size, mVBufferInfo.presentationTimeUs, mVBufferInfo.flags));

                // releasing encoder output buffer back to the encoder
                mVEncoder.releaseOutputBuffer(encoderStatus, false);

                if (EncoderCount > 0) {EncoderCount--;}

                // check for end of stream
                if ((mVBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) { break; }
            }

            // The callback hears about the stop before Interface is cleared on the outer object.
            // IsRuning goes to -1 last, so destroy() only proceeds after both steps.
            if(Interface!=null) { Interface.lgHwEncoderStop();  }
            Interface = null;
            IsRuning = -1;
            Log.i(TAG, "退出编码线程");
        }
    }


    //硬编码回调接口
    public interface HwEncoderCallback {
        void lgHwEncoderError();
        void lgHwEncoderSpsPps(byte[] csd0, byte[] csd1, int w, int h);
        void lgHwEncoderH264(byte[] nals, long pts, int flags);
        void lgHwEncoderStop();
    }

}
