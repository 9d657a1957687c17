/*
 * Tracks the device's city in the background and serves cached daily forecasts for places in
 * China. Init wires up the location manager, an English-locale geocoder and the nested lxChian
 * helper, then starts a worker thread that polls every 100 ms. The worker reads a last known
 * network location and geocodes it; without one, it parses the static mMapLocation text for
 * country and city. When the place counts as China, the worker asks lxChian at most every five
 * seconds to refresh. lxChian fetches a new forecast over HTTP only when its stored one is over a
 * day old, missing or for another city code. getWeatherInFo looks up one date in that stored
 * forecast, and Destroy stops the thread and clears the state.
 */
package com.cybeRel;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class lxWeather {

    private static final String TAG = "lxWeather";
    /**
     * Lifetime of a stored forecast: 60 * 1000 * 60 * 24 = 86,400,000 ms, one day, checked in
     * lxChian.checkWeather against the time the reply arrived.
     */
    private static final int WeatherTimeOutMs = 60 * 1000 * 60 * 24;
    /**
     * Eager singleton, so the handler field below is created on whichever thread first loads this
     * class.
     */
    private static final lxWeather mSigWeather = new lxWeather();
    /**
     * Static and public so other code can hand in a location; the worker only reads it when no
     * geocoded device location exists, and parses its toString text as "#"-separated key=value
     * pairs.
     */
    public  static Location mMapLocation = null;
    private Context mCntx = null;
    public  LocationManager mLcManager = null;
    public Geocoder        mGeocoder = null;
    public Location        mLocation = null;
    public List<Address>   mAddrList = null;
    public Address         mAddress = null;
    /**
     * Tri-state: -1 means unknown, 0 means not China and 1 means China, matching the return values
     * of isChina.
     */
    public int             mIsChina = -1;
    /**
     * Only filled from the mMapLocation fallback path, never from the geocoder.
     */
    public String          mCountry = null;
    public String          mCity    = null;

    public final lxChian   mChian = new lxChian();

    public static lxWeather getLogicInstance()
    {
        return mSigWeather;
    }
    private lxWeather()
    {
    }
    /**
     * Must run before any lookup, because the worker thread dereferences mLcManager and mCntx
     * without null checks. A second call restarts the worker, since startThread stops any running
     * one first.
     */
    public void Init(Context cntx)
    {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to a short-lived component.
        final Context AppCntx = cntx.getApplicationContext();
        this.mCntx = AppCntx;
        if( AppCntx == null ) return ;
        // Reset so that loadLocation registers for location updates again after a Destroy and Init
        // cycle.
        this.isSetCallback = false;
        this.mLcManager = ((LocationManager)AppCntx.getSystemService(Context.LOCATION_SERVICE));
        final boolean gpsIsEnable = this.mLcManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.i(TAG,"gpsIsEnable: "+gpsIsEnable);

        // The geocoder is fixed to English, so locality names and the address locale come back in
        // that language where the service supports it.
        this.mGeocoder = new Geocoder(this.mCntx, Locale.ENGLISH);


        // Loads the stored forecast from preferences before the worker starts, so getWeatherInFo
        // can answer from disk right away.
        this.mChian.Init(cntx);
        startThread();
    }
    /**
     * Stops the worker first so it cannot touch the fields nulled below; the location listener is
     * removed before the manager reference is dropped. mAddress, mCity and mIsChina are not
     * cleared.
     */
    public void Destroy()
    {
        stopThread();
        if( mLcManager != null ) {
            mLcManager.removeUpdates(mLocationListener);
        }
        this.mCntx = null;
        this.mLcManager = null;
        this.mGeocoder = null;
        this.mLocation = null;
        this.mAddrList = null;

        this.mChian.Destroy();
    }

    /**
     * Returns 1 when the address language is Chinese or its country code is MO, HK or CN, 0
     * otherwise and -1 for null. Example: an address with country code "HK" and an English locale
     * gives 1.
     */
    public int isChina(Address adds)
    {
        if( adds == null ) return -1;

        String CountryCode = adds.getCountryCode();
        if( adds.getLocale().getLanguage().equals(Locale.CHINESE.getLanguage())
        ||  "MO".equals(CountryCode)
        ||  "HK".equals(CountryCode)
        ||  "CN".equals(CountryCode)
        )
            return 1;
        else
            return 0;
    }

    /**
     * The date must match the ymd text of a forecast entry exactly. A live geocoded address
     * overrides the cached mIsChina and mCity for this call, and only places counted as China get
     * an answer; all other cases return null.
     */
    public Weather getWeatherInFo(String date)
    {
        if( TextUtils.isEmpty(date) ) return null;
        int mIsChina = this.mIsChina;
        if( this.mAddress != null ){
            mIsChina = this.isChina(this.mAddress);
        }
        String City = mCity;
        if( this.mAddress != null )
             City = mAddress.getLocality();

        if( mIsChina != 0 && mIsChina == 1 ){
            return mChian.getWeather(date,City);
        }
        return null;
    }

    private boolean isSetCallback = false;
    /**
     * Returns null without a context, manager or location permission, or when the network provider
     * has no last fix yet; the worker then retries on its next tick.
     */
    private Location loadLocation(Context cntx){
        if( cntx == null ) return null;
        if( this.mLcManager == null ) return null;

        if (ActivityCompat.checkSelfPermission(cntx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(cntx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // permissions are not requested here; without them no location is read
            return null;
        }

        // Update registration is posted to mHandler only on the first call per Init, so repeated
        // polling does not stack listeners.
        if( isSetCallback == false ){
            isSetCallback = true;
            mHandler.sendEmptyMessage(MyHandler.eMsgSetGpsCbk);
        }
        return this.mLcManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
    /**
     * Builds a coarse, low-power request profile; no code shown here consumes it.
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        //设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        //设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        //设置是否需要方位信息
        criteria.setBearingRequired(false);
        //设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
    /**
     * Picks, among enabled providers only, the last known fix with the smallest accuracy radius;
     * getAccuracy is a radius in meters, so smaller means more precise. It returns null when no
     * permission is granted or no provider has a fix.
     */
    private Location getLastKnownLocation1(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager mLocationManager = (LocationManager) context.getSystemService (Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null
                    || (l.getAccuracy() < bestLocation.getAccuracy()))
            {
                // 最大的精度就是最精确的意思
                bestLocation = l;
            }
        }
        return bestLocation;
    }
    /**
     * Same selection as getLastKnownLocation1, but it also asks providers that are currently
     * disabled, because getAllProviders does not filter on enabled state.
     */
    private Location getLastKnownLocation2(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            return null
            ;
        }
        //获取地理位置管理器
        LocationManager mLocationManager = (LocationManager) context.getSystemService (Context.LOCATION_SERVICE);

        //获取所有位置提供器
        List<String> providers = mLocationManager.getAllProviders();
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null
                    || (l.getAccuracy() < bestLocation.getAccuracy()))
            {
                bestLocation = l;
            }
        }
        return bestLocation;
    }


    /**
     * Each callback only logs; positions are read through getLastKnownLocation, and these
     * registrations mainly keep the provider producing fresh fixes.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG,"onLocationChanged: ");
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i(TAG,"onStatusChanged: ");
        }
        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG,"onProviderEnabled: ");
        }
        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG,"onProviderDisabled: ");
        }
    };

    private MyThread mThread = null;
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Runs the update registration on the looper the handler was built on, since the worker thread
     * has no looper of its own. The weak reference keeps the handler from holding the singleton.
     */
    private static class MyHandler extends Handler {
        public static final int eMsgSetGpsCbk = 100;

        private WeakReference<lxWeather> mWtObj = null;
        private MyHandler( lxWeather WtObj ){
            mWtObj = new WeakReference<lxWeather>(WtObj);
        }
        @Override
        public void handleMessage(Message msg) {
            lxWeather WtObj = mWtObj.get();
            if(msg.what == eMsgSetGpsCbk) {
                // Network provider updates at most every 1000 ms or every 1 m of movement,
                // delivered to the logging listener.
                WtObj.mLcManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, (float) 1.0, WtObj.mLocationListener);
                Log.i(TAG,"handleMessage: GPS状态监听");
            }
        }
    }
    /**
     * Stops any previous worker first, so at most one polling thread runs at a time.
     */
    private synchronized void startThread(){
        stopThread();
        if( this.mThread == null ){
            this.mThread = new MyThread();
            this.mThread.start();
        }
    }
    /**
     * Clearing IsRun ends the loop at its next check, and the interrupt wakes the 100 ms sleep,
     * which throws and breaks out at once.
     */
    private synchronized void stopThread(){
        if(this.mThread != null){
            this.mThread.IsRun = false;
            this.mThread.interrupt();
            this.mThread = null;
        }
    }
    private class MyThread extends Thread {
        /**
         * Written by stopThread from another thread and read by the loop; the interrupt is what
         * reliably stops a sleeping loop.
         */
        public boolean IsRun = true;
        /**
         * Time of the last five-second weather check; starting at 0 makes the first eligible pass
         * check at once.
         */
        private long TimeOutMs = 0;     // 天气请求
        private long UpdataGpsTimeMs = 0;
        /**
         * Last locality written to the log, so the address is logged only when the locality
         * changes.
         */
        private String oldLocality = null;
        @Override
        public void run() {
            // The city table is parsed on this worker thread, so checkWeather and getWeather find
            // no city codes until this finishes.
            mChian.loadCityInFo(mCntx.getResources());
            while( IsRun ){
                try{ sleep(100); }catch(Exception e){ break; }

                // Each tick is skipped while the GPS provider is off, even though locations are
                // read from the network provider.
                if( ! mLcManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ){
                    Log.w(TAG,"检测: 请开启GPS导航");
                    continue;
                }

                // A location found once is kept until Destroy, so the device position is not
                // refreshed while the thread runs.
                if( mLocation == null ) {
                    mLocation = loadLocation(mCntx);
                }
                if( mLocation != null && mGeocoder != null ) {
                    try {
                        // Geocoding runs only while no address list is cached; an IOException
                        // leaves it null so the next tick tries again.
                        if( mAddrList == null ) {
                            mAddrList = mGeocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
                        }
                        if( mAddrList != null && mAddrList.size() > 0 )
                            mAddress = mAddrList.get(0);

                    } catch (IOException e) {
                        continue ;
                    }
                    // An empty geocoder result leaves mAddress null, so the tick is skipped before
                    // anything is marked as China.
                    if(mAddress == null || mAddrList == null){
                        Log.e(TAG,"ddddd");
                        continue;
                    }
                    if( oldLocality == null
                    || !oldLocality.equals(mAddress.getLocality()) ) {
                        oldLocality = mAddress.getLocality();
                        Log.i("lxWeather","定位信息:"+mAddrList.size()+"  " + mAddress.toString());
                        Log.i("lxWeather","定位结束:"+mAddress.getLocality()+"  "+mAddress.getLocale().getLanguage()+"  "+mAddress.getCountryCode());
                    }

                    // Each successful tick refreshes the shared country flag and city that
                    // getWeatherInFo falls back to.
                    mIsChina = isChina(mAddress);
                    mCity    = mAddress.getLocality();


                }else{
                    // Fallback when no device location exists: country and city come from the
                    // static mMapLocation text, and the tick is skipped if either is missing.
                    if( mMapLocation != null ){
                        String StrLc = mMapLocation.toString();
                        if( TextUtils.isEmpty(StrLc) ) continue;

                        mCountry = onGetString(StrLc, "country");
                        mCity = onGetString(StrLc, "city");

                        if (mCountry == null || TextUtils.isEmpty(mCountry)) continue;
                        if (TextUtils.isEmpty(mCity)) continue;

                        // The country counts as China only when it equals the Chinese-language
                        // name of China exactly; any other value gives 0.
                        mIsChina = mCountry.equals("中国") ? 1 :0;


                    }
                    else continue;
                }


                final long NowTimeMs = System.currentTimeMillis();


                // Throttles weather checks to one per 5000 ms; checkWeather itself decides whether
                // a network request is needed.
                if( (NowTimeMs - this.TimeOutMs) > (1000*5) ) {
                    this.TimeOutMs = NowTimeMs;
                    if( mIsChina == 1 ) {
                        mChian.checkWeather(mCity);
                    }
                }
            }
            Log.i(TAG,"天气请求线程结束:"+TimeOutMs);
        }
    }

    /**
     * Splits the text on "#" and each part on "=", returning the value of the first part whose key
     * matches, or null. Example: "country=A#city=B" with key "city" gives "B"; a part like "x=y=z"
     * splits into three pieces and is skipped.
     */
    private String onGetString(String modemInfo,String key){
        if( TextUtils.isEmpty(modemInfo) || TextUtils.isEmpty(key) ) return null;

        String[] Info = modemInfo.split("#");
        for (String e : Info){
            String[] t = e.split("=");
            if( t.length != 2 ) continue;

            if( t[0].equals(key) ){
                return t[1];
            }
        }
        return null;
    }

    /**
     * 天气数据
     * */
    public static class Weather{
        public String  high;        // 高温
        public String  low;         // 低温
        public String  fj;        // 风级
        public String   type;        // 天气类型
        /**
         * Set from lxChian.mWeatherTime, the moment the forecast reply was received, not the
         * forecast date.
         */
        public long     ctime = 0;      // 时间
        public Weather(String high, String low, String fj, String type, long ctime){
            this.high        = high;
            this.low         = low;
            this.fj          = fj;
            this.type        = type;
            this.ctime       = ctime;
        }
        @Override
        public String toString()
        {
            return "天气:"+type+"   气温:"+low + " ~ "+high+"  风级:"+fj;
        }
    }
    /**
     * 中国地区的城市天气查询
     * */
    public static class lxChian{
        /**
         * One row of the city.json asset; the getters and setters let the JSON mapper fill the
         * object by property name.
         */
        public static class lxCity{
            public int id;
            public int pid;
            public String city_code;
            public String city_name;
            public String post_code;
            public String area_code;
            public String ctime;

            public int getId() {
                return id;
            }

            public int getPid() {
                return pid;
            }

            public String getCity_code() {
                return city_code;
            }

            public String getCity_name() {
                return city_name;
            }

            public String getPost_code() {
                return post_code;
            }

            public String getArea_code() {
                return area_code;
            }

            public String getCtime() {
                return ctime;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setPid(int pid) {
                this.pid = pid;
            }

            public void setCity_code(String city_code) {
                this.city_code = city_code;
            }

            public void setCity_name(String city_name) {
                this.city_name = city_name;
            }

            public void setPost_code(String post_code) {
                this.post_code = post_code;
            }

            public void setArea_code(String area_code) {
                this.area_code = area_code;
            }

            public void setCtime(String ctime) {
                this.ctime = ctime;
            }

            @Override
            public String toString() {
                // Fixed-width columns keep a logged city list aligned; the English locale keeps
                // number formatting the same on every device.
                return String.format(Locale.ENGLISH,"id:%-5d pid:%-4d code:%-9s name:%-10s \tpost:%-7s area:%-4s ctime:%s", id,pid,city_code,city_name,post_code,area_code,ctime);
            }
        }
        /**
         * Shape of the forecast service reply as parsed by fastjson; status 403 and 404 mark error
         * replies.
         */
        public static class lxWeatherInFo{
            public String message;
            public int status;
            public String date;
            public String time;
            public CityInfo cityInfo;
            public Data data;

            public void setMessage(String message) {
                this.message = message;
            }
            public void setStatus(int status) {
                this.status = status;
            }
            public void setDate(String date) {
                this.date = date;
            }
            public void setTime(String time) {
                this.time = time;
            }
            public void setCityInfo(CityInfo cityInfo) {
                this.cityInfo = cityInfo;
            }

            public void setData(Data data) {
                this.data = data;
            }
            @Override
            public String toString()
            {
                StringBuffer stb = new StringBuffer();
                stb.append("{\n");
                stb.append("\tmessage :"+ this.message+"\n");
                stb.append("\tstatus  :"+this.status+"\n");
                stb.append("\tdate    :"+this.date+"\n");
                stb.append("\ttime    :"+this.time+"\n");
                stb.append("\tcityInfo:"+this.cityInfo.toString()+"\n");
                stb.append("\tdata    :"+this.data.toString()+"\n");
                stb.append("}\n");
                return stb.toString();
            }

            /**
             * The reply's citykey is compared with the looked-up city code to tell whether the
             * cached forecast belongs to the current city.
             */
            public String getCityCode(){
                return (cityInfo != null)?cityInfo.citykey : null;
            }

            /**
             * One day's forecast; ymd is the key getWeather matches against the requested date,
             * and high and low carry a label prefix before the value.
             */
            public static class DItem
            {
                public String date;
                public String high;
                public String low;
                public String ymd;
                public String week;
                public String sunrise;
                public String sunset;
                public int    aqi;
                public String fx;
                public String fl;
                public String type;
                public String notice;

                public void setDate(String date) {
                    this.date = date;
                }

                public void setHigh(String high) {
                    this.high = high;
                }

                public void setLow(String low) {
                    this.low = low;
                }

                public void setYmd(String ymd) {
                    this.ymd = ymd;
                }

                public void setWeek(String week) {
                    this.week = week;
                }

                public void setSunrise(String sunrise) {
                    this.sunrise = sunrise;
                }

                public void setSunset(String sunset) {
                    this.sunset = sunset;
                }

                public void setAqi(int aqi) {
                    this.aqi = aqi;
                }

                public void setFx(String fx) {
                    this.fx = fx;
                }

                public void setFl(String fl) {
                    this.fl = fl;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setNotice(String notice) {
                    this.notice = notice;
                }

                @Override
                public String toString() {
                    StringBuffer stb = new StringBuffer();
                    stb.append("\t\t{\n");
                    stb.append("\t\t\tdate   :"+date+"\n");
                    stb.append("\t\t\thigh   :"+high+"\n");
                    stb.append("\t\t\tlow    :"+low+"\n");
                    stb.append("\t\t\tymd    :"+ymd+"\n");
                    stb.append("\t\t\tweek   :"+week+"\n");
                    stb.append("\t\t\tsunrise:"+sunrise+"\n");
                    stb.append("\t\t\tsunset :"+sunset+"\n");
                    stb.append("\t\t\taqi    :"+aqi+"\n");
                    stb.append("\t\t\tfx     :"+fx+"\n");
                    stb.append("\t\t\tfl     :"+fl+"\n");
                    stb.append("\t\t\ttype   :"+type+"\n");
                    stb.append("\t\t\tnotice :"+notice+"\n");
                    stb.append("\t\t}\n");
                    return stb.toString();
                }
            }
            /**
             * Current conditions plus the list of forecast days that getWeather searches.
             */
            public static class Data
            {
                public String shidu;
                public float  pm25;
                public float  pm10;
                public String quality;
                public String wendu;
                public String ganmao;
                public List<DItem> forecast;
                public DItem  yesterday;

                public void setShidu(String shidu) {
                    this.shidu = shidu;
                }

                public void setPm25(float pm25) {
                    this.pm25 = pm25;
                }

                public void setPm10(float pm10) {
                    this.pm10 = pm10;
                }

                public void setQuality(String quality) {
                    this.quality = quality;
                }

                public void setWendu(String wendu) {
                    this.wendu = wendu;
                }

                public void setGanmao(String ganmao) {
                    this.ganmao = ganmao;
                }

                public void setForecast(List<DItem> forecast) {
                    this.forecast = forecast;
                }

                public void setYesterday(DItem yesterday) {
                    this.yesterday = yesterday;
                }

                @Override
                public String toString()
                {
                    StringBuffer iTem = new StringBuffer();
                    iTem.append("\t{\n");
                    iTem.append("\t\tshidu    :"+this.shidu+"\n");
                    iTem.append("\t\tpm25     :"+this.pm25+"\n");
                    iTem.append("\t\tpm10     :"+this.pm10+"\n");
                    iTem.append("\t\tquality  :"+this.quality+"\n");
                    iTem.append("\t\twendu    :"+this.wendu+"\n");
                    iTem.append("\t\tganmao   :"+this.ganmao+"\n");
                    if( forecast != null ){
                        iTem.append("\t\tforecast :[");
                        for ( DItem e : forecast ){
                            iTem.append("\t\t\t"+e.toString() + ",");
                        }
                        iTem.append("\t\t]");
                    }else {
                        iTem.append("\t\tforecast :null");
                    }
                    iTem.append("\t\tyesterday:"+this.yesterday.toString());
                    iTem.append("\t}\n");
                    return iTem.toString();
                }
            }
            public static class CityInfo
            {
                public String city;
                public String citykey;
                public String parent;
                public String updateTime;
                public void setCity(String city) {
                    this.city = city;
                }
                public void setCitykey(String citykey) {
                    this.citykey = citykey;
                }
                public void setParent(String parent) {
                    this.parent = parent;
                }
                public void setUpdateTime(String updateTime) {
                    this.updateTime = updateTime;
                }

                @Override
                public String toString()
                {
                    StringBuffer stb = new StringBuffer();
                    stb.append("\t{\n");
                    stb.append("\t\tcity      :"+this.city+"\n");
                    stb.append("\t\tcitykey   :"+this.citykey+"\n");
                    stb.append("\t\tparent    :"+this.parent+"\n");
                    stb.append("\t\tupdateTime:"+this.updateTime+"\n");
                    stb.append("\t}\n");
                    return  stb.toString();
                }
            }
        }

        /**
         * Preferences file name and keys under which the raw reply JSON and its receive time are
         * stored.
         */
        private static final String ePrefsDataKey = "lxChianWeather";
        private static final String eWeatherInFoKey = "WeatherInFo";
        private static final String eWeatherTimeKey = "WeatherTime";
        private SharedPreferences prefsData = null;

        /**
         * Filled by loadCityInFo on the worker thread; until then every city code lookup returns
         * null.
         */
        public List<lxCity> mCityList = null;
        public lxWeatherInFo mWeatherInFo = null;
        public long   mWeatherTime = 0;
        /**
         * Opens the preferences file and restores the last stored reply, so a forecast is
         * available before any network request.
         */
        public void Init(Context cntx){
            if( cntx == null ) return ;
            this.prefsData = cntx.getSharedPreferences(ePrefsDataKey, Context.MODE_PRIVATE);
            this.loadWeatherInFo();
        }
        /**
         * Clears memory only; the stored reply and time stay in preferences and come back on the
         * next Init.
         */
        public void Destroy()
        {
            this.prefsData = null;
            if( this.mCityList != null ) this.mCityList.clear();
            this.mCityList = null;
            this.mWeatherInFo = null;
            this.mWeatherTime = 0;
        }
        /**
         * Parses the whole city.json asset into mCityList and logs the count and load time; an
         * empty asset leaves the list unchanged.
         */
        public void loadCityInFo(Resources res){
            if( res == null ) return ;
            String txt = LgFile.loadFromAssetsFile("city.json", res);
            if(TextUtils.isEmpty(txt)) return ;
            long tk1 = System.currentTimeMillis();
            this.mCityList = JSONArray.parseArray(txt, lxCity.class);
            long tk2 = System.currentTimeMillis();
            if( this.mCityList != null) {
                long tk3 = System.currentTimeMillis();
                Log.i("lxWeather","加载中国城市信息: "+mCityList.size()+"个城市   t: "+(tk3-tk1)+ " = "+(tk2-tk1)+" + "+(tk3-tk2) );
            }

        }
        /**
         * Requests new data only when no forecast is held, the held one is more than one day old,
         * or it belongs to a different city code. Example: if the stored reply is 2 hours old and
         * for the same code, nothing is sent.
         */
        public void checkWeather(String city){
            String citycode = getCityCode(city);
            if( TextUtils.isEmpty(citycode) ) return ;
            long timems = System.currentTimeMillis();
            // 先检测本地数据(有效的在有效期的情况下)
            if( mWeatherInFo == null || (( timems - this.mWeatherTime) > WeatherTimeOutMs || ! citycode.equals(mWeatherInFo.getCityCode()))) {
                this.requestChinaWeatherInFo(citycode);
            }

        }

        /**
         * Returns null unless the city maps to the same code as the held forecast and one forecast
         * entry has ymd equal to date; the first such entry wins.
         */
        public Weather getWeather(String date, String city){
            if( TextUtils.isEmpty(date) || TextUtils.isEmpty(city) ) return null;
            if( mWeatherInFo != null ){
                String citycode = getCityCode(city);
                if( TextUtils.isEmpty(citycode) ) return null;
                if( citycode.equals(mWeatherInFo.getCityCode()) ){
                    if( mWeatherInFo.data != null && mWeatherInFo.data.forecast != null){
                        for ( lxWeatherInFo.DItem e : mWeatherInFo.data.forecast ){
                            if(date.equals(e.ymd)){
                                return (new Weather(
                                        getSubToLast(e.high,"高温 "),
                                        getSubToLast(e.low,"低温 "),
                                        e.fl,
                                        e.type,
                                        this.mWeatherTime));
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Returns the text after the first occurrence of head, or the input unchanged when either
         * is empty or head is absent. Example: "H 12" with head "H " gives "12".
         */
        public String getSubToLast(String high,String head)
        {
            String ret = high;
            if( TextUtils.isEmpty(high) || TextUtils.isEmpty(head) ) return  ret;
            if( high.contains(head) ){
                int in = high.indexOf(head);
                if( in >= 0 && in < high.length() ){
                    ret = high.substring(in+head.length());
                }
            }
            return ret;
        }

        /**
         * For status 403 or 404 only the time is written, so the last good reply JSON stays stored
         * for the next load. commit writes synchronously and its result is only logged.
         */
        private void saveWeatherInFo(String json,int status,long timems)
        {
            if( TextUtils.isEmpty(json) ) return ;
            if( this.prefsData == null ) return ;

            SharedPreferences.Editor editor = this.prefsData.edit();
            if( status != 403 && status != 404 ) editor.putString(eWeatherInFoKey, json);
            editor.putLong(eWeatherTimeKey, timems);
            boolean isOk = editor.commit();
            Log.i(TAG,"saveWeatherInFo: "+isOk+"  status:"+status);
        }
        /**
         * A missing time reads as 0, which makes the stored forecast count as expired in
         * checkWeather.
         */
        private void loadWeatherInFo(){
            if( this.prefsData == null ) return ;
            String json = this.prefsData.getString(eWeatherInFoKey, null);
            this.mWeatherTime = this.prefsData.getLong(eWeatherTimeKey,0);
            this.mWeatherInFo = ( !TextUtils.isEmpty(json))?com.alibaba.fastjson.JSONObject.parseObject(json,lxWeatherInFo.class):null;
        }
        /**
         * The city code is appended to the base address. In the callback, an empty reply is
         * ignored; otherwise the receive time is set first, then the parsed reply replaces the
         * held one even for error statuses, and it is saved.
         */
        private void requestChinaWeatherInFo(String citycode){
            if( TextUtils.isEmpty(citycode) ) return ;
            final String CALL_URL = "http://t.weather.sojson.com/api/weather/city/";
            final String url = CALL_URL+citycode;
            HttpRequest mHttpRequest = new HttpRequest();
            mHttpRequest.Get(url,null, new HttpRequest.RequestCbk() {
                @Override
                public void onHttpRequestCbk(Object tag, String mes) {
                    if( TextUtils.isEmpty(mes)) return ;
                    Log.i(TAG,"天气请求回复: "+mes);

                    mWeatherTime = System.currentTimeMillis();
                    mWeatherInFo = JSONObject.parseObject(mes,lxWeatherInFo.class);
                    if( mWeatherInFo != null ){
                        if( mWeatherInFo.status == 404 ){
                            Log.e(TAG,"天气请求回复: 参数数位不对 "+mWeatherInFo.status);
                        }else if( mWeatherInFo.status == 403 ){
                            Log.e(TAG,"天气请求回复: 参数错误 "+mWeatherInFo.status);
                        }else{
                            Log.i(TAG,"天气请求回复: 正常 "+mWeatherInFo.status);
                        }
                        saveWeatherInFo(mes,mWeatherInFo.status,mWeatherTime);
                    }
                }
            } );
        }
        /**
         * Returns the code of the first row, in list order, whose name and the query are prefixes
         * of one another, or null. Rows with an empty name are skipped because any query starts
         * with an empty string and would match them. Example: a row named "AB" matches the query
         * "ABC" and the query "A".
         */
        private synchronized String getCityCode(String city)
        {
            String ret = null;
            if( TextUtils.isEmpty(city) ) return  ret;
            if( mCityList == null ) return ret;

            for ( lxCity e : mCityList ){
                if( TextUtils.isEmpty(e.city_code) ) continue;
                if( TextUtils.isEmpty(e.city_name) ) continue;
                if( e.city_name.startsWith(city)
                ||  city.startsWith(e.city_name)
                ||  city.equals(e.city_name)
                ){
                    ret = e.city_code;
                    return ret;
                }
            }
            return ret;
        }
    }

}
