/*
 * Wraps a native media player handle in Java: the constructor reads a signing key from the app's
 * manifest meta-data and passes it to the native init, and each playback call forwards the stored
 * handle to a native method. Frame and state reports that reach the two private callback methods
 * are posted as Messages to a Handler tied to the constructing thread's Looper. That Handler
 * passes them to the AVPlayerInterface listener on that thread. lgAvRelease ends the handle's
 * life, and CreateThumBitmap uses the native YUV converter to save a downscaled snapshot.
 */
package com.ixviVan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cybeRel.lgUtil;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

public class lgAVPlayer {

      private static final String TAG = "lgAVPlayer";

      /**
       * Listener for frames and state changes, called on the handler's thread; lgAvRelease sets it
       * to null, and every handler branch checks it, so messages still queued after release reach
       * no one.
       */
      public AVPlayerInterface Interface = null;
      public interface AVPlayerInterface {
          /**
           * @param stream : 视频流
           * @param type   : 视频流类型
           * @param fw     : 宽度
           * @param fh     : 高度
           */
          void lgAVPlayerStreamCallback(lgAVPlayer avPlayer, long lgpl, byte[] stream, int type,int fw,int fh);
          void lgAVPlayerSateCallback(lgAVPlayer avPlayer, lgAVPlayer.Ste state);
      }


      public  long getLgPl() {
         return mlgpl;
      }

      //-----------------------------------
      private long mlgpl=0;
      public byte Volume=100;
      //-----------------------------------


      private native long ntvPlayInit(String sig);

      private native int ntvStartPlay(long lgpl,int Count, String FileName);

      private native void ntvStopPlay(long lgpl);

      private native void ntvContinuePlay(long lgpl);

      private native void ntvPausePlay(long lgpl);

      private native int ntvPlayState(long lgpl);

      private native void ntvSeekTimeMs(long lgpl,double times);

      private native int ntvGetWidth(long lgpl);
      private native int ntvGetHeight(long lgpl);
      private native long ntvGetCurTimeMs(long lgpl);
      private native long ntvGetDurTimeMs(long lgpl);

      private native void ntvPlayRelease(long lgpl);

      public native int[] ntvYuv420ToArbg32(byte[] yv12src,int w, int h);

      public lgAVPlayer (Context context) {
          // The Handler field is already built at this point, because field initializers run
          // before the constructor body; a failed package lookup in getInfo hands the native init
          // a null key.
          mlgpl=ntvPlayInit(getInfo(context,"LXLIB_SIGKEY"));
      }

      public void lgAvRelease(){
          // Clearing Interface before releasing the native handle keeps queued handler messages
          // from reaching the listener; zeroing mlgpl afterwards means later calls pass the native
          // side 0 instead of the freed handle.
          this.Interface = null;
          ntvPlayRelease(mlgpl);
          mlgpl=0;
      }


