/*
 * Keeps one process-wide helper that watches Android Wi-Fi, scans for nearby access points about
 * once a second, keeps only scan results whose SSID starts with a configured prefix, and joins a
 * chosen open network when the device is on a different one. onCreate registers a broadcast
 * receiver for Wi-Fi on/off, connection and scan-result events and starts a polling thread.
 * onDestroy stops the thread, clears the settings and unregisters the receiver. Broadcasts drive
 * the shared state: scan results are handled only while polling is unpaused, a connection attempt
 * pauses polling, and CONNECTED or DISCONNECTED resumes it.
 */
package com.cybeRel;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/*
 * 在初始化阶段 或首次调用时调用
 *   lxWiFiUtil.getInstance().onCreate(this.getBaseContext());
 *
 *
 *  在激活后调用
 *  lxWiFiUtil.getInstance().onResume()
 * */

public class lxWiFiUtil {
    private static final String  TAG = "lxWiFiUtil";
    //单例对象，类加载时创建
    private static final lxWiFiUtil mWiFiUtil =new lxWiFiUtil();

    //获得单例对象
    public static lxWiFiUtil getInstance(){
        return mWiFiUtil;
    }

    private lxWiFiUtil(){}

    private Context Cntx = null;
    private WifiManager mWifiManager = null;
    /**
     * Every access to this list, both here and in the scan filter, locks the list itself.
     */
    private final List<String> prefixSsids = new ArrayList<>();
    /**
     * Target SSID for automatic joining; while it is null or empty, no connection is attempted
     * after a scan.
     */
    public String CntWiFiSsid = null;
    private WifiBroadcastReceiver wifiReceiver = null;
    /**
     * Gate against repeated connect attempts: closed once connectWifi starts a connect thread,
     * reopened when Wi-Fi becomes enabled or the link disconnects.
     */
    private boolean isCanCntWiFi = true;
    /**
     * Starts at -1 so the first WIFI_STATE_CHANGED broadcast is never dropped as a repeat.
     */
    private int WiFiActinState = -1;
    /**
     * Last coarse network state seen; a broadcast with the same State is ignored even if its
     * detailed state differs.
     */
    private NetworkInfo.State mNWState = NetworkInfo.State.UNKNOWN;
    /**
     * Holds "(kept/total)"; for example, 3 of 12 results kept gives "(3/12)", and the total is -1
     * when the system returned no list.
     */
    private String mScanInFoStr = null;
    private final List<ScanResult> mWiFiList = new ArrayList<>();
    private MyThread mThread= null;
    /**
     * Cleared on every CONNECTED and DISCONNECTED broadcast and never set anywhere else in this
     * class.
     */
    public static boolean Haveshare = false;

    public void onCreate(Context cntx)
    {
        registerWiFi(cntx,true);
    }

    public void onResume()
    {
        // Before onCreate or after onDestroy there is no thread, so this does nothing.
        if(mThread!=null)
            mThread.IsPause = false;
    }

    public void onPause()
    {
        if(mThread!=null)
            mThread.IsPause = true;
    }

    public void onDestroy()
    {
        // Reuses the context stored by onCreate.
        registerWiFi(Cntx,false);
    }

    public void setPrefixSsids(String ...ssids)
    {
        synchronized (prefixSsids){
            prefixSsids.clear();
            // With no arguments the list stays empty, and because the filter keeps only prefix
            // matches, every scan result is then removed.
            if (ssids!=null)
                prefixSsids.addAll(Arrays.asList(ssids));
        }
    }

    public void cleanSet()
    {
        mWiFiUtil.CntWiFiSsid = null;
        synchronized (prefixSsids){
            prefixSsids.clear();
        }
    }

