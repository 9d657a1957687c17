/*
 * Adapts the AMap Android SDK to the lxMap map interface: it hosts a TextureMapView, runs phone
 * positioning through an AMapLocationClient, and draws waypoint markers, a live aircraft marker, a
 * searched aircraft marker and a fence circle. onCreate must run first, since it reads
 * preferences, builds the location listener and creates the offline-map manager. initMap then
 * attaches the view, wires the location source and registers the orientation sensor. Each good
 * location fix updates the shared phone coordinate, moves the fence, refreshes the area and may
 * start an offline download for the current city. Waypoints live in mMarkers, guarded by its own
 * monitor, and are reported back as WGS-84 points through submitGpsPointDada.
 */
package com.belbeNor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.ixviVan.lgPro;
import com.cybeRel.LgFile;
import com.cybeRel.lgUtil;
import com.zalmeRa.lxSMRule;
import com.symax30.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements SensorEventListener so that the orientation sensor registered in initMap turns the
 * location icon and feeds the inherited bearing field.
 */
public class lxGaoderMap extends lxMap implements SensorEventListener {

    private static final String TAG = "高德地图";
    /**
     * Created in onCreate only when setMapView has not already supplied a view. Every lifecycle
     * method forwards to it, so onCreate must run before any of them.
     */
    private TextureMapView GdMapView;
    /**
     * Fetched from GdMapView in initMap; the drawing and camera methods work on it, so they need
     * initMap to have run first.
     */
    private AMap GdMap;       //地图对象
    private UiSettings GdUiSettings;
    /**
     * The map's own position callback, handed over in activate and cleared in deactivate; each
     * good fix is forwarded to it so the map can draw its location layer.
     */
    private LocationSource.OnLocationChangedListener mLocationChangeCbk = null;
    private MyLocationStyle GdLocationStyle;
    /**
     * Read from the isfirst preference in onCreate; it decides which of the two location listeners
     * located() installs.
     */
    private boolean First_load=true;
    /**
     * Live aircraft marker placed by setAircraftLatLng; the camera listener and the waypoint line
     * read its position and rotation.
     */
    private Marker mAircraftMk;
    /**
     * Marker for a searched aircraft position, kept apart from the live marker and guarded by the
     * monitor on this.
     */
    private Marker SearchAircraftMk;
    public Polyline mArfPholine;
    public Polyline mGdPolyline;
    /**
     * Waypoint markers in draw order; each marker's index plus one is its label. Lock on the list
     * itself when changing it, as the drag listener and the waypoint methods do.
     */
    public final List<Marker> mMarkers = new ArrayList<>();
    /**
     * Fence circle around the phone position; it is null until the first setCurFence call on the
     * current map.
     */
    private Circle mCurFence;
    private OfflineMapManager GdmapManager;
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption;
    /**
     * Name of the preferences file that holds the isfirst flag and the last country and city under
     * the keys last1 and last2.
     */
    private static final String ePrefsDebugKey = "eDebugKey";
    SharedPreferences.Editor editor;
    private SharedPreferences prefsData = null;
    /**
     * Last country and city seen in a good fix; onDestroy saves them, and located() reads them
     * back when isfirst is false.
     */
    private String last_country;
    private String last_ct;
    /**
     * Starts at 100 and becomes 0 only after a good fix in the non-first-run listener; located()
     * checks it to decide whether to seed the area from saved preferences.
     */
    private int error=100;
    //实例化一个传感器管理
    private SensorManager mSM;
    //实例化一个传感器
    private Sensor mSensor;
    /**
     * OldTimeMs holds the time of the previous good fix, with 0 meaning none yet, so the first fix
     * gives LatLonTimeDtMs 0. AreaTimeMs holds when the area was last refreshed; starting at 0
     * makes the first good fix refresh it.
     */
    private long OldTimeMs=0,AreaTimeMs=0;

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCreate(Context ctx, Bundle savedInstanceState) {
        // The preferences must be ready before located(), which reads isfirst and the saved area.
        Cntx = ctx;
        prefsData = Cntx.getSharedPreferences(ePrefsDebugKey, Context.MODE_PRIVATE);
        editor = prefsData.edit();
        // Privacy consent is declared before the map view and the offline manager are created
        // below.
        MapsInitializer.updatePrivacyShow(Cntx, true, true);
        MapsInitializer.updatePrivacyAgree(Cntx, true);
        //获取第一次加载的标识
        First_load = prefsData.getBoolean("isfirst", true);
        // Builds mGdLocationCbk now; activate, reached later from initMap, hands it to each new
        // location client.
        located();
        //获取地图控件引用
        if(GdMapView==null) {
            GdMapView = new TextureMapView(Cntx);
        }
        GdMapView.onCreate(savedInstanceState);
        //判断区域地址
        mCity.init(Cntx);
            ////////////////////   高德离线地图  /////////////////////////
            MapsInitializer.sdcardDir = lgPro.getGdMapPath(Cntx)+"Gaoder/";
            // The directory is set and created before OfflineMapManager is constructed, so offline
            // data is stored under it.
            LgFile.createDir(MapsInitializer.sdcardDir);
            try {
                // Only download progress is logged; the update-check and remove callbacks do
                // nothing. If construction throws, GdmapManager stays null and
                // checkGdMapOfflineCityExist returns -1.
                GdmapManager = new OfflineMapManager(Cntx, new OfflineMapManager.OfflineMapDownloadListener() {
                    @Override
                    public void onDownload(int status, int completecode, String downName) {
                        Log.i(TAG, "高德地图 下载: "+status+"  "+completecode+"   "+downName);
                    }

                    @Override
                    public void onCheckUpdate(boolean hasNew, String name) {

                    }

                    @Override
                    public void onRemove(boolean success, String name, String describe) {

                    }

                });
            } catch (Exception e) {
                Log.e(TAG, "map===="+e.toString());
            }
    }


