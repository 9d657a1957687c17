/*
 * Keeps one shared instance that owns every supported map implementation, keyed by MapType, and
 * routes calls to them. Activity lifecycle events fan out to all registered maps, while drawing,
 * camera and query calls go only to the map whose key equals the current type, returning a neutral
 * default when none is active. onCreate must run first: it stores the context, host view and
 * preferences, creates each map, then restores the saved type and switch mode and activates that
 * map. Whenever a concrete type is chosen, by location, by cycling or directly, setMapType rebinds
 * the listener, attaches one map, detaches the rest and saves the choice.
 */
package com.belbeNor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.FenriBex.FlyLog;
import com.amap.api.maps.TextureMapView;
import com.zalmeRa.lxSMRule;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class lxMapUtil
{
    private static final String TAG = "lxMapUtil";
    private Context Cntx = null;

    /**
     * Name of the private preferences file; mapTypeKey stores the chosen type by its enum name and
     * mapSwitchKey the cycling mode.
     */
    private static final String prefsDataKey = "prefsData";
    private static final String mapSwitchKey = "mapSwitch";
    private static final String mapTypeKey = "mapType";
    private SharedPreferences prefsData = null;

    // 地图切换模式 0 为按定位自动选择
    private int AutoMapType = 0;
    /**
     * Null means no map is active; it has no entry in mSupMapList, so every forwarding call finds
     * no map while it is current.
     */
    public enum MapType {Null, Gaoder, Google};
    private MapType mMapType = MapType.Null;

    /**
     * Passed unchanged to initMap whenever a map becomes active; set in onCreate.
     */
    private float Vy = 1024;

    /**
     * Host view that the active map is attached to in initMap and the other maps are detached from
     * in deinitMap.
     */
    private ViewGroup mMapView = null;

    //  支持的所有的地图添加到 map
    private final Map<MapType, lxMap> mSupMapList = new HashMap<MapType, lxMap>(){{
        // Only the Gaoder entry is registered, so getDefaultMapType yields Gaoder and
        // switchMapType returns without cycling while it stays the sole entry.
        put(MapType.Gaoder, new lxGaoderMap());
    }};

    //  静态变量实例化
    private static final lxMapUtil mMapUtil = new lxMapUtil();
    /**
     * Same object as the Gaoder entry; onCreate sets it so the TextureMapView can be handed to
     * that map before its onCreate runs.
     */
    private lxGaoderMap gm = null;

    //  单例模式获取
    public static lxMapUtil getInstance()
    {
        return mMapUtil;
    }
    /**
     * Private so the eagerly created static instance is the only one.
     */
    private lxMapUtil()
    {

    }

    // 获取不同地图的封装
    public interface OnSubmitGpsDadaListenr{
        void OnSubmitGpsDadaCbk( int Err, int PathState, lxSMRule.lxPt... Pts);
    }

    // 地图回调
    public interface OnMapListener{
        void onLocationChanged(double X, double Y, boolean first);
        void onMapScaleChanged(double X, double Y, float bearing, float accuracy);
        void onMapClick(double lat, double lon);
        /**
         * Called by setMapType after the new map has been initialised and the others detached.
         */
        void onMapTypeChange(MapType Type);
        void onMapMarkSumChange(int Sum);
    }

    // 地图回调
    public OnMapListener mMapCbk = null;
    /**
     * Stores the listener and hands it only to the active map, clearing it on the others;
     * setMapType repeats this on each switch, so the listener may be set before or after onCreate.
     */
    public void setOnMapListener(OnMapListener cbk)
    {
        mMapCbk = cbk;
        synchronized (mSupMapList){
            for ( MapType key : mSupMapList.keySet() ) {
                lxMap map = mSupMapList.get(key);
                if (map == null) continue;

                map.mMapCbk = (key == mMapType) ? mMapCbk : null;
            }
        }
    }

    // 获取默认地图参数
    public MapType getDefaultMapType()
    {
        // Returns the first key in HashMap iteration order, which is not insertion order; with the
        // single Gaoder entry that is Gaoder, and with an empty list it stays null.
        MapType type = null;
        for (Map.Entry<MapType, lxMap> mapEntry : mSupMapList.entrySet()) {
            Log.d(TAG, "getDefaultMapType: " + mapEntry.getKey());
        }
        for (Map.Entry<MapType, lxMap> mapEntry : mSupMapList.entrySet()) {
            type = mapEntry.getKey();
            break;
        }
        return type;
    }

    /**
     * Must run before the other calls, since it sets the context, host view and Vy that setMapType
     * and initMap depend on.
     */
    public void onCreate(Context context, Bundle savedInstanceState, ViewGroup mapView, TextureMapView mv, float mVy)
    {
        Cntx = context;
        mMapView = mapView;
        Vy = mVy;
        // Preferences have to be ready before setMapType runs below, because it writes the chosen
        // type back into them.
        prefsData = Cntx.getSharedPreferences(prefsDataKey, Context.MODE_PRIVATE);
        synchronized (mSupMapList){
            for ( MapType key : mSupMapList.keySet() ) {
                lxMap map = mSupMapList.get(key);
                if (map == null) continue;

                if (map instanceof lxGaoderMap) {
                    gm = (lxGaoderMap) map;
                    gm.setMapView(mv);
                }
                map.onCreate(context, savedInstanceState);
            }
        }

        //  读取保存的地图类型
        MapType defMapType = getDefaultMapType();
        // A stored 0 means automatic choice by location; other values are the cycle position from
        // switchMapType.
        AutoMapType = prefsData.getInt(mapSwitchKey, 0);
        MapType type = defMapType;
        // The stored type is matched by enum name and an unknown or absent name keeps the default;
        // for example a stored "Google" with only Gaoder registered resolves to Gaoder.
        String strType = prefsData.getString(mapTypeKey, defMapType.toString());
        for (MapType t : mSupMapList.keySet()) {
            if (t.toString().equals(strType)) {
                type = t;
                break;
            }
        }
        Log.d(TAG, "mapType 0: " +mMapType+" "+type+"  "+AutoMapType);
        // On first start mMapType is still Null, so setMapType cannot return early and the
        // restored map is initialised.
        setMapType(type);
    }

    /**
     * Lifecycle hooks go to every registered map, active or not.
     */
    public void onStart()
    {
        synchronized (mSupMapList){
            for ( MapType key : mSupMapList.keySet() ) {
                lxMap map = mSupMapList.get(key);
                if (map == null) continue;
                map.onStart();
            }
        }
    }
    public void onResume()
    {
        synchronized (mSupMapList){
            for ( MapType key : mSupMapList.keySet() ) {
                lxMap map = mSupMapList.get(key);
                if (map == null) continue;
                map.onResume();
            }
        }
    }

    public void onPause()
    {
        synchronized (mSupMapList){
            for ( MapType key : mSupMapList.keySet() ) {
                lxMap map = mSupMapList.get(key);
                if (map == null) continue;
                map.onPause();
            }
        }
    }

    public void onStop()
    {
        synchronized (mSupMapList){
            for ( MapType key : mSupMapList.keySet() ) {
                lxMap map = mSupMapList.get(key);
                if (map == null) continue;
                map.onStop();
            }
        }
    }

    /**
     * Each map is detached from the host view and destroyed, then the listener and type are reset
     * so later forwarding calls find no active map.
     */
    public void onDestroy()
    {
        synchronized (mSupMapList){
            for ( MapType key : mSupMapList.keySet() ) {
                lxMap map = mSupMapList.get(key);
                if (map != null) {
                    map.deinitMap(mMapView);
                    mMapView = null;
                    map.onDestroy();
                }
                if (gm != null) {
                    // gm is also held in the map list, whose loop destroys it; only a map outside
                    // the list is destroyed here.
                    if (!mSupMapList.containsValue(gm)) gm.onDestroy();
                    gm = null;
                }
            }
            if (mMapCbk!= null) mMapCbk = null;
            // With the type back at Null, a later onCreate passes setMapType's equality check and
            // initialises the map again.
            mMapType = MapType.Null;
        }
    }

    public void onLowMemory()
    {
        synchronized (mSupMapList){
            for ( MapType key : mSupMapList.keySet() ) {
                lxMap map = mSupMapList.get(key);
                if (map == null) continue;
                map.onLowMemory();
            }
        }
    }
    public void onSaveInstanceState(Bundle outState)
    {
        synchronized (mSupMapList){
            for ( MapType key : mSupMapList.keySet() ) {
                lxMap map = mSupMapList.get(key);
                if (map == null) continue;
                map.onSaveInstanceState(outState);
            }
        }
    }

    /**
     * Camera and drawing calls go only to the active map and do nothing while mMapType is Null.
     */
    public void moveCameraDef()
    {
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) map.moveCameraDef();
        }
    }

    /**
     * Returns false when no map is active.
     */
    public boolean moveCameraAir()
    {
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) return map.moveCameraAir();
        }
        return false;
    }
    public void setLocationType(boolean isGps)
    {
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) map.setLocationType(isGps);
        }
    }
    /**
     * Returns null when no map is active.
     */
    public FrameLayout getMapView(){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) return map.getMapView();
        }
        return null;
    }
    public void searchAircraftClean(){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) map.searchAircraftClean();
        }
    }
    public void searchAircraftLatLng(FlyLog.RecInFo LatLon){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) map.searchAircraftLatLng(LatLon);
        }
    }
    public void searchAircraftLatLng(lxGps.lxLoc LatLon){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) map.searchAircraftLatLng(LatLon);
        }
    }
    //  数据刷新
    public void setAircraftLatLng( double X, double Y, float bearing, float accuracy)
    {
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) map.setAircraftLatLng(X, Y, bearing, accuracy);
        }
    }

    //  确定地图类型
    public void checkAndSetMapType(double lat, double lon){
        // Location-based choice applies only in automatic mode 0; a selection made by cycling
        // keeps its map.
        if (AutoMapType != 0) return;
        // The location is built as (lon, lat); zero or invalid coordinates leave the map type
        // unchanged.
        lxGps.lxLoc loc = new lxGps.lxLoc(lon, lat);
        if (!loc.isZero() && !loc.isInvalid()) {
            boolean inOutChina = lxGps.isLocationOutOfChina(lat, lon);
            // Outside China the Google map is wanted, inside it Gaoder; an unregistered type falls
            // back to the default, so with only Gaoder present a fix outside China still selects
            // Gaoder.
            MapType type = inOutChina ? MapType.Google : MapType.Gaoder;
            setMapType(mSupMapList.containsKey(type) ? type : getDefaultMapType());

            //  日志输出函数 遇到问题可以打印日志查看
            Log.w(TAG, String.format(Locale.ENGLISH, "确定地图类型 当前地图:%s  定位%s {lat:%f, lon:%f}", mMapType, (inOutChina ? "国外" : "国内"), lat, lon));
        }
    }

    /**
     * 地图相关
     */
    public boolean checkMapType(MapType type){
        return type == mMapType;
    }
    //  设置地图类型
    public int switchMapType()
    {
        // With fewer than two maps there is nothing to cycle and the mode is returned unchanged.
        if (mSupMapList.size() < 2) return AutoMapType;
        // The mode runs from 0 to size: 0 is automatic and k selects the k-th entry in iteration
        // order. With two maps, 0→1 picks the first entry, 1→2 the second, and 2→0 picks none,
        // leaving the current map until checkAndSetMapType chooses by location.
        AutoMapType = (AutoMapType + 1) % (mSupMapList.size() + 1);
        int i = 0;
        for (Map.Entry<MapType, lxMap> mapEntry : mSupMapList.entrySet()) {
            if (AutoMapType - 1 == i++){
                setMapType(mapEntry.getKey());
                break;
            }
        }
        return AutoMapType;
    }

    public MapType getMapType(){
        return mMapType;
    }
    //  地图切换
    public void setMapType(MapType Type)
    {
        // A null, unchanged or unregistered type is ignored, so nothing is re-initialised or
        // saved.
        if (Type == null || mMapType == Type) return;
        if (!mSupMapList.containsKey(Type)) return;
        mMapType = Type;
        //安全监护
        synchronized (mSupMapList){
            for (MapType key : mSupMapList.keySet()) {
                lxMap map = mSupMapList.get(key);
                if (map == null) continue;

                // Only the active map keeps the listener, so detached maps cannot report events.
                map.mMapCbk = (key == mMapType) ? mMapCbk : null;
                Log.d(TAG, "MAPTYPE"+(key == mMapType));
                // The new map is attached to the host view and every other map detached, keeping a
                // single map on screen.
                if (key == mMapType) {
                    map.initMap(mMapView, Vy);
                }
                else {
                    map.deinitMap(mMapView);
                }
            }
            if (mMapCbk != null) mMapCbk.onMapTypeChange(mMapType);
        }
        if (prefsData != null) {
            SharedPreferences.Editor editor = prefsData.edit();
            editor.putString(mapTypeKey, mMapType.toString());
            editor.putInt(mapSwitchKey, AutoMapType);
            // commit writes synchronously and returns whether the write succeeded; the result is
            // only logged.
            boolean done = editor.commit();
            Log.d(TAG, "mapType 1:"+(done?1:-1)+"  "+mMapType.toString()+"  "+AutoMapType);
        }

    }

    public void setMapMode(boolean isSatellitMap){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) map.setMapMode(isSatellitMap);
        }
    }
