/*
 * Decodes H.264 Annex-B frames with a MediaCodec that renders straight to a Surface.
 * onFrameDecod() calls VPrepare() whenever a frame's size differs from the last accepted one, and
 * VPrepare pulls SPS and PPS from that frame to configure the codec. Each frame is queued from its
 * first slice NAL, then every ready output buffer is rendered before Interface is notified. Both
 * public entry points lock the instance.
 */
package com.garsaTro;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class lgHwDecoder {
	private static final String TAG = "lgHardwareDecod";
	private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
	/**
	 * NAL unit type codes from H.264: 1 non-IDR slice, 5 IDR slice, 7 SPS, 8 PPS; the type is the
	 * low five bits of the byte after a start code.
	 */
	private static final int TYPE_P=1;
	private static final int TYPE_I=5;
	private static final int TYPE_SPS=7;
	private static final int TYPE_PPS=8;

	private Surface mSurface = null;
	private MediaCodec mDecoder = null;

	MediaCodec.BufferInfo BufInfo = new MediaCodec.BufferInfo();

	private int mWidth = 0;
	private int mHeight = 0;

	public interface lgHwDecoderInterface {
		public void lgHwDecoderOutput();
	}

	public lgHwDecoderInterface Interface = null;

	private long presentationTimeUs=0;

	private int videoWidth = 0;
	private int videoHeight = 0;

	public lgHwDecoder(Surface surface) {
		mSurface = surface;
	}

	public Surface getSerface() {
		return mSurface;
	}

	public int getW() {
		return videoWidth;
	}

	public int getH() {
		return videoHeight;
	}

	public synchronized void onFrameDecod(byte[] videoData, int width, int height, long timestamp) {

		// More than 5 bytes guarantees room for a start code plus a NAL header byte. After release()
		// there is no surface, and frames are ignored.
		if (videoData == null || videoData.length <= 5 || mSurface == null)
			return;


		if (videoWidth != width || videoHeight != height) {

			boolean ret = VPrepare(videoData, width,height);
			// A frame without both SPS and PPS fails here and is dropped, so after a size change
			// nothing is decoded until a frame carrying both arrives.
			if (!ret) return;

			videoWidth = width;
			videoHeight = height;
		}

		if(mDecoder == null) return;

		// 查找第一个 P/I 帧的起始位置
		int startIndex = 0;
		{
			// Scanning stops below min(length - 5, 250), keeping i + 4 in range. Example: SPS at
			// 0, PPS at 14, IDR slice at 22 gives startIndex 22; with no slice found, the whole
			// buffer is sent.
			final int offset = 250;
			final int count = Math.min(videoData.length - 5, offset);
			int i = 0;
			for (i = 0; i < count; i++) {
				if (videoData[i] == 0x00 && videoData[i + 1] == 0x00 && videoData[i + 2] == 0x00 && videoData[i + 3] == 0x01) {
					int type = videoData[i + 4] & 0x1F;
					if (type == TYPE_P || type==TYPE_I  ) {
						break;
					}
				}
			}
			if (i == count) {
				i = startIndex;
			}
			startIndex=i;
		}

		//获取输入缓冲区
		// Waits up to 5000 µs for a free input buffer; without one the frame is dropped.
		int inputIndex = mDecoder.dequeueInputBuffer(5000);
		if(inputIndex >= 0){
			ByteBuffer inputbuff = null;
			if (Build.VERSION.SDK_INT < 21) {
				inputbuff = mDecoder.getInputBuffers()[inputIndex];
			} else {
				inputbuff = mDecoder.getInputBuffer(inputIndex);
			}
            Log.d(TAG, "inputbuff==null " + videoData.length);
            if(inputbuff == null){
                return;
            }
            inputbuff.clear();
			Log.d(TAG, String.format(Locale.ENGLISH, "onFrameDecod: %02x %02x %02x %02x %02x",videoData[0],videoData[1],videoData[2],videoData[3],videoData[4],videoData[5]));

			inputbuff.put(videoData, startIndex, videoData.length-startIndex);
			// Offset 0 and the byte count from startIndex on; the caller's timestamp becomes the
			// presentation time, which MediaCodec reads as microseconds.
			mDecoder.queueInputBuffer(inputIndex, 0, videoData.length-startIndex, timestamp, 0);
		}
		
		int outIndex = mDecoder.dequeueOutputBuffer(BufInfo, 5000);
		
		while(outIndex >= 0)
		{
			// true renders the buffer to the configured Surface; the loop ends on any negative
			// code, such as a try-again or format-change notice.
			mDecoder.releaseOutputBuffer(outIndex, true);     
			outIndex = mDecoder.dequeueOutputBuffer(BufInfo, 5000);
		}

        if(Interface != null){
			Interface.lgHwDecoderOutput();
        }
	}

	private boolean VPrepare(byte[] Pdata,int width,int height) {
		if(Pdata==null || Pdata.length<=5 || width<1 || height<1){
			return false;
		}
		//判断是否是sps数据
		byte[] sps = null;
		byte[] pps = null;
		int nalStart=0;
		int bufferLen=Pdata.length-5;
		int nImgeType=0;
		int nTempType=0;

		// Tracks the type and start of the previous NAL; at the next start code, a previous SPS or
		// PPS is copied with its own start code. Example: SPS at 0, PPS at 14, slice at 22 give a
		// 14-byte sps and 8-byte pps.
		for(int i=0;i<bufferLen;i++){
			//查找 00 00 00 01
			if(Pdata[i]==0x00 && Pdata[i+1]==0x00 && Pdata[i+2]==0x00 && Pdata[i+3]==0x01){
				if(nImgeType==TYPE_SPS){
					int len=i-nalStart;
					sps= new byte[len];
					System.arraycopy(Pdata,nalStart,sps,0,len);
				}
				else if(nImgeType==TYPE_PPS){
					int len=i-nalStart;
					pps= new byte[len];
					System.arraycopy(Pdata,nalStart,pps,0,len);
				}
				//获取帧类型，第5个字节的后5位
				nTempType=Pdata[i+4] & 0x1f;
				if(nTempType==TYPE_I || nTempType==TYPE_P || (sps!=null && pps!=null)){
					break;
				}
				nImgeType=nTempType;
				nalStart=i;
			}
		}

		if(sps == null || pps == null) {
			return false;
		}
		if(mDecoder == null){
			try {
				mDecoder = MediaCodec.createDecoderByType(MIME_TYPE);  
			} catch (IOException e) {
				e.printStackTrace();
				mDecoder = null;
				return false;
			}
		}else{
			// An existing codec is stopped so configure can be called on it again with the new
			// size.
			mDecoder.stop();
		}
		
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);
		format.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
		format.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);
		
		format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
		format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));

		try {
			mDecoder.configure(format, mSurface, null, 0);
			mDecoder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning false leaves videoWidth and videoHeight unchanged, so the next frame
			// retries.
			return false;
		}
		
		return true;
	}

	/**
	 * Stops and releases the codec and drops the codec and surface references.
	 */
	public synchronized void release() {

		
		if(mDecoder != null){
			mDecoder.stop();
			mDecoder.release();
			mDecoder = null;
		}
		
		mSurface = null;
	}
	
}
