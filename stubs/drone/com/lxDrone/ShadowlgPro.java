package com.lxDrone;

import android.graphics.Bitmap;

import com.ixviVan.lgPro;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native libraries lxffmpeg and lgPro that com.ixviVan.lgPro loads, and for the
 * drone behind them: a Robolectric shadow of lgPro's native methods (registered in
 * robolectric.properties). The real lgPro class runs; the drone (lxDrone) answers through lgPro's
 * private callbacks from its own worker thread, as the native library does. The address given to
 * ntvCreate is only kept: no connection is ever opened.
 * Natives no screen calls are not shadowed and give Robolectric's default (0 or null).
 */
@Implements(value = lgPro.class, isInAndroidSdk = false)
public class ShadowlgPro {
    private static lxDrone sDrone = null;

    @RealObject private lgPro mPro;
    private String mAddr = null;

    static synchronized lxDrone drone() {
        if (sDrone == null) sDrone = new lxDrone();
        return sDrone;
    }

    /** The drone is one device for the whole test; its worker threads end here after each test. */
    @Resetter
    public static synchronized void reset() {
        if (sDrone != null) sDrone.close();
        sDrone = null;
    }

    /** What the drone's camera sees from now on; null returns to its own generated view. */
    public static void setPicture(Bitmap picture) {
        drone().setPicture(picture);
    }

    /**
     * The flight controller's model name as its FenceInFo reply carries it (8 characters, default
     * LXDRONE1); null for a controller that answers nothing (no FenceInFo, no GPS reports).
     */
    public static void setFcModel(String model) {
        drone().mFc.model = model;
    }

    /** How many frames of this kind the flight controller has received through DataForward. */
    public static int received(com.zalmeRa.lxSMRule.MsgId id) {
        return drone().mFc.received(id);
    }

    /** The control frames (lxSMRule.setCtrlCmd) the drone has received so far, oldest first. */
    public static List<byte[]> ctrlFrames() {
        return new ArrayList<>(drone().mFc.ctrl);
    }

    /** The drone's battery charge from now on, in percent (it drains as the drone flies). */
    public static void setBattery(double percent) {
        lxDrone d = drone();
        d.post(() -> d.mFc.battery = percent);
    }

    /** Magnetic interference: while on, the drone's compass reports an error. */
    public static void setCompassError(boolean on) {
        lxDrone d = drone();
        d.post(() -> d.mFc.magErr = on);
    }

    /** How many GPS satellites the drone sees from now on (12 under an open sky). */
    public static void setSatellites(int n) {
        lxDrone d = drone();
        d.post(() -> d.mFc.sats = n);
    }

    /** Carries the drone to east and north metres from home, height metres up. */
    public static void setPosition(double east, double north, double height) {
        lxDrone d = drone();
        d.post(() -> { d.mFc.east = east; d.mFc.north = north; d.mFc.height = height; });
    }

    /** The camera sends JPEG frames (FrameType 1) from now on, or YUV420 frames (FrameType 2). */
    public static void setJpegStream(boolean jpeg) {
        drone().mJpeg = jpeg;
    }

    /** The remote controller's photo and record buttons, held down (true) or let go. */
    public static void setRemoteButtons(boolean photo, boolean rec) {
        drone().mFc.rcPhoto = photo;
        drone().mFc.rcRec = rec;
    }

    /** The speed mode the drone reports (0..3; only 3 lets the app switch low/high speed). */
    public static void setSpeedMode(int mode) {
        drone().mFc.spdMode = mode;
    }

    @Implementation protected String ntvVersion() { return "lxDrone 1.0"; }
    @Implementation protected String ntvBuildDate() { return "2023-11-15"; }
    @Implementation protected static long SystemTimeMs() { return System.currentTimeMillis(); }

    @Implementation protected static int ntvCheckFileExists(String fName) {
        return fName != null && new java.io.File(fName).exists() ? 1 : 0;
    }

    @Implementation protected long ntvCreate(String ipAddr) {
        mAddr = ipAddr;
        return System.identityHashCode(mPro) | 1L;
    }

