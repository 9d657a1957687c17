/*
 * Defines the base that each map implementation extends, so lxMapUtil can hold several of them and
 * forward calls to whichever one is active. Subclasses supply camera moves, aircraft and track
 * drawing, fence and path overlays and the Activity lifecycle hooks. The public fields hold shared
 * state such as accuracy, bearing and the last location time, which lxMapUtil reads directly.
 * Lifecycle hooks reach every registered map, while initMap and deinitMap attach or detach only
 * one map at a time to the host view.
 */
package com.belbeNor;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.FenriBex.FlyLog;

import java.util.List;

public abstract class lxMap {
    public Context Cntx = null;
    public float Vy = 1024;
    // 地图当前模式
    public boolean isMapFollow = false;               // 地图模式为不跟随 否则为跟随
    //飞机当前的航向角
    public float mAircraftYaw = 0.f;
    // 飞机指示圆形半径
    public float mCircleRadius = 0;
    // 默认地图缩放等级
    public float MapDefScl = 19.f;
    // 当期那 计算的经纬度时间值
    public long LatLonTimeDtMs = 0;

    // 地图当前定位经纬度
    public final lxGps.lxLoc mGpsCoord = new lxGps.lxLoc();
    //当前的精度  设备可能不支持就为 -1
    public float accuracy = -1;
    //飞机当前的航向角 上下角度偏移
    public float bearing = -1;

    /**
     * Set by lxMapUtil to its listener only on the active map and to null on the others, so an
     * implementation should check it for null before reporting events.
     */
    public lxMapUtil.OnMapListener mMapCbk = null;

    //当前城市和 城市经纬度 中心点,范围
    public final lxGps mCity = new lxGps();


    /**
     * true shows the satellite map, false the normal map.
     */
    public abstract void setMapMode( boolean isSatellitMap );

    //初始地图 包括初始化坐标 和
    public abstract void initMap( ViewGroup mp, float Vy);
    // X,Yx坐标值
    public abstract void setAircraftLatLng( double X, double Y, float bearing, float accuracy);
    public abstract void moveCameraDef();
    /**
     * The result is passed back unchanged by lxMapUtil.moveCameraAir, which yields false instead
     * when no map is active.
     */
    public abstract boolean moveCameraAir();
    // 设置定位误差显示的类型
    public abstract void setLocationType(boolean isGps);
    public abstract FrameLayout getMapView();
    // 绑定ActivitY的 onxxx函数
    public abstract void onCreate(Context context, Bundle savedInstanceState);
    public abstract void onStart();
    public abstract void onSaveInstanceState(Bundle outState);
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onStop();
    public abstract void onDestroy();
    public abstract void onLowMemory();
    // 解除绑定
    public abstract void deinitMap(ViewGroup mp);
    public abstract void setPathLine(List<PointF> Pts);
    public abstract String[] getAreas( String city);
    public abstract void setCurFence(double Lat, double Lng, double r);
    //摧毁飞机
    public abstract void AircraftClean();
    public abstract void searchAircraftClean();
    //传进去 GPS 搜索的摧毁飞机
    public abstract void searchAircraftLatLng(FlyLog.RecInFo LatLon);
    public abstract void searchAircraftLatLng(lxGps.lxLoc LatLon);
    //设置白色和海蓝色线
    public abstract void setAircraftPhoneLine();
    public abstract void apenAircraftToLine();
    //飞机轨迹线 点数
    public abstract int getMarksCount();
    //给飞机轨迹线加 点坐标值
    public abstract boolean addMarkerAndUpLine(double lat, double lng);
    public abstract int submitGpsPointDada( int SubmitType, lxMapUtil.OnSubmitGpsDadaListenr l);
    //清除地图飞机轨迹的显示
    public abstract void setCleanMarkerList();
    public abstract lxGps.lxLoc getCurLocation();
}
