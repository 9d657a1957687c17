/*
 * Base activity that applies the stored app language, keeps the screen on and registers itself
 * with the application's activity list. It caches permission flags, and records display sizes and
 * notch and navigation-bar state. The language is applied before super.onCreate, on start and on
 * configuration change, so resources resolve in the stored locale. lgSetLayout runs after the
 * orientation listener is built because it enables that listener in landscape and disables it in
 * portrait. While enabled, the listener calls onSetLayoutLandBtnFrame when the display flips
 * between the two landscape rotations.
 */
package com.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.cybeRel.CrashHandler;
import com.cybeRel.Lg;
import com.cybeRel.lgLocal;
import com.cybeRel.lgUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActBasic extends AppCompatActivity {
    public static final int eRequestCodeShareLog = 1000;

    /**
     * Locale.ENGLISH keeps these all-numeric patterns producing ASCII digits whatever locale
     * loadAppLanguage applies; folderFormat gives eight digits of year, month and day.
     */
    public static SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat nameFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Filled by lgSetLayout from the display metrics, independent of orientation: Vx is the longer
     * side and Vy the shorter.
     */
    public float Vx = 0;/*屏幕宽屏最大长度*/
    public float Vy = 0;/*窗口宽度最小长度*/
    public float Idn = 0;

    private static final String TAG = "ActBasic";
    /**
     * Last Surface rotation seen by the listener; the starting 0 equals Surface.ROTATION_0.
     */
    private int CurOrientation = 0;
    private OrientationEventListener mOrientationListener = null;

    private static final int CodeAccessFineLocationId = 2;
    private static final int CodeWriteExternalId = 1;
    private static final int CodeRecordEnableId = 3;
    private boolean AccessFineLocation = false;
    private boolean WRiteExternalEnable = false;
    private boolean RecordEnable = false;


    //是否为刘海屏
    boolean isNS = false;
    //刘海屏 - 非刘海屏的标题栏高度
    float barH = 0;
    //是否有导航栏
    boolean hasNav = true;
    //刘海屏 - 导航栏按键高度
    float NBarH = 0;

    /**
     * Returns the current grant state. When the permission is missing and IsRequest is true, it
     * also starts an asynchronous request that reports back through onRequestPermissionsResult
     * with eId as the request code, but it still returns false at once.
     */
    private boolean RequestPower(String power,int eId,boolean IsRequest){
        int permissionState = ContextCompat.checkSelfPermission(this,
                power);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {//没有权限
            //没有权限，向用户请求权限
            if(IsRequest){
                ActivityCompat.requestPermissions(this, new String[]{power},
                        eId);
            }
            return false;
        }else{//有权限
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stays false when the arrays are empty, so an interrupted request counts as a denial. On
        // denial the flags are left as they were rather than cleared.
        boolean enable = false;
        for(int i =0; i<permissions.length; i++){
            // One granted entry in the batch marks the whole request code as enabled.
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                enable = true;
                break;
            }
        }
        if(enable){
            switch(requestCode){
                case CodeAccessFineLocationId:
                    AccessFineLocation = true;
                    break;
                case CodeWriteExternalId:
                    WRiteExternalEnable = true;
                    break;
                case CodeRecordEnableId:
                    RecordEnable = true;
                    break;
            }
        }else{
            switch(requestCode){
                case CodeAccessFineLocationId:
                    Log.d(TAG,"拒绝了权限");
                    break;
            }
        }
    }
    /**
     * The has* getters return the cached flag without querying the system; the check* methods
     * refresh it first.
     */
    public boolean hasRecordEnablePermission(){
        return RecordEnable;
    }
    public boolean hasAccessFineLocationPermission(){
        return AccessFineLocation;
    }
    public boolean checkAccessFineLocationPermission(boolean IsRequest){
        AccessFineLocation = RequestPower(Manifest.permission.ACCESS_FINE_LOCATION,CodeAccessFineLocationId,IsRequest);
        return AccessFineLocation;
    }
    public boolean checkRecordEnablePermission(boolean IsRequest){
        RecordEnable = RequestPower(Manifest.permission.RECORD_AUDIO,CodeRecordEnableId,IsRequest);
        return RecordEnable;
    }
    public boolean hasWriteExternalPermission(){
        return WRiteExternalEnable;
    }
    public boolean checkWriteExternalPermission(boolean IsRequest){
        WRiteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE,CodeWriteExternalId,IsRequest);
        return WRiteExternalEnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate so any resources loaded during creation already use the
        // stored locale.
        loadAppLanguage();

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 21表示5.0
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with finishActivity in onDestroy so the application's list holds only live
        // activities.
        lgApplication.getInstance().addActivity(this);

        // The listener fires on every sensor change. The display rotation is compared so that work
        // runs only when it changes, and only rotations of 90 and 270 degrees (both landscape)
        // reach the subclass hook.
        mOrientationListener = new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                final int newRotation = mWindowManager.getDefaultDisplay().getRotation();
                if(CurOrientation == newRotation){
                    return;
                }
                CurOrientation = newRotation;
                if((CurOrientation == Surface.ROTATION_90) || (CurOrientation == Surface.ROTATION_270)){
                    onSetLayoutLandBtnFrame(CurOrientation == Surface.ROTATION_270);
                }
            }
        };
        // Starts disabled; lgSetLayout below enables it only in landscape.
        mOrientationListener.disable();
        // Seeds the cached flags silently; passing false means the user is not prompted here.
        checkWriteExternalPermission(false);
        checkAccessFineLocationPermission(false);
        lgSetLayout();

        Lg.d(TAG,"onCreate");
        // Registered on every activity creation, always with the application context rather than
        // this activity.
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
    }

    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    protected void onStart() {
        // Reapplies the locale before the activity becomes visible, covering a language changed
        // elsewhere while it was stopped.
        loadAppLanguage();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResum11e: " + Locale.SIMPLIFIED_CHINESE.getLanguage() + " " + Locale.CHINESE.getDisplayName() + " " + Locale.TRADITIONAL_CHINESE.getCountry());
    }

    protected void onPause() {
        Log.i(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // Stops sensor callbacks so the listener cannot call the layout hook after the activity is
        // gone.
        mOrientationListener.disable();
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    /**
     * Empty hook for subclasses, called only for landscape rotations; the argument is true for 270
     * degrees and false for 90 degrees.
     */
    protected void onSetLayoutLandBtnFrame(boolean bRotation_270){

    }

    //是否有虚拟导航栏
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Overwrites the value lgSetLayout stored, so whichever of the two ran last decides
        // hasNav.
        hasNav = lgUtil.vivoNavigationGestureEnabled(this);
    }

    /*切换语言*/
    public void loadAppLanguage() {
        //加载语言变量
        String _language = lgLocal.getLanguage(this);
        String language;
        // A missing or empty stored language falls back to English.
        if (TextUtils.isEmpty(_language)) {
            language = Locale.ENGLISH.getLanguage();
        } else {
            language = _language;
        }

        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Writes into the Resources' own Configuration, so every later lookup through these
        // resources uses the new locale.
        config.locale = locale;
        resources.updateConfiguration(config, displayMetrics);
        Log.i(TAG, "加载语言: " + locale.getLanguage());
    }


    /**
     * 设置语言
     */
    public void setAppLanguage(String language) {
        // Empty input is ignored. Otherwise the language is stored, applied, and the activity is
        // recreated so its views reload strings in the new locale.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        lgLocal.setLanguage(this, language);

        // change language, need update locale
        loadAppLanguage();

        // need recreate
        recreate();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // change language, need update locale
        loadAppLanguage();
        // Runs before super so sizes are re-measured after a rotation and the listener is toggled
        // for the new orientation.
        lgSetLayout();
        super.onConfigurationChanged(newConfig);

    }

    public float getBarH(){
        return barH;
    }

    private void lgSetLayout(){
        isNS = lgUtil.isNotchScreen(this);
        barH = lgUtil.getBarHeight(this);
        hasNav = lgUtil.hasNavigationBar(this);

        Log.d(TAG,"是否刘海屏: " + isNS + ",   刘海高度" + barH + "   , 是否有导航栏：" + hasNav + "  ,按键高度" + NBarH);

        int orientation = getResources().getConfiguration().orientation;
        boolean IsPort = (orientation == Configuration.ORIENTATION_PORTRAIT);

        DisplayMetrics dm;
        dm = getResources().getDisplayMetrics();
        // Example: on a 1080x2340 display, Idn = 0.02 * 1080 = 21.6, Vx = 2340 and Vy = 1080;
        // swapping width and height gives the same values.
        Idn = 0.02f * Math.min(dm.widthPixels, dm.heightPixels);
        Vx = Math.max(dm.widthPixels, dm.heightPixels);
        Vy = Math.min(dm.widthPixels, dm.heightPixels);

        if(IsPort){
            lgSetLayoutPort(Vx,Vy);
        }else{
            lgSetLayoutLand(Vx,Vy);
        }

        // Keeping the listener off in portrait means the hook fires only while the activity is in
        // landscape.
        if (IsPort) {//竖屏
            mOrientationListener.disable();
        } else {//横屏
            if(mOrientationListener.canDetectOrientation()){
                mOrientationListener.enable();
            }
        }
    }
    private void lgSetLayoutPort(float maxSize,float minSize){
        Lg.d(TAG,"竖屏 WxH:%.0fx%.0f",maxSize,minSize);
    }
    private void lgSetLayoutLand(float maxSize,float minSize){
        Lg.d(TAG,"横屏 WxH:%.0fx%.0f",maxSize,minSize);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
