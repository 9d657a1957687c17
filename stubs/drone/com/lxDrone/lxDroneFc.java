package com.lxDrone;

import com.zalmeRa.lxSMRule;
import com.zalmeRa.lxSMRule.MsgId;

import java.util.Arrays;
import java.util.Map;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the drone's flight controller: reads the lxSMRule frames the app sends with
 * lgPro.DataForward (control bits and sticks, fence, follow, circle and cruise points), flies a
 * simple model of the drone from them and reports it with the frames lxSMRule.onParseAckData
 * reads (FenceInFo, GPSInfo1, GPSInfo2, CircleRecOk, CruiseRecOk). Runs on lxDrone's worker thread.
 * Flight modes follow lxSMRule.GpsInfo.getFlightmodeStr: 1 return, 2 follow, 3 circle, 4 cruise.
 * The Photo and Video bits only tell the controller what the app is doing; they change nothing here.
 * A landing is cancelled by pushing the throttle well up. The control frames received are kept
 * (ctrl), so a test can read what the app sent.
 * The remote controller's photo and record buttons (rcPhoto, rcRec) are reported in GPSInfo1 while held.
 */
final class lxDroneFc {
    static final String MODEL = "LXDRONE1";             // 8 bytes, as FenceInFo carries it
    /** Where the drone stands at power-up: the system property drone.home ("lat,lon"), else Greenwich. */
    final double HOME_LAT, HOME_LON;
    static final int SATS = 12;         // satellites seen under an open sky
    static final long TICK_MS = 200;
    private static final double DT = TICK_MS / 1000.0;

    private final lxDrone mDrone;
    volatile String model = MODEL;             // null: a controller that reports nothing
    private final Map<MsgId, Integer> mReceived = new ConcurrentHashMap<>();
    int fly = 0;                // 0 locked, 1 idling, 2 flying
    boolean landing = false;
    boolean magErr = false;     // the compass reports an error (magnetic interference)
    int sats = SATS;
    int mode = 0;
    double battery = 100;
    double east, north, height, yaw, roll, pitch, hSpeed, vSpeed;   // m from home, m, degrees, m/s
    private double climbTo = 0;
    private int fenceH = 0, fenceD = 0;                               // m, 0 for no limit
    private int aile = 128, leve = 128, htro = 128, rudd = 128;
    private boolean fast = false;
    volatile boolean rcPhoto = false, rcRec = false;   // the remote controller's photo and record buttons, held down
    volatile int spdMode = 3;   // the speed mode reported in GPSInfo1 (3: the app chooses the speed)
    private int bits8, bits9, bits10;
    private long calStartMs = 0;
    private double[] follow = null;            // east, north
    private double[] circle = null;            // east, north, radius, speed, height
    private final TreeMap<Integer, double[]> points = new TreeMap<>();
    final List<byte[]> ctrl = Collections.synchronizedList(new ArrayList<>());

    lxDroneFc(lxDrone drone) {
        mDrone = drone;
        String[] home = System.getProperty("drone.home", "51.4779,-0.0015").split(",");
        HOME_LAT = Double.parseDouble(home[0].trim());
        HOME_LON = Double.parseDouble(home[1].trim());
    }

    /** 0 for a whole frame from the app; otherwise the error id DataForward returns. */
    static int check(byte[] b) {
        if (b == null || b.length < 4 || (b[2] & 0xFF) != b.length - 4) return lxDrone.eid("DataSizeError");
        byte sum = 0;
        for (int i = 1; i < b.length - 1; i++) sum ^= b[i];
        if (b[0] != lxSMRule.eCmdSendStart || sum != b[b.length - 1]) return lxDrone.eid("DataError");
        return MsgId.valueOf(b[1]) == null ? lxDrone.eid("UnknownCmdId") : 0;
    }

    /** How many frames of this kind have come from the app. */
    int received(MsgId id) {
        return mReceived.getOrDefault(id, 0);
    }