    private void registerWiFi(Context cntx,boolean IsRegister)
    {
        Log.d(TAG,"MWIFIUTIL==NULL"+(wifiReceiver==null));
        // The application context is stored so the receiver, the scan thread and the connect
        // thread use one context for as long as the process lives.
        Cntx = cntx.getApplicationContext();
        if(IsRegister){
            mWifiManager = (WifiManager) Cntx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiReceiver = new WifiBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// 监听wifi是开关变化的状态
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 监听wifi连接状态广播,是否连接了一个有效路由
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);// 监听wifi列表变化（开启一个热点或者关闭一个热点）
            Cntx.registerReceiver(wifiReceiver,filter);//注册监听WIFI状态
            // startMThread stops any previous poller first, so only one polling thread runs per
            // registration.
            startMThread();
        }
        else{
            // The thread is stopped and the settings cleared before the receiver check, so these
            // steps run even when nothing was registered.
            stopMThread();
            cleanSet();
            if(wifiReceiver==null)
                return;
            Cntx.unregisterReceiver(wifiReceiver);
            mWifiManager = null;
        }
    }

    /**
     * Maps a detailed state to a Chinese label used only in the connection log; any constant not
     * listed yields null.
     */
    private String onSetWiFiState(NetworkInfo.DetailedState dtstate)
    {
        String Val =null;
        switch (dtstate){
            case IDLE:
                Val = "空闲";
                break;
            case SCANNING:
                Val = "正在扫描";
                break;
            case CONNECTING:
                Val = "连接中";
                break;
            case AUTHENTICATING:
                Val = "正在身份验证";
                break;
            case OBTAINING_IPADDR:
                Val = "获取Ip地址";
                break;
            case CONNECTED:
                Val = "已连接";
                break;
            case SUSPENDED:
                Val = "已暂停";
                break;
            case DISCONNECTING:
                Val = "正在断开连接";
                break;
            case DISCONNECTED:
                Val = "已断开";
                break;
            case FAILED:
                Val = "失败";
                break;
            case BLOCKED:
                Val = "已阻止";
                break;
            case VERIFYING_POOR_LINK:
                Val = "暂时关闭";
                break;
        }
        return Val;
    }

    private void onSetRefreshState(boolean IsPause)
    {
        if(mThread!=null)
            mThread.IsPause = IsPause;
    }

    private void onScanWiFi()
    {
        if(mWifiManager!=null){
            // startScan only requests a scan; results arrive later as a SCAN_RESULTS_AVAILABLE
            // broadcast, which leads to onResultsWifiInfo.
            mWifiManager.startScan();
        }
    }

    public boolean isWifiConnect() {
        ConnectivityManager manager = (ConnectivityManager) Cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks ConnectivityManager directly, independent of the state the receiver tracks.
        return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

   /**
    * Buckets the current link's RSSI into 0 for strong, 1 for weak and 2 for very weak or not
    * connected; for example, -60 dBm gives 0, -75 gives 1 and -85 gives 2.
    */
   public   int  checkWifiState(){
       if(isWifiConnect())
       {
           WifiManager wifiManager = (WifiManager) Cntx.getSystemService(Context.WIFI_SERVICE);
           WifiInfo wifiInfo = wifiManager.getConnectionInfo();

           int wifi = wifiInfo.getRssi();

           if (wifi>-50 && wifi<0){//最强
               return 0;
           }
           else if (wifi>-70 && wifi<-50){//较强
               return 0;
           }
           else if (wifi>-80 && wifi<-70){//较弱
               return 1;
           }
           else {  //微弱
               return 2;
           }

       }else {
           return 2;
       }
   }

    /**
     * Copies the latest scan results, filters them by prefix, records the counts and, if a target
     * SSID is set, starts a connection to it.
     */
    private void onResultsWifiInfo()
    {
        synchronized (mWiFiList)
        {
            List<ScanResult> vals = mWifiManager.getScanResults();
            // Raw count before filtering, or -1 when getScanResults returns null.
            int oldcount = -1;
            if (vals != null)
                oldcount = vals.size();
            mWiFiList.clear();
            if (vals != null)
                mWiFiList.addAll(vals);
            if (mWiFiList != null && mWiFiList.size() > 0) {
                // Locks mWiFiList and then prefixSsids; no other method takes both locks.
                synchronized (prefixSsids) {
                    Iterator<ScanResult> scanResultIterator = mWiFiList.iterator();
                    while (scanResultIterator.hasNext()) {
                        ScanResult result = scanResultIterator.next();
                        // Entries with an empty SSID are always removed, whatever the prefixes.
                        boolean isRemove = TextUtils.isEmpty(result.SSID);
                        if (!isRemove) {
                            // 只保留以某个前缀开头的热点
                            isRemove = true;
                            // With prefixes {"CAM_"}, "CAM_01" is kept and "Home" is removed.
                            for (String prefix : prefixSsids) {
                                if (result.SSID.startsWith(prefix)) {
                                    isRemove = false;
                                    break;
                                }
                            }
                        }
                        if (isRemove) {
                            scanResultIterator.remove();
                        }
                    }
                }
            }
            mScanInFoStr = "(" + mWiFiList.size() + "/" + oldcount + ")";
            String name = lgUtil.getWiFiName(Cntx);
            // Joins only when a target is set, it differs from the current Wi-Fi name and the gate
            // is open; the join always uses open security with no password.
            if (!TextUtils.isEmpty(CntWiFiSsid)&&!CntWiFiSsid.equals(name)&&isCanCntWiFi){
                int val = connectWifi(CntWiFiSsid,null,"OPEN");
                // A result of 0 means a connect thread was started, so the gate closes until a
                // DISCONNECTED or Wi-Fi-enabled broadcast reopens it; -1 keeps it open.
                isCanCntWiFi = val!=0;
            }
        }

    }

    private void startMThread()
    {
        // stopMThread leaves mThread null, so a new thread is always created here.
        stopMThread();
        if(mThread==null)
        {
            mThread = new MyThread();
            mThread.start();
        }
    }

    private void stopMThread()
    {
        if(mThread!=null)
        {
            // Clearing IsRun ends the loop, and the interrupt wakes the thread from its sleep,
            // which makes run exit at once.
            mThread.IsRun = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    private boolean checkWiFiPermission(){
        // Scanning proceeds only while fine location permission is granted; the poller checks this
        // on every pass.
        return  ContextCompat.checkSelfPermission(Cntx, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns 0 as soon as a background connect thread is started, not once connected, and -1 when
     * the target is empty or already current. Polling is paused first and resumes when the
     * receiver sees CONNECTED or DISCONNECTED.
     */
    private int connectWifi(final String targetSsid, final String targetPsd, final String enc) {
        String mssid = lgUtil.getWiFiName(Cntx);
        if (!TextUtils.isEmpty(targetSsid)&& !targetSsid .equals(mssid)) {
            onSetRefreshState(true);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    // Wraps the SSID in double quotes as WifiConfiguration expects, so Cam becomes
                    // "Cam"; the lookup below compares against this quoted form.
                    String BssId = "\"" + targetSsid + "\"";
                    String APwd = "\"" + targetPsd + "\"";
                    Log.i(TAG,"开始连接wifi: " + BssId);
                    WifiConfiguration config = new WifiConfiguration();
                    config.SSID = BssId;
                    // enc selects the security setup; any other value leaves the configuration at
                    // its defaults.
                    switch (enc) {
                        case "OPEN":
                            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            break;
                        case "WPA":
                            config.preSharedKey = APwd;
                            break;
                        case "WEP":
                            config.wepKeys[0] = APwd;
                            config.wepTxKeyIndex = 0;
                            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            break;
                        default:
                            break;
                    }

                     WifiManager mWifiMg = (WifiManager)Cntx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                     mWifiMg.addNetwork(config);
                    try {
                        // Finds the saved entry by its quoted SSID to get its networkId, then
                        // disconnects, enables only that network and reconnects; any exception is
                        // swallowed and only the elapsed time is logged.
                        List<WifiConfiguration> list = mWifiMg.getConfiguredNetworks();
                        if (list != null) {
                            for (WifiConfiguration i : list) {
                                if (i.SSID !=null && i.SSID.equals(BssId)) {
                                    mWifiMg.disconnect();
                                    mWifiMg.enableNetwork(i.networkId, true);
                                    mWifiMg.reconnect();
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                    Log.d(TAG,"connectWifi: "+(System.currentTimeMillis()-time));

                }
            });
            thread.start();
            return 0;
        }
        return -1;
    }

    /**
     * Polls every 10 ms and, while unpaused and permitted, starts a scan at most once per 1000 ms;
     * because TimeOutMs starts at 0, the first unpaused pass scans at once.
     */
    private class MyThread extends Thread{
        public boolean IsRun =true;
        public boolean IsPause = false;
        private long TimeOutMs =0;
        private long GpsTimeOut =0;
        private int ststate = -1;
        private long updebugtextTime = 0;
        private long oldtms = 0;
        private long dtms = 0;
        private final String[] cntstr = {"断开","连接中","已经连接","校验中","校验错误","校验成功","未定义"};
        private final String[] ftype= {"h264","jpeg","yuv420","未知"};
        private final String[] stste= {"未图传","停止中","图传中"};

        @Override
        public void run() {
            while(this.IsRun)
            {
                try {
                    // An interrupt from stopMThread lands here and breaks the loop.
                    Thread.sleep(10);
                }catch (Exception ex)
                {
                    break;
                }

                long curms = System.currentTimeMillis();

                if(!IsPause)
                {
                    if(checkWiFiPermission()){
                        if((curms-this.TimeOutMs)>(1000))
                        {
                            this.TimeOutMs = curms;
                            onScanWiFi();
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs for the three actions registered in registerWiFi and updates the helper's shared
     * fields.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
                //监听wifi开关
                int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0);
                // Repeated broadcasts of the same on/off state are ignored.
                if(WiFiActinState == status)
                    return;
                WiFiActinState = status;
                switch (status){
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.i(TAG,"正在关闭");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED://监听是否关闭了
                        Log.i(TAG,"已经关闭");
                        // Turns Wi-Fi back on as soon as it is reported off.
                        mWifiManager.setWifiEnabled(true);
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.i(TAG,"已经打开");
                        // Reopens the connect gate and scans immediately instead of waiting for
                        // the next poll.
                        isCanCntWiFi = true;
                        onScanWiFi();
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Log.i(TAG,"正在打开");
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        Log.i(TAG,"未知状态");
                        break;
                }
            }else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
                //监听wifi连接状态
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The label is computed before the repeat check and only feeds the log line below.
                String stste = onSetWiFiState(networkInfo.getDetailedState());
                if(mNWState==networkInfo.getState())
                    return;
                mNWState = networkInfo.getState();
                Log.i(TAG,"NetworkInfo : "+stste +" "+networkInfo.getState()+ "  "+networkInfo.toString());
                switch (networkInfo.getState())
                {
                    case CONNECTING: // 正在连接
                        Log.i(TAG,"wifi 正在连接");
                        // Periodic scanning pauses while a link is forming and resumes once
                        // CONNECTED or DISCONNECTED, so a failed connect is tried again.
                        onSetRefreshState(true);
                        break;
                    case CONNECTED: // 已连接
                        Log.d(TAG, "WIFI已连接上---");
                        Haveshare =false;
                        lgUtil.getWiFiName(Cntx);
                        onSetRefreshState(false);
                        break;
                    case DISCONNECTED: // 未连接上
                        Log.i(TAG,"wifi 已断开连接");
                        Haveshare =false;
                        isCanCntWiFi = true;
                        onSetRefreshState(false);
                        break;
                    case DISCONNECTING: // 正在断开连接
                    case SUSPENDED:
                    case UNKNOWN: // 未知
                    default:
                        break;
                }

            }else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())){
                // Results that arrive while polling is paused, such as during a connection
                // attempt, are dropped, so filtering and automatic joining do not run then.
                if(mThread!=null&&!mThread.IsPause)
                    onResultsWifiInfo();
            }
        }
    }
}
