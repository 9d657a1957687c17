/*
 * Keeps the flight history as an in-memory list mirrored to SharedPreferences as one JSON array
 * string. The single instance loads the array in init. Every accepted update replaces or adds one
 * record, keyed by its start timestamp, and then rewrites the whole array. Loading, saving,
 * update, clean and toString synchronize on the list itself. RecInFo holds one flight's start, end
 * and duration times, its peak height, distance and speed, and the phone and drone positions, and
 * it converts to and from the JSON object stored in the array.
 */
package com.FenriBex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cybeRel.Lg;
import com.cybeRel.lgUtil;
import com.belbeNor.lxGps;
import com.belbeNor.lxGps.lxLoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlyLog {
    public static final String TAG = "FlyLog";

    private Context Cntx;                               // 上下文句柄

    private SharedPreferences prefs;                    // 存储的句柄

    private final List<RecInFo> LogList;               // 飞行记录数据
    public static final String keyFlyLog = "FlyLog";

    /**
     * Until init supplies a context, prefs stays null: update then only changes memory, and clean
     * returns false.
     */
    static private final FlyLog mFlyLog = new FlyLog();

    private FlyLog(){
        LogList = new ArrayList<>();
        Cntx = null;
        prefs = null;
    }
    static public FlyLog getInstance(){ return mFlyLog;}

    /**
     * Keeps the application context rather than the one passed in. A second init reloads the list
     * from storage and replaces what is in memory.
     */
    public void init(Context Cntx) {
        if(Cntx == null) return;
        this.Cntx = Cntx.getApplicationContext();
        prefs = this.Cntx.getSharedPreferences(keyFlyLog, Context.MODE_PRIVATE);
        loadFlyLogListJs();
    }

    @Override
    public String toString(){
        synchronized (LogList) {
            StringBuilder builder = new StringBuilder();
            builder.append("LogList size:" + LogList.size() + " ------------------------------------------------\n");
            for(FlyLog.RecInFo info : LogList) {
                builder.append(info.toString() + "\n");
            }
            return builder.toString();
        }

    }

    // 从存储中加载飞行记录列表
    private int loadFlyLogListJs() {
        // Returns -1 before init, 0 after a full load and -2 on a parse failure. If the stored
        // string itself fails to parse, the list is untouched. If one element fails, the list
        // keeps only the elements read before it.
        if (prefs == null) return -1;
        try {
            // A missing key reads as an empty array, so a first run loads no records.
            JSONArray js = new JSONArray(prefs.getString(keyFlyLog, "[]"));
            synchronized (LogList) {
                LogList.clear();
                for (int i = 0; i < js.length(); i++) {
                    JSONObject jsonObject = js.getJSONObject(i);
                    LogList.add(new RecInFo(jsonObject.toString()));
                }
            }
            Lg.i(TAG, "LogList 加载:%s", this.toString());
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    // 保存飞行记录列表到存储
    private int saveFlyLogListJs() {
        // Returns -1 before init, and otherwise 0 once commit has run, whether or not it
        // succeeded; commit writes synchronously, and its result only reaches the log as 1 or -1.
        // -2 comes from an exception while building the array.
        if (prefs == null) return -1;
        try {
            synchronized (LogList){
                JSONArray js = new JSONArray();
                for (FlyLog.RecInFo info : LogList) js.put(new JSONObject(info.getJson()));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(FlyLog.keyFlyLog, js.toString());
                Lg.i(FlyLog.TAG, "LogList 保存:%d  %s", editor.commit()?1:-1, js.toString());  // 存储日志文件
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    // 更新数据,如果数据时间戳存在,就替换原来的数据,如果不存在就添加数据
    public int update(RecInFo flyRec){
        // A null record, or one that isEmpyt reports as empty, is rejected with -1 and nothing is
        // stored.
        Log.d(TAG, "update: " + (flyRec == null || flyRec.isEmpyt()));
        if(flyRec == null || flyRec.isEmpyt()) return -1;
        synchronized (LogList){
            // Records match by StartTimeMs alone, so a second update for the same start time
            // overwrites every field of the stored record through set.
            RecInFo rec = check(flyRec);
            if(null == rec) {
                // 存一份拷贝: 调用者可以继续用它的记录对象记下一次飞行
                LogList.add(new RecInFo(flyRec.getJson()));
            }
            else rec.set(flyRec);
            Log.i(TAG, "update 数据: " + (rec == null? "添加:" + flyRec.toString():"更新:" + rec.toString()));
            // Every accepted update rewrites the whole array, not just the changed record.
            saveFlyLogListJs();
            return 0;
        }
    }

    /**
     * Returns the live list without taking its lock. Changes made through it reach storage only
     * when a later update saves.
     */
    public List<RecInFo> getList(){
        return LogList;
    }

    /**
     * Removes every stored key and the records in memory, so the next update doesn't write the
     * old records back.
     */
    public  boolean clean() {
        if(prefs == null) return false;
        synchronized (LogList){ LogList.clear(); }
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        return editor.commit();
    }

    // 检查数据是否存在,如果已经存在,返回以前的数据对象,否则返回null
    public RecInFo check(RecInFo flyRec){
        if(flyRec == null || flyRec.isEmpyt()) return null;
        // Compares start timestamps only; if several records share one, the first is returned.
        // This loop takes no lock itself, and update calls it while holding the lock.
        for(RecInFo rec : LogList) if(rec.StartTimeMs == flyRec.StartTimeMs) return rec;
        return null;
    }

    // 飞行记录
    public static class RecInFo{
        private long StartTimeMs;                                   // 起始记录时间戳
        private long endTimeMs;
        private long dTimeMs;
        public double High;                                         // 飞行高度
        public double Speed;                                        // 飞行速度
        public double Distance;                                     // 飞行距离
        private final lxLoc Phone = new lxLoc();                    // 手机位置
        public final lxLoc Drone = new lxLoc();                     // 飞机位置

        public static final String keyTimeMs = "StartTimeMs";
        public static final String keyEndTimeMs = "EndTimeMs";
        public static final String keyDTimeMs= "DTimeMs";
        public static final String keyHigh= "High";
        public static final String keySpeed = "Speed";
        public static final String keyDistance = "Distance";

        public static final String keyPhone = "Phone";
        public static final String keyDrone = "Drone";
        public static final String keyLon = "Lon";
        public static final String keyLat = "Lat";

        public RecInFo(){}
        public RecInFo(long tTimeMs){
            StartTimeMs = tTimeMs;
        }
        /**
         * Copies only the start time, height, distance and both positions, leaving Speed, end time
         * and duration at zero; set(RecInFo) copies every field.
         */
        public RecInFo(RecInFo info) {
            this.StartTimeMs = info.StartTimeMs;
            this.High = info.High;
            this.Distance = info.Distance;
            this.Phone.set(info.Phone);
            this.Drone.set(info.Drone);
        }
        public RecInFo(String json){
            // A null or empty string leaves every field zero. Missing keys also read as zero. A
            // malformed value stops parsing and leaves the later fields zero.
            if(TextUtils.isEmpty(json)) return;
            try {
                JSONObject js = new JSONObject(json);
                StartTimeMs = js.has(keyTimeMs)?js.getLong(keyTimeMs):0;
                endTimeMs = js.has(keyEndTimeMs)?js.getLong(keyEndTimeMs):0;
                dTimeMs = js.has(keyDTimeMs)?js.getLong(keyDTimeMs):0;
                High = js.has(keyHigh)?js.getDouble(keyHigh):0.0;
                Distance = js.has(keyDistance)?js.getDouble(keyDistance):0.0;
                Speed = js.has(keySpeed)?js.getDouble(keySpeed): 0.0;
                JSONObject jPhone = js.has(keyPhone)?js.getJSONObject(keyPhone):null;
                JSONObject jDrone = js.has(keyDrone)?js.getJSONObject(keyDrone):null;
                double phoneLat = (jPhone != null && jPhone.has(keyLat))?jPhone.getDouble(keyLat):0.0;
                double phoneLon = (jPhone != null && jPhone.has(keyLon))?jPhone.getDouble(keyLon):0.0;
                double droneLat = (jDrone != null && jDrone.has(keyLat))?jDrone.getDouble(keyLat):0.0;
                double droneLon = (jDrone != null && jDrone.has(keyLon))?jDrone.getDouble(keyLon):0.0;
                Phone.set(phoneLat, phoneLon);
                Drone.set(droneLat, droneLon);
            }catch (Exception ignore){}
        }

        /**
         * Any one of zero height, zero distance, a zero drone position or a zero start time makes
         * the record count as empty, and FlyLog.update and FlyLog.check then reject it.
         */
        public boolean isEmpyt(){
            return High <= 0.0 || Distance <= 0.0 || Drone.isZero() || StartTimeMs == 0;
        }

        public void clean(){
            StartTimeMs = endTimeMs = 0;
            High = Distance = 0.0;
            Drone.set(0.0, 0.0);
            Phone.set(0.0, 0.0);
        }

        public void setStartTimeMs(long startTimeMs){
            this.StartTimeMs = startTimeMs;
        }
        /**
         * Derives the duration from the current StartTimeMs, so the start must be set first: a
         * start of 1000 and an end of 61000 give a dTimeMs of 60000.
         */
        public void setEndTimeMs(long endTimeMs){
            this.endTimeMs = endTimeMs;
            this.dTimeMs = this.endTimeMs - this.StartTimeMs;
        }

        public void  setPhone(lxLoc phone){
            Phone.set(phone);
        }

        public void  setPhone(double lat, double lon){
            Phone.set(lat, lon);
        }

        public void set(lxLoc drone, double High, double distance){
            this.High = High;
            this.Distance  = distance;
            Drone.set(drone);
        }

        public void set(double droneLat, double droneLon, double High, double distance, double speed){
            this.High = High;
            this.Distance  = distance;
            this.Speed = speed;
            Drone.set(droneLat, droneLon);
        }

        public void set(RecInFo info){
            this.StartTimeMs = info.StartTimeMs;
            this.High = info.High;
            this.Distance = info.Distance;
            this.endTimeMs = info.endTimeMs;
            this.dTimeMs = info.dTimeMs;
            this.Speed = info.Speed;
            this.Phone.set(info.Phone);
            this.Drone.set(info.Drone);
        }

        /**
         * Folds a new sample into the record and reports whether anything changed. A sample counts
         * if the record already has height and distance and lxGps.Distance exceeds 1. It also
         * counts if the height or distance beats the stored peak, or if the speed is positive.
         * Then the position becomes the sample's, and each metric keeps the larger value: stored
         * 10 and 50, sample 8 and 60 with speed 0 give height 10, distance 60.
         */
        public boolean check(double droneLat, double droneLon, double High, double distance, double speed){
            double derta = lxGps.Distance(Drone, new lxLoc(droneLon, droneLat));
            boolean isNew = (this.High > 0 && this.Distance > 0 && derta > 1)
                    || High > this.High || distance > this.Distance || speed > 0;
            if(isNew) set(droneLat, droneLon, Math.max(High, this.High), Math.max(distance, this.Distance), Math.max(speed, this.Speed));
            return isNew;
        }

        public long getdTimeMs() {
            return dTimeMs;
        }

        public long getStartTimeMs (){
            return StartTimeMs;
        }

        public lxLoc getPhone(){
            return Phone;
        }

        public lxLoc getDrone(){
            return Drone;
        }

        /**
         * Writes every field under the key constants that the String constructor reads, so the two
         * round-trip. Returns null if building the object throws.
         */
        public String getJson(){
            try {
                JSONObject jPhone = new JSONObject();
                jPhone.put(keyLat, Phone.lat);
                jPhone.put(keyLon, Phone.lon);
                JSONObject jDrone = new JSONObject();
                jDrone.put(keyLat, Drone.lat);
                jDrone.put(keyLon, Drone.lon);
                JSONObject js = new JSONObject();
                js.put(keyTimeMs, StartTimeMs);
                js.put(keyPhone, jPhone);
                js.put(keyDrone, jDrone);
                js.put(keyHigh, High);
                js.put(keySpeed, Speed);
                js.put(keyDistance, Distance);
                js.put(keyEndTimeMs, endTimeMs);
                js.put(keyDTimeMs, dTimeMs);
                return js.toString();
            }catch (Exception ignore){return null;}
        }

        /**
         * StartTimeMs is formatted by lgUtil.TimeLong2Str. Locale.ENGLISH keeps a decimal point in
         * the numbers whatever the device locale.
         */
        @Override
        public String toString(){
            return String.format(Locale.ENGLISH, "日期时间:%s  高度:%-5.2f  距离:%-5.2f  经纬度 手机:%s  飞机:%s  最大速度:%-5.2f",
                    lgUtil.TimeLong2Str(null, StartTimeMs), High, Distance, Phone.toString(), Drone.toString(), Speed);
        }
    }



}
