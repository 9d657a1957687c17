/*
 * Runs hand-gesture detection through a native library that is loaded in the static block, and
 * keeps the native context handle in lxCntx. The constructor starts a worker thread that copies
 * four model files from assets into the app's external files directory. The worker then calls
 * ntvCreate, while holding the instance lock, to obtain that handle. Detect and onGestureDetect
 * pass camera frames with the handle to native code and receive lxBox results. Destroy stops the
 * worker and frees the handle, taking the same lock as the worker's create step.
 */
package com.ixviVan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class lxGesture {
    public static final String TAG = "lxGesture";
    public Context mCntx = null;

    /**
     * One detection result: a rectangle, a confidence score and a class index into classNamestrs.
     */
    public static class lxBox {
        public float x,y,w,h;
        public float score;
        public int classname;
        public final static String[] classNamestrs = new String[] {"无","OK","掌","YES"};
        public lxBox(float x, float y, float w, float h, float score,int classname) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.score = score;
            this.classname = classname;

        }

        public String getClasName(){
            int index = classname;
            // An out-of-range index falls back to entry 0, so classname -1 or 7 both give the
            // first label.
            if (index<0||index>=classNamestrs.length) index = 0;
            return classNamestrs[index];
        }
        public String toString()
        {
            return String.format(Locale.ENGLISH,"[%4.1f, %4.1f, %4.1f, %4.1f]",x,y,w,h);
        }
    }

    /**
     * Carries a frame as either an int buffer or a byte buffer; each constructor sets only one,
     * leaving the other null.
     */
    public static class lxNumber{
        private int[] mInts = null;
        private byte[] mBytes = null;
        public lxNumber(){    }

        public lxNumber(int[] ints) {
            this.mInts = ints;
        }

        public lxNumber(byte[] bytes) {
            this.mBytes = bytes;
        }

        public byte[] getBytes() {
            return mBytes;
        }

        public int[] getInts() {
            return mInts;
        }
    }

    public static class lxIntArray extends  lxNumber{
        public lxIntArray( int[] ints) {
            super(ints);
        }
    }

    public static class lxByteArray extends lxNumber{
        public lxByteArray( byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Set by the constructor; the worker runs model setup only while this is true and clears it
     * afterwards, so setup happens once per instance.
     */
    private boolean isCreat;
    static {
        // The static block runs on first use of the class, so both libraries are loaded before any
        // native method can be called.
        System.loadLibrary("opencv_java4");
        System.loadLibrary("lxGesture");
    }

    public float Scalar = 4.0f;
    public boolean IsMarks = false;

    /**
     * Native context handle: 0 until the worker's onCreate returns, and set back to 0 by Destroy.
     */
    private long lxCntx = 0;
    /**
     * Frame number from the previous onGestureDetect call, kept only to log how many frames were
     * skipped.
     */
    private int GestureFrameNum = 0;

    public lxGesture(Context cntx) {
        mCntx = cntx;
        isCreat = true;
        startMThread();
    }

    /**
     * Reads a string from the application's manifest meta-data; returns null when the package
     * lookup fails or the key is absent.
     */
    public static String getInfo(Context cntx, String infoName) {
        String sigKey = null;
        try {
            ApplicationInfo info = cntx.getPackageManager().getApplicationInfo(cntx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            sigKey = bundle.getString(infoName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sigKey;
    }
    private void onCreate(Context cntx,final String pnet_bin,final String pnet_param,final String rnet_bin,final String rnet_param) {
        final String sigKey = getInfo(cntx, "LXLIB_SIGKEY");
        lxCntx = ntvCreate(pnet_bin,pnet_param,rnet_bin,rnet_param,sigKey); //初始化
        Log.d(TAG, "lxGesture: "+lxCntx+"  msig:"+sigKey);
    }
    public synchronized void Destroy()
    {
        // The worker is stopped before the native context is freed. The field is then zeroed so
        // later calls pass 0 rather than a freed address. A worker still copying the models makes
        // no context once stopped; one inside onCreate finishes first (same lock).
        stopMThread();
        ntvDestroy(lxCntx);
        lxCntx = 0;
    }
    public List<lxBox> Detect(byte[] bytes, int rows, int cols)//检测
    {
        return ntvDetectYuv420P(lxCntx,bytes,rows,cols);
    }
    public List<lxBox> Detect(int[] ints, int rows, int cols)//检测
    {
        return ntvDetectRgba(lxCntx,ints,rows,cols);
    }

    /**
     * Uses assets.list to tell files from folders: an empty listing means a single file, which is
     * streamed to outPath. Otherwise the directory is created and each child is copied
     * recursively, so "m" holding "a.bin" ends up as outPath/a.bin. Returns -1 for bad arguments
     * and -2 for a null listing, but 0 even when an exception was caught and logged.
     */
    public int copyAssetsAllFiles(Context cntx,String zipfile,String outPath)
    {
        if (cntx==null || TextUtils.isEmpty(zipfile) || TextUtils.isEmpty(outPath)) return -1;
        try {
            AssetManager assets = cntx.getAssets();
            String[] list = assets.list(zipfile);
            if (list==null) return -2;
            if (list.length<=0){
                InputStream open = assets.open(zipfile);

                FileOutputStream fos = new FileOutputStream(new File(outPath));
                byte[] bbuf = new byte[1024];
                int hasRead = 0;
                while ((hasRead = open.read(bbuf)) != -1) {
                    fos.write(bbuf, 0, hasRead);
                }
                fos.flush();
                open.close();
                fos.close();
                return 0;
            }

            new File(outPath).mkdirs();
            for (String s : list) {
                copyAssetsAllFiles(cntx,zipfile + "/" + s, outPath + "/" + s);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Returns -1 for bad arguments, -2 when outPath is a directory, the rename fails or an
     * exception occurs, and 0 when the file was copied or was already present.
     */
    public int copyAssetsFile(Context cntx,String model,String outPath)
    {
        if (cntx==null || TextUtils.isEmpty(model) || TextUtils.isEmpty(outPath)) return -1;
        File file = new File(outPath);
        if (file.isDirectory()){
            Log.e(TAG, "模型拷贝失败(非文件地址): "+outPath);
            return -2;
        }
        // Any file already at outPath counts as a finished model and is never refreshed. The copy
        // is written beside it and renamed when whole, so a failed copy leaves no file there.
        if (file.exists()){
            Log.w(TAG, "模型已经存在,可以直接加载: assets/"+model+" -> ["+file.isFile() +"]"+ outPath );
            return 0;
        }
        try {
            long sTime = System.currentTimeMillis();
            AssetManager assets = cntx.getAssets();
            InputStream open = assets.open(model);
            File part = new File(outPath + ".part");
            FileOutputStream fos = new FileOutputStream(part);
            byte[] bbuf = new byte[1024];
            int hasRead = 0;
            while ((hasRead = open.read(bbuf)) != -1) {
                fos.write(bbuf, 0, hasRead);
            }
            fos.flush();
            open.close();
            fos.close();
            if (!part.renameTo(file)) return -2;
            Log.i(TAG, "模型拷贝成功: "+(System.currentTimeMillis()-sTime)+"ms   assets/"+model+" -> "+ outPath);
        }catch (Exception  e){
            e.printStackTrace();
            Log.e(TAG, "模型拷贝失败(估计文件名错误): "+outPath);
            return -2;
        }
        return 0;
    }

    /**
     * Returns the label of the first box when its score exceeds 0.996, otherwise entry 0 of
     * classNamestrs. Null input or a non-positive size also returns entry 0 at once, without
     * updating GestureFrameNum.
     */
    public String onGestureDetect(lxNumber cameraColors, int width, int height,int FrameNum){
        if (cameraColors==null||width<=0||height<=0) return lxBox.classNamestrs[0];
        // Example: a previous frame of 10 and a current frame of 13 log a jump of 3.
        int frameJump = FrameNum - GestureFrameNum;
        List<lxBox> lxBoxes = null;GestureFrameNum = FrameNum;
        long ds = System.currentTimeMillis();
        // A plain lxNumber that is not one of the two subclasses leaves lxBoxes null, which gives
        // the fallback label.
        if (cameraColors instanceof lxIntArray){
            lxBoxes = Detect(((lxIntArray)cameraColors).getInts(), width, height);//手势检测
            Log.d(TAG, "lxIntArray: "+(lxBoxes==null));
        }
        else if (cameraColors instanceof lxByteArray){
            lxBoxes = Detect(((lxByteArray)cameraColors).getBytes(), width, height);//手势检测
            Log.d(TAG, "lxByteArray: "+(lxBoxes==null));
        }

        long de = System.currentTimeMillis();
        Log.e(TAG, String.format(Locale.ENGLISH,"手势检测结果:%2d个  手势:%-5s  分:%f  时间:%4dms  跳帧:%d", lxBoxes!=null?lxBoxes.size():0, lxBoxes!=null&&lxBoxes.size()>0?lxBoxes.get(0).getClasName():"无", lxBoxes!=null&&lxBoxes.size()>0?lxBoxes.get(0).score:0, de - ds, frameJump));
        // Only the first box is checked: a score of 0.997 returns its label, while exactly 0.996
        // does not.
        if (lxBoxes!=null&&lxBoxes.size()>0&&lxBoxes.get(0).score>0.996){
            return lxBoxes.get(0).getClasName();
        } else return lxBox.classNamestrs[0];
    }

    private native long ntvCreate(String pnet_bin,String pnet_param,String rnet_bin,String rnet_param,String attr);
    private native void ntvDestroy(long dwAddr);
    private native List<lxBox> ntvDetectYuv420P(long dwAddr, byte[] cameraColors, int rows, int cols);
    private native List<lxBox> ntvDetectRgba(long dwAddr, int[] cameraColors, int rows, int cols);

    private native void setIsMarks(long dwAddr,boolean isMite);
    private native boolean IsMarks(long dwAddr);
    //线程定义
    private MyThread mThread = null;
    /**
     * Polls every 10 ms; once isCreat is set, it copies the models, creates the context and then
     * idles until stopped.
     */
    private class MyThread extends Thread {
        public boolean IsRun = true;
        @Override
        public void run() {
            while (IsRun) {
                try {
                    sleep(10);    //延时
                } catch (Exception e) {
                    // The interrupt from stopMThread wakes the sleep, and breaking here ends the
                    // thread.
                    break;
                }

                if (!isCreat) continue;
                String arg[] = {"pnet50.bin","pnet50.param","rnet50.bin","rnet50.param"};
                String path[] = new String[4];

                File filesDir = mCntx.getExternalFilesDir(null);
                // Without an external files directory the thread ends and lxCntx stays 0.
                if (filesDir==null) return;
                for (int i = 0; i < arg.length; i++) {
                    path[i] = filesDir.getAbsolutePath()+"/"+arg[i];
                    copyAssetsFile(mCntx,arg[i],path[i]);
                }
                synchronized (lxGesture.this) {
                    // Destroy clears IsRun while holding this lock, so a worker that reaches this
                    // check after Destroy returns without creating a context that nothing would
                    // free.
                    if (!IsRun) return;
                    onCreate(mCntx,path[0],path[1],path[2],path[3]);
                }
                isCreat = false;
            }

        }
    }
    /**
     * Any earlier worker is stopped first, so each instance drives at most one live worker.
     */
    private void startMThread() {
        stopMThread();
        if(mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }
    private void stopMThread() {
        if(mThread != null) {
            // The flag and the interrupt are both needed: the interrupt ends a sleep, and the flag
            // stops a thread that is busy copying.
            mThread.IsRun = false;
            mThread.interrupt();
            mThread = null;
        }
    }

}
