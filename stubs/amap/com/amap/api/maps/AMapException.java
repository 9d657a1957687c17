// Stand-in for the AMap map SDK: the error the offline-map manager throws.
package com.amap.api.maps;

public class AMapException extends Exception {

    public AMapException(String msg) {
        super(msg);
    }
}
