/*
 * Checks lxSMRule's byte-level frames. The command frames built by setCtrlCmd, setFence,
 * sendCircleData, sendFollowGpsInFo and sendPointData must equal fixed byte arrays. Reply frames
 * are built by reply() and fed to onParseAckData. The tests check its return codes, the GpsInfo it
 * fills and the callbacks it fires. Expected frames are assembled with b(), which joins int arrays
 * into one byte array, so the shared LON and LAT bytes can be reused.
 */
package com.zalmeRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The flight controller's frames: what the app sends and how it reads the replies. */
@RunWith(RobolectricTestRunner.class)
public class lxSMRuleTest {
    /**
     * A new parser per test, so callbacks and GpsInfo from one test do not reach another.
     */
    private final lxSMRule rule = new lxSMRule();
    // 113.25 E, 22.5 N as little-endian ints of 1e-7 degrees
    private static final int[] LON = {0x20, 0x94, 0x80, 0x43}, LAT = {0x40, 0x3A, 0x69, 0x0D};

    /**
     * Each value keeps only its low 8 bits, so 0xFF and -1 give the same byte.
     */
    private static byte[] b(int[]... parts) {
        int n = 0;
        for (int[] p : parts) n += p.length;
        byte[] out = new byte[n];
        int i = 0;
        for (int[] p : parts) for (int v : p) out[i++] = (byte) v;
        return out;
    }