    @Implementation protected int ntvConnectInt(long cntx, int iCnt) { return connect(cntx); }
    @Implementation protected int ntvConnectStr(long cntx, String iCnt) { return connect(cntx); }
    @Implementation protected int ntvConnectStr1(long cntx, String iCnt, char dType) { return connect(cntx); }

    private int connect(long cntx) {
        if (cntx == 0) return lxDrone.eid("NotInit");
        android.util.Log.i(lxDrone.TAG, "connect to " + mAddr + " (stand-in: no network is used)");
        drone().connect(mPro);
        return 0;
    }

    @Implementation protected int ntvDisConnect(long cntx) {
        if (cntx == 0) return lxDrone.eid("NotInit");
        drone().disconnect();
        return 0;
    }

    @Implementation protected int ntvCntState(long cntx) { return drone().mState; }
    @Implementation protected int ntvAppCtrlSt(long cntx) { return drone().isConnected() ? 1 : 0; }
    @Implementation protected int ntvStState(long cntx) { return drone().mStreaming ? 2 : 0; }
    @Implementation protected int ntvPlayState(long cntx) { return drone().mStreaming ? 1 : 0; }
    @Implementation protected int ntvStPlay(long cntx, int iVol) { return drone().stream(true); }
    @Implementation protected int ntvStStop(long cntx) { return drone().stream(false); }

    @Implementation protected int ntvDataForward(long cntx, byte[] buffer, int nLen) {
        return drone().forward(buffer);
    }

    @Implementation protected int ntvGetCfg(long cntx, int Kid) { return drone().getCfg(Kid); }
    @Implementation protected int ntvSetCfg(long cntx, int Kid, String jStr) { return drone().setCfg(Kid, jStr); }

    @Implementation protected int ntvGetSdDir(long cntx, int DirType) { return drone().getSdDir(); }

    /** (file type, local path, name on the card, offset to resume from: the album passes its offset as Size). */
    @Implementation protected int ntvSdDlStart(long cntx, int Usr, String LcPath, String Name, long Size) {
        return drone().sdDlStart(Usr, Name, LcPath, Size);
    }

    @Implementation protected int ntvSdDlStop(long cntx) { return drone().sdDlStop(); }
    @Implementation protected int ntvSdFileDel(long cntx, int FType, String dName) { return drone().sdFileDel(dName); }
    @Implementation protected int ntvSdFormat(long cntx) { return drone().sdFormat(); }
    @Implementation protected int ntvSdCapture(long cntx, int iIdx) { return drone().sdCapture(); }
    @Implementation protected int ntvSdRecode(long cntx, boolean bStart) { return drone().sdRecord(bStart); }

    @Implementation protected int ntvCapture(long cntx, int vWdt, int vHgt, String fName) {
        return drone().capture(vWdt, vHgt, fName);
    }

    @Implementation protected int ntvSlRecStart(long cntx, int vWdt, int vHgt, boolean bAudio, String fName, int Fps) {
        return drone().mRec.start(vWdt, vHgt, fName);
    }

    @Implementation protected int ntvRecSpsPps(long cntx, byte[] SpsBuffer, byte[] PpsBuffer) {
        return drone().mRec.spsPps(SpsBuffer, PpsBuffer);
    }

    @Implementation protected int ntvRecH264(long cntx, byte[] buffer, long pst, int KeyFrame) {
        return drone().mRec.sample(buffer, pst, KeyFrame != 0);
    }

    @Implementation protected int ntvRecStop(long cntx) { return drone().mRec.stop(); }
    @Implementation protected int ntvRecState(long cntx) { return drone().mRec.mState; }
    @Implementation protected int ntvRecModel(long cntx) { return drone().mRec.mState != 0 ? 1 : 0; }
    @Implementation protected long ntvRecTimes(long cntx) { return drone().mRec.timeMs(); }

    ////////////////////////////////////////////////////////////////// the stand-in's config ids and keys
    @Implementation protected static int ntvStCfgId() { return lxDrone.KID_ST; }
    @Implementation protected static int ntvWiFiCfgId() { return lxDrone.KID_WIFI; }
    @Implementation protected static int ntvSrlCfgId() { return lxDrone.KID_SRL; }
    @Implementation protected static int ntvSdCarCfgId() { return lxDrone.KID_SD; }
    @Implementation protected static int ntvExtendCfgId() { return lxDrone.KID_EXT; }

