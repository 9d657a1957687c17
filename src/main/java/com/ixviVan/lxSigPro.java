/*
 * Provides one shared lxSigPro instance; initLib logs the native version and build date, then
 * calls SetMid(1), UidsInit with the single uid 0, and Connect(0), in that order.
 */
package com.ixviVan;

import android.util.Log;

public class lxSigPro extends lgPro{

    private static final lxSigPro mSigPro = new lxSigPro();
    public static lxSigPro getLogicInstance(){return mSigPro;}

    private lxSigPro() {
        super("lgPro");
    }

    public void initLib() {
        Log.w("lgPro", "onCreate: "+ntvVersion()+"  "+ntvBuildDate());
        SetMid(1);
        int[] uids = {0};
        UidsInit(uids);
        Connect(0);
    }
}
