/*
 * Provides geographic math and a small saved history of places. lxLoc holds a latitude and
 * longitude pair, and the static methods compute the great-circle distance and initial bearing
 * between two of them. They also shift points between the WGS-84 and GCJ-02 datums, using offset
 * inside the rough China rectangle and leaving points outside it unchanged. An instance keeps Area
 * entries, which init loads from SharedPreferences and update moves to the front and saves; init
 * must run first for update to save anything.
 */
package com.belbeNor;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Coordinates (lxLoc), distance and bearing, the China map datum (WGS-84 <-> GCJ-02), and the list
 * of areas (country, city) the phone was located in, most recent first, kept in SharedPreferences.
 */
public class lxGps {
    private static final String TAG = "lxGps";
    public static final String keyAreaList = "AreaList";

    private static final double EarthR = 6378137.0;               // WGS-84 赤道半径(米)
    private static final double Krasovsky = 6378245.0;            // GCJ-02 用的长半轴
    private static final double EE = 0.00669342162296594323;      // 偏心率平方
    private static final double PI = Math.PI;

    // 经纬度
    public static class lxLoc {
        public double lat;
        public double lon;

        public lxLoc() {
        }

        // 注意: 经度在前
        public lxLoc(double lon, double lat) {
            this.lat = lat;
            this.lon = lon;
        }

        // 注意: 纬度在前
        public void set(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public void set(lxLoc loc) {
            set(loc.lat, loc.lon);
        }

        public boolean isZero() {
            return lat == 0.0 && lon == 0.0;
        }

        // 未定位 (0,0) 或超出经纬度范围
        public boolean isInvalid() {
            // The negated comparisons also make NaN coordinates invalid, since any comparison with
            // NaN is false.
            return isZero() || !(Math.abs(lat) <= 90.0) || !(Math.abs(lon) <= 180.0);
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "[%10.7f,%10.7f]  ", lon, lat);
        }
    }

    // 国家 城市
    public static class Area {
        public String Country;
        public String City;

        public Area(String country, String city) {
            Country = country;
            City = city;
        }
    }

    private final List<Area> mList = new ArrayList<>();
    private SharedPreferences prefs = null;

    public void init(Context Cntx) {
        prefs = Cntx.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        synchronized (mList) {
            mList.clear();
            // A stored value that fails to parse leaves the list empty, or holding only the
            // entries read before the bad one; missing fields become empty strings through
            // optString.
            try {
                JSONArray js = new JSONArray(prefs.getString(keyAreaList, "[]"));
                for (int i = 0; i < js.length(); i++) {
                    JSONObject jo = js.getJSONObject(i);
                    mList.add(new Area(jo.optString("Country"), jo.optString("City")));
                }
            } catch (Exception e) {
                Log.e(TAG, "init: " + e);
            }
        }
    }

    // 把该区域放到列表最前 (去掉旧的同名项) 并保存
    public void update(Area area) {
        if (area == null) return;
        synchronized (mList) {
            // Walks backwards so that removing an entry does not skip the next one; String.valueOf
            // lets null fields match each other instead of throwing.
            for (int i = mList.size() - 1; i >= 0; i--) {
                Area a = mList.get(i);
                if (String.valueOf(a.Country).equals(String.valueOf(area.Country)) && String.valueOf(a.City).equals(String.valueOf(area.City))) mList.remove(i);
            }
            mList.add(0, area);
            // Without init, the list is changed in memory only.
            if (prefs == null) return;
            try {
                JSONArray js = new JSONArray();
                for (Area a : mList) js.put(new JSONObject().put("Country", a.Country).put("City", a.City));
                prefs.edit().putString(keyAreaList, js.toString()).apply();
            } catch (Exception e) {
                Log.e(TAG, "update: " + e);
            }
        }
    }

    /**
     * Returns the live list, not a copy; update changes it only while holding its monitor.
     */
    public List<Area> getList() {
        return mList;
    }

