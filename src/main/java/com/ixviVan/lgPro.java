/*
 * Wraps a native camera-link library behind one Java object, which holds the native context handle
 * `lgCntx` that ntvCreate returns in the constructor. Every instance wrapper passes that handle to
 * its native method, and Destroy resets it to 0. Incoming events arrive through the private lg*Cbk
 * methods. These cache the latest device, hardware, broadcast, frame or file-list data in public
 * fields, then post a Message to MyHandler. MyHandler runs on the thread that built the object and
 * hands each event to `Interface`. Settings travel as JSON: the nested classes supply group ids
 * and key names from native code, build set commands for SetCfg, and parse replies in lgCfgCbk.
 */
package com.ixviVan;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.activity.lgApplication;
import com.cybeRel.LgFile;
import com.cybeRel.lgUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per device connection; construct it on a thread with a Looper, because the
 * MyHandler field binds to that thread's Looper during construction.
 */
public class lgPro
{
    public  static  final   String TAG        = "lgPro";
    /**
     * Fixed once at class load from the external storage root; getLCPath returns it only below SDK
     * 30.
     */
    public    static    final   String LocalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FLY CAM/FLY CAM_LC/";
    /**
     * Legacy SD download folder, returned by getSdPath below SDK 30.
     */
    public  static    final   String SdCarPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/FLY CAM/FLY CAM_SD/";
    /**
     * Legacy map folder, returned by getGdMapPath below SDK 30.
     */
    public   static    final   String GdMapPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/FLY CAM/Map/";
    /**
     * Legacy folder returned by getMVPath below SDK 30.
     */
    public   static    final   String Mvpath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/FLY CAM/FLY CAM_MV/";

    /**
     * Like the two below, this is built from the storage root only and has no SDK-dependent getter
     * in this class.
     */
    public   static    final   String LcPicPath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/FLY CAM/LcPic/";
    public   static    final   String LcRecPath=Environment.getExternalStorageDirectory().getAbsolutePath() +  "/FLY CAM/LcRec/";