      /**
       * Reads one string entry from the application's manifest meta-data; returns null when the
       * package lookup fails or the key is absent.
       */
      public static String getInfo(Context context, String sinfo) {
          try {
              PackageManager pm = context.getPackageManager();
              ApplicationInfo ai1 = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
              return ai1.metaData.getString(sinfo);
          } catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace();
          }
          return null;
      }


      /**
       * 开始播放
       * @param isPlayerfile : 播放模式
       * @param PathOrUrl    : 文件路径或者地址路径
       */
      public int StartPlay(int isPlayerfile, String PathOrUrl){
          return ntvStartPlay(mlgpl, isPlayerfile, PathOrUrl);
      }

      /**
       * 停止播放
       */
      public void StopPlay(){
          ntvStopPlay( mlgpl);
      }

      /**
       * 继续播放
       */
      public void ContinuePlay() {
          ntvContinuePlay(mlgpl);
      }

      /**
       * 暂停播放
       */
      public void PausePlay() {
          ntvPausePlay(mlgpl);
      }

      public Ste PlayState(){
          // The native state code is turned into a Ste through getSte, so codes outside the enum's
          // range never throw.
          return getSte(ntvPlayState(mlgpl));
      }


      /**
       * 跳转时间戳
       * @param MS : 时间戳
       */
      public void SeekTimeMs(double MS) {
          ntvSeekTimeMs(mlgpl,MS);
      }

      /**
       * 获取视频宽度
       */
      public int GetWidth() { return ntvGetWidth(mlgpl);}
      /**
       * 获取视频高度
       */
      public int GetHeight() {return ntvGetHeight(mlgpl);}

      public long GetCurTimeMs(){return ntvGetCurTimeMs(mlgpl);}

      public long GetDurTimeMs(){return ntvGetDurTimeMs(mlgpl);}
      //********************************
      public enum Ste {
          Nil,
          Error,
          Open,
          Start,
          Pause,
          Stop
      }

      /**
       * Maps a native state code to Ste by index and clamps codes out of range: -3 gives Nil, 2
       * gives Open, 9 gives Stop.
       */
      private static Ste getSte(int ste) {
          Ste[] stes = {Ste.Nil, Ste.Error, Ste.Open, Ste.Start, Ste.Pause, Ste.Stop};
          if (ste < 0) ste = 0;if (ste >= stes.length) ste = stes.length - 1;
          return stes[ste];
      }

      //---------------------------------------
      static {
          // lxffmpeg is loaded before lgAVPlayer; a load failure is swallowed here, so a missing
          // library shows up later as UnsatisfiedLinkError on the first native call.
          try{
              System.loadLibrary("lxffmpeg");
              System.loadLibrary("lgAVPlayer");
          }catch(UnsatisfiedLinkError e){

          }
      }


      // -----------------只是做个记录数据
      private int mfc=0;
      /**
       * Posts each non-null frame with the running counter mfc; type 0 is sent as a JPEG message
       * and any other type as YUV, which the handler reports to the listener as type 1.
       */
      private  void lgCallbacAVPlayerStream(long lgpl,  byte[] stream, int type,int fw,int fh)
      {
          if (stream==null) return ;
          mfc++;
          if (type==0){
              // Removing pending JPEG messages first leaves only the newest undelivered JPEG frame
              // in the queue, so a slow listener skips stale ones; YUV frames are all queued.
              mHandler.removeMessages(MyHandler.eAVPlayerStreamJpeg);
              lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamJpeg,fw,fh,lgpl,stream,null,mfc);
          }else {
              lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamYuv,fw,fh,lgpl,stream,null,mfc);
          }
      }
      private  void lgCallbacAVPlayerSate(long lgpl, int sate)
      {
          // The raw state code travels in arg1 and is converted with getSte on the handler thread.
          lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerSate,sate,0,lgpl,null,null,0);
      }


     /**
      * Built during construction with no explicit Looper, so it runs on the Looper of the thread
      * that creates the player; that thread must have one.
      */
     private final MyHandler mHandler=new MyHandler(this);

      /**
       * Frame bytes travel by reference in obj, width and height in arg1 and arg2; the handle and
       * the frame counter go in a Bundle under lgAVPlayer and lgPlayerInt, which handleMessage
       * reads back.
       */
      private void lgAVplayerHandlerSendMessage(int what, int arg1,int arg2, long lgpl, Object obj, byte[] buffer,int lgPlayerInt) {
          Message m = new Message();
          m.what = what;
          m.arg1 = arg1;
          m.arg2 = arg2;
          m.obj = obj;
          if ((buffer != null) && (buffer.length > 0)) {
              Bundle b = new Bundle();
              b.putByteArray("byte[]", buffer);
              m.setData(b);
          }
          Bundle b = new Bundle();
          b.putLong("lgAVPlayer", lgpl);
          b.putInt("lgPlayerInt", lgPlayerInt);
          m.setData(b);
          mHandler.sendMessage(m);
      }

      /**
       * Static and holding only a weak reference, so queued messages don't keep a discarded player
       * reachable; messages arriving after the player is collected are ignored.
       */
      private static class MyHandler extends Handler {
          private static final String elxBufKey = "elxBufKey";
          private static final String elxLongKey = "elxLongKey";

          public static final int eAVPlayerStreamJpeg=1;
          public static final int eAVPlayerStreamYuv=2;
          public static final int eAVPlayerSate=3;

          private WeakReference<lgAVPlayer> PlayObj=null;
          /**
           * Counter of the last delivered frame; it starts at -1, and the first frame carries
           * counter 1, so that frame passes.
           */
          private int mfc=-1;
          private MyHandler(lgAVPlayer obj) {PlayObj = new WeakReference<lgAVPlayer>(obj);}
          @Override
          public void handleMessage(Message msg) {
              super.handleMessage(msg);
              lgAVPlayer obj = PlayObj.get();
              if (obj == null) return;
              if (msg == null) return;
              Bundle b = msg.getData();
              long lgpl = 0;
              if (b != null) lgpl = b.getLong("lgAVPlayer");

              int lgPlayerInt=0;
              if (b != null) lgPlayerInt = b.getInt("lgPlayerInt");
              byte[] Buffer=null;
              if (b!=null) Buffer=b.getByteArray(elxBufKey);


              if ((eAVPlayerStreamJpeg==msg.what)||(msg.what==eAVPlayerStreamYuv)
             ) {
                  // A frame message whose counter equals the last delivered one is logged and
                  // dropped; state messages skip this check entirely.
                  if (mfc==lgPlayerInt) {
                      Log.e(TAG, "handleMessage: " + lgPlayerInt);
                      return;//---------------------------注意 丢帧了---------------------------------
                  }
                 mfc=lgPlayerInt;
              }
              switch (msg.what) {
                  case eAVPlayerStreamJpeg:{
                      // Both frame cases pass msg.obj as the stream and arg1, arg2 as width and
                      // height; only the type argument differs, 0 here and 1 for YUV.
                      if (obj.Interface != null) obj.Interface.lgAVPlayerStreamCallback(obj,lgpl,(byte[]) msg.obj,0,msg.arg1,msg.arg2);
                      break;}
                  case eAVPlayerStreamYuv:{
                      if (obj.Interface != null) obj.Interface.lgAVPlayerStreamCallback(obj,lgpl,(byte[]) msg.obj,1,msg.arg1,msg.arg2);
                      break;}
                  case eAVPlayerSate:
                      if (obj.Interface != null) obj.Interface.lgAVPlayerSateCallback(obj, getSte(msg.arg1));
                      break;
              }
          }
          /**
           * Stores buffer in the Bundle under elxBufKey only when it is non-empty; handleMessage
           * reads that key into Buffer.
           */
          public  void  lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buffer) {
              Message m = new Message(); m.what = what; m.arg1 = arg1; m.arg2=arg2;
              m.obj = obj;
              Bundle b = new Bundle();
              if ((buffer != null) && (buffer.length > 0)) {
                  b.putByteArray(elxBufKey, buffer);
              }
              m.setData(b);
              sendMessage(m);
          }
      }


    //-------------------------------------------------------
    //设备图像生成
      /**
       * 生成设备截图
       * @param yv21b --- 图像YUV数据
       * @param w     --- 宽度
       * @param h      --- 高度
       * @param path   --- 文件保存路径
       */
      public  void CreateThumBitmap(byte[] yv21b, int w, int h, String path){
          if ((yv21b==null)||(w<1)||(h<1)) return ;
          // The native converter returns one packed int per pixel, or null on failure, in which
          // case only an error is logged.
          int[] pix= ntvYuv420ToArbg32(yv21b,w,h);
            if (pix!=null){
                Bitmap bmp= Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(IntBuffer.wrap(pix));
                // Integer scale factor from height over 480, at least 1: 1920x1080 gives 2 and a
                // 960x540 thumbnail, 2160 rows give 4, and anything under 960 rows stays full
                // size.
                int zeps=Math.max(bmp.getHeight()/480,1);
                bmp=Bitmap.createScaledBitmap(bmp,bmp.getWidth()/zeps,bmp.getHeight()/zeps,true);
                lgUtil.SaveBitmap(bmp,path);
            }else{Log.e(TAG, "CreateThumBitmap: 生成设备图像失败");}
      }


}