    // 两点间距离(米)
    public static double Distance(lxLoc a, lxLoc b) {
        double lat1 = Math.toRadians(a.lat), lat2 = Math.toRadians(b.lat);
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.lon - a.lon);
        // Haversine term: for two points one degree of latitude apart on the same meridian, h =
        // sin²(0.0087266) ≈ 7.615e-5, giving 2 · 6378137 · 0.0087266 ≈ 111319 m.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The min keeps rounding from pushing sqrt(h) above 1, which would make asin return NaN.
        return 2 * EarthR * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    // 从 from 看 to 的方位角, 0..360 度, 正北为 0, 顺时针
    public static double getAngle(lxLoc from, lxLoc to) {
        double lat1 = Math.toRadians(from.lat), lat2 = Math.toRadians(to.lat);
        double dLon = Math.toRadians(to.lon - from.lon);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // atan2 gives -180..180 degrees; adding 360 and taking the remainder maps this to 0..360,
        // so due west, -90, becomes 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    // 定位服务是否打开 (GPS 或 网络定位)
    public static boolean isOPen(Context Cntx) {
        LocationManager lm = (LocationManager) Cntx.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        // True when either the GPS or the network provider is enabled; a missing LocationManager
        // counts as off.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // 粗略的中国范围 (矩形), 范围外不做坐标偏移
    public static boolean isLocationOutOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    // WGS-84 -> GCJ-02 的偏移 {dLat, dLon} (度)
    private static double[] offset(double lat, double lon) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Converts the shifts to degrees by dividing by the length of one degree on the Krasovsky
        // ellipsoid: along the meridian a(1-e²)/(1-e²sin²φ)^1.5 · π/180, and along the parallel
        // a/√(1-e²sin²φ) · cos φ · π/180.
        dLat = (dLat * 180.0) / ((Krasovsky * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (Krasovsky / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLon};
    }

    // 州标系(WGS-84) 转 国标系(GCJ-02)
    public static lxLoc wgs84_gcj02(lxLoc in) {
        // Outside the rectangle, a new lxLoc with the same values is returned, never the input
        // object.
        if (isLocationOutOfChina(in.lat, in.lon)) return new lxLoc(in.lon, in.lat);
        double[] d = offset(in.lat, in.lon);
        return new lxLoc(in.lon + d[1], in.lat + d[0]);
    }

    // 国标系(GCJ-02) 转 州标系(WGS-84), 近似反算 (误差约 1~2 米)
    public static lxLoc gcj02_wgs84(lxLoc in) {
        if (isLocationOutOfChina(in.lat, in.lon)) return new lxLoc(in.lon, in.lat);
        // The offset is taken at the GCJ-02 point instead of the unknown WGS-84 one and subtracted
        // once, which is why the result is approximate.
        double[] d = offset(in.lat, in.lon);
        return new lxLoc(in.lon - d[1], in.lat - d[0]);
    }

    /**
     * Longitude part of the shift, with x as longitude minus 105 and y as latitude minus 35, as
     * offset passes them: a polynomial in x and y plus sine terms of x only, scaled to degrees in
     * offset.
     */
    public static double transformLon(double x, double y){
        double xTenth = 0.1D * x;
        double ret = 300.0D + x + 2.0D * y + xTenth * x + xTenth * y + 0.1D * Math.sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * PI) + 20.0D * Math.sin(x * 2.0D * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(PI * x) + 40.0D * Math.sin(x / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (150.0D * Math.sin(x / 12.0D * PI) + 300.0D * Math.sin(x / 30.0D * PI)) * 2.0D / 3.0D;
        return ret;
    }

    public static double transformLat(double x, double y){
        double xDouble = 2.0D * x;
        double ret = -100.0D + xDouble + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * PI) + 20.0D * Math.sin(xDouble * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(PI * y) + 40.0D * Math.sin(y / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (160.0D * Math.sin(y / 12.0D * PI) + 320.0D * Math.sin(PI * y / 30.0D)) * 2.0D / 3.0D;
        return ret;
    }
}