    /** A reply frame: 'X', id, payload length, payload, XOR of id..payload. */
    private static byte[] reply(int id, int... payload) {
        // The checksum slot starts at 0 and the loop skips 'X' and itself. For example,
        // reply(0x7F, 1, 2, 3) gives 'X', 0x7F, 3, 1, 2, 3, 0x7C.
        byte[] f = new byte[payload.length + 4];
        f[0] = 'X';
        f[1] = (byte) id;
        f[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) f[3 + i] = (byte) payload[i];
        for (int i = 1; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }

    @Test
    public void controlFrameCarriesSticksTrimsFlagsAndChecksum() {
        lxSMRule.Ctrl c = new lxSMRule.Ctrl();
        c.Aile = 0.5f;
        c.Leve = 0;
        c.Htro = 1;
        c.Rudd = 1.5f;          // clamped to 255
        c.tAile = 5;
        c.tLeve = 7;            // low 2 bits at the top of byte 7, the rest in byte 8
        c.isFast = true;
        c.unLock = true;
        c.isTakeOff = true;
        c.Photo = true;
        c.isPTZ_H = 2;
        c.isPTZ_V = 1;
        c.isValid = true;
        c.FDis = 300;
        assertArrayEquals(b(new int[]{0x68, 0x01, 0x0D, 0x80, 0x00, 0xFF, 0xFF, 0xC5, 0x11, 0x0C, 0x64,
                0x90, 0x25, 0x00, 0x00, 0x00, 0x85}), rule.setCtrlCmd(c));
        // FDis's top bit and BoxX's bit each keep their own place in byte 13
        c.FDis = 2048;
        c.BoxX = 1;
        // Byte 13 is 0x03 when both are set.
        assertEquals(0x03, rule.setCtrlCmd(c)[13]);
    }

    @Test
    public void fenceFramePacksHeightAndDistance() {
        assertArrayEquals(b(new int[]{0x68, 0x0A, 0x0F, 0, 0, 0, 0, 0, 0, 0, 0, 0xC8, 0, 0, 0, 0x4B, 0x2C,
                0x05, 0xAF}), rule.setFence(75, 331, null, (byte) 0xC8, null));
    }

    @Test
    public void circleFollowAndCruiseFramesCarryPositionAndFields() {
        assertArrayEquals(b(new int[]{0x68, 0x03, 0x0C}, LON, LAT, new int[]{0x1E, 0xF4, 0x81, 0x27, 0x2A}),
                rule.sendCircleData(22.5, 113.25, 3, 500, 120, 1, null));
        assertArrayEquals(b(new int[]{0x68, 0x02, 0x08}, LON, LAT, new int[]{0x63}),
                rule.sendFollowGpsInFo(22.5, 113.25));
        lxSMRule.lxPt pt = new lxSMRule.lxPt(22.5, 113.25);
        assertArrayEquals(b(new int[]{0x68, 0x04, 0x0C}, LON, LAT, new int[]{0xAA, 0x34, 0x29, 0x01, 0xD7}),
                rule.sendPointData(pt, 10, null, 0x9A5, 20, 1));
        // A negative value in the second argument makes sendPointData return null, not a frame.
        assertNull(rule.sendPointData(pt, -1, null, 0, 0, 0));
    }

    @Test
    public void malformedAndUnknownRepliesAreRejected() {
        // Id 0x8A with eight payload bytes and a correct checksum is accepted.
        byte[] ok = reply(0x8A, 1, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(0, rule.onParseAckData(ok));
        byte[] badLen = ok.clone();
        // A wrong length byte, a start byte other than 'X', and a frame too short to hold payload
        // and checksum all give -1.
        badLen[2]++;
        assertEquals(-1, rule.onParseAckData(badLen));
        byte[] badStart = ok.clone();
        badStart[0] = 0x55;
        assertEquals(-1, rule.onParseAckData(badStart));
        assertEquals(-1, rule.onParseAckData(new byte[]{'X', (byte) 0x8A, 0}));
        // A well-formed frame whose id the parser does not know gives -2, not -1.
        assertEquals(-2, rule.onParseAckData(reply(0x7F, 1, 2, 3)));
    }

    @Test
    public void fenceReplyAnswersTheFenceCallbackAndGivesTheFence() {
        final List<String> acks = new ArrayList<>();
        lxSMRule.ResultCbk cbk = (id, result, ver) -> acks.add(id + ":" + result + ":" + ver);
        // The frame is discarded; setFence is called only to register cbk as the fence callback.
        rule.setFence(75, 331, null, (byte) 0xC8, cbk);
        // ack byte, 7 more bytes of drone text, then height 75 and distance 331 as the app sends them
        assertEquals(0, rule.onParseAckData(reply(0x8A, 1, 'S', '2', '0', 'V', '1', '.', '0', 0x4B, 0x2C, 0x05)));
        assertEquals(75, rule.mGpsInFo.getFence_Altitude());
        assertEquals(331, rule.mGpsInFo.getFence_Distance());
        assertEquals(0, rule.onParseAckData(reply(0x8A, 0, 0, 0, 0, 0, 0, 0, 0)));
        // Each fence reply fires the callback: a first payload byte of 1 gives "true:1", 0 gives
        // "false:0".
        assertEquals(List.of("FenceInFo:true:1", "FenceInFo:false:0"), acks);
        // a height over 255 keeps both high bits: height 300 and distance 100
        assertEquals(0, rule.onParseAckData(reply(0x8A, 'L', 'X', 'D', 'R', 'O', 'N', 'E', '1', 0x2C, 0x91, 0x01)));
        assertEquals(300, rule.mGpsInFo.getFence_Altitude());
        assertEquals(100, rule.mGpsInFo.getFence_Distance());
    }

    /**
     * Id 0x8C fills position, altitude, distance and speeds; id 0x8B fills yaw, status, battery
     * and mode fields. Both update the one GpsInfo object and pass it to onGpsInFo.
     */
    @Test
    public void gpsRepliesAreDecodedIntoGpsInfoForTheCallback() {
        final List<lxSMRule.GpsInfo> got = new ArrayList<>();
        rule.cmdCbk = new lxSMRule.CmdCbk() {
            public void onGpsInFo(lxSMRule.GpsInfo gpsInfo) { got.add(gpsInfo); }
            public void onWiFiCnl(byte c) { }
            public void onRecord(byte b) { }
            public void onPhoto(byte b) { }
        };
        // position, altitude raw 1250 (25.0 m), distance 5000 (500.0 m, bit 12 in the next byte),
        // horizontal 5.0 m/s, vertical -1.0 m/s
        int[] gps2 = {0x20, 0x94, 0x80, 0x43, 0x40, 0x3A, 0x69, 0x0D, 0xE2, 0x84, 0x38, 0x65, 0xF6};
        assertEquals(0, rule.onParseAckData(reply(0x8C, gps2)));
        lxSMRule.GpsInfo g = rule.mGpsInFo;
        // The callback gets the parser's own GpsInfo object, not a copy, so later replies change
        // what it already holds.
        assertSame(g, got.get(0));
        assertEquals(113.25, g.getLon(), 1e-9);
        assertEquals(22.5, g.getLat(), 1e-9);
        assertEquals(25.0, g.getAltitude(), 1e-3);
        assertEquals(500.0, g.getDistance(), 1e-3);
        assertEquals(5.0, g.gethSpeed(), 1e-3);
        assertEquals(-1.0, g.getvSpeed(), 1e-3);

        // yaw 123.45, GPS fix, battery 87 with low-power code 1, taken off in follow mode,
        // recording, 12 satellites, quality 90, GPS positioning, speed mode 2
        assertEquals(0, rule.onParseAckData(reply(0x8B,
                0, 0, 0, 0, 0x39, 0x30, 0x08, 0, 0xD7, 0xA0, 0x40, 0x60, 0x5A, 0x09)));
        // The 0x8B reply fires the callback a second time, with the same object.
        assertEquals(2, got.size());
        assertEquals(123.45, g.getYaw(), 1e-3);
        assertTrue(g.HasGps());
        assertEquals(87, g.getPower());
        assertEquals(1, g.getLpower());
        assertTrue(g.isTakeOff());
        assertEquals(2, g.getFlight_mode());
        assertTrue(g.isRec());
        assertEquals(12, g.getNumSV());
        assertEquals(90, g.getGPSQua());
        assertTrue(g.isGpsPosition());
        assertEquals(2, g.getSpdMode());
    }
}