    /**
     * Picks the local-media folder by SDK level: public Pictures plus the app's LC subfolder on 30
     * and above, else LocalPath. The log line prints the app-specific Pictures directory, which is
     * not the path returned.
     */
    public  static  String  getLCPath(Context context)
    {
        Log.d(TAG, "getLCPath11: "+context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() +  "/FLY CAM/FLY CAM_LC/");
        // SDK 30 and above get a path under the public Pictures directory instead of the storage
        // root.
        if (android.os.Build.VERSION.SDK_INT>=30)
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +"/FLY CAM/FLY CAM_LC/";
        else
            return LocalPath;
    }
    /**
     * Same SDK split as getLCPath, ending in the MV subfolder; the log line repeats getLCPath's
     * text and path.
     */
    public  static  String  getMVPath(Context context)
    {
        // Logs the app-specific LC path, not the MV path this method returns.
        Log.d(TAG, "getLCPath11: "+context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() +  "/FLY CAM/FLY CAM_LC/");
        if (android.os.Build.VERSION.SDK_INT>=30)
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +"/FLY CAM/FLY CAM_MV/";
        else
            return Mvpath;
    }
    /**
     * Uses threshold 29, unlike the other getters, and the two branches differ in shape. On 29 and
     * above it returns the app-specific Notifications dir plus "/" plus str, with no app
     * subfolder. Below 29 it returns the public Notifications dir plus the app folder plus str.
     * Example: str "a.txt" below 29 gives ".../Notifications/<app folder>/a.txt".
     */
    public  static  String  getLgoPath(Context context,String str)
    {
        Log.d(TAG, "getLCPath11: "+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS) +"/FLY CAM/"+str);
        // Below 29 the else branch is taken and the public Notifications directory is used.
        if (android.os.Build.VERSION.SDK_INT>=29)
        return  context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath()+"/"+str;
        else
            return  Environment. getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS)+"/FLY CAM/"+str;


    }
    /**
     * The log always shows the SDK-30 path, even when the legacy SdCarPath is returned.
     */
    public  static  String  getSdPath(Context context)
    {
        Log.d(TAG, "getSdPath: "+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +"/FLY CAM/FLY CAM_SD/");
        if (android.os.Build.VERSION.SDK_INT>=30)
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +"/FLY CAM/FLY CAM_SD/";
        else
            return SdCarPath;
    }
    /**
     * Same SDK-30 split as the other getters, for the map folder; no logging here.
     */
    public  static  String  getGdMapPath(Context context)
    {
        if (android.os.Build.VERSION.SDK_INT>=30)
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +"/FLY CAM/Map/";
        else
            return GdMapPath;
    }


        /**
         * Receivers of every event this object raises, called by MyHandler on its Looper thread.
         * The first argument is the lgPro that produced the event, so one implementation can serve
         * several connections.
         */
        public      interface      Callback{   /// 回调接口
        /**
         * State comes from the arg1 that lgCntStateCbk posts.
         */
        void         onCntStateCbk   (lgPro mCnt, int State);
        /**
         * Receives the same frame object that was stored in lastFrame when it arrived.
         */
        void         onStreamCbk     (lgPro mCnt, lgFrameInFo frameInFo);
        /**
         * Called for any reply whose JSON was non-null, including non-zero State; parsing into
         * mStreamCfig/mWFCfig has already happened by then when State was 0.
         */
        void         onCfgCbk        (lgPro mCnt, int State, int KId, String jSon);
        void         onDevInFoCbk    (lgPro mCnt, lgDevInFo msgDevInFo);
        /**
         * fileList is the array of this packet only, not the merged mFileList.
         */
        void         onFileListCbk   (lgPro mCnt, int State, int PkgType, lgFileItem[] fileList);
        /**
         * Download progress; State is passed through unchanged from lgDlStateCbk.
         */
        void         onDlStateCbk    (lgPro mCnt, int State, lgDlState msgDlst);
        void         onHwInFoCbk     (lgPro mCnt, lgHwInFo msgHwInFo);
        /**
         * The serial bytes arrive as the Message object, not through the Bundle buffer.
         */
        void         onSrlDataCbk    (lgPro mCnt, byte[] buffer);
        /**
         * State carries the Model value that lgCaptureCbk received.
         */
        void         onCaptureCbk    (lgPro mCnt, int State, String fName);
        /**
         * Delivers the object also cached in mBcInFo.
         */
        void         onBroadCastCbk    (lgPro mCnt, lgBroadCast mBroadCastInFO);

    }

    static {
        // Both libraries load once, when the class initialises, and lxffmpeg loads first; a failed
        // load throws UnsatisfiedLinkError and leaves the class unusable.
        System.loadLibrary("lxffmpeg");
        // Needed before any native method, including the static key and id getters in the nested
        // classes, can be called.
        System.loadLibrary("lgPro");
    }


    /**
     * Field initialisers, including mHandler, run before this body, so the Handler is already
     * bound. Three local folders are created from the application singleton's context rather than
     * a passed one; the MV folder is not among them. The native context is created last.
     */
    public  lgPro(String ipAddr){
        // The folders are created before ntvCreate, so they exist before the native context is
        // created.
        LgFile.createDir(lgPro.getLCPath(lgApplication.getInstance()));
        LgFile.createDir(lgPro.getSdPath(lgApplication.getInstance()));
        LgFile.createDir(lgPro.getGdMapPath(lgApplication.getInstance()));
        // The handle is used by every instance method until Destroy sets it to 0.
        lgCntx = ntvCreate(ipAddr);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////// 常用配置参数
    public      Callback       Interface       = null;              // 回调接口
    /**
     * Stays at its initialiser unless callers assign it; this class's Java code neither reads nor
     * sends it.
     */
    public      int            CntCycleMs      = 500;              //  连接周期
    public      int            CntTimeMs       = 500;              //  连接超时
    public      int            RecvOutTms      = 4000;              //  超时接收时间
    public      int            ListCount       = 0;                 //  回放接收文件列表数目
    public      int            DecodeType      = 0;                 //  解码类型
    public      int            APVolume        = 100;                 //  音量
    public      int            ACVolume        = 100;                 //  采集音量
    public      int            AStCapture      = 0;                 //  音频录制
    public      int            AStRecType      = 0;                //  录制方式
    public      int            AutoPower       = 1;                 //  自动关机
    public      int            FThuSuffix      = 1;                 //  二进制缩略图
    public      int            EnBroadcast     = 0;                 //  局域网广播
    ////////////////////////////////////////////////////////////////////////////////////////////////// 内部变量
    private     long            lgCntx          = 0;                // 连接内容
    /**
     * Last timestamp DataForward saw for the follow-data tag; starts at 0, so the first logged
     * interval is the whole epoch time.
     */
    private     long            oldTs           = 0;
    /**
     * Same as oldTs but for the control tag, so the two send rates are timed separately.
     */
    private     long            oldCtlTs        = 0;
    /**
     * Set on the first download-state callback and never reset here, so the logged dt is the time
     * since that first callback over this object's life.
     */
    private     long            times           = 0;
    /**
     * Replaced by each non-null device-info callback; stays null until the first one, which makes
     * sdCarIsOnline false.
     */
    public      lgDevInFo       mDevInFo        = null;
    /**
     * Latest hardware info; sdCarIsOnline needs its bSdCar flag.
     */
    public      lgHwInFo        mHwInFo         = null;
    /**
     * Latest LAN broadcast info; null until lgBroadCastCbk receives one.
     */
    public      lgBroadCast     mBcInFo         = null;
    /**
     * Merged file list across packets; lgFileListCbk changes it only inside
     * synchronized(mFileList), so readers from other threads should lock the same object.
     */
    public       final     List<lgFileItem> mFileList       = new ArrayList<lgFileItem>();
    /**
     * Written on the thread that runs lgStreamCbk, without locking, and read by any thread.
     */
    public       lgFrameInFo     lastFrame       = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////// 配置设定
    public    final     lgStrSet        mStreamCfig     = new lgStrSet();
    /**
     * Filled by lgCfgCbk when a successful reply carries the WiFi group id.
     */
    public    final     lgWiFi          mWFCfig         = new lgWiFi();
    /**
     * Created with a weak reference back to this instance.
     */
    private   final     MyHandler       mHandler        = new MyHandler(this);


    ////////////////////////////////////////////////////////////////////////////////////////////////// JNI函数
    public  native        String  ntvVersion();
    /**
     * Like ntvVersion, this takes no handle and can be called at any time after the libraries
     * load.
     */
    public  native        String  ntvBuildDate();

    /**
     * Returns the handle kept in lgCntx; each instance native method below takes it as its first
     * argument.
     */
    private native        long    ntvCreate       (String ipAddr);
    /**
     * Only Destroy calls this, and Destroy zeroes lgCntx right after.
     */
    private native        int     ntvDestroy      (long   lgCntx);

    /**
     * The three connect variants take an int, a String, or a String plus a char type; the Java
     * wrappers forward the arguments unchanged.
     */
    private native        int     ntvConnectInt   (long lgCntx, int iCnt);
    private native        int     ntvConnectStr   (long lgCntx, String iCnt);
    /**
     * Forwarded as-is by SetMid.
     */
    private native        int     ntvSetMid       (long lgCntx, int iCnt);
    private native        int     ntvConnectStr1   (long lgCntx, String iCnt,char  dType);
    /**
     * Forwarded by UidsInit with the caller's array.
     */
    private native        int     ntvUidsInit   (long lgCntx,   int[] uids);
    private native        int     ntvDisConnect   (long lgCntx);
    /**
     * CntState's value; sdCarIsOnline treats 5 as the state that lets SD checks go on.
     */
    private native        int     ntvCntState     (long lgCntx);
    private native        int     ntvPlayState    (long lgCntx);

    private native        int     ntvStState      (long lgCntx);
    /**
     * The Java wrapper StPlay passes its iIdx argument as this iVol parameter.
     */
    private native        int     ntvStPlay       (long lgCntx, int iVol);
    private native        int     ntvStStop       (long lgCntx);
    /**
     * DataForward passes nLen here, which can be smaller than the buffer.
     */
    private native        int     ntvDataForward  (long lgCntx, byte[] buffer, int nLen);

    /**
     * Replies come back through lgCfgCbk with the same Kid, which selects the parser there.
     */
    private native        int     ntvGetCfg       (long lgCntx, int Kid);
    /**
     * jStr is the JSON built by the getSet*Cmd helpers, or by GetExtendCfg.
     */
    private native        int     ntvSetCfg       (long lgCntx, int Kid, String jStr);
    //                     :SD卡
    private native        int     ntvGetSdDir     (long lgCntx, int DirType);
    /**
     * LcPath is the local target folder, such as getSdPath's result; progress is reported through
     * lgDlStateCbk.
     */
    private native        int     ntvSdDlStart    (long lgCntx, int Usr, String LcPath, String Name, long Size);
    private native        int     ntvSdDlStop     (long lgCntx);
    //                     :录制
    private native        int     ntvRecModel     (long lgCntx);
    /**
     * The only recording query returning long; RecTimes passes it through.
     */
    private native        long    ntvRecTimes     (long lgCntx);
    private native        int     ntvRecState     (long lgCntx);
    private native        int     ntvRecStop      (long lgCntx);
    private native        int     ntvRecStart     (long lgCntx, boolean bAudio, String fName);
    /**
     * Takes explicit frame size and fps, unlike ntvRecStart.
     */
    private native        int     ntvSlRecStart   (long lgCntx, int vWdt, int vHgt,boolean bAudio, String fName, int Fps);
    /**
     * RecSpsPps forwards both parameter-set buffers as given.
     */
    private native        int     ntvRecSpsPps    (long lgCntx, byte[] SpsBuffer, byte[] PpsBuffer);
    /**
     * pst is forwarded unchanged from RecH264, and KeyFrame is an int flag, not a boolean.
     */
    private native        int     ntvRecH264      (long lgCntx, byte[] buffer, long pst, int KeyFrame);
    //                                              SD卡录制
    private native        int     ntvSdRecode     (long lgCntx, boolean bStart);
    //                     :截图
    private native        int     ntvCapture      (long lgCntx, int vWdt, int vHgt, String fName);
    /**
     * The Java wrapper logs a recording message before calling this capture method.
     */
    private native        int     ntvSdCapture    (long lgCntx, int iIdx);
    ////////////////////////////////////////////////////////////////////////////////////////////////// 回放
    private native        int     ntvSdVodStart   (long lgCntx, String fName);
    /**
     * One call both pauses and resumes, chosen by bPause.
     */
    private native        int     ntvSdVodPause   (long lgCntx, boolean bPause);
    /**
     * Position is passed unchanged from SdVodSeek.
     */
    private native        int     ntvSdVodSeek    (long lgCntx, long Position);
    /**
     * Ends the playback started by ntvSdVodStart.
     */
    private native        int     ntvSdVodStop    (long lgCntx);
    ////////////////////////////////////////////////////////////////////////////////////////////////// 文件操作
    private native        int     ntvSdFileDel    (long lgCntx, int FType, String dName);
    /**
     * Reached only through SdFormat.
     */
    private native        int     ntvSdFormat     (long lgCntx);
    ////////////////////////////////////////////////////////////////////////////////////////////////// 设备操作
    private native        int     ntvDevCtlRoot   (long lgCntx, boolean bCtlMode);
    /**
     * Reset, reboot and shutdown each take only the handle.
     */
    private native        int     ntvDevReset     (long lgCntx);
    private native        int     ntvDevReboot    (long lgCntx);
    private native        int     ntvDevShutdown  (long lgCntx);
    /**
     * dwSum is forwarded with the firmware buffer and its length, unchecked in Java.
     */
    private native        int     ntvUpDataFw     (long lgCntx, byte[] buffer, int nLen, int dwSum);
    ////////////////////////////////////////////////////////////////////////////////////////////////// 相关配置
    private  native    static   int       ntvStCfgId      ();
    /**
     * Returned by lgStrCtl.getKId.
     */
    private  native    static   int       ntvStrCtlId     ();
    /**
     * Stream key names, read through lgStrSet's key* methods each time they are needed.
     */
    private  native    static   String    ntvkeyStCurRltIdx();
    private  native    static   String    ntvkeyStContrasts();
    private  native    static   String    ntvkeyStSaturation();
    private  native    static   String    ntvkeyStBrightness();
    private  native    static   String    ntvkeyStSharpness();
    private  native    static   String    ntvkeyStMirror   ();
    private  native    static   String    ntvkeyStMajorBps();
    private  native    static   String    ntvkeyStMinorBps();
    private  native    static   String    ntvkeyStMajorGop();
    private  native    static   String    ntvkeyStMinorGop();
    private  native    static   String    ntvkeyStMajorFps();
    private  native    static   String    ntvkeyStMinorFps();
    /**
     * Returned by lgStrCtl.keyIndex.
     */
    private  native    static   String    ntvkeyStIndex    ();

    /**
     * WiFi group id; lgCfgCbk compares replies against it to route them to mWFCfig.
     */
    private  native    static   int       ntvWiFiCfgId    ();
    /**
     * WiFi key names for lgWiFi.parse and its command builders.
     */
    private  native    static   String    ntvkeyWiFiChannel();
    private  native    static   String    ntvkeyWiFiMode();
    private  native    static   String    ntvkeyWiFiPower();
    private  native    static   String    ntvkeyWiFiApSsid();
    private  native    static   String    ntvkeyWiFiApPwd();
    private  native    static   String    ntvkeyWiFiStSsid();
    private  native    static   String    ntvkeyWiFiStPwd ();

    /**
     * Serial-port group id; its replies are only logged in lgCfgCbk.
     */
    private  native    static   int       ntvSrlCfgId     ();
    /**
     * Serial-port key names, used by lgCfgCbk for logging.
     */
    private  native    static   String    ntvkeySpBaudrate();
    private  native    static   String    ntvkeySpDataBit ();
    private  native    static   String    ntvkeySpStop    ();
    private  native    static   String    ntvkeySpParity  ();

    /**
     * SD-card settings group id and keys, exposed by lgSdCarCfg.
     */
    private  native    static   int       ntvSdCarCfgId    ();
    /**
     * These four keys are exposed only through lgSdCarCfg.
     */
    private  native    static   String    ntvkeySdRecTime();
    private  native    static   String    ntvkeySdFCover();
    private  native    static   String    ntvkeySdImgFmt();
    private  native    static   String    ntvkeySdRecFmt();

    /**
     * Extended group id; GetExtendCfg sends its query through SetCfg with this id.
     */
    private  native    static   int       ntvExtendCfgId    ();

    ////////////////////////////////////////////////////////////////////////////////////////////////// 解码相关
    private  native     int       ntvVideoPlayFps  (long lgCntx);                 // 播放Fps
    /**
     * Receive rate, reported separately from the play rate above.
     */
    private  native     int       ntvVideoRecvFps  (long lgCntx);                 // 收到Fps
    /**
     * Like the counters below, returned as-is by the matching public wrapper.
     */
    private  native     int       ntvStRecvFps     (long lgCntx);                 // 收到Fps
    /**
     * Queue and error counters forwarded by the public wrappers near the end of the class.
     */
    private  native     int       ntvVStListCount  (long lgCntx);                 // 视频列表
    private  native     int       ntvAStListCount  (long lgCntx);                 // 音频列表
    /**
     * Forwarded by ForceIDRCount.
     */
    private  native     int       ntvForceIDRCount (long lgCntx);                 // 强制关键帧数
    /**
     * Forwarded by BadFrameCount.
     */
    private  native     int       ntvBadFrameCount (long lgCntx);                 // 错包
    /**
     * Device-side and app-side control status, queried live; lgDevInFo also carries both as
     * booleans.
     */
    private  native     int       ntvDevCtrlSt     (long lgCntx);                 // 设备控制权
    /**
     * Forwarded by AppCtrlSt.
     */
    private  native     int       ntvAppCtrlSt     (long lgCntx);
    /**
     * Forwarded by setACpt.
     */
    private  native     int       ntvSetACpt       (long lgCntx, boolean bCapture); // 设置音频采集
    /**
     * Forwarded by setCptEmpty.
     */
    private  native     int       ntvSetCptEmpty   (long lgCntx, boolean bEmpty);   // 清空采集缓冲

    /**
     * Data holder that lgDevInFoCbk caches in mDevInFo and forwards; sdCarIsOnline and sdCarIsFull
     * read its IsOnline and IsFull flags.
     */
    public static class lgDevInFo{   // 设备信息
        /**
         * SdCap and SdUse are printed as used/capacity pairs by toString.
         */
        public  long         SdCap      ;	//  SD卡容量
        public  long         SdUse      ;	//  SD卡使用容量
        public  int          RecSubTms  ;   //  录制事件
        /**
         * sdCarIsOnline reads this flag.
         */
        public  boolean      IsOnline   ;	//  是否插入sd卡
        /**
         * sdCarIsFull turns this into 1 or 0.
         */
        public  boolean      IsFull     ;	//  是否满卡
        public  boolean      IsCover    ;	//  是否封面
        public  boolean      DevCtrlSt  ;   //  设备控制权
        public  boolean      AppCtrlSt  ;   //  APP控制权

        /**
         * Not printed by toString.
         */
        public  int          BatVal     ;	//  电量
        /**
         * Not printed by toString.
         */
        public  int          Chroma     ;   //  信号
        public  int          WiFiLevel  ;	//  WiFi强度
        public  int          DevTemp    ;   //  设备温度

        /**
         * Booleans print as 1 or 0 because the format uses %d; BatVal and Chroma are left out.
         */
        public  String toString(){
            return String.format(Locale.ENGLISH, "logDevInFo: SdCap:(%d/%d)  RecSubTms:%d  IsOnline:%d IsFull:%d IsCover:%d DevCtrlSt:%d AppCtrlSt:%d WiFiLevel:%d,DevTmep:%d",
                    SdCap,SdUse,RecSubTms,IsOnline?1:0,IsFull?1:0,IsCover?1:0,DevCtrlSt?1:0,AppCtrlSt?1:0,WiFiLevel,DevTemp);
        }
    }

    /**
     * True only when all of these hold: connection state 5, hardware info present with SD support,
     * and device info present with a card inserted. Before both info callbacks have arrived it
     * returns false.
     */
    public boolean  sdCarIsOnline(){
        // Asks native for the live state on each call, while the other conditions use cached info.
        return (this.CntState()==5
               && mHwInFo !=null && mHwInFo.bSdCar
               && mDevInFo!= null && mDevInFo.IsOnline);
    }

    /**
     * Three-way result: -1 when sdCarIsOnline is false, otherwise 1 for a full card and 0 for not
     * full.
     */
    public    int   sdCarIsFull(){
        // The null checks inside sdCarIsOnline make the mDevInFo access here safe from null.
        return sdCarIsOnline()?(  (mDevInFo.IsFull )?1:0):-1;
    }

    /**
     * One remote file entry; lgFileListCbk merges arrays of these into mFileList.
     */
    public   static  class   lgFileItem{     //! 文件信息
        public  int          FType      ;   //  文件类型
        public  String       Name       ;  //  文件名字
        /**
         * long, so sizes beyond 2 GB fit.
         */
        public  long         Size       ;   //  文件大小

        public  String toString(){
            // Left-aligned fixed widths keep logged lists in columns, for example "FType:1
            // Size:2048       Name:x".
            return String.format(Locale.ENGLISH,"lgFileItem { FType:%-2d  Size:%-10d Name:%s }",FType,Size,Name);
        }
    }

    /**
     * Download progress record passed to lgDlStateCbk and then to onDlStateCbk.
     */
    public   static  class   lgDlState{      //! 下载状态
        public  int          FType      ;  //  文件类型
        public  int          PkgType    ;  //  帧包类型
        /**
         * Offset, Receive and Size are longs.
         */
        public  boolean      IsContinue ;
        public  long         Offset     ;
        public  long         Receive    ;
        public  long         Size       ;
        public  String       Name       ;

        public String toString(){
            // Shows progress as Receive/Size; IsContinue is not printed.
            return String.format(Locale.ENGLISH, "文件:%-15s 大小:%8d/%-8d  FileType:%d  PkgType:%d  Offset:%8d"
                    ,Name,Receive,Size,FType,PkgType,Offset);
        }

    }

    /**
     * One decoded or received frame; lgStreamCbk keeps the latest in lastFrame.
     */
    public   static  class  lgFrameInFo {       //! 帧信息
        public  int          W          ;  //  图像宽度
        public  int          H          ;  //  图像高度
        /**
         * toString reads it as a stream-type index.
         */
        public  int          StType     ;  //  流畅缓存
        /**
         * toString reads it as a frame-type index.
         */
        public  int          FrameType  ;  //  帧类型  H264/Jpeg/yuv420
        /**
         * Printed by toString as the recording value.
         */
        public  int          RecTimes   ;  //  当前录制事件
        public  int          UserId     ;  //  连接序号
        public  int          FrameNum   ;  //  帧号
        public  int          FrameRate   ;  //  帧率
        /**
         * May be null; toString then reports size 0.
         */
        public  byte[]       FrameBuf   ;  //  帧数据
        /**
         * Not printed by toString.
         */
        public  byte[]       GyroData   ;    //陀螺仪
        /**
         * Printed by toString after the frame size.
         */
        public  long         Pts        ;  //  帧Pts
        /**
         * Not printed by toString.
         */
        public  long         DisplayMs  ;  //  已播放时间(ms)

        /**
         * Labels are looked up by index with clamping, so out-of-range types never throw.
         */
        public   String      toString   (){
            // The last label is the fallback for any unknown StType.
            final  String[]  StypeStr = {"实时","点播","未知"};
            // The last label is the fallback for any unknown FrameType.
            final  String[]  FtypeStr = {"h264","jpeg","yuv420","未知"};
            // Out-of-range values clamp to the last label; StType -1 or 5 both map to index 2.
            int iStype = (StType>=0 && StType<(StypeStr.length))?StType                    :(StypeStr.length-1);
            // Example: FrameType 7 gives index 3, the last entry.
            int iFtypt = (FrameType>=0 && FrameType<(FtypeStr.length))?FrameType           :(FtypeStr.length-1);
            // The Pts value is printed with the "pst" label; the size comes from FrameBuf's
            // length.
            return  String.format(Locale.ENGLISH,"lxFrameInFo: %dx%d %2s %-6s  录像:%-4d  帧号:%-6d  帧大小:%d  pst:%d",
                                   W,H,StypeStr[iStype],FtypeStr[iFtypt],RecTimes,FrameNum,FrameBuf!=null?FrameBuf.length:0,Pts);
        }
    }

    /**
     * Hardware capabilities; lgHwInFoCbk caches it in mHwInFo, where sdCarIsOnline reads bSdCar.
     */
    public  static class    lgHwInFo {      //! 硬件信息
        public  int          PtlVer     ;    //! 协议版本号
        public  boolean      bSdCar     ;    //! SD 卡支持
        public  boolean      bMirror    ;    //! 镜像支持
        public  boolean      bMIC       ;    //! MIC 支持
        public  boolean      bSPK       ;    //! 扬声器支持
        public  boolean      bGyro      ;    //! 陀螺仪支持
        public  boolean      bFollow    ;    //! 定位支持
        public  boolean      bEye       ;    //! 视觉处理
        public  int          ChipType   ;    //! 芯片类型
        public  int          FmtVer     ;    //! 固件版本号
        /**
         * Each entry packs width in the low 16 bits and height in the high 16, as toString unpacks
         * them.
         */
        public  int[ ]       RltList    ;    //! 分辨率列表
        /**
         * Printed by toString before the list length.
         */
        public  int          DefRltIdx  ;    //! 当前分辨率

        public  String getFmtVer(){
            // The & 0xFF masks stop a set sign bit from making the top byte negative after the
            // arithmetic shift.
            return  String.format(Locale.ENGLISH,"v%d.%d.%d.%d",((FmtVer>>24)&0xFF),
                                                                ((FmtVer>>16)&0xFF),
                                                                ((FmtVer>> 8)&0xFF),
                                                                ((FmtVer>> 0)&0xFF));
        }

        /**
         * Renders every packed resolution, then the rest of the fields.
         */
        public  String  toString(){
            // Stays empty when RltList is null, and the printed count is then 0.
            StringBuilder   sbRlt  = new StringBuilder();
            if( RltList != null ){
                for(  int   iRlt : RltList ){
                    // Example: 0x02D00500 gives low 0x0500 = 1280 and high 0x02D0 = 720, so
                    // "1280x720 ".
                    sbRlt.append( (iRlt&0xFFFF)+"x"+((iRlt>>16 )&0xFFFF)+" ");
                }
            }
            // DefRltInx prints the current index followed by the list length in parentheses, such
            // as "2(4)".
            return  String.format(Locale.ENGLISH, "lgHwInFo: PtlVer:0x%x bSdCar:%d bMirror:%d bMIC:%d bSPK:%d bGyro:%d bFollow:%d bEye:%d ChipType:%d FmtVer:0x%08x DefRltInx:%d(%d) RltList:%s"
                                                    , PtlVer,( bSdCar  ?1:0)
                                                    , ( bMirror ?1:0)
                                                    , ( bMIC    ?1:0)
                                                    , ( bSPK    ?1:0)
                                                    , ( bGyro   ?1:0)
                                                    , ( bFollow ?1:0)
                                                    , ( bEye    ?1:0)
                                                    , ChipType,FmtVer, DefRltIdx, RltList!= null ? RltList.length:0,sbRlt);
        }
    }
    /**
     * LAN broadcast record, cached in mBcInFo by lgBroadCastCbk.
     */
    public static class  lgBroadCast{              //! 局域网广播信息
        /**
         * Plain int; toString prints it in decimal, not as a dotted address.
         */
        public  int IpAdrr ;
        public  String Name ;
        @Override
        public String toString() {
            // %s on the int field prints its decimal value, padded to 15 characters.
            return  String.format(Locale.ENGLISH,
                "IP地址：%-15s,wifi名字:%s",
                this.IpAdrr,
                this.Name);
        }
    }

    /**
     * Video stream settings. parse fills the instance fields from reply JSON. The static key*
     * methods fetch key names from native code, and getSet*Cmd build one-key JSON for SetCfg with
     * getKId.
     */
    public static class lgStrSet{
        /**
         * These four keys are Java literals, not native lookups; Mjx's keyAwb and keyISO use the
         * same strings.
         */
        public  static    final   String keyStFovZoom   = "StFovZoom";
        public  static    final   String keyStAwb       = "StAwb";
        public  static    final   String keyStExpISO    = "StExpISO";
        public static     final   String keyStEis       = "StEis";

        /**
         * Bitrate presets on one scale where 1M equals 1024, so 0.5M is 512 and 2M is 2048.
         */
        public static  final     int  vlBitrate0_5M  = 512          ;
        public static  final     int  vlBitrate1M    = 1*1024       ;
        public static  final     int  vlBitrate2M    = 2*1024       ;

        /**
         * The int fields start at 0 until a reply sets them; only StEis has its own default.
         */
        public  int StCurRltIdx      ;   //     分辨入列表
        public  int StContrasts      ;   //     对比度
        public  int StSaturation     ;   //     饱和度
        public  int StBrightness     ;   //     亮度
        public  int StSharpness      ;   //     锐度
        public  int StMirrorImg      ;   //     镜像
        public  int StMajorBps       ;   //     主码流码流
        public  int StMinorBps       ;   //     子码流码流
        public  int StMajorGop       ;   //     主码流GOP
        public  int StMinorGop       ;   //     子码流GOP
        public  int StMajorFps       ;   //     主码流帧率
        public  int StMinorFps       ;   //     子码流帧率
        /**
         * -1 means the device has not reported Eis; hasEis checks this sentinel.
         */
        public  int StEis       = -1;   //     Eis开关


        ///////////////////////////////////////////////////////////////////////////////// get
        public  static  int     getKId(){
            // lgCfgCbk compares a reply's Kid with this to choose mStreamCfig.parse.
            return ntvStCfgId();
        };

        public  static  String  keyCurRltIdx(){
            // A native call is made on each access; parse calls these twice per present key.
            return ntvkeyStCurRltIdx();
        };

        public  static  String  keyContrasts(){
            return  ntvkeyStContrasts();
        };
        public  static  String  keySaturation(){
            return  ntvkeyStSaturation();
        };
        public  static  String  keyBrightness(){
            return  ntvkeyStBrightness();
        };
        public  static  String  keySharpness(){
            return  ntvkeyStSharpness();
        };
        public  static  String  keyMirror(){
            return  ntvkeyStMirror();
        };
        public  static  String  keyMajorBps(){
            return  ntvkeyStMajorBps();
        };
        public  static  String  keyMinorBps(){
            return  ntvkeyStMinorBps();
        };
        public  static  String  keyMajorGop(){
            return  ntvkeyStMajorGop();
        };
        public  static  String  keyMinorGop(){
            return  ntvkeyStMinorGop();
        };
        public  static  String  keyMajorFps(){
            return  ntvkeyStMajorFps();
        };
        public  static  String  keyMinorFps(){
            return  ntvkeyStMinorFps();
        };

        /**
         * Prints every field, one per line, including StEis at -1 when unreported.
         */
        public String toString( ){
            return  String.format(Locale.ENGLISH,
                    "StCurRltIdx  = %d\nStContrasts  = %d\nStSaturation = %d\nStBrightness = %d\nStSharpness  = %d\n"
                  + "StMirrorImg  = %d\nStMajorBps   = %d\nStMinorBps   = %d\nStMajorGop   = %d\nStMinorGop   = %d\n" +
                    "StMajorFps   = %d\nStMinorFps   = %d\nStEis        = %d",
                    StCurRltIdx, StContrasts, StSaturation, StBrightness, StSharpness,
                    StMirrorImg, StMajorBps , StMinorBps  , StMajorGop  , StMinorGop ,
                    StMajorFps , StMinorFps , StEis);
        }

        /**
         * Merges: only keys present overwrite fields, and the rest keep earlier values. Returns -1
         * for null or empty input, -2 for bad JSON or a non-integer value, 0 otherwise. After -2,
         * fields set before the failing key keep their new values.
         */
        public int      parse(String jStr){
            // TextUtils.isEmpty treats null and "" alike.
            if( TextUtils.isEmpty(jStr)){ return  -1; }
            try {
                JSONObject   jObj = new JSONObject(jStr);
                // Example: {"<contrast key>":40} updates only StContrasts to 40.
                if( jObj.has(keyCurRltIdx()))           { StCurRltIdx = jObj.getInt(keyCurRltIdx()); }
                if( jObj.has(keyContrasts()))           { StContrasts = jObj.getInt(keyContrasts()); }
                if( jObj.has(keySaturation()))          { StSaturation= jObj.getInt(keySaturation()); }
                if( jObj.has(keyBrightness()))          { StBrightness= jObj.getInt(keyBrightness()); }
                if( jObj.has(keySharpness ()))          { StSharpness = jObj.getInt(keySharpness ()); }
                if( jObj.has(keyMirror    ()))          { StMirrorImg = jObj.getInt(keyMirror    ()); }
                if( jObj.has(keyMajorBps  ()))          { StMajorBps  = jObj.getInt(keyMajorBps  ()); }
                if( jObj.has(keyMinorBps  ()))          { StMinorBps  = jObj.getInt(keyMinorBps  ()); }
                if( jObj.has(keyMajorGop  ()))          { StMajorGop  = jObj.getInt(keyMajorGop  ()); }
                if( jObj.has(keyMinorGop  ()))          { StMinorGop  = jObj.getInt(keyMinorGop  ()); }
                if( jObj.has(keyMajorFps  ()))          { StMajorFps  = jObj.getInt(keyMajorFps  ()); }
                if( jObj.has(keyMinorFps  ()))          { StMinorFps  = jObj.getInt(keyMinorFps  ()); }
                // Eis uses the fixed Java key, so it works even where the native key list has no
                // Eis entry.
                if(  jObj.has(keyStEis)){  StEis= jObj.getInt(keyStEis); }
                // Logs after every successful parse, with the two values most often checked.
                Log.w(TAG, "mStreamCfig:    eis:"+StEis+"  StSaturation:"+StSaturation);
            }catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
            // 0 even when the JSON held none of the known keys.
            return  0;
        }

        /**
         * Turns true once any parse has seen the Eis key, and stays true because nothing here
         * resets the field.
         */
        public  boolean  hasEis(){
            return (StEis !=-1);
        }


        /**
         * Builds a one-key object, e.g. getSetCmd("StEis", 1) gives {"StEis":1}; returns null for
         * a null or empty key.
         */
        public  static  String  getSetCmd(String  strKey, int  nState){
            if( TextUtils.isEmpty(strKey) ){
                return null;
            }
            try{
                // With a non-empty key, put with an int value has nothing left to reject, so the
                // catch is only a formality.
                JSONObject  jObj = new JSONObject();
                jObj.put(strKey, nState);
                return  jObj.toString();
            }catch(Exception  ex ){
            }
            return  null;
        }

        /**
         * Each wrapper pairs a key with the int value; send the result with SetCfg(getKId(), ...).
         */
        public static String getSetCurRltIdxCmd(int nState){
            return  getSetCmd(keyCurRltIdx(), nState);
        }
        public static String getSetContrastsCmd(int nState){
            return  getSetCmd(keyContrasts(), nState);
        }
        public static String getSetSaturationCmd(int nState){
            return  getSetCmd(keySaturation(), nState);
        }
        public static String getSetBrightnessCmd(int nState){
            return  getSetCmd(keyBrightness(), nState);
        }
        public static String getSetSharpnessCmd(int nState){
            return  getSetCmd(keySharpness(), nState);
        }
        public static String getSetMirrorCmd(int nState){
            return  getSetCmd(keyMirror(), nState);
        }
        /**
         * Uses the minor-stream bitrate key, not the major one.
         */
        public static String getSetBitrateCmd(int nState){
            return  getSetCmd(keyMinorBps(), nState);
        }
        /**
         * Uses the fixed Java key rather than a native lookup, like the three below.
         */
        public static String getSetStFovZoomCmd(int nState){
            return  getSetCmd(keyStFovZoom, nState);
        }
        public static String getSetStExpISO(int nState){
            return  getSetCmd(keyStExpISO, nState);
        }
        public static String getSetStEis(int nState){
            return  getSetCmd(keyStEis, nState);
        }
        public static String getSetStAwb(int nState){
            return  getSetCmd(keyStAwb, nState);
        }

        /**
         * Puts four keys in one object so a single SetCfg applies them together. Argument order
         * differs from insertion order, but each value goes under its own key. Returns null if any
         * put throws.
         */
        public static   String  getSetEffect(int brightness,int contrasts,int saturation,int sharpness){

            try {
                JSONObject  jObj = new JSONObject();
                jObj.put(keyContrasts(), contrasts);
                jObj.put(keySaturation(), saturation);
                jObj.put(keyBrightness(), brightness);
                jObj.put(keySharpness(), sharpness);
                return jObj.toString();
            }catch (Exception e){
                return null;
            }
        }
    }

    /**
     * WiFi settings; parse stores values in private int fields, and the static helpers build
     * one-key set commands.
     */
    public static class lgWiFi{
        private int  WFChannel;
        private int  WFMode;
        private int  WFPower;
        private int  WFApSsid;
        private int  WFApPwd;
        private int  WFStSsid;
        private int  WFStPwd ;

        ///////////////////////////////////////////////////////////////////////////////// get
        public  static  int     getKId(){
            // lgCfgCbk routes replies with this id to mWFCfig.parse.
            return ntvWiFiCfgId();
        };
        public  static  String  keyChannel(){
            return ntvkeyWiFiChannel();
        };
        public  static  String  keyMode(){
            return  ntvkeyWiFiMode();
        };
        public  static  String  keyPower(){
            return  ntvkeyWiFiPower();
        };
        public  static  String  keyApSsid(){
            return  ntvkeyWiFiApSsid();
        };
        public  static  String  keyApPwd(){
            return  ntvkeyWiFiApPwd();
        };
        public  static  String  keyStSsid(){
            return  ntvkeyWiFiStSsid();
        };
        public  static  String  keyStPwd(){
            return  ntvkeyWiFiStPwd();
        };

        /**
         * Same contract as lgStrSet.parse: -1 empty, -2 on error, 0 otherwise. Every key is read
         * with getInt, so a non-numeric value for any key returns -2, and fields set before it
         * stay set.
         */
        public  int   parse(String jStr){
            if( TextUtils.isEmpty(jStr)){ return  -1; }
            try {
                JSONObject   jObj = new JSONObject(jStr);
                if( jObj.has(keyChannel())){  WFChannel = jObj.getInt(keyChannel()); }
                if( jObj.has(keyMode())){     WFMode = jObj.getInt(keyMode()); }
                if( jObj.has(keyPower ())){   WFPower= jObj.getInt(keyPower()); }
                if( jObj.has(keyApSsid())){   WFApSsid = jObj.getInt(keyApSsid()); }
                if( jObj.has(keyApPwd ())){   WFApPwd= jObj.getInt(keyApPwd()); }
                if( jObj.has(keyStSsid())){   WFStSsid = jObj.getInt(keyStSsid()); }
                if( jObj.has(keyStPwd ())){   WFStPwd    = jObj.getInt(keyStPwd()); }
            }catch (Exception e) {
                e.printStackTrace();
                return  -2;
            }
            return  0;
        }
        /**
         * Same as lgStrSet.getSetCmd: {key:int}, or null for an empty key.
         */
        static  public  String  getSetCmd(String  strKey, int  nState){
            if( TextUtils.isEmpty(strKey) ){
                return null;
            }
            try{
                JSONObject  jObj = new JSONObject();
                jObj.put(strKey, nState);
                return  jObj.toString();
            }catch(Exception  ex ){
            }
            return  null;
        }
        /**
         * Each builder's output goes to SetCfg with lgWiFi.getKId().
         */
        static public String getSetChannelCmd(int nState){
            return  getSetCmd(keyChannel(), nState);
        }
        static public String getSetModeCmd(int nState){
            return  getSetCmd(keyMode(), nState);
        }
        static public String getSetPowerCmd(int nState){
            return  getSetCmd(keyPower(), nState);
        }
        /**
         * The value is put as an int, like every builder in this class.
         */
        static public String getSetApSsidCmd(int nState){
            return  getSetCmd(keyApSsid(), nState);
        }
        static public String getSetApPwdCmd(int nState){
            return  getSetCmd(keyApPwd(), nState);
        }
        static public String getSetStSsidCmd(int nState){
            return  getSetCmd(keyStSsid(), nState);
        }
        static public String getSetStPwdCmd(int nState){
            return  getSetCmd(keyStPwd(), nState);
        }
    }

    /**
     * Holds only the group id and one key name, with no fields or parser.
     */
    public static class lgStrCtl{
        public  static  int     getKId()        {   return  ntvStrCtlId();      }
        public  static  String  keyIndex()      {   return  ntvkeyStIndex();    }
    }

    /**
     * Its keys are used by lgCfgCbk, which only logs serial replies.
     */
    public static  class   lgSerialPort{
        public  static  int     getKId(){   return  ntvSrlCfgId();      }
        public  static  String  keyBaudrate()       {   return  ntvkeySpBaudrate(); } ///波特率
        public  static  String  keyDataBit() { return  ntvkeySpDataBit();}  //数据位大小
        public  static  String  keyStop() {   return  ntvkeySpStop();}  //停止符
        public  static  String  keyParity() {  return ntvkeySpParity(); } //校验方式
    }

    /**
     * KeyFormat is a Java literal and not final, while the other keys come from native code.
     */
    public  static class   lgSdCarCfg{
        public  static String   KeyFormat       = "SdFormat";
        public  static  int     getKId()        {   return  ntvSdCarCfgId();    }
        public  static  String  keyRecTime()    {   return  ntvkeySdRecTime();  }
        public  static  String  keyFCover()     {   return  ntvkeySdFCover();   }
        public  static  String  keyImgFmt()     {   return  ntvkeySdImgFmt();   }
        public  static  String  keyRecFmt()     {   return  ntvkeySdRecFmt();   }
    }

    /**
     * Extended command envelope. A JSON object holds a "cmd" code (query or set) and a nested
     * "data" object, and may hold "result". It goes through SetCfg with this class's group id.
     */
    public static class lgExtendCfg{


        static public    String keyCmd        = "cmd";
        /**
         * Query-support command code, 65536; GetExtendCfg sends it.
         */
        static public int eSupState = 0X00010000;
        /**
         * Set command code, 131072, used by getSetCmdData.
         */
        static public int eSetState = 0X00020000;
        static public   String  keyResult  ="result";
        static  public  String  keyData    ="data";
        /**
         * Declared key name; not used by the builders in this class.
         */
        static  public  String  keyRealtimeSet ="RealtimeSet";
        public  static  int getKId( ){
            // Group id passed to SetCfg by GetExtendCfg.
            return ntvExtendCfgId();
        }

        /**
         * Example: ("sdRltSet","1920x1080") gives an object with "cmd":131072 and
         * "data":{"sdRltSet":"1920x1080"}. Returns null for an empty key or any JSON error.
         */
        public  static String  getSetCmdData(String strKey,String strData){
            if (TextUtils.isEmpty(strKey)){ return  null;}
            JSONObject  jCmd    = null;
            JSONObject  jData   = null;
            try {
                jData =new JSONObject();
                jData.put(strKey,strData);
                jCmd =new JSONObject();
                jCmd.put(keyCmd, eSetState);
                // Only the effects key gets an explicit "result":0 in the envelope.
                if ( strKey.equals(lgExtendCfg.Mjx.keyEffects)){
                    jCmd.put(keyResult,0);
                }
                jCmd.put(keyData,jData);

                return  jCmd.toString();
            }catch (Exception ex){
            }
            return  null;
        }

        /**
         * Extended-feature state for one device. parse resets it and fills the support lists and
         * current values from a support reply. updata applies individual current values.
         */
        public static class Mjx{
            /**
             * Set keys; the same names are read back in updata.
             */
            public static  final   String  keyfpvSet        ="fpvSet";
            public static  final   String  keysdRltSet      ="sdRltSet";
            public static  final   String  keyencSet        ="encSet";

            public static  final   String  keyEffects       ="SpecialeffectsSet";
            /**
             * Support-list keys that parse reads as arrays.
             */
            public static  final   String  keySdRltSup      ="sdRltSup";
            public static  final   String  keyFpvSup        ="fpvSup";

            /**
             * hasContrler and hasPtz compare the current values against vlYes exactly.
             */
            public static  final   String vlYes             = "yes";
            public static  final   String vlNo              = "no";

            /**
             * Resolution strings in WxH form; one has a frame-rate suffix.
             */
            public static  final   String vlEnc4K           = "3840x2160";
            public static  final   String vlEnc2_5K         = "2560x1440";
            public static  final   String vlEnc1080P        = "1920x1080";
            public static  final   String vlEnc1080P_60F    = "1920x1080_60F";
            public static  final   String vlEnc720P         = "1280x720";

            /**
             * Effect names sent as strings through getSetkeyEffects.
             */
            public static  final   String vlNomal           = "Nomal";
            public static  final   String vlBlackWhite      = "BlackWhite";
            public static  final   String vlSunny           = "Sunny";
            public static  final   String vlOvercast        = "Overcast";
            public static  final   String vlFluent          = "Fluent";
            public static  final   String vlHighcontrast    = "Highcontrast";
            public static  final   String vlNostalgia       = "Nostalgia";
            public static  final   String vlHD              = "HD";
            public static  final   String vlBD              = "BD";

            /**
             * Same strings as lgStrSet.keyStAwb and keyStExpISO.
             */
            public      static  final    String  keyAwb       = "StAwb";
            public      static  final    String  keyISO       = "StExpISO";
            ///////////////////////////////////////////////////////////////////////////////// 白平衡
            public      static  final    int     vlAwbAuto           = 0;
            public      static  final    int     vlAwbTgstn          = 3200;   // 白炽灯
            public      static  final    int     vlAwbIndes          = 4000;   // 白荧光
            public      static  final    int     vlAwbSun            = 5200;   // 阳光
            public      static  final    int     vlAwbOvercast       = 6000;
            public      static  final    int     vlAwbShadow         = 7000;
            ///////////////////////////////////////////////////////////////////////////////// ISO
            public      static  final    int     vlISOAuto           = 0;
            public      static  final    int     vlISO100            = 1;
            public      static  final    int     vlISO200            = 2;
            public      static  final    int     vlISO400            = 3;
            public      static  final    int     vlISO800            = 4;
            public      static  final    int     vlISO1600           = 5;


            /**
             * Final lists, cleared in place by clean, so references held elsewhere see the reset.
             */
            public   final   List<String>    sdRltSup         = new ArrayList<String>();
            public   final   List<String>    encSup           = new ArrayList<String>();
            public   final   List<String>    ContrlerSup      = new ArrayList<String>();
            public   final   List<String>    ActuatorSup      = new ArrayList<String>();
            public   final   List<String>    fpvSup           = new ArrayList<String>();
            public   final   List<String>    SpecialeffectsSup= new ArrayList<String>();
            /**
             * Starts at 90 and is changed only by updata, never by clean or parse.
             */
            public   int   curFovZoom       =   90;  //   缩放
            /**
             * Set by updata from keyISO; not reset by clean.
             */
            public   int     curISO;
            public   int     curAwb;
            /**
             * Filled from "curContrler" by parse and cleared by clean.
             */
            public   String  curContrler;
            public   String  curActuator;
            public   String  curfpv;
            public   String  curSdRlt;
            public   String  curEnc;
            public   String  curSpecialeffects;


          /**
           * Builds the effects envelope, the only one that includes "result":0.
           */
          public static  String getSetkeyEffects(String  strEffect){
              return  getSetCmdData(keyEffects,strEffect);
          }
          /**
           * Builds a set envelope for the SD resolution key.
           */
          public static  String getSetSdRltCmd(String strRlt){
              return  getSetCmdData(keysdRltSet, strRlt);
          }
          /**
           * Lists each support array with its size, then the six string current values;
           * curFovZoom, curISO and curAwb are not printed.
           */
          @Override
          public  String  toString(){
              // The size printed before each list lets an empty list show as "[0]".
              StringBuilder  sBuild = new StringBuilder();
              sBuild.append("\nsdRltSup         :[");sBuild.append(sdRltSup.size()+"] " );
              for( String   name : sdRltSup ){
                  sBuild.append(name+",");
              }
              sBuild.append("\nencSup           :[");sBuild.append(encSup.size ()+"] " );
              for( String   name : encSup   ) {
                  sBuild.append(name + ",");
              }
              sBuild.append("\nContrlerSup      :[");sBuild.append(ContrlerSup.size ()+"] " );
              for( String   name : ContrlerSup   ) {
                  sBuild.append(name + ",");
              }
              sBuild.append("\nActuatorSup      :[");sBuild.append(ActuatorSup.size ()+"] " );
              for( String   name : ActuatorSup   ) {
                  sBuild.append(name + ",");
              }
              sBuild.append("\nfpvSup           :[");sBuild.append(fpvSup.size ()+"] " );
              for( String   name : fpvSup   ) {
                  sBuild.append(name + ",");
              }
              sBuild.append("\nSpecialeffectsSup:[");sBuild.append(SpecialeffectsSup.size ()+"] " );
              for( String   name : SpecialeffectsSup   ) {
                  sBuild.append(name + ",");
              }

              sBuild.append("\ncurContrler      :"+ curContrler );
              sBuild.append("\ncurActuator      :"+ curActuator );
              sBuild.append("\ncurSdRlt         :"+ curSdRlt );
              sBuild.append("\ncurEnc           :"+ curEnc );
              sBuild.append("\ncurfpv           :"+ curfpv );
              sBuild.append("\ncurSpecialeffects:"+ curSpecialeffects );

              // A trailing newline is added after the last current value.
              return sBuild.toString()+"\n";
          }
            /**
             * Clears the support lists and the string current values; curFovZoom, curISO and
             * curAwb keep their values.
             */
            public  void   clean( ){
                sdRltSup         .  clear();
                encSup           .  clear();
                ContrlerSup      .  clear();
                ActuatorSup      .  clear();
                fpvSup           .  clear();
                SpecialeffectsSup.  clear();
                // Reset to null so the has* checks read false until a new reply arrives.
                curContrler = null;
                curActuator = null;
                curSdRlt    = null;
                curEnc      = null;
                curfpv      = null;
                curSpecialeffects = null;
           }
           /**
            * True only for exactly "yes"; null or empty gives false before equals is reached.
            */
           public  boolean   hasContrler( ){
                 return (!TextUtils.isEmpty(curContrler) && curContrler.equals(vlYes));
           }
           /**
            * Same rule as hasContrler, applied to curActuator.
            */
           public  boolean   hasPtz( ){
                 return (!TextUtils.isEmpty(curActuator) && curActuator.equals(vlYes));
           }

            /////////////////////////  数据解析
            public  void       updata( String jStr  ){
                // Returns silently; unlike parse there is no status code.
                if( TextUtils.isEmpty(jStr)){ return ; }
                try {
                    // A parse error is printed and swallowed, so fields set before the failing key
                    // stay updated.
                    JSONObject  jObj = new JSONObject(jStr);
                    Log.d(TAG, "updata: "+jStr);
                    // This literal matches lgStrSet.keyStFovZoom.
                    if( jObj.has("StFovZoom")) {
                        /////////////////////////////////////////////////////////////// 缩放
                        curFovZoom = jObj.getInt("StFovZoom");
                        Log.d(TAG,"curFovZoom: "+curFovZoom );
                    };
                    // Integer keys use getInt, so a string value there throws and stops the
                    // remaining updates.
                    if( jObj.has(keyAwb)   ) {  curAwb   = jObj.getInt(keyAwb); Log.d(TAG,"updata:   curAwb"+curAwb ); }
                    // Each key in the update is taken, like zoom and AWB above.
                    if( jObj.has(keysdRltSet)   ) {  curSdRlt   = jObj.getString(keysdRltSet); Log.d(TAG,"updata:   curSdRlt"+curSdRlt ); }
                    if( jObj.has(keyencSet)    ) {  curEnc     = jObj.getString(keyencSet); }
                    if( jObj.has(keyfpvSet)    ) {  curfpv     = jObj.getString(keyfpvSet); }
                    // The effects reply key is the same name used to set effects.
                    if( jObj.has(keyEffects)    ) {  curSpecialeffects   = jObj.getString(keyEffects);}
                    if( jObj.has(keyISO)   ) {  curISO   = jObj.getInt(keyISO); }
                    // Logs the full input once more after every key has been applied.
                    Log.d(TAG, "updata:"+jStr);
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
            /**
             * Replaces the whole support state. clean runs first, so keys absent here end up empty
             * or null. Returns -1 for null, -2 on error, 0 on success; after -2 the state may be
             * partly filled.
             */
            public  int  parse(JSONObject  jObj ){
                if( jObj == null ) return  -1;
                try {
                    // Runs before any reads, so a failure part-way through still leaves the old
                    // state wiped.
                    this.clean();
                    JSONArray   mjxSdRlt    = null;
                    JSONArray   mjxEnc      = null;
                    JSONArray   mjxContrler = null;
                    JSONArray   mjxActutor  = null;
                    JSONArray   mjxFpv      = null;
                    JSONArray   mjxEffect   =  null;

                    // Two support keys use constants and the rest use literals; all are optional.
                    if( jObj.has(keySdRltSup  )){   mjxSdRlt    = jObj.getJSONArray(keySdRltSup); }
                    if( jObj.has("encSup"  ))   {   mjxEnc      = jObj.getJSONArray("encSup");    }
                    if( jObj.has("ContrlerSup"  ))   {   mjxContrler= jObj.getJSONArray("ContrlerSup");  }
                    if( jObj.has("ActuatorSup"  ))   {   mjxActutor= jObj.getJSONArray("ActuatorSup"); }
                    if( jObj.has(keyFpvSup  ))   {   mjxFpv     = jObj.getJSONArray(keyFpvSup);    }
                    if( jObj.has("SpecialeffectsSup")) {  mjxEffect   = jObj.getJSONArray("SpecialeffectsSup");}


                    // Current values are set before the lists are filled.
                    if( jObj.has("curContrler"  ))   curContrler = jObj.getString("curContrler");
                    if( jObj.has("curActuator"  ))   curActuator = jObj.getString("curActuator");
                    if( jObj.has("curSdRlt"     ))   curSdRlt    = jObj.getString("curSdRlt");
                    if( jObj.has("curEnc"       ))   curEnc      = jObj.getString("curEnc");
                    if( jObj.has("curfpv"       ))   curfpv      = jObj.getString("curfpv");
                    if( jObj.has("curSpecialeffects"))   curSpecialeffects  =jObj.getString("curSpecialeffects");

                    // Example: {"sdRltSup":["1920x1080","1280x720"]} gives sdRltSup of size 2 in
                    // that order.
                    if( mjxSdRlt !=null ){  for( int i=0; i<mjxSdRlt.length(); i++ ) sdRltSup.add(mjxSdRlt.getString(i));  }
                    if( mjxEnc   !=null ){  for( int i=0; i<mjxEnc.length()  ; i++  ) encSup.add(  mjxEnc   .getString(i));  }
                    if( mjxContrler   !=null ){  for( int i=0; i<mjxContrler.length()  ; i++  ) ContrlerSup.add(  mjxContrler   .getString(i));  }
                    if( mjxActutor   !=null ){  for( int i=0; i<mjxActutor.length()  ; i++  ) ActuatorSup.add(  mjxActutor   .getString(i));  }
                    if( mjxFpv   !=null ){  for( int i=0; i<mjxFpv.length()  ; i++  ) fpvSup.add(  mjxFpv   .getString(i));  }
                    if( mjxEffect   !=null ){  for( int i=0; i<mjxEffect.length()  ; i++  ) SpecialeffectsSup.add(  mjxEffect   .getString(i));  }
                    Log.d(TAG, "parse: "+jObj);
                    // Reached only after every present array has been copied.
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return  -2;
                }
            }
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////// 连接操作
    public          int      Destroy        ()      {  int   iRet = ntvDestroy(lgCntx); lgCntx = 0; return iRet; }

    /**
     * Like every wrapper below, passes lgCntx; after Destroy that is 0.
     */
    public          int      Connect        (int    iCnt) {  return ntvConnectInt(lgCntx, iCnt); }
    /**
     * String form of Connect, forwarded to ntvConnectStr.
     */
    public          int      Connect        (String iCnt) {  return ntvConnectStr(lgCntx, iCnt); }
    /**
     * Forwards mid unchanged.
     */
    public          int      SetMid(int  mid)        {return ntvSetMid(lgCntx, mid);}
    /**
     * The char type is passed straight to ntvConnectStr1.
     */
    public          int      Connect        (String iCnt,char  udiType) {return ntvConnectStr1(lgCntx, iCnt,udiType); }
    /**
     * The array is handed to native as-is.
     */
    public          int      UidsInit        (int[]  uids) {return ntvUidsInit(lgCntx, uids); }
    /**
     * Leaves the handle intact, so Connect can be called again; only Destroy releases it.
     */
    public          int      DisConnect     ()      {  return ntvDisConnect(lgCntx);       }

    /**
     * Live value, not cached; sdCarIsOnline compares it with 5.
     */
    public          int      CntState       ()      {  return ntvCntState(lgCntx);         }       //  获取连接状态

    /**
     * Live value from native; not cached here.
     */
    public          int      PlayState      ()      {  return ntvPlayState(lgCntx);        }

    public          int      StState        ()      {  return ntvStState(lgCntx);          }
    /**
     * The argument is forwarded to a native parameter named iVol.
     */
    public          int      StPlay         (int  iIdx) {  return ntvStPlay(lgCntx, iIdx);        }
    /**
     * Pairs with StPlay.
     */
    public          int      StStop         ()      {  return ntvStStop(lgCntx);           }
    /**
     * strTag must be non-null because equals is called on it. Two exact tags log the time since
     * the previous call with the same tag. Example: follow-data calls at 1000 ms and 1020 ms log
     * 20. Only nLen bytes are forwarded.
     */
    public          int      DataForward    (byte[]  buffer, int  nLen, String strTag) {
        // One timestamp serves both tag checks, so both intervals use the same clock reading.
        long ts =System.currentTimeMillis();
        if (strTag.equals("发码[0] 跟随数据")) {
            Log.d(TAG, "===============发码时间: " + strTag +"   :" + (ts - oldTs));
            oldTs = ts;
        }

        if (strTag.equals("发码[0] 操控")) {
            Log.d(TAG, "===============发码时间: " + strTag +"   :" + (ts - oldCtlTs));
            oldCtlTs = ts;
        }


        // Logs the whole buffer, even when nLen is smaller.
        lgUtil.lgShowByteArray(strTag,true,buffer,buffer.length);
        return  ntvDataForward(lgCntx, buffer, nLen);  }

    /**
     * Builds {"cmd":65536} and sends it with SetCfg on the extended group, not GetCfg. Returns -1
     * if the JSON cannot be built, otherwise SetCfg's result. The reply comes back through
     * lgCfgCbk.
     */
    public          int      GetExtendCfg   (int iState){
        try {
            JSONObject  jObj = new JSONObject();
            jObj.put(lgPro.lgExtendCfg.keyCmd,lgPro.lgExtendCfg.eSupState);
            return SetCfg( lgPro.lgExtendCfg.getKId(), jObj.toString());
        }catch (Exception ex){ return  -1; }
    }

    /**
     * The reply arrives later in lgCfgCbk, keyed by the same Kid.
     */
    public          int      GetCfg         (int  Kid){
        return  ntvGetCfg(lgCntx, Kid);
    };

    /**
     * Logs the same fixed message for every Kid before forwarding.
     */
    public          int      SetCfg         (int  Kid, String jStr){
        Log.d(TAG, "SetCfg: 设置焦距");
        return  ntvSetCfg(lgCntx, Kid, jStr);
    };

    //////////////// sdCar
    public          int      GetSdDir       (int  Usr){ return  ntvGetSdDir(lgCntx, Usr);  }
    /**
     * Progress arrives through lgDlStateCbk; LcPath is a local folder such as getSdPath's result.
     */
    public          int      SdDlStart      (int  Usr, String LcPath, String Name, long Size){
        return  ntvSdDlStart(lgCntx, Usr, LcPath, Name, Size);
    }

    /**
     * Stops the download started by SdDlStart.
     */
    public          int      SdDlStop       (){ return  ntvSdDlStop(lgCntx); }
    /////////////// 录制
    public          int      Capture       (int   Model, int iReso, String fName){ return  ntvCapture(lgCntx,Model, iReso, fName);  };

    /**
     * Forwards to ntvRecModel.
     */
    public          int      RecMode        (){ return  ntvRecModel(lgCntx);  };
    /**
     * Returns the native long unchanged.
     */
    public          long     RecTimes       (){
        return  ntvRecTimes(lgCntx);
    }; //  录制时间

    /**
     * Read with RecStart and RecStop to check recording status.
     */
    public          int      RecState       (){ return  ntvRecState (lgCntx); }
    /**
     * Stops recording; pairs with RecStart or SlRecStart.
     */
    public          int      RecStop        (){ return  ntvRecStop  (lgCntx);  }
    /**
     * fName is the output file passed to native; bAudio selects whether audio is recorded.
     */
    public          int      RecStart       (boolean bAudio, String fName){
        return  ntvRecStart (lgCntx, bAudio, fName);
    }
    /**
     * Variant that takes explicit frame size and fps.
     */
    public          int      SlRecStart     (int vWdt, int vHgt,boolean bAudio, String fName, int Fps){
        return  ntvSlRecStart (lgCntx, vWdt, vHgt,bAudio, fName, Fps);
    }
    /**
     * Both parameter-set buffers are forwarded together.
     */
    public          int      RecSpsPps       (byte[]  SpsBuffer, byte[]  PpsBuffer){
        return ntvRecSpsPps(lgCntx, SpsBuffer, PpsBuffer);
    }
    /**
     * Forwards one H.264 buffer with its timestamp and keyframe flag.
     */
    public          int      RecH264        (byte[]  buffer, long  pst, int  KeyFrame){
        return ntvRecH264(lgCntx, buffer, pst, KeyFrame);
    }

   /// sd卡录制
    public          int      SdRecode       (boolean  bStart){return ntvSdRecode(lgCntx, bStart);  };
    /**
     * Logs a recording message, then requests an SD capture at iIdx.
     */
    public          int      SdCapture      (int  iIdx){ Log.d(TAG, "SD卡录制"); return ntvSdCapture(lgCntx, iIdx);  };



   ///////////// vod中直播
    public          int      SdVodStart     (String  fName){
        // Plays the named SD file.
        return ntvSdVodStart(lgCntx, fName);
    };                     //  开始播放
    public          int      SdVodPause     (boolean  bPause){
        // true pauses and false resumes, through one native call.
        return ntvSdVodPause(lgCntx, bPause);
    };                     //  暂停
    public          int      SdVodSeek      (long  Pst){
        // Pst is passed through as a long.
        return ntvSdVodSeek(lgCntx, Pst);
    };                      //  播放位置
    /**
     * Stops playback.
     */
    public          int      SdVodStop      (){ return  ntvSdVodStop(lgCntx); };                                      //  结束播放

    //////////  文件操作
    public          int      SdFileDel      (int  FType, String  dName){
        // Deletes the named file; FType is forwarded unchanged.
        return ntvSdFileDel (lgCntx, FType, dName);
    };  // 文件删除
    /**
     * Formats the device's SD card.
     */
    public          int      SdFormat       (){ return  ntvSdFormat    (lgCntx);}                                                           // sd卡格式化

    //////////设备操作
    public          int      DevCtlRoot     (boolean  bCtlMode){
        // bCtlMode is passed to native unchanged.
        return ntvDevCtlRoot(lgCntx, bCtlMode);
    };    // 获取控制权
    /**
     * Reset, reboot and shutdown act on the device through the current handle.
     */
    public          int      DevReset       (){ return  ntvDevReset  (lgCntx); };
    /**
     * Takes only the handle.
     */
    public          int      DevReboot      (){ return  ntvDevReboot (lgCntx); };
    /**
     * Takes only the handle.
     */
    public          int      DevShutdown    (){ return  ntvDevShutdown(lgCntx); };
    /**
     * Firmware bytes, their length and a checksum go through unchecked.
     */
    public          int      UpDataFw       (byte[]  buffer, int  nLen, int  dwSum){
        // Returns the native result unchanged.
        return ntvUpDataFw (lgCntx, buffer, nLen, dwSum);
    };




    /**
     * Each stats getter asks native for a live value; nothing is cached in Java.
     */
    public          int               VideoPlayFps   (){ return  ntvVideoPlayFps(lgCntx); }
    /**
     * Receive rate, reported separately from the play rate.
     */
    public          int               VideoRecvFps   (){ return  ntvVideoRecvFps(lgCntx); }
    /**
     * Receive rate of the second stream.
     */
    public          int               StRecvFps      (){ return  ntvStRecvFps(lgCntx); }
    /**
     * Video and audio list counts come from separate native queries.
     */
    public          int               VStListCount   (){ return  ntvVStListCount(lgCntx); }
    /**
     * Audio list count.
     */
    public          int               AStListCount   (){ return  ntvAStListCount(lgCntx); }
    /**
     * Returns the native count directly.
     */
    public          int               ForceIDRCount  (){ return  ntvForceIDRCount(lgCntx); }
    /**
     * Returns the native count directly.
     */
    public          int               BadFrameCount  (){ return  ntvBadFrameCount(lgCntx); }
    /**
     * Live value; lgDevInFo's DevCtrlSt is the cached one.
     */
    public          int               DevCtrlSt      (){ return  ntvDevCtrlSt(lgCntx); }
    /**
     * Live value; lgDevInFo's AppCtrlSt is the cached one.
     */
    public          int               AppCtrlSt      (){ return  ntvAppCtrlSt(lgCntx); }
    /**
     * Passes bCapture through.
     */
    public          int               setACpt        (boolean bCapture){ return ntvSetACpt(lgCntx, bCapture); }
    /**
     * Passes bEmpty through.
     */
    public          int               setCptEmpty    (boolean bEmpty){ return ntvSetCptEmpty(lgCntx, bEmpty); }

    ///////////////// 回调函数
    private  void  lgCntStateCbk(int     State){Log.w(TAG, "连接状态回调 State: "+State);  mHandler.lxSendMessage(MyHandler.elgCntState,State, 0 ,null, null); };
    /**
     * Null frames are dropped without a message.
     */
    private  void  lgStreamCbk  (lgFrameInFo  FrameInFo){
        // Null frames leave lastFrame and the queue untouched.
        if (FrameInFo == null)return;
        // Stored before posting, so lastFrame may already hold a newer frame when an earlier
        // message is handled.
        lastFrame = FrameInFo;
        Log.i(TAG, "lgStreamCbk: "+FrameInFo.toString());
        // The same object is shared with lastFrame, not copied.
        mHandler.lxSendMessage(MyHandler.elgStream, 0, 0 ,FrameInFo, null);
    };
    /**
     * Parses into mStreamCfig or mWFCfig only when State is 0 and the JSON is non-empty.
     * Serial-port replies are only logged. Any non-null JSON is then posted, even with a non-zero
     * State. Example: State non-zero with "{}" skips parsing but is still delivered.
     */
    private  void  lgCfgCbk     (int     State, int  Kid, String  jStr){
        // Zero State prints as "0" and others as eight hex digits.
        Log.i(TAG, String.format(Locale.ENGLISH,"lgCfgCbk: State:%s Kid:0x%08x jSon:%s",
                                (State==0)?"0":String.format(Locale.ENGLISH,"0x%08x",State),
                                Kid, jStr==null?"null":jStr));
        // Both checks are independent ifs, so each Kid is tried against both groups.
        if( State == 0 && !TextUtils.isEmpty(jStr)  ){
            if( Kid == lgStrSet.getKId()    ) { mStreamCfig .parse(jStr); }
            if( Kid == lgWiFi  .getKId()    ) { mWFCfig     .parse(jStr); }
        }
        // A null reply stops here and never reaches onCfgCbk.
        if(jStr == null) return;
        try {
            // Serial settings are read for logging only; nothing is stored.
            if (Kid == lgSerialPort.getKId()){
                JSONObject jObj =new JSONObject(jStr);
                if (jObj.has(lgSerialPort.keyBaudrate())){
                    Log.w(TAG, lgSerialPort.keyBaudrate()+":"+jObj.getInt(lgSerialPort.keyBaudrate()));
                }
                if (jObj.has(lgSerialPort.keyDataBit())){
                    Log.w(TAG, lgSerialPort.keyDataBit()+":"+jObj.getInt(lgSerialPort.keyDataBit()));
                }
                if (jObj.has(lgSerialPort.keyStop())){
                    Log.w(TAG, lgSerialPort.keyStop()+":"+jObj.getInt(lgSerialPort.keyStop()));
                }
                if (jObj.has(lgSerialPort.keyParity())){
                    Log.w(TAG, lgSerialPort.keyParity()+":"+jObj.getInt(lgSerialPort.keyParity()));
                }
            }
        } catch (JSONException e) {
            // A malformed serial reply is printed, and the message is still posted below.
            e.printStackTrace();
        }

        // Kid goes as arg2 and State as arg1, matching handleMessage's unpacking.
        mHandler.lxSendMessage(MyHandler.elgCfg, State, Kid ,jStr, null);
    };

    /**
     * Null buffers are dropped; the bytes travel as the message object.
     */
    private  void  lgSrlDataCbk      (byte[] buffer){
        if (buffer==null)return;
        // Posted before the log line.
        mHandler.lxSendMessage(MyHandler.elgSrlData, 0, 0, buffer, null);
        Log.i(TAG, String.format(Locale.ENGLISH,"lgSrlDataCbk: [%d] ",buffer.length));
    };
    /**
     * Replaces the cached device info, then posts that same object.
     */
    private  void  lgDevInFoCbk (lgDevInFo  DevInFo){
        if( DevInFo==null ) return;
        // Later reads such as sdCarIsFull see this value as soon as it is set.
        mDevInFo = DevInFo;
        Log.i(TAG, "lgDevInFoCbk: "+DevInFo.toString());
        mHandler.lxSendMessage(MyHandler.elgDevInFo, 0, 0 ,mDevInFo, null);
    };
    /**
     * With State 0, PkgType 0 or 3 restarts mFileList and any other type appends. Example: type 0
     * with 10 items, then type 1 with 5, gives 15, and a later type 3 with 2 gives 2. A null list
     * returns before posting; a non-zero State still posts but leaves mFileList unchanged.
     */
    private  void  lgFileListCbk (int  State, int  PkgType, lgFileItem[] fileList){
        // Logs the state with its native text from GetEidInFo.
        Log.w(TAG, String.format(Locale.ENGLISH,"lgFileListCbk: State:0x%x %s  Pkgt:%d  FileList:%d",
                                 State,GetEidInFo(State), PkgType, (fileList == null ? 0 : fileList.length)));
        if( fileList == null   ) return ;
        // The if without braces covers only the synchronized block; logging and posting below run
        // for any State.
        if( State == 0 )
        synchronized ( mFileList ){
            if( PkgType == 0 || PkgType == 3 ) {mFileList.clear(); }
            // Adds a copy of the array contents, so later changes to the array do not reach
            // mFileList.
            mFileList.addAll(new ArrayList<lgFileItem>(Arrays.asList(fileList)));
        }
        // Items may be null and are logged as "NULL".
        for(  lgFileItem item : fileList ){
            Log.i(TAG, "lgDevInFoCbk:"+(( item == null )?"NULL":item.toString()));
        }
        mHandler.lxSendMessage(MyHandler.elgFileList, State, PkgType ,fileList, null);
    };
    /**
     * Posts every callback, with a null state object too; the log shows the time since the first
     * callback ever.
     */
    private  void  lgDlStateCbk  (int  State, lgDlState  DlState){
        String strState = (State==0)?"0": String.format(Locale.ENGLISH, "0x%08x", State);
        // This local shadows the field; this.times holds the first timestamp.
        long times = System.currentTimeMillis();
        // Set only once, so dt keeps growing across downloads.
        if( this.times == 0  ) { this.times = times; }
        Log.i(TAG, String.format(Locale.ENGLISH, "lgDlStateCbk: State:%s  %s   dt:%d", strState, (DlState==null)?"null":DlState.toString(), times-this.times));

        mHandler.lxSendMessage(MyHandler.elgDlState, State, 0 ,DlState, null);
    };
    /**
     * Replaces the cached hardware info, then posts that same object.
     */
    private  void  lgHwInFoCbk   (lgHwInFo  HwInFo){
        if( HwInFo==null ) return;
        // sdCarIsOnline reads this field.
        mHwInFo = HwInFo;
        Log.i(TAG, ("lgHwInFoCbk:"+HwInFo.toString()));
        mHandler.lxSendMessage(MyHandler.elgHwInFo, 0, 0 ,mHwInFo, null);
    };
    /**
     * Model goes out as arg1 and arrives as onCaptureCbk's State; fName may be null.
     */
    private  void  lgCaptureCbk(int  Model, String  fName){
        mHandler.lxSendMessage(MyHandler.elgCapture, Model, 0 , fName, null);
    };

    /**
     * Null broadcasts are ignored; otherwise the cache is updated and the same object posted.
     */
    private  void   lgBroadCastCbk(lgBroadCast  BroadcastInfo){
        if( BroadcastInfo == null ) return;
        // Later reads see this value as soon as it is set.
        mBcInFo = BroadcastInfo;
        Log.i(TAG, ("lgbroadcastCbk"+BroadcastInfo.toString()));
        mHandler.lxSendMessage(MyHandler.elgBoradCast,0,0,mBcInFo,null);
    }

    private static   native   String   ntvGetEidInFo(int  eid);
    /**
     * Formats a result code with its native text, such as "0x00000000:<text>"; a negative int
     * prints as two's complement, so -1 gives "0xffffffff".
     */
    public static   String   GetEidInFo(int  eid){
        return String.format(Locale.ENGLISH, "0x%08x:%s", eid, ntvGetEidInFo(eid));
    }

    /**
     * Static nested class holding only a WeakReference, so queued messages do not keep lgPro
     * alive; once the instance is gone, handleMessage drops them.
     */
    private static    class           MyHandler            extends  Handler {
        /**
         * Bundle key read back in handleMessage.
         */
        private   static   final          String           BundleBufKey = "lxBuf[]";
        /**
         * Message codes 10 to 19, one per callback method, matched in handleMessage's switch.
         */
        private   static   final          int              elgCntState  = 10;
        private   static   final          int              elgStream    = 11;
        private   static   final          int              elgCfg       = 12;
        private   static   final          int              elgDevInFo   = 13;
        private   static   final          int              elgFileList  = 14;
        private   static   final          int              elgDlState   = 15;
        private   static   final          int              elgHwInFo    = 16;
        private   static   final          int              elgSrlData   = 17;
        private   static   final          int              elgCapture   = 18;
        private   static   final           int              elgBoradCast =19;

        /**
         * Cleared when the lgPro instance is collected, after which handleMessage drops messages.
         */
        private           WeakReference<lgPro>            mPro         = null;

        /**
         * The no-argument super() binds to the calling thread's Looper; constructing on a thread
         * without one throws.
         */
        private  MyHandler(lgPro cMnt) { super();    mPro    = new WeakReference<lgPro>(cMnt); }

        /**
         * Every caller in this class passes null for buffer and sends its payload in obj.
         * sendMessage only queues, so the native-side caller returns before the Interface method
         * runs.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buffer) {
            Message message = new Message();
            // what picks the case in handleMessage; arg1 and arg2 carry state-like ints.
            message.what    = what;
            message.arg1    = arg1;
            message.arg2    = arg2;
            message.obj     = obj;
            if( buffer != null && buffer.length > 0 ) {
                Bundle  bundle  = new Bundle();
                bundle.putByteArray(BundleBufKey, buffer);
                message.setData(bundle);
            }
            message.setData(new Bundle());
            sendMessage(message);
        }

        /**
         * Runs on the Looper thread the handler was built on, so Interface methods may touch that
         * thread's UI objects.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Resolved once per message; a collected instance ends handling.
            lgPro mCnt = mPro.get();
            // A missing instance or message ends handling with no callback.
            if( mCnt == null || msg == null ){ return; }

            byte[]  buffer  = null;
            Bundle  bundle  = msg.getData();
            if( bundle != null  ) {  buffer  = bundle.getByteArray(BundleBufKey);       }

            // Each case casts obj to the type its callback posted, so a new event needs a matching
            // code, post and case. Interface is checked when the message is handled, so one set
            // after posting still receives queued events.
            switch( msg.what )  {
                case elgCntState:     /// 连接状态
                    // State comes from arg1.
                    if( mCnt.Interface != null ) { mCnt.Interface.onCntStateCbk (mCnt, msg.arg1); } break;
                case elgStream:
                    if( mCnt.Interface != null ) { mCnt.Interface.onStreamCbk   (mCnt, (lgFrameInFo)msg.obj); } break;
                case elgCfg:
                    // arg1 is State and arg2 is Kid, as posted by lgCfgCbk.
                    if( mCnt.Interface != null ) { mCnt.Interface.onCfgCbk      (mCnt, msg.arg1, msg.arg2, (String)msg.obj); } break;
                case elgDevInFo:
                    if( mCnt.Interface != null ) { mCnt.Interface.onDevInFoCbk  (mCnt, (lgDevInFo)msg.obj); } break;
                case elgFileList:
                    // arg1 is State and arg2 is PkgType, as posted by lgFileListCbk.
                    if( mCnt.Interface != null ) { mCnt.Interface.onFileListCbk (mCnt, msg.arg1, msg.arg2 , (lgFileItem[])msg.obj); } break;
                case elgDlState:
                    if( mCnt.Interface != null ) { mCnt.Interface.onDlStateCbk  (mCnt, msg.arg1, (lgDlState)msg.obj); } break;
                case elgHwInFo:
                    if( mCnt.Interface != null ) { mCnt.Interface.onHwInFoCbk  (mCnt, (lgHwInFo)msg.obj); } break;
                case  elgSrlData:
                    // The serial bytes come from obj, as lgSrlDataCbk posted them.
                    if( mCnt.Interface != null ) { mCnt.Interface.onSrlDataCbk  (mCnt, (byte[])msg.obj); } break;
                case elgCapture:
                    if( mCnt.Interface != null ) { mCnt.Interface.onCaptureCbk  (mCnt, msg.arg1,(String) msg.obj); } break;
                case elgBoradCast:
                    if( mCnt.Interface != null ) { mCnt.Interface.onBroadCastCbk  (mCnt, (lgBroadCast) msg.obj); } break;
                // Unknown codes are ignored.
                default: break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////// 测试例程
    public        void       C2JavaByMap(){
        // Standalone JSON round trip that logs the values; it does not touch the connection or
        // native state.
        JSONObject  jSon    = new JSONObject();
        try {
            jSon.put("xxh","xxh1");
            jSon.put("xxg",123);
            jSon.put("xxs",12.2);
            // An empty string is still a present key, so has("xxn") is true and getString returns
            // "".
            jSon.put("xxn","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String  jStr    = jSon.toString();
        Log.i(TAG, "json2StrByMap: "+jStr);
        try {
            // Re-parses the serialised text to show that the types survive: string, int and
            // double.
            jSon = new JSONObject(jStr);
            if( jSon.has("xxh")) { Log.w(TAG, "xxh:"+jSon.getString("xxh") ) ; }
            if( jSon.has("xxg")) { Log.w(TAG, "xxg:"+jSon.getInt("xxg") ) ; }
            if( jSon.has("xxs")) { Log.w(TAG, "xxs:"+jSon.getDouble("xxs") ) ; }
            if( jSon.has("xxn")) { Log.w(TAG, "xxn:"+jSon.getString("xxn") ) ; }
            // The absent key takes the else branch and logs a fallback instead of throwing.
            if( jSon.has("xdn")) { Log.w(TAG, "xdn:"+jSon.getString("xdn") ) ; } else {Log.w(TAG, "xdn:没有"); }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////// 工具函数
    static        private   native   int    ntvCheckFileExists(String  fName);
    /**
     * Static, so it works without a connection; the result is the native int unchanged.
     */
    static        public    int            checkFileExists   (String  fName){  return  ntvCheckFileExists(fName); }
    /**
     * Static native clock in milliseconds, independent of any connection.
     */
    public static native long SystemTimeMs(); //! 系统毫秒数


    // 结果/ 状态 返回
    public static   native   int   eidSuccess         (      );
    /**
     * Result codes are fetched from native code; compare results against these calls rather than
     * literal numbers, and use GetEidInFo for the matching text.
     */
    public static   native   int   eidFail            (      );

    public static   native   int   eidNullPointer    (      );
    public static   native   int   eidNewStringUTFFail(      );
    public static   native   int   eidMallocFail     (      );
    public static   native   int   eidInvalidParameter(      );
    public static   native   int   eidCJsonDataNull    (      );
    /**
     * Capture status codes: busy, waiting, and not capturing.
     */
    public static   native   int   eidPicCaptureBusy  (      );
    public static   native   int   eidWaitPicCapture  (      );
    public static   native   int   eidNotPicCapture   (      );
    public static   native   int   eidDataError       (      );
    public static   native   int   eidDataSizeError   (      );
    public static   native   int   eidNotInit         (      );
    public static   native   int   eidNotFindDecoder  (      );
    public static   native   int   eidUnknownSckType  (      );
    public static   native   int   eidUnknownCmdId    (      );
    public static   native   int   eidUnknownAStFormat(      );
    public static   native   int   eidUnknownStFormat (      );
    public static   native   int   eidUnknownDecodeType(      );
    public static   native   int   eidUnknownCntState      (      );
    public static   native   int   eidStReceiveWait (      );
    public static   native   int   eidUnknownMarks    (      );
    /**
     * Download-related codes: busy, stopped, free, id mismatch and timeout.
     */
    public static   native   int   eidDownloadBusy    (      );
    public static   native   int   eidDisconnect      (      );
    public static   native   int   eidDevUidErr       (      );
    public static   native   int   eidConnectIng      (      );
    public static   native   int   eidStopDownload    (      );
    public static   native   int   eidSocketCntFail   (      );
    public static   native   int   eidNotInitAudioTrack  (      );
    public static   native   int   eidNotCreateAudioPly  (      );
    public static   native   int   eidRepeatExecution  (      );  ///重复执行
    public static   native   int   eidUnknownAVDType  (      );
    public static   native   int   eidCheckEnError     (      );
    public static   native   int   eidCheckDcError     (      );

    public static   native   int   eidRecNuSupVFormat  (      );  //! 不支持的视频格式
    /**
     * Socket create and bind failures have separate codes.
     */
    public static   native   int   eidCreateSocketFail(      );
    public static   native   int   eidBindSocketFail  (      );
    public static   native   int   eidRecCreateFail   (      );
    public static   native   int   eidFilterFrame     (      );
    public static   native   int   eidLoseFrame       (      );
    public static   native   int   eidRepeatFrame     (      );
    public static   native   int   eidDownloadFree    (      );
    public static   native   int   eidReadFileFail    (      );
    public static   native   int   eidUnDefinition    (      );
    public static   native   int   eidDlFileIdUnEqual (      );
    public static   native   int   eidDlFileTimeOut   (      );
    public static   native   int   eidNewAVFarmeFail (      );
    public static   native   int   eidFFmpegError     (      );
    public static   native   int   eidOpenEnodecFail  (      );
    public static   native   int   eidNewThreadFail   (      );
    public static   native   int   eidNewDirPathFail  (      );
    public static   native   int   eidUidCheckError   (      );
    /**
     * Codes from JNI marshalling failures.
     */
    public static   native   int   eidJniGetStrNull   (      );
    public static   native   int   eidJniAllocObjFail (      );
    public static   native   int   eidUnSupportlogCmdId(      );
    public static   native   int   eidJniGetJClsFail  (      );
    public static   native   int   eidJniNewArrayFail (      );
    /**
     * Network-level codes for connect timeout and unreachable network.
     */
    public static   native   int   eidSocketCntTimeOut  (      );
    public static   native   int   eidCmdParseEmpty     (      );
    public static   native   int   eidCmdSendFail       (      );
    public static   native   int   eidRecNotStart       (      );
    public static   native   int   eidDisorderFrame     (      );
    public static   native   int   eidBreakenBkg        (      );
    /**
     * UID check codes: checking and unchecked.
     */
    public static   native   int   eidUidChecking   (      );
    public static   native   int   eidUidUnCheck   (      );
    public static   native   int   eidUdDisPlay   (      );//! 显示 错误
    public static   native   int   eidNetworkUnreachable       (      );
    public static   native   int   eidNewThuFileFail       (      );
    /**
     * Last code; like the others it has to be fetched at runtime.
     */
    public static   native   int   eidDcRelUnEqtRvRel      (      );
}