    @Implementation protected static String ntvkeyStCurRltIdx() { return "StCurRltIdx"; }
    @Implementation protected static String ntvkeyStContrasts() { return "StContrasts"; }
    @Implementation protected static String ntvkeyStSaturation() { return "StSaturation"; }
    @Implementation protected static String ntvkeyStBrightness() { return "StBrightness"; }
    @Implementation protected static String ntvkeyStSharpness() { return "StSharpness"; }
    @Implementation protected static String ntvkeyStMirror() { return "StMirror"; }
    @Implementation protected static String ntvkeyStMajorBps() { return "StMajorBps"; }
    @Implementation protected static String ntvkeyStMinorBps() { return "StMinorBps"; }
    @Implementation protected static String ntvkeyStMajorGop() { return "StMajorGop"; }
    @Implementation protected static String ntvkeyStMinorGop() { return "StMinorGop"; }
    @Implementation protected static String ntvkeyStMajorFps() { return "StMajorFps"; }
    @Implementation protected static String ntvkeyStMinorFps() { return "StMinorFps"; }

    @Implementation protected static String ntvkeyWiFiChannel() { return "WFChannel"; }
    @Implementation protected static String ntvkeyWiFiMode() { return "WFMode"; }
    @Implementation protected static String ntvkeyWiFiPower() { return "WFPower"; }
    @Implementation protected static String ntvkeyWiFiApSsid() { return "WFApSsid"; }
    @Implementation protected static String ntvkeyWiFiApPwd() { return "WFApPwd"; }
    @Implementation protected static String ntvkeyWiFiStSsid() { return "WFStSsid"; }
    @Implementation protected static String ntvkeyWiFiStPwd() { return "WFStPwd"; }

    @Implementation protected static String ntvkeySdRecTime() { return "SdRecTime"; }
    @Implementation protected static String ntvkeySdFCover() { return "SdFCover"; }
    @Implementation protected static String ntvkeySdImgFmt() { return "SdImgFmt"; }
    @Implementation protected static String ntvkeySdRecFmt() { return "SdRecFmt"; }

    ////////////////////////////////////////////////////////////////// error ids
    @Implementation protected static String ntvGetEidInFo(int eid) { return lxDrone.eidName(eid); }
    @Implementation protected static int eidSuccess() { return 0; }
    @Implementation protected static int eidFail() { return lxDrone.eid("Fail"); }
    @Implementation protected static int eidNotInit() { return lxDrone.eid("NotInit"); }
    @Implementation protected static int eidInvalidParameter() { return lxDrone.eid("InvalidParameter"); }
    @Implementation protected static int eidCJsonDataNull() { return lxDrone.eid("CJsonDataNull"); }
    @Implementation protected static int eidNotPicCapture() { return lxDrone.eid("NotPicCapture"); }
    @Implementation protected static int eidDataError() { return lxDrone.eid("DataError"); }
    @Implementation protected static int eidDataSizeError() { return lxDrone.eid("DataSizeError"); }
    @Implementation protected static int eidUnknownCmdId() { return lxDrone.eid("UnknownCmdId"); }
    @Implementation protected static int eidDownloadBusy() { return lxDrone.eid("DownloadBusy"); }
    @Implementation protected static int eidDisconnect() { return lxDrone.eid("Disconnect"); }
    @Implementation protected static int eidStopDownload() { return lxDrone.eid("StopDownload"); }
    @Implementation protected static int eidRepeatExecution() { return lxDrone.eid("RepeatExecution"); }
    @Implementation protected static int eidDownloadFree() { return lxDrone.eid("DownloadFree"); }
    @Implementation protected static int eidReadFileFail() { return lxDrone.eid("ReadFileFail"); }
    @Implementation protected static int eidRecNotStart() { return lxDrone.eid("RecNotStart"); }
    @Implementation protected static int eidRecCreateFail() { return lxDrone.eid("RecCreateFail"); }
}