    void onFrame(byte[] b) {
        mReceived.merge(MsgId.valueOf(b[1]), 1, Integer::sum);
        switch (MsgId.valueOf(b[1])) {
            case CtrlCmd: onCtrl(b); break;
            case FollowCmd: follow = pos(b); break;
            case SetCircle:
                double[] c = pos(b);
                circle = new double[]{c[0], c[1], (b[12] & 0xFF) | (b[13] & 0x0F) << 8,
                        (b[11] & 0xFF) / 10.0, (b[13] & 0xFF) >> 4 | (b[14] & 0x1F) << 4};
                send(reply(MsgId.CircleRecOk, 5, lxSMRule.eAckSuccess));
                break;
            case SetCruise:
                points.put(b[11] & 0x1F, pos(b));
                send(reply(MsgId.CruiseRecOk, 5, b[11] & 0x1F));
                break;
            case SetFence:
                fenceH = (b[15] & 0xFF) | (b[16] & 0x03) << 8;
                fenceD = (b[16] & 0xFF) >> 2 | (b[17] & 0x3F) << 6;
                String m = model;
                if (m == null) break;
                byte[] r = reply(MsgId.FenceInFo, 15, 0);
                System.arraycopy(Arrays.copyOf(m.getBytes(), 8), 0, r, 3, 8);
                r[11] = b[15];
                r[12] = b[16];
                r[13] = b[17];
                send(r);
                break;
            default: break;
        }
    }

    /** Sticks are read every frame; the command bits act when they rise, as the app holds each for 1 s. */
    private void onCtrl(byte[] b) {
        ctrl.add(b);
        aile = b[3] & 0xFF; leve = b[4] & 0xFF; htro = b[5] & 0xFF; rudd = b[6] & 0xFF;
        if (landing && stick(htro) > 0.75) landing = false;
        fast = (b[8] & 0x10) != 0;
        int on8 = b[8] & ~bits8, on9 = b[9] & ~bits9, on10 = b[10] & ~bits10;
        bits8 = b[8]; bits9 = b[9]; bits10 = b[10];
        if ((on9 & 0x02) != 0 && fly == 0) calStartMs = System.currentTimeMillis();
        if ((on9 & 0x04) != 0 && fly < 2) fly = 1 - fly;
        if ((on9 & 0x08) != 0 && fly == 1) { fly = 2; climbTo = 1.5; }
        if (fly != 2) return;
        if ((on9 & 0x10) != 0) landing = true;
        if ((on9 & 0x20) != 0) mode = 1;
        if ((on9 & 0x80) != 0 && follow != null) mode = 2;
        if ((on10 & 0x01) != 0 && circle != null) mode = 3;
        if ((on10 & 0x02) != 0 && !points.isEmpty()) mode = 4;
        if ((on8 & 0x80) != 0) { mode = 0; landing = false; }
    }

    /** One step of flight, then the two GPS reports. */
    void tick() {
        double ve = 0, vn = 0, vz = 0;
        if (fly == 2) {
            battery = Math.max(0, battery - DT / 6);
            if (battery < 5) landing = true;
            double speed = fast ? 6 : 3;
            double[] to = target();
            if (landing) vz = -1;
            else if (height < climbTo) vz = 1;
            else if (mode == 3) vz = Math.max(-1, Math.min(1, (circle[4] - height) / DT));
            else vz = stick(htro) * 2;
            if (to != null) {
                double d = Math.hypot(to[0] - east, to[1] - north);
                if (d > 0.01) { ve = (to[0] - east) / d * Math.min(speed, d / DT); vn = (to[1] - north) / d * Math.min(speed, d / DT); }
                roll = pitch = 0;
            } else if (!landing) {
                yaw = Math.IEEEremainder(yaw + stick(rudd) * 90 * DT, 360);
                double f = stick(leve) * speed, s = stick(aile) * speed, a = Math.toRadians(yaw);
                ve = f * Math.sin(a) + s * Math.cos(a);
                vn = f * Math.cos(a) - s * Math.sin(a);
                roll = stick(aile) * 20;
                pitch = -stick(leve) * 20;
            }
            double h = Math.max(0, height + vz * DT);
            if (fenceH > 0) h = Math.min(h, fenceH);
            vz = (h - height) / DT;
            height = h;
            double e = east + ve * DT, n = north + vn * DT;
            if (fenceD > 0 && Math.hypot(e, n) > fenceD) { ve = vn = 0; } else { east = e; north = n; }
            if (height >= climbTo) climbTo = 0;
            if (landing && height <= 0) { fly = 0; landing = false; mode = 0; }
        } else {
            battery = Math.max(0, battery - DT / 60);
            roll = pitch = 0;
        }
        hSpeed = Math.hypot(ve, vn);
        vSpeed = vz;
        send(gps1());
        send(gps2());
    }