    @Override
    public void onResume() {
        // Positioning restarts only if a client exists, meaning activate has run and deactivate
        // has not cleared it since.
        GdMapView.onResume();
        if(mlocationClient!=null) {
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onPause() {
        GdMapView.onPause();
        if(mlocationClient!=null) {
            mlocationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        // mSM is assigned in initMap, so this expects initMap to have run on this instance.
        mSM.unregisterListener(this);
        // The area is saved only when a good fix has supplied both parts; located() reads these
        // keys back on the next start when isfirst is false.
        if(last_country!=null&&last_ct!=null) {
            editor.putString("last1",last_country);
            editor.putString("last2",last_ct);
            editor.commit();
        }
        Log.d(TAG, "sensor destroy");
        GdMapView.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        GdMapView.onSaveInstanceState(outState);
    }


    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Applies a resource icon with a blue outline; initMap builds and applies its own style from a
     * view instead.
     */
    private void setupLocationStyle() {
        MyLocationStyle gd_LocationStyle = new MyLocationStyle();
        gd_LocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked));
        gd_LocationStyle.strokeColor(STROKE_COLOR);
        gd_LocationStyle.strokeWidth(5.0f);
        GdMap.setMyLocationStyle(gd_LocationStyle);
    }

    @Override
    public void initMap(ViewGroup v,float startVy) {
        // Removing first lets initMap be called again with the same container without the view
        // being added twice.
        v.removeView(GdMapView);
        v.addView(GdMapView);
        Vy =startVy;
        OldTimeMs =0;
        //定位点图标尺寸
        float ptWh = 70*Vy/1242.f;
        TextView LocPt_View = new TextView(Cntx);
        LocPt_View.setText(null);
        LocPt_View.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.32f*ptWh);
        LocPt_View.setTextColor(Color.TRANSPARENT);
        lgUtil.setRadius(0xff057cff, (int) (10*ptWh/70.f), Color.WHITE, ptWh/2, LocPt_View);
        lgUtil.setViewLayoutWH(ptWh, ptWh, LocPt_View);


        GdLocationStyle = new MyLocationStyle();
        // Zero stroke width and a fully transparent stroke colour hide the outline of the accuracy
        // circle.
        GdLocationStyle.strokeWidth(0);
        GdLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        //设置定位图标
        GdLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(LocPt_View));
        GdLocationStyle.anchor(0.5f,0.5f);
        //设置定位间隔
        GdLocationStyle.interval(1000);
        //设置定位模式
        GdLocationStyle.myLocationType(3);
        // The map object is fetched only here, so setGdMapListener and every later call in this
        // method depend on this line.
        GdMap = GdMapView.getMap();
        setGdMapListener();
        //根据自定义样式进行设置
        GdMap.setMyLocationStyle(GdLocationStyle);
        // Enabling the location layer makes the map call mLocationSource.activate, which creates
        // and starts the location client.
        GdMap.setLocationSource(mLocationSource);// 设置定位监听
        GdMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        setMapMode(false);
        CameraPosition oldPos = GdMap.getCameraPosition();
        /////////////////////////    旋转角度初始化     ///////////////////////////////////////////
        CameraPosition cp = new CameraPosition(oldPos.target, oldPos.zoom, oldPos.tilt, 0);
        //更新地图
        GdMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));


        GdUiSettings = GdMap.getUiSettings();
        GdUiSettings.setMyLocationButtonEnabled(false);
        GdUiSettings.setZoomControlsEnabled(false);
        GdUiSettings.setCompassEnabled(false);
        GdUiSettings.setScaleControlsEnabled(true);
        GdUiSettings.setLogoBottomMargin(-150);
        // Applies the default zoom after the styling, so the map opens at MapDefScl.
        GdMap.moveCamera(CameraUpdateFactory.zoomTo(MapDefScl));


        //获取传感器管理服务
        mSM = (SensorManager) Cntx.getSystemService(Context.SENSOR_SERVICE);
        //方向传感器
        mSensor = mSM.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        //注册
        mSM.registerListener(this,mSensor, SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The icon angle is the camera bearing plus the azimuth, reduced once by 360 when it is
        // above 360; the stored bearing then adds 90 and wraps at 360. Example: camera bearing 30
        // and azimuth 350 give 380, which becomes 20 for the icon, and bearing becomes 110.
        float degree;
        if(sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION){
            degree = sensorEvent.values[0];
            degree = GdMap.getCameraPosition().bearing+degree;

            if(degree>360){
                degree = degree-360;
                GdMap.setMyLocationRotateAngle(degree);
            }else{
                GdMap.setMyLocationRotateAngle(degree);
            }
            degree = degree+90;
            if(degree>=360){
                degree = degree-360;
            }
            Log.d(TAG, "onSensorChanged: "+degree+"  "+GdMap.getCameraPosition().bearing+" degree "+sensorEvent.values[0]);
            bearing = degree;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void deinitMap(ViewGroup v) {
        // A null container returns at once, leaving the markers and positioning as they were.
        if(v==null) return;
        v.removeView(GdMapView);
        if (mAircraftMk != null) {
            mAircraftMk.remove();
            mAircraftMk = null;
        }
        if (SearchAircraftMk != null) {
            SearchAircraftMk.remove();
            SearchAircraftMk = null;
        }
        // 围栏圆留在旧地图上, 下次 initMap 的地图重新画
        mCurFence = null;
        // deactivate stops and destroys the location client and drops the map callback, so
        // onResume has nothing to restart until initMap enables the layer again.
        if(mLocationSource!=null){
            mLocationSource.deactivate();
        }
        if(mlocationClient!=null) {
            mlocationClient.stopLocation();
        }
        // Detaching the source and disabling the layer keep this map object from calling activate
        // again.
        if (GdMap != null) {
            GdMap.setLocationSource(null);
            GdMap.setMyLocationEnabled(false);
        }
    }


    @Override
    public FrameLayout getMapView() {
        return GdMapView;
    }

    /**
     * Installs one of two listeners depending on First_load. Both report every fix to mMapCbk,
     * store good fixes in mGpsCoord, move the fence, forward to the map callback, may start an
     * offline download and refresh the area at most every 10 minutes. Only the first-run listener
     * writes isfirst as false; the other branch seeds the area from saved preferences right away.
     */
    private void located(){
        Log.d(TAG, "first-loa=="+First_load);
        // 初始化定位
        if(First_load){
            mGdLocationCbk = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    // A null location and a non-zero error code both count as failure; mMapCbk is
                    // still told, with 0, 0 and false.
                    boolean isOK =amapLocation != null && amapLocation.getErrorCode() == 0;
                    double lat = isOK?amapLocation.getLatitude():0;
                    double lon = isOK?amapLocation.getLongitude():0;
                    if(mMapCbk!=null)
                        mMapCbk.onLocationChanged(lat,lon,isOK);

                    if (amapLocation != null) {
                        Log.d(TAG, "errorcode="+amapLocation.getErrorCode());
                        if (amapLocation.getErrorCode() == 0) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // Example: good fixes at time t and then t+1000 ms give LatLonTimeDtMs
                            // 0 and then 1000.
                            if(OldTimeMs==0){
                                OldTimeMs = currentTimeMillis;
                            }
                            LatLonTimeDtMs = currentTimeMillis - OldTimeMs;
                            OldTimeMs = currentTimeMillis;
                            Log.d(TAG, "onLocationChanged: lat:"+lat+"  lon:"+lon+"   "+GdMap.getCameraPosition().bearing);
                            // Locked because getCurLocation and moveCameraDef read mGpsCoord under
                            // the same monitor.
                            synchronized (mGpsCoord) {
                                mGpsCoord.set(lat, lon);
                            }
                            setCurFence(mGpsCoord.lat, mGpsCoord.lon, mCircleRadius);
                            if(mLocationChangeCbk!=null)
                                mLocationChangeCbk.onLocationChanged(amapLocation);
                            ArrayList<OfflineMapCity> downloadingCityList = GdmapManager.getDownloadingCityList();
                            String code  = amapLocation.getCityCode();
                            // A download starts only when the city is not among the downloaded
                            // cities (result 0), the code is non-empty and no other city is
                            // downloading, so at most one download is started from here at a time.
                            if(checkGdMapOfflineCityExist(code)==0&&!TextUtils.isEmpty(code)&&downloadingCityList.size()==0){
                                try {
                                    Log.e(TAG, "高德地图: 开始下载离线地图:"+code);
                                    GdmapManager.downloadByCityCode(code);
                                } catch (AMapException e) {
                                    e.printStackTrace();
                                }
                            }
                            accuracy = amapLocation.getAccuracy();
                            Log.d(TAG, "AreaTimeMs: "+(currentTimeMillis-AreaTimeMs));
                            // 600000 ms is 10 minutes; since AreaTimeMs starts at 0, the first
                            // good fix always updates the area.
                            if((currentTimeMillis-AreaTimeMs)>=600000){
                                AreaTimeMs=currentTimeMillis;
                                mCity.update(new lxGps.Area(amapLocation.getCountry(),amapLocation.getCity()));
                                last_country=amapLocation.getCountry();
                                last_ct=amapLocation.getCity();
                                // Written only here, so isfirst becomes false after a first-run
                                // session has had one good fix, and later sessions take the other
                                // branch.
                                editor.putBoolean("isfirst", false);
                                editor.commit();
                            }
                            Log.d(TAG, "bearing: "+bearing);
                            Log.i(TAG, "定位信息 1: ["+lat+":"+lon+"]       "+amapLocation.getAdCode()+"     "+amapLocation.getCity()+"   "+amapLocation.getCountry()+"  "+lgUtil.isMainThread());
                        } else {
                            Log.e(TAG, "定位信息 ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                        }
                    }
                }
            };
        }else{
            // Same steps as the first-run listener, except that it sets error to 0 and never
            // writes isfirst.
            mGdLocationCbk = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    boolean isOK =amapLocation != null && amapLocation.getErrorCode() == 0;
                    double lat = isOK?amapLocation.getLatitude():0;
                    double lon = isOK?amapLocation.getLongitude():0;
                    if(mMapCbk!=null)
                        mMapCbk.onLocationChanged(lat,lon,isOK);
                    Log.d(TAG, "first-loa=="+First_load);
                    if (amapLocation != null) {
                        Log.d(TAG, "errorcode="+amapLocation.getErrorCode());
                        if (amapLocation.getErrorCode() == 0) {
                            error=0;
                            long currentTimeMillis = System.currentTimeMillis();
                            if(OldTimeMs==0){
                                OldTimeMs = currentTimeMillis;
                            }
                            LatLonTimeDtMs = currentTimeMillis - OldTimeMs;
                            OldTimeMs = currentTimeMillis;
                            Log.d(TAG, "onLocationChanged: lat:"+lat+"  lon:"+lon+"   "+GdMap.getCameraPosition().bearing);
                            synchronized (mGpsCoord) {
                                mGpsCoord.set(lat, lon);
                            }
                            setCurFence(mGpsCoord.lat, mGpsCoord.lon, mCircleRadius);
                            if(mLocationChangeCbk!=null)
                                mLocationChangeCbk.onLocationChanged(amapLocation);
                            ArrayList<OfflineMapCity> downloadingCityList = GdmapManager.getDownloadingCityList();
                            String code  = amapLocation.getCityCode();
                            Log.e(TAG, "定位回调:"+code+" "+downloadingCityList.size()+"  "+checkGdMapOfflineCityExist(code));
                            if(checkGdMapOfflineCityExist(code)==0&&!TextUtils.isEmpty(code)&&downloadingCityList.size()==0){
                                try {
                                    Log.e(TAG, "高德地图: 开始下载离线地图:"+code);
                                    GdmapManager.downloadByCityCode(code);
                                } catch (AMapException e) {
                                    e.printStackTrace();
                                }
                            }
                            accuracy = amapLocation.getAccuracy();
                            Log.d(TAG, "AreaTimeMs: "+(currentTimeMillis-AreaTimeMs));
                            if((currentTimeMillis-AreaTimeMs)>=600000){
                                AreaTimeMs=currentTimeMillis;
                                mCity.update(new lxGps.Area(amapLocation.getCountry(),amapLocation.getCity()));
                                last_country=amapLocation.getCountry();
                                last_ct=amapLocation.getCity();
                            }
                            Log.d(TAG, "bearing: "+bearing);
                            Log.i(TAG, "定位信息 1: ["+lat+":"+lon+"]       "+amapLocation.getAdCode()+"     "+amapLocation.getCity()+"   "+amapLocation.getCountry()+"  "+lgUtil.isMainThread());
                        } else {
                            Log.e(TAG, "定位信息 ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                        }
                    }
                }
            };
            Log.d(TAG, "error=="+error);
            // On a new instance error is still 100 at this point, since the listener has not run
            // yet, so the area is seeded at once from the saved keys or the fixed defaults and
            // replaced by the first good fix.
            if(error!=0){
            last_country = prefsData.getString("last1","中国");
            last_ct= prefsData.getString("last2","深圳市");
            Log.d(TAG, "===country"+last_country+"  "+last_ct);
            mCity.update(new lxGps.Area(last_country,last_ct));
            }
        }
    }




    /**
     * Returns -1 when there is no manager, 1 when a downloaded city has this code, and 0
     * otherwise; the listeners treat only 0 as missing.
     */
    public int checkGdMapOfflineCityExist(String code){
        if(GdmapManager==null) return -1;
        for(OfflineMapCity city:GdmapManager.getDownloadOfflineMapCityList()){

            if(city.getCode().equals(code)){
                return 1;
            }
        }
        return 0;
    }
    /**
     * Assigned in located(); activate passes it to each new location client, so located() must run
     * before the layer is enabled.
     */
    AMapLocationListener mGdLocationCbk;
    /**
     * 定位监听
     */
    private LocationSource mLocationSource = new LocationSource() {

        // Called by the map when the location layer is enabled. Each call builds a new client with
        // a 1000 ms interval in high-accuracy mode, with addresses and mock locations allowed, and
        // starts it; the map's callback is kept so the listener can forward fixes to it.
        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            Log.w(TAG, "activate: ");
            mLocationChangeCbk = onLocationChangedListener;
            //设置定位参数
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setNeedAddress(true);//设置返回地址信息
            mLocationOption.setMockEnable(true);//允许模拟位置
            mLocationOption.setSensorEnable(true);//设置是否使用传感器
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
            mLocationOption.setInterval(1000);//设置定位间隔
            // Privacy consent for the location client is declared before the client is
            // constructed.
            AMapLocationClient.updatePrivacyShow(Cntx,true,true);
            AMapLocationClient.updatePrivacyAgree(Cntx,true);
            try {
                mlocationClient = new AMapLocationClient(Cntx);
            } catch (Exception e) {
            }

            //设置定位回调监听
            mlocationClient.setLocationListener(mGdLocationCbk);

            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }

        @Override
        public void deactivate() {
            Log.w(TAG, "de activate: ");
            // Dropping the callback first means fixes still in flight are no longer forwarded to
            // the map.
            mLocationChangeCbk = null;
            if (mlocationClient != null) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
            }
            mlocationClient = null;
        }

    };


    ///////////////////////////////////////   地图交互接口   ///////////////////////////////////////////////////

    private void setGdMapListener() {
        // 设置点击界面中的图标监听
        GdMap.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
            // Only the drag callbacks are handled: a 70 ms vibration on start, and the waypoint
            // line redrawn from mMarkers during and after each drag, under the marker lock.
            public void onMarkerDragStart(Marker marker) {
                Vibrator vibrator = (Vibrator) Cntx.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(70);

            }

            public void onMarkerDrag(Marker marker) {
                synchronized (mMarkers) {
                    setGdMapPolyline(mMarkers, false);
                }
            }

            public void onMarkerDragEnd(Marker marker) {
                synchronized (mMarkers) {
                    setGdMapPolyline(mMarkers, false);
                }
            }
        });

        // Clicks are forwarded in the map's own coordinates, with no conversion.
        GdMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if(mMapCbk!=null) {
                    mMapCbk.onMapClick(latLng.latitude,latLng.longitude);
                }
            }
        });

        GdMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The aircraft icon angle is 360 minus (aircraft yaw minus camera bearing), the
                // same formula setAircraftLatLng uses, so the icon keeps its heading when the map
                // rotates. Example: yaw 90 and bearing 30 give 300.
                float ryaw = mAircraftYaw -GdMap.getCameraPosition().bearing;
                // 设置飞机的相对旋转角
                Log.d(TAG, "onCameraChange: "+GdMap.getCameraPosition().bearing);
                if(mAircraftMk!=null) {
                    mAircraftMk.setRotateAngle(360 - ryaw);
                }
                LatLng cp = GdMap.getCameraPosition().target;
                if(mMapCbk!=null) {
                    mMapCbk.onMapScaleChanged(cp.latitude,cp.longitude,GdMap.getCameraPosition().zoom,GdMap.getCameraPosition().bearing);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });
    }

    /**
     * Replaces the waypoint line instead of updating it. With isDrawAircraft and a live aircraft
     * marker, the line starts at the aircraft, so two waypoints give three vertices; with no
     * waypoints nothing is drawn, even when the aircraft marker exists.
     */
    private void setGdMapPolyline(List<Marker> paths, boolean isDrawAircraft) {
        if(mGdPolyline!=null){
            mGdPolyline.remove();
            mGdPolyline =null;
        }
        List<LatLng> lls = new ArrayList<>();
        // 连线以飞机位置为起点
        if (isDrawAircraft && mAircraftMk != null) {
            lls.add(mAircraftMk.getPosition());
        }

        for (Marker mkr : paths) {
            lls.add(mkr.getPosition());
        }
        if (paths.size() != 0) {
            mGdPolyline = GdMap.addPolyline(new PolylineOptions().
                    addAll(lls).width(6).color(Color.argb(255, 255, 0, 0)));
        }

    }

    /**
     * Resource-icon variant that stores the caller's data object on the marker instead of an
     * index.
     */
    private Marker greateGdPathsMarker(double Latitude, double Longitude, Object data) {
        LatLng  iLatLng = new LatLng(Latitude, Longitude);
        //设置MarkerOptions对象
        MarkerOptions markerOption = new MarkerOptions();
        //定位点
        markerOption.position(iLatLng);
        markerOption.title("Path").snippet(iLatLng.toString());
        markerOption.draggable(false);//设置Marker不可拖动
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_0));
        Marker ter_marker = GdMap.addMarker(markerOption);
        ter_marker.setObject(data);
        return ter_marker;
    }
    //
    private Marker greateGdPathsMarkerView(double Latitude, double Longitude, int mi) {
        // Numbered waypoint badge sized at 7% of Vy, so Vy 1000 gives 70 px with 22.4 px text. The
        // label is mi+1, so index 0 shows 1, and the index is stored as the marker's object.
        float ptWh = (Vy *0.07f);
        TextView MarkerView = new TextView(Cntx);
        MarkerView.setText(""+(mi+1));
        MarkerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ptWh *0.32f);
        MarkerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        MarkerView.setPadding(0,(int) (0.065f*ptWh),0,0);
        MarkerView.setTextColor(0xff0091ff);
        MarkerView.setBackgroundResource(R.mipmap.map_marker_0);  // 设置背景为UI 图片
        lgUtil.setViewLayoutWH(ptWh,ptWh, MarkerView);


        LatLng  iLatLng = new LatLng(Latitude, Longitude);
        //设置MarkerOptions对象
        MarkerOptions markerOption = new MarkerOptions();
        //定位点
        markerOption.position(iLatLng);
        markerOption.title("Path").snippet(iLatLng.toString());
        markerOption.draggable(false);//设置Marker不可拖动
        markerOption.icon(BitmapDescriptorFactory.fromView(MarkerView));


        Marker ter_marker = GdMap.addMarker(markerOption);
        ter_marker.setObject(mi);
        return ter_marker;
    }

    /**
     * Adds one numbered marker unless the lxMapUtil.mMarkerSum cap is reached, without redrawing
     * the line. It returns true once the count is at or above the cap, which setPathLine uses to
     * stop.
     */
    private boolean addMarker2Line(double latitude, double longitude) {
        Log.d(TAG, "绘制坐标点--"+latitude+"  "+longitude);
        synchronized (mMarkers) {
            if(mMarkers.size()<lxMapUtil.mMarkerSum) {
                mMarkers.add(greateGdPathsMarkerView(latitude, longitude, mMarkers.size()));
            }
        }
        if(mMapCbk!=null) {
            mMapCbk.onMapMarkSumChange(mMarkers.size());
        }
        return mMarkers.size()>=lxMapUtil.mMarkerSum;
    }





    /** 州标系 转 国标系  */
    private LatLng wgs84_gcj02(double latitude, double longitude) {
        // lxLoc is built with the longitude first and read back as lat and lon; the GCJ-02 result
        // is what this map draws.
        Log.d("lxGps", "wgs84_gcj02: lat");
        lxGps.lxLoc out = lxGps.wgs84_gcj02(new lxGps.lxLoc(longitude,latitude));
        double gcj02_lat = out.lat;
        longitude = out.lon;
        Log.d(TAG, "转换坐标"+gcj02_lat+"  "+longitude);
        return new LatLng(gcj02_lat, longitude);
    }
    private LatLng gcj02_wgs84(LatLng latLon){
        // Inverse of wgs84_gcj02, used to report waypoints in WGS-84; the LatLng is again passed
        // to lxLoc longitude first.
        lxGps.lxLoc out = lxGps.gcj02_wgs84(new lxGps.lxLoc(latLon.longitude,latLon.latitude));
        double  lat_wgs84 = out.lat;
        double  lon_wgs84 = out.lon;
        Log.d(TAG, "转换坐标"+lat_wgs84+"  "+lon_wgs84);
        return new LatLng(lat_wgs84, lon_wgs84);
    }


    ///////////////////////////////////////   地图交互接口   ///////////////////////////////////////////////////
    @Override
    public void setCleanMarkerList() {
        // Removes every waypoint and the line under the marker lock, then reports the new count,
        // 0, to mMapCbk.
        synchronized (mMarkers) {
            for(Marker mk: mMarkers){
                mk.remove();
            }
            mMarkers.clear();
            if(mGdPolyline!=null){
                mGdPolyline.remove();
            }
            if(mMapCbk!=null){
                mMapCbk.onMapMarkSumChange(mMarkers.size());
            }
        }
    }

    @Override
    public int submitGpsPointDada(int numPaths, lxMapUtil.OnSubmitGpsDadaListenr Listener) {
        // Converts each marker back to WGS-84 and passes it as a one-element array together with
        // its index and the total. The whole list is sent max(1,numPaths) times: with 3 markers,
        // numPaths 0 or 1 gives 3 callbacks and numPaths 2 gives 6. With no markers nothing is
        // sent and 0 is returned.
        synchronized (mMarkers){
            int number = mMarkers.size();
            for(int ii=0;ii<Math.max(1,numPaths);ii++){
                for (int i=0;i<number;i++){
                    lxSMRule.lxPt pt = getlxPt(gcj02_wgs84(mMarkers.get(i).getPosition()));
                    lxSMRule.lxPt[] SToLpts = {pt};
                    Log.d(TAG, "输入坐标--（gcj02）"+mMarkers.get(i).getPosition().toString());
                    Log.d(TAG, "航点坐标--(wgs84)"+pt.getString());
                    Listener.OnSubmitGpsDadaCbk(i,number, SToLpts);
                }
            }
            return number;
        }
    }

    @Override
    public boolean addMarkerAndUpLine(double latitude, double longitude) {
        // Unlike addMarker2Line, this redraws the line after each added marker. At the cap the new
        // point is ignored, but the count is still reported and true is returned.
        synchronized (mMarkers) {
            if (mMarkers.size() < lxMapUtil.mMarkerSum) {
                mMarkers.add(greateGdPathsMarkerView(latitude, longitude, mMarkers.size()));
                setGdMapPolyline(mMarkers, false);
            }
        }
        if(mMapCbk!=null) {
            mMapCbk.onMapMarkSumChange(mMarkers.size());
        }
        return mMarkers.size()>=lxMapUtil.mMarkerSum;
    }

    @Override
    public void apenAircraftToLine() {
        // Redraws the waypoint line starting from the live aircraft marker, when there is one.
        setGdMapPolyline(mMarkers, true);
    }

    @Override
    public void setAircraftPhoneLine() {
        // Draws a two-point line from the aircraft marker to the phone fix, replacing the previous
        // one; without an aircraft marker nothing changes.
        if (mAircraftMk == null)
            return;
        if(mArfPholine!=null){
            mArfPholine.remove();
            mArfPholine =null;
        }
        List<LatLng> lls = new ArrayList<>();
        // 画手机与飞机连线
        lls.add(mAircraftMk.getPosition());
        lls.add( new LatLng(mGpsCoord.lat,mGpsCoord.lon));
        mArfPholine = GdMap.addPolyline(new PolylineOptions().addAll(lls).width(6).color(Color.argb(255, 0, 0, 255)));
    }

    @Override
    public void setMapMode(boolean isSatellitMap) {
        if (isSatellitMap){
            GdMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }else{
            GdMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void setLocationType(boolean isMapFollow){
        // Stores the flag, then sets location type 2 when following and 1 otherwise.
        this.isMapFollow=isMapFollow;
        //设置定位模式
        if(isMapFollow){
            GdMap.setMyLocationType(2);
        }else{
            GdMap.setMyLocationType(1);
        }
    }

    @Override
    public void moveCameraDef() {
        // Held under the mGpsCoord lock, so a fix cannot change the coordinate between the check
        // and the move; with no valid fix the camera stays where it is.
        synchronized (mGpsCoord) {
            if(GdMap!=null&&!mGpsCoord.isInvalid()){
                GdMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mGpsCoord.lat, mGpsCoord.lon)));
                GdMap.moveCamera(CameraUpdateFactory.zoomTo(MapDefScl));
            }
        }
    }

    @Override
    public boolean moveCameraAir() {
        // Returns false when there is no map or no live aircraft marker, and true after centring
        // on the aircraft at the default zoom.
        if (GdMap != null && mAircraftMk != null) {
            LatLng g_air_new = mAircraftMk.getPosition();
            GdMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(g_air_new.latitude, g_air_new.longitude)));
            GdMap.moveCamera(CameraUpdateFactory.zoomTo(MapDefScl));
            return true;
        }
        return false;
    }

    /**
     * Must be called before onCreate to take effect, since onCreate creates a view only when none
     * is set.
     */
    public void setMapView(TextureMapView gaodeView) {
        this.GdMapView = gaodeView;
    }
    @Override
    public void searchAircraftClean() {
        // Uses the same monitor on this as AircraftClean and the search methods, so clearing and
        // placing the search marker do not interleave.
        synchronized (this) {
            if(SearchAircraftMk!=null) {
                SearchAircraftMk.hideInfoWindow();
                SearchAircraftMk.remove();
                SearchAircraftMk.destroy();
                SearchAircraftMk = null;
            }
        }
    }

    @Override
    public void searchAircraftLatLng(FlyLog.RecInFo fo) {
        if(fo==null) return;
        // Clears the live aircraft marker first so only the searched position shows; the WGS-84
        // drone position is converted to GCJ-02 before it is placed.
        AircraftClean();
        LatLng ll = wgs84_gcj02(fo.Drone.lat,fo.Drone.lon);
        String titie = lgUtil.TimeLong2Str("yyyy-MM-dd HH:mm:ss",fo.getStartTimeMs());
        String H_D = String.format(Locale.ENGLISH,"D:%.1fm",fo.Distance);
        String H_H = String.format(Locale.ENGLISH,"H:%.1fm",fo.High);
        synchronized (this) {
            if(SearchAircraftMk==null) {
                float ptWh = (Vy *0.07f);
                TextView ArfMarker = new TextView(Cntx);
                ArfMarker.setText(null);
                ArfMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, ptWh *0.32f);
                ArfMarker.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                ArfMarker.setPadding(0,0,0,0);
                ArfMarker.setTextColor(0xff0091ff);
                ArfMarker.setBackgroundResource(R.mipmap.aircraft_marker0);  // 设置背景为UI 图片
                lgUtil.setViewLayoutWH(ptWh,ptWh, ArfMarker);

                //设置MarkerOptions对象
                MarkerOptions markerOption = new MarkerOptions();
                //定位点
                markerOption.position(ll);
                markerOption.anchor(0.5f,0.5f);
                markerOption.draggable(false);//设置Marker不可拖动
                markerOption.icon(BitmapDescriptorFactory.fromView(ArfMarker));


                SearchAircraftMk = GdMap.addMarker(markerOption);
            }else{
                SearchAircraftMk.setPosition(ll);
            }
            // The title is the record's start time, and showing the info window displays it on the
            // map.
            SearchAircraftMk.setTitle(titie);
            SearchAircraftMk.showInfoWindow();
            GdMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, MapDefScl));
        }
    }

    @Override
    public void searchAircraftLatLng(lxGps.lxLoc loc) {
        // Places the search marker the same way as the log-record overload, but sets no title.
        if(loc==null) return;
        AircraftClean();
        LatLng ll = wgs84_gcj02(loc.lat,loc.lon);
        synchronized (this) {
            if(SearchAircraftMk==null) {
                float ptWh = (Vy *0.07f);
                TextView ArfMarker = new TextView(Cntx);
                ArfMarker.setText(null);
                ArfMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, ptWh *0.32f);
                ArfMarker.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                ArfMarker.setPadding(0,0,0,0);
                ArfMarker.setTextColor(0xff0091ff);
                ArfMarker.setBackgroundResource(R.mipmap.aircraft_marker0);  // 设置背景为UI 图片
                lgUtil.setViewLayoutWH(ptWh,ptWh, ArfMarker);

                //设置MarkerOptions对象
                MarkerOptions markerOption = new MarkerOptions();
                //定位点
                markerOption.position(ll);
                markerOption.anchor(0.5f,0.5f);
                markerOption.draggable(false);//设置Marker不可拖动
                markerOption.icon(BitmapDescriptorFactory.fromView(ArfMarker));


                SearchAircraftMk = GdMap.addMarker(markerOption);
            }else{
                SearchAircraftMk.setPosition(ll);
            }
            SearchAircraftMk.showInfoWindow();
            GdMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, MapDefScl));
        }
    }

    @Override
    public void AircraftClean() {
        synchronized (this) {
            if (mAircraftMk != null) {
                mAircraftMk.hideInfoWindow();
                mAircraftMk.remove();
                mAircraftMk = null;
            }
        }
    }



    @Override
    public void setAircraftLatLng(final double latitude, final double longitude,
                                  float HomeAndAir_Distance, float HomeAndAirBearing) {
        // Returns quietly before initMap. The marker is created once and then moved; its height is
        // 921/657 of its width, so a 70 px width gives about 98.1 px.
        if (GdMap == null) return;
        LatLng ll = wgs84_gcj02(latitude,longitude);
        if(mAircraftMk==null) {
            float ptWh = (Vy *0.07f);
            float ptsH = 921.f*ptWh/657.f;
            TextView ArfMarker = new TextView(Cntx);
            ArfMarker.setText(null);
            ArfMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, ptsH *0.32f);
            ArfMarker.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            ArfMarker.setPadding(0,0,0,0);
            ArfMarker.setTextColor(0xff0091ff);
            ArfMarker.setBackgroundResource(R.mipmap.aircraft_marker_1);  // 设置背景为UI 图片
            lgUtil.setViewLayoutWH(ptWh,ptsH, ArfMarker);

            //设置MarkerOptions对象
            MarkerOptions markerOption = new MarkerOptions();
            //定位点
            markerOption.position(ll);
            markerOption.anchor(0.5f,0.640608f);
            markerOption.draggable(false);//设置Marker不可拖动
            markerOption.icon(BitmapDescriptorFactory.fromView(ArfMarker));


            mAircraftMk = GdMap.addMarker(markerOption);
        }else{
            mAircraftMk.setPosition(ll);
        }
        // Rotation uses the same formula as onCameraChange: yaw 90 with camera bearing 30 gives
        // 300. The fence radius then becomes the home-to-aircraft distance and is redrawn around
        // the phone only when the fix is valid and non-zero.
        mAircraftYaw = HomeAndAirBearing;
        Log.i(TAG, "setAircraftLatLng: " + HomeAndAirBearing+"  ("+GdMap.getCameraPosition().bearing+")  "+ll.toString());
        float ryaw = 360 - (mAircraftYaw -GdMap.getCameraPosition().bearing);
        mAircraftMk.setRotateAngle(ryaw);
        // 设置飞机的相对旋转角
        mCircleRadius = HomeAndAir_Distance;
        // 绘制围栏半径
        if(!mGpsCoord.isInvalid()&&!mGpsCoord.isZero())
        setCurFence(mGpsCoord.lat,mGpsCoord.lon, mCircleRadius);
        Log.d(TAG, "setAircraftLatLng: "+HomeAndAir_Distance);
    }


    @Override
    public void setCurFence(double latitude, double longitude, double radius) {
        // The circle is added once and then moved and resized; deinitMap clears mCurFence so the
        // next call adds a fresh circle. The radius is in metres.
        if(mCurFence==null) {
            mCurFence = GdMap.addCircle(new CircleOptions().center(new LatLng(latitude, longitude)).
                    radius(radius).fillColor(Color.argb(102, 140,151,205)).
                    strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(2));
        }else{
            mCurFence.setCenter(new LatLng(latitude,longitude));
            mCurFence.setRadius(radius);
        }
        Log.d(TAG, "gaode  setCurFence: "+radius);
    }
    @Override
    public void setPathLine(List<PointF> paths) {
        // Clears the waypoints, then keeps every sixth screen point (indices 0, 6, 12, ...),
        // converts it to map coordinates and adds it until the cap is hit. Twenty points give
        // markers from indices 0, 6, 12 and 18; the line is drawn once at the end.
        setCleanMarkerList();
        Log.i(TAG, "onlxPathViewTouchEvent list: "+paths.size());
        int cnt=0;
        for (PointF pt : paths){
            if(cnt++%6!=0)
                continue;
            LatLng ll =GdMap.getProjection().fromScreenLocation(new Point((int)pt.x,(int)pt.y));
            if(addMarker2Line(ll.latitude, ll.longitude))
                break;
        }
        setGdMapPolyline(mMarkers, false);
    }

    @Override
    public lxGps.lxLoc getCurLocation() {
        // Treats the stored fix as GCJ-02 and converts it to WGS-84 under the same lock the
        // listeners use when writing it.
        synchronized (mGpsCoord) {
            return lxGps.gcj02_wgs84(new lxGps.lxLoc(mGpsCoord.lon,mGpsCoord.lat));
        }
    }

    @Override
    public int getMarksCount() {
        return mMarkers.size();
    }

    private lxSMRule.lxPt getlxPt(LatLng ll){
        return new lxSMRule.lxPt(ll.latitude,ll.longitude);
    }

    //将Gps坐标系的经纬度转为高德坐标系
    //在高德地图APP中，坐标系统一都使用高德坐标系GCJ-02。
    // 在进行定点、绘制点标记、画线时，都需要用到地图上点的经纬度坐标。这些坐标点应当都是GCJ-02坐标系下的经纬度坐标。
    //GPS坐标系 转 高德坐标系
    public LatLng fromGpsToGaode(LatLng ll){
        // Uses the SDK converter with GPS as the source type; the result is in the map's
        // coordinate system.
        CoordinateConverter converter  = new CoordinateConverter(Cntx);
// CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标系
        converter.coord(ll);
// 执行转换操作
        return converter.convert();
    }

    //高德坐标系转 GPS坐标系
    ///////////////////////////////// 经纬度纠偏算法 ////////////////////////////////////
    public LatLng fromGaoDeToGPS(LatLng ll) {
        // Single-step inverse: it evaluates the lxGps offset functions at the given point,
        // relative to longitude 105 and latitude 35, scales them into degrees with
        // latitude-dependent factors, subtracts them from the input, and then adds 0.000011 to
        // both results.
        double loc_x = ll.longitude;
        double loc_y = ll.latitude;
        double tempLon = loc_x - 105;
        double tempLat = loc_y - 35;
        double dLat = lxGps.transformLat(tempLon, tempLat);
        double dLon = lxGps.transformLon(tempLon, tempLat);
        double radLat = loc_y/ 180 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - 0.00669342162296594323 * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180) / ((6378245.0 * (1 - 0.00669342162296594323)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180) / (6378245.0 / sqrtMagic * Math.cos(radLat) * PI);
        double lon = loc_x - dLon;
        double lat = loc_y - dLat;
        Log.d(TAG, "lat===" + lat + "   " + lon);
        Map<String, Double> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lon", lon);
        return new LatLng(lat + 0.000011,lon+ 0.000011);
    }

    /////////////////////////////////////////   通用函数接口   //////////////////////////////////////////////////
    double PI = Math.PI;
    /**
     * Reads a field declared on the object's runtime class by reflection. Inherited fields are not
     * searched; a null object or any failure, such as an unknown name, gives null, with the stack
     * trace printed.
     */
    public static Object getSpecifiedFieldObject(Object object, String fieldName) {
        if (object == null) {
            return null;
        }
        Class<?> inputClazz = object.getClass();
        Object rc_Object = null;
            Field field = null;
            try {
                field = inputClazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                rc_Object =  field.get(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rc_Object;
    }

    @Override
    public String[] getAreas(String city){
        // No area list is provided for any city; callers always get an empty array.
        return new String[0];
    }

}