//  地图显示，显示到当前经纬度

    public boolean addMarkerAndUpLine(double lat, double lng){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) return map.addMarkerAndUpLine(lat, lng);
        }
        return false;
    }
//设置飞机轨迹线 增加到线上
    public void apenAircraftToLine(){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) map.apenAircraftToLine();
        }
    }

    public void setPathLine(List<PointF> Pts){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) map.setPathLine(Pts);
        }
    }

    public void setCleanMarkerList(){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) map.setCleanMarkerList();
        }
    }
    /**
     * Returns 0 when no map is active.
     */
    public int submitGpsPointDada( int SubmitType, OnSubmitGpsDadaListenr l){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) return map.submitGpsPointDada(SubmitType, l);
        }
        return 0;
    }

    /**
     * Returns an empty location rather than null when no map is active.
     */
    public lxGps.lxLoc getCurLocation(){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) return map.getCurLocation();
        }
        return new lxGps.lxLoc();
    }

    public int getMarksCount(){
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) return map.getMarksCount();
        }
        return 0;
    }

    /**
     * Reads the active map's public field; gives 0 when none is active, whereas a map starts this
     * field at -1.
     */
    public float getAccuracy(){
        float res = 0.f;
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) res = map.accuracy;
        }
        return res;
    }

    public float getBearing(){
        float res = 0.f;
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) res = map.bearing;
        }
        return res;
    }

    /**
     * Gives the active map's LatLonTimeDtMs, or 0 when none is active.
     */
    public long getUpLatLonDtTime(){
        long res = 0;
        synchronized (mSupMapList){
            lxMap map = mSupMapList.get(mMapType);
            if (map != null) res = map.LatLonTimeDtMs;
        }
        return res;
    }

    //  获取应用签名的 SHA1 值
    public static String sHA1(Context context) {
        // Hashes the first signing certificate with SHA1 and formats it as uppercase two-digit hex
        // pairs joined by colons, so bytes 0x0A and 0xFF give "0A:FF"; returns null if the package
        // or the algorithm is not found.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                // Bytes below 0x10 give a single hex digit, so a zero is prefixed to keep every
                // pair two characters long.
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the colon appended after the last byte.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final int mMarkerSum = 18;
    public static final float mMarkerLen = 30;
}