    /** Where the current mode flies to, or null when the sticks fly. */
    private double[] target() {
        switch (mode) {
            case 1:
                if (Math.hypot(east, north) < 1) landing = true;
                return new double[]{0, 0};
            case 2: return follow;
            case 3: {
                double r = Math.max(circle[2] > 0 ? circle[2] : Math.hypot(east - circle[0], north - circle[1]), 5);
                double a = Math.atan2(north - circle[1], east - circle[0]) + Math.max(circle[3], 1) / r * DT;
                return new double[]{circle[0] + r * Math.cos(a), circle[1] + r * Math.sin(a)};
            }
            case 4: {
                java.util.Map.Entry<Integer, double[]> p = points.firstEntry();
                if (p != null && Math.hypot(p.getValue()[0] - east, p.getValue()[1] - north) < 1) points.pollFirstEntry();
                if (points.isEmpty()) { mode = 0; return null; }
                return points.firstEntry().getValue();
            }
            default: return null;
        }
    }

    private byte[] gps1() {
        byte[] b = reply(MsgId.GPSInFo1, 18, 0);
        lxSMRule.short2Bytes(b, 3, (short) (roll * 100));
        lxSMRule.short2Bytes(b, 5, (short) (pitch * 100));
        lxSMRule.short2Bytes(b, 7, (short) (yaw * 100));
        long cal = calStartMs == 0 ? -1 : System.currentTimeMillis() - calStartMs;
        if (cal >= 6000) { calStartMs = 0; cal = -1; }
        // bit 3 GPS; bits 6 and 7 stay set unless that axis is being calibrated (3 s each)
        b[9] = (byte) (0x08 | (cal < 0 || cal >= 3000 ? 0x40 : 0) | (cal < 0 ? 0x80 : 0));
        int low = battery <= 10 ? 2 : battery <= 20 ? 1 : 0;
        b[11] = (byte) ((int) Math.ceil(battery) | (low & 1) << 7);
        b[12] = (byte) (low >> 1 | fly << 4 | (mode < 4 ? mode << 6 : 0));
        b[13] = (byte) ((mode == 4 ? 1 : 0) | (mode == 1 ? 0x04 : 0) | (rcPhoto ? 0x20 : 0) | (rcRec ? 0x40 : 0));
        b[14] = (byte) ((landing ? 0x02 : 0) | sats << 3);
        b[15] = (byte) Math.min(127, sats * 8);
        b[16] = (byte) (1 | spdMode << 2 | (magErr ? 0x40 : 0));    // GPS positioning, the speed mode
        return b;
    }

    private byte[] gps2() {
        byte[] b = reply(MsgId.GPSInFo2, 17, 0);
        lxSMRule.int2Bytes(b, 3, (int) Math.round(lon() * lxSMRule.Accuracy));
        lxSMRule.int2Bytes(b, 7, (int) Math.round(lat() * lxSMRule.Accuracy));
        int alt = clamp((int) Math.round(height * 10) + 1000, 0, 4095);
        int dist = clamp((int) Math.round(Math.hypot(east, north) * 10), 0, 8191);
        b[11] = (byte) alt;
        b[12] = (byte) (alt >> 8 & 0x0F | (dist & 0x0F) << 4);
        b[13] = (byte) (dist >> 4);
        b[14] = (byte) (dist >> 12 & 1 | clamp((int) Math.round(hSpeed * 10), 0, 127) << 1);
        b[15] = (byte) clamp((int) Math.round(vSpeed * 10), -128, 127);
        return b;
    }

    double lat() { return HOME_LAT + north / 110540.0; }
    double lon() { return HOME_LON + east / (111320.0 * Math.cos(Math.toRadians(HOME_LAT))); }

    /** A position in a frame from the app (lon at 3, lat at 7) as metres east and north of home. */
    private double[] pos(byte[] b) {
        double lon = lxSMRule.bytes2Int(b, 3) / lxSMRule.Accuracy, lat = lxSMRule.bytes2Int(b, 7) / lxSMRule.Accuracy;
        return new double[]{(lon - HOME_LON) * 111320.0 * Math.cos(Math.toRadians(HOME_LAT)), (lat - HOME_LAT) * 110540.0};
    }

    private static double stick(int v) {
        return (v - 128) / 127.0;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static byte[] reply(MsgId id, int len, int first) {
        byte[] b = new byte[len];
        b[0] = lxSMRule.eCmdRecStart;
        b[1] = id.getVl();
        b[2] = (byte) (len - 4);
        b[3] = (byte) first;
        return b;
    }

    private void send(byte[] b) {
        if (model == null) return;
        for (int i = 1; i < b.length - 1; i++) b[b.length - 1] ^= b[i];
        mDrone.serial(b);
    }
}
