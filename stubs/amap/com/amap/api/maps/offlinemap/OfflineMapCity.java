// Stand-in for the AMap map SDK: a city of the offline-map manager, named by its city code.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private final String code;

    OfflineMapCity(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
