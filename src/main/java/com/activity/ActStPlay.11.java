package com.activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.FenriBex.lxTextImg;
import com.talviVan.lgRectangle;
import com.talviVan.lgXxhView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.cybeRel.PlyaViedo;
import com.cybeRel.VoicePlayerUtil;
import com.cybeRel.lxWiFiUtil;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import java.lang.ref.WeakReference;

public class ActStPlay extends ActBasic implements lgPro.Callback,lxDialog.Callback{

    /**
     * Loads the control background, settings data, logging, voice, Wi-Fi and gesture helpers off
     * the main thread.
     */
    private class Createthread extends Thread{
        public void run() {
            super.run();
            mBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ctrl_bg);
            InitSPData();
            mFlyLog.init(ActStPlay.this);
            VPlayer.init(ActStPlay.this);
            if(mWifiUtil != null)
                mWifiUtil.onCreate(ActStPlay.this);
            mGesture = new lxGesture(getApplicationContext());
            setfence();
            mp4 = new PlyaViedo();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The display size in pixels is stored in static fields of lgRectangle, so every
            // rectangle shares it.
            lgRectangle.ViewSizeW = dm.widthPixels;
            lgRectangle.ViewSizeH = dm.heightPixels;
        }
    }

    private static class MyHandler extends Handler {
        private static final String elxBufKey = "elxBufKey";
        private static final String elxLongKey = "elxLongKey";
        public static final int muxmp4 = 100;
        public static final int elxMsgLongClick = 0x1001;
        public static final int elxMsgShowDefBg = 0x1002;
        public static final int elxMsgSetDefScale = 0x1003;
        public static final int elxMsgSetGesTimer = 0x1004;

        private WeakReference<ActStPlay> mObj = null;

        private MyHandler(ActStPlay src) {
            super();
            this.mObj = new WeakReference<>(src);
        }

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            byte[] bytes = null;
            // The handler holds the activity only weakly, so a message arriving after the activity
            // is collected is dropped here.
            ActStPlay src = this.mObj.get();
            if(src == null)
                return;

            if (msg == null)
                return;
            Bundle data = msg.getData();
            if (data != null)
                bytes = data.getByteArray(elxBufKey);

            switch(msg.what) {
                case elxMsgLongClick:
                    Log.w("ActStPlay","handleMessage: 长按");
                    // Long press toggles the debug text: visible becomes gone and anything else
                    // becomes visible, and the new state is passed to setDebugIsVisb.
                    boolean state = (src.debugtext.getVisibility() != View.VISIBLE);
                    src.debugtext.setVisibility(state ?View.VISIBLE :View.GONE );
                    src.setDebugIsVisb(src,state);
                    break;
                case elxMsgShowDefBg:
                    Log.d("ActStPlay","isshowdefbg="+src.isShowDefBg+"  "+(src.mPlyView==null?false:true));
                    // The default background is drawn once; the flag is cleared first so repeated
                    // messages do not redraw it.
                    if(src.isShowDefBg && (src.mPlyView != null)) {
                        src.isShowDefBg = false;
                        src.mPlyView.onDrawFrame(src.mBitmap);
                    }
                    break;
                case elxMsgSetDefScale:
                    // Unlike the background case, mPlyView is not checked for null here, so this
                    // message must only be sent once the view exists.
                    src.mPlyView.setDefScale();
                    break;
                // Countdown: each tick lowers the state by one and reposts itself one second
                // later; at zero it takes the screenshot and resets the state to 3 and hides the
                // timer, so from 3 the shot comes about three seconds after the first tick.
                case elxMsgSetGesTimer:
                    src.RecPhotoBtn.Init(false,R.mipmap.pic_nor,R.mipmap.pic_sel);
                    int mvalue = src.gesTimer.GetState();
                    Log.d("ActStPlay","handleMessage: "+mvalue);
                    if(mvalue == 0){
                        src.onScreenShot();
                        src.gesTimer.setState(3);
                        src.gesTimer.setVisibility(View.GONE);
                    }else{
                        src.gesTimer.setState(mvalue -1);
                        src.mHandler.sendEmptyMessageDelayed(elxMsgSetGesTimer,1000);
                    }
                    break;
                default:
                    break;
            }
        }

        public void lxSendMessage(int msg,int mode,int arg1,Object obj,byte[] buf) {
            // Message.obtain reuses pooled messages; arg1 carries mode and arg2 carries arg1.
            Message mmsg = Message.obtain();
            mmsg.what = msg;
            mmsg.arg1 = mode;
            mmsg.arg2 = arg1;
            mmsg.obj = obj;
            Bundle data = new Bundle();
            // An empty or null buffer is left out of the bundle, so handleMessage then reads null
            // for elxBufKey.
            if(buf != null && buf.length > 0)
            {
                data.putByteArray(elxBufKey,buf);
            }
            mmsg.setData(data);
            sendMessage(mmsg);
        }
    }

    private lgXxhView mPlyView;
    private boolean isShowDefBg = false;

    private lxTextImg gesTimer;
    private PlyaViedo mp4;
    private lxBtn RecPhotoBtn;
    private TextView debugtext;
    private VoicePlayerUtil VPlayer = VoicePlayerUtil.getInstance();
    private FlyLog mFlyLog = FlyLog.getInstance();
    private lxWiFiUtil mWifiUtil = lxWiFiUtil.getInstance();
    private Bitmap mBitmap;
    private lxGesture mGesture;
    private final MyHandler mHandler = new MyHandler(this);
    private enum PlayMapMode   {	Play, Map};

    private enum PathModel     {Close,Point,Track,Back};
    private enum SpMode 	   {Low, Mid, Fast};

}
