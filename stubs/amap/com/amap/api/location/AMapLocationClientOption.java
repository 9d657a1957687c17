// Stand-in for the AMap location SDK: the location client's settings.
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * Here there is one mode and it is never read. The AMap SDK has more modes and uses them to
     * choose its sources.
     */
    public enum AMapLocationMode {Hight_Accuracy}

    boolean needAddress;
    boolean mockEnable;
    boolean sensorEnable;
    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;

    public void setNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setMockEnable(boolean enable) {
        mockEnable = enable;
    }

    public void setSensorEnable(boolean enable) {
        sensorEnable = enable;
    }

    public void setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
    }

    public void setInterval(long ms) {
        interval = ms;
    }
}
