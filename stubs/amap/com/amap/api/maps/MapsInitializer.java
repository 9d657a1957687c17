// Stand-in for the AMap map SDK: privacy consent and the offline-map folder (sdcardDir, used by OfflineMapManager).
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
    public static String sdcardDir;

    // 替身地图不联网、不上传数据，隐私同意对它没有影响；定位的同意由 AMapLocationClient 检查
    public static void updatePrivacyShow(Context ctx, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context ctx, boolean isAgree) {
    }
}
