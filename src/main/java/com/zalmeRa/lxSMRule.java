/*
 * Builds command frames for a drone link and decodes its reply and telemetry frames. Every
 * outgoing frame is built the same way: setHandle writes the 'h' start byte, the MsgId value and
 * the length minus four, the payload starts at byte 3, and setCheckSum puts an XOR in the last
 * byte. The circle, waypoint and fence senders each store a ResultCbk, which onParseAckData calls
 * when the matching 0x83, 0x84 or 0x8A reply arrives. Telemetry frames 0x8B and 0x8C update the
 * single shared mGpsInFo in place, and its getters mask bit fields out of the stored bytes.
 * Coordinates travel as little-endian ints scaled by Accuracy.
 */
package com.zalmeRa;

import android.text.TextUtils;
import android.util.Log;

import com.cybeRel.lgUtil;
import com.symax30.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class lxSMRule {
	public static final String TAG = "lxSMRule";

	/**
	 * 无人机命令集
	 */
	public enum MsgId {
		// 遥控配置命令
		SetCircle((byte) 3), // 设置圈点信息
		SetCruise((byte) 4),// 设置航点信息
		SetFence((byte) 10),// 设置栅栏

		/**
		 * Each reply id is its request id with the top bit set: 0x83 answers SetCircle 3, 0x84
		 * answers SetCruise 4 and 0x8A answers SetFence 10.
		 */
		FenceInFo((byte) 0x8A),
		GPSInFo1((byte) 0x8B), // GPS
		GPSInFo2((byte) 0x8C),

		CruiseRecOk((byte) 0x84),
		CircleRecOk((byte) 0x83),

		CtrlCmd((byte) 1), // 控制命令
		FollowCmd((byte) 2), // 跟随命令
		FlowCmd((byte) 5);
		/**
		 * Wire byte for this id, written into byte 1 of outgoing frames and matched against byte 1
		 * of received ones.
		 */
		private byte Value;

		private MsgId(byte val) {
			Value = val;
		}

		public byte getVl() {
			return Value;
		}

		/**
		 * Linear search by wire byte, comparing signed bytes, so (byte) 0x8B and a received 0x8B
		 * both read as -117 and match; an unmatched byte gives null, which onParseAckData turns
		 * into -2.
		 */
		public static MsgId valueOf(byte val) {
			for (MsgId status : MsgId.values()) {
				if (status.getVl() == val) {
					return status;
				}
			}
			return null;
		}
	};

	/**
	 * Receives the outcome of a circle, waypoint or fence setting; one is stored per kind, so a
	 * new send of the same kind replaces the callback of the send before it.
	 */
	public interface ResultCbk {
		MsgId oldMsg = null;
		void onCmdResultCbk(MsgId msgid, boolean result, byte ver);// 回调请求结果
	}// 结果回调

	/**
	 * Both start markers are accepted in byte 0 by onCheckData, while every frame built here
	 * through setHandle starts with eCmdSendStart.
	 */
	public static final byte eCmdRecStart = 'X';// 88
	public static final byte eCmdSendStart = 'h';// 104
	/**
	 * eAckSuccess is what onResultCbk compares byte 3 of a fence reply against.
	 */
	public static final byte eAckSuccess = 0x01;
	public static final byte eAckFailed = 0x00;

	/**
	 * Pending result callbacks, one per setting kind, written by the matching send method and read
	 * when its reply arrives.
	 */
	private ResultCbk setCircleCbk = null;
	private ResultCbk setCruiseCbk = null;
	private ResultCbk setFenceCbk = null;
	/**
	 * Scale between degrees and the wire integers, used both to encode in the send methods and to
	 * decode in getLat and getLon; as a mutable static, a change shifts both sides for every
	 * instance. 22.5 degrees becomes 225000000, and 180 degrees gives 1800000000, still inside int
	 * range.
	 */
	public static double Accuracy = 10000000;

	/**
	 * Listener for telemetry; while it is null, 0x8B and 0x8C frames are checked but not decoded
	 * into mGpsInFo.
	 */
	public CmdCbk cmdCbk = null;
	/**
	 * One GpsInfo shared by all telemetry and fence replies and updated in place, so the object
	 * handed to onGpsInFo changes when the next frame is parsed.
	 */
	public final GpsInfo mGpsInFo = new GpsInfo();
	public final Ctrl mCtrl = new Ctrl();
	/**
	 * Time in milliseconds of the last frame accepted by onCheckData; 0 until one arrives.
	 */
	private long decodeTimeMs = 0L;

	/**
	 * Returns -1 when onCheckData rejects the frame, -2 for an unknown id in byte 1, and 0
	 * otherwise, including known ids with no case below such as SetFence. Byte 3 is the value each
	 * handled reply passes to its callback.
	 */
	public int onParseAckData(byte[] rx) {
		if (!onCheckData(rx)) {
			return -1;
		}
		MsgId id = MsgId.valueOf(rx[1]);
		if (id == null) {
			return -2;
		}

		lgUtil.lgShowByteArray("数据回传",true, rx, rx.length);
		if (id == MsgId.FenceInFo) {
			Log.d("GPS", "onParseAckData: 围栏设置成功");
		}
		switch (id) {
			case FenceInFo:
				// Success is decided by onResultCbk comparing byte 3 with eAckSuccess; the same
				// frame then carries the fence data read by initGPS0.
				onResultCbk(id, setFenceCbk, rx[3], eAckSuccess);
				mGpsInFo.initGPS0(rx);
				break;
			case CircleRecOk:
				if (null != setCircleCbk) {
					// Circle and waypoint confirmations always report true; byte 3 is passed
					// through as the last argument.
					setCircleCbk.onCmdResultCbk(id, true, rx[3]);
				}
				break;
			case CruiseRecOk:
				if (null != setCruiseCbk) {
					setCruiseCbk.onCmdResultCbk(id, true, rx[3]);
				}
				break;
			case GPSInFo1: {
				if (cmdCbk != null) {
					mGpsInFo.initGPS1(rx);
					cmdCbk.onGpsInFo(mGpsInFo);
				}
			}
			break;
			case GPSInFo2:
				if (cmdCbk != null) {
					mGpsInFo.initGPS2(rx);
					cmdCbk.onGpsInFo(mGpsInFo);
				}
				break;
		}
		return 0;
	}

	/**
	 * An acknowledged FenceInFo maps to set_tip_Ok and an unacknowledged SetFence to set_tip_Err;
	 * every other pairing of id and ack gives 0.
	 */
	public static int getErrorId(MsgId id, boolean ack, byte err, byte flow) {
		if (ack) {
			if (id == MsgId.FenceInFo) {
				return R.string.set_tip_Ok;
			}
		} else {
			switch (id) {
				case SetFence:
					return R.string.set_tip_Err;
			}
		}

		return 0;
	}

	public static boolean isShowDialog(int id) {
		return (id == R.string.ShowMsg_ErrFence);
	}

	/**
	 * 圈点
	 *
	 * @param lat    纬度
	 * @param lon    经度
	 * @param Speed  飞行速度
	 * @param dis    飞行半径
	 * @param height 飞行高度
	 * @param mode   环绕方向
	 * @return
	 */
	public byte[] sendCircleData(double lat, double lon, int Speed, int dis, int height, int mode,
								 ResultCbk cbk) {
		// Sixteen bytes: header in 0..2, longitude in 3..6, latitude in 7..10, speed, radius,
		// height and mode in 11..14, checksum in 15; byte 2 holds 12.
		byte[] rtn = new byte[16];
		setHandle(rtn, MsgId.SetCircle.getVl());
		int2Bytes(rtn, 3, (int) (lon * Accuracy));
		int2Bytes(rtn, 7, (int) (lat * Accuracy));
		// Speed goes out in tenths and only the low 8 bits survive, so Speed 5 becomes 50 while
		// Speed 26 gives 260 and is sent as 4.
		rtn[11] = (byte) (Speed * 10);
		// dis takes 12 bits (byte 12 plus the low nibble of byte 13), height 9 bits (high nibble
		// of byte 13 plus the low 5 bits of byte 14), and mode the top 3 bits of byte 14. For dis
		// 300, height 100 and mode 1, bytes 12..14 are 0x2C, 0x41 and 0x26.
		rtn[12] = (byte) (dis & 0xff);
		rtn[13] = (byte) (((byte) (dis >> 8 & 0x0F)
				| (byte) ((byte) height << 4)) & 0xFF);
		rtn[14] = (byte) (((byte) ((height & 0x1f0) >> 4 | (byte) mode << 5)) & 0xFF);
		setCheckSum(rtn);

		// Stored after the frame is built and replaced by the next call; it fires on a later
		// CircleRecOk reply.
		setCircleCbk = cbk;

		return rtn;
	}

	public byte[] sendFollowGpsInFo(double lat, double lon) {
		// Twelve bytes: longitude at 3, latitude at 7, checksum at 11, byte 2 holding 8; no
		// callback is kept, as onParseAckData has no case for this id.
		byte[] rtn = new byte[12];
		setHandle(rtn, MsgId.FollowCmd.getVl());
		int2Bytes(rtn, 3, (int) (lon * Accuracy));
		int2Bytes(rtn, 7, (int) (lat * Accuracy));
		setCheckSum(rtn);

		return rtn;
	}

	/**
	 * 航点数据组装
	 *
	 * @param pt
	 * @param stay   0~31
	 * @param cbk
	 * @param model
	 * @param legth
	 * @param isTakeOff
	 * @return 航点数据包，参数异常时返回 null
	 */
	public byte[] sendPointData(lxPt pt, int stay, ResultCbk cbk,int model, int legth, int isTakeOff) {
		// A null point or any negative argument logs and returns null without building a frame or
		// touching the stored waypoint callback.
		if(pt != null && stay >= 0 && model >= 0 && legth >= 0 && isTakeOff >=0 ) {
			setCruiseCbk = cbk;
			byte[] rtn = new byte[16];
			setHandle(rtn, MsgId.SetCruise.getVl());
			int2Bytes(rtn, 3, (int) (pt.lon * Accuracy));
			int2Bytes(rtn, 7, (int) (pt.lat * Accuracy));
			// Byte 11 holds stay in bits 0..4 and model bits 0..2 in bits 5..7, byte 12 holds
			// model bits 3..10, and byte 13 holds model bit 11 in bit 0 and the low 6 bits of
			// legth in bits 1..6. For stay 10 and model 9, byte 11 is 0x2A and byte 12 is 1. stay
			// is OR-ed in whole, so values above 31 spill into the model bits.
			rtn[11] = (byte) ((byte) stay | (byte) (model & 0x7) << 5);
			rtn[12] = (byte) (model >> 3 & 0xff);
			rtn[13] = (byte) (((byte) (model >> 11 & 0x1)) | (byte) (legth << 1) & 0x7F);
			rtn[14] = (byte) isTakeOff;
			setCheckSum(rtn);

			lgUtil.lgShowByteArray("航點數據組裝",true,rtn,16);
			return rtn;
		}else {
			Log.e(TAG, "upCruise: 参数异常");
			return null;
		}
	}

	/**
	 * Nine bytes with an empty five-byte payload; bytes 1 and 2 are both 5, so the XOR checksum
	 * comes out as 0.
	 */
	public byte[] sendFlowInfo() {
		byte[] rtn = new byte[9];
		setHandle(rtn, MsgId.FlowCmd.getVl());
		setCheckSum(rtn);
		return rtn;
	}

	/**
	 * 栅栏设置
	 *
	 * @param height
	 * @param dis
	 * @return
	 */
	public byte[] setFence(int height, int dis,String camera,byte mode, ResultCbk cbk) {
		// Nineteen bytes with byte 2 holding 15: mode in byte 11, a 10-bit height and a 12-bit
		// distance across bytes 15..17, checksum in byte 18.
		byte[] rtn = new byte[19];
		setHandle(rtn, MsgId.SetFence.getVl());
		if (!TextUtils.isEmpty(camera)) {
			setCamera(rtn, 3, camera);
		}
		Log.d(TAG, "setFence: " + 11);
		rtn[11] = mode;
		Log.d(TAG, "setFence: "+ 15);

		// Height bits 0..7 go in byte 15 and bits 8..9 in bits 0..1 of byte 16; dis bits 0..5 fill
		// bits 2..7 of byte 16 and bits 6..11 the low six bits of byte 17. The + on byte 16 acts
		// as OR because the two parts use different bits. Height 500 and dis 100 give 0xF4, 0x91,
		// 0x01, the layout initGPS0 reads back from a fence reply.
		rtn[15] = (byte) (height & 0xff);
		rtn[16] = (byte) ((byte) ((byte) (height >> 8) & 0x03) + (byte) ((byte) (dis & 0x3F) << 2));
		rtn[17] = (byte) ((byte) (dis >> 6 )&0x3F);

		setCheckSum(rtn);
		// Stored after the checksum; a FenceInFo reply hands it to onResultCbk.
		setFenceCbk = cbk;
		return rtn;

	}

	private void setDistace(byte[] data,int i,short alt){
		byte[] dis = short2Bytes(alt);
		data[i] |= (dis[0] & 0x1) << 7;
		data[i + 1] |= ((dis[0] & 0xfe) >> 1) | (dis[1] & 0x1) << 7;
		data[i + 2] |= (dis[1] & 0xe) >> 1;
		Log.d(TAG, "dis[0]=="+dis[0]);
		Log.d(TAG, "dis[1]=="+dis[1]);
	}

	private void setAltitude(byte[] data, int i, short alt) {
		byte[] altitude = short2Bytes(alt);
		Log.d(TAG, "alt0=="+altitude[0]);
		Log.d(TAG, "alt1=="+altitude[1]);
		data[i] |= (altitude[0] & 0x7) << 5;//低3位放入该字节的高3位
		data[i + 1] |= ((altitude[0] & 0xf8) >> 3) | (altitude[1] & 0x3) << 5;

		Log.d(TAG, "altitude：=data[15]::"+data[i]);
		Log.d(TAG, "altitude：=data[16]::"+data[i+1]);
	}

	private void setCamera(byte[] data, int i, String camera) {
		try {
			byte[] cam = camera.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holder of stick positions and switches that setCtrlCmd packs into a CtrlCmd frame; it keeps
	 * nothing between calls.
	 */
	public static class Ctrl {
		/**
		 * Read by setCtrlCmd as fractions from 0 to 1 and scaled to 0..255.
		 */
		public float Aile, Leve, Htro, Rudd;
		public byte tAile, tLeve;
		public boolean isFast;// bit4
		public boolean CFMode;// bit5
		public boolean FlipMode;// bit6
		public boolean Cancel;// bit7

		public boolean LevelCor, MagCor, unLock, isTakeOff;// bit0~3
		public boolean isLand, isTrunBack, isStop, isFollow;// bit4~7
		public boolean isCircle, isTrack, Photo, Video;// bit0~3
		public byte isPTZ_H, isPTZ_V;// bit4~7

		public boolean isCtrlPanel, isDisplay, isLightOnOff, isEyeFollow, isValid;// bit0~4
		public short FDis;// 从 bit5 起
		public short BoxX, BoxY;
	}

	/**
	 * Holds values from the latest 0x8A, 0x8B and 0x8C frames; many fields keep a whole status
	 * byte and the getters mask out their own bits, so values read together may come from
	 * different frames.
	 */
	public static class GpsInfo {
		private int lon, lat;//经度，纬度
		private short fence_altitude,fence_distance;
		private short altitude,distance;//高度，距离
		private byte hSpeed, vSpeed;//水平速度，垂直速度
		private short roll, pitch, yaw;//姿态角
		private byte geoCheck,calX,calY,hasGps,rtrnSta,Rec,Photo;
		private byte landing,numSV,GPSQua,spdMode;
		private byte PosMode, Magerror,flysta,lpower,flight_mode;

		private short power;

		/**
		 * Eight bytes from a fence reply, decoded with the platform default charset; empty until
		 * such a reply arrives.
		 */
		public String droneStr = "";

		public GpsInfo() {
		}

		public GpsInfo(byte[] data) {
			init(data);
		}

		/**
		 * Requires byte 2 to equal the whole array length, and as a signed byte it can only do so
		 * for arrays of up to 127 bytes. Returns -1 when that fails and 0 otherwise, also for ids
		 * it does not decode.
		 */
		public int init(byte[] data) {
			if (data.length < 1) {
				return -1;
			}
			if (data.length <= 3 || data.length != data[2]) {
				return -1;
			}
			switch (data[1]) {
				case (byte) 0x8B:
					initGPS1(data);
					break;
				case (byte) 0x8C:
					initGPS2(data);
					break;
			}

			return 0;
		}

		/**
		 * Reads bytes 3..10 as the drone string, then the 10-bit fence height from bytes 11..12
		 * and the 12-bit fence distance from bytes 12..13; each step runs only when enough bytes
		 * remain, so a short frame leaves the later fields at their earlier values.
		 */
		private void initGPS0(byte[] data) {
			lgUtil.lgShowByteArray("回传GPS0", true, data, data.length);
			int x = 3;
			if (data.length >= x+8) {
				droneStr = getDroneStr(data,x);
				x+=8;
			}
			if (data.length >= x + 2) {
				fence_altitude = getFenAltitudeFromData(data,x);
				x+=1;
			}
			Log.d(TAG, "initGPS0: "+droneStr);
			if (data.length >= x + 2) {
				fence_distance = getFenDisFromData(data,x);
				x+=1;
			}

		}

		/**
		 * The low six bits come from bits 2..7 of data[i] and the rest from data[i+1] shifted up
		 * by 6; 0x91 and 0x01 give 36 + 64 = 100.
		 */
		private short getFenDisFromData(byte[] data, int i) {//数据长度应该是2字节
			short distance = 0;
			distance += ((data[i] >> 2) & 0x3F);
			distance += (data[i + 1]<< 6);
			return distance;
		}

		private String getDroneStr(byte[] data, int i) {//数据长度应该只有8个字节
			byte[] cam = new byte[8];
			for (int j = 0; j < 8; j++) {
				cam[j] = data[i + j];
			}
			return new String(cam);
		}

		/**
		 * Joins data[i] with bits 0..1 of data[i+1] into a 10-bit value through bytes2Short; 0xF4
		 * and 0x91 give 0x1F4 = 500.
		 */
		private short getFenAltitudeFromData(byte[] data, int i) {
			byte[] altitude = new byte[2];
			altitude[0] |= data[i] & 0xFF;
			altitude[1] |= altitude[1] | (data[i + 1] & 0x03);
			return bytes2Short(altitude);
		}

		private void initGPS2(byte[] data) {
			lgUtil.lgShowByteArray("回传GPS2", true, data, data.length);
			int x = 3;
			if (data.length >= x + 4) {
				lon = lxSMRule.bytes2Int(data, x);
				x+=4;
			}
			if (data.length >= x + 4) {
				lat = bytes2Int(data, x);
				x+=4;
			}
			if (data.length >= x + 3) {
				// Altitude is a 12-bit count from byte 11 and the low nibble of byte 12, offset by
				// 1000 so it can go negative: raw 0x4B0 (1200) stores 200, which getAltitude
				// returns as 20.0.
				altitude = (short) ((short) (data[x] & 0xFF) + ((data[x + 1] & 0x0F) << 8) - 1000);
				// Distance is 13 bits: the high nibble of byte 12, byte 13 and bit 0 of byte 14.
				// Byte 14 is also read as hSpeed below, which is why gethSpeed drops its bit 0.
				distance = (short) (((data[x + 1] >> 4 ) & 0xF) + ((data[x + 2] & 0xFF) << 4) + ((data[x + 3] & 0x01) << 12)) ;
				x+=3;
			}
			Log.d(TAG, "initGPS2: "+x);
			if (data.length >= x + 1) {
				hSpeed = data[x];
				x+=1;
			}
			if (data.length >= x + 1) {
				vSpeed = data[x];
			}

		}

		private void initGPS1(byte[] data) {
			lgUtil.lgShowByteArray("回传GPS1", true, data, data.length);
			int x = 3;
			if (data.length >= x + 2) {
				// Roll, pitch and yaw are signed little-endian shorts at bytes 3..8; getYaw scales
				// by 0.01, so 18000 reads as 180.0.
				roll = lxSMRule.bytes2Short(data, x);
				x+=2;
			}
			if (data.length >= x + 2) {
				pitch = lxSMRule.bytes2Short(data, x);
				x+=2;
			}
			if (data.length >= x + 2) {
				yaw = lxSMRule.bytes2Short(data, x);
				x+=2;
			}
			if (data.length >= x + 1) {
				// Byte 9 is kept whole in four fields: hasGps is tested for bit 3 and bit 4
				// (hasflow), geoCheck for bit 5, calX for bit 6 and calY for bit 7.
				geoCheck = data[x];
				calX = data[x];
				calY = data[x];
				hasGps = data[x];
				x+=1;
			}
			if (data.length >= x + 1) {
				// 该字节暂不解析
				x+=1;
			}
			// Byte 11 gives the battery level in bits 0..6 and, with bit 0 of byte 12, the
			// low-power state; x moves by only one because byte 12 is also the flight status byte
			// read next.
			if (data.length >= x + 2) {
				power = (short) data[x];
				lpower = getLowPower(data, x);
				x+=1;
			}
			if (data.length >= x + 1) {
				// Byte 12 is kept whole for getFlysta (bits 4..5) and also feeds getflyMode
				// together with byte 13.
				flysta = data[x];
				flight_mode = getflyMode(data,x);
				x+=1;
			}
			if (data.length >= x + 1) {
				// Byte 13 holds the return state in bits 2..4, photo in bit 5 and recording in bit
				// 6.
				rtrnSta = data[x];
				Rec = data[x];
				Photo = data[x];
				x+=1;
			}

			if (data.length >= x + 1) {
				// Byte 14 holds the landing flags in bits 0..1 and the satellite count in bits
				// 3..7.
				landing = data[x];
				numSV = data[x];
				x+=1;
			}
			if (data.length >= x + 1) {
				GPSQua = data[x];
				x+=1;
			}
			Log.d(TAG, "initGPS1: "+x);
			if (data.length >= x + 1) {
				// Byte 16 holds the position mode in bits 0..1, the speed mode in bits 2..3, and
				// the flags read by getctr (bit 4) and getmagErr (bit 6).
				spdMode = data[x];
				PosMode = data[x];
				Magerror = data[x];
			}
		}

		/**
		 * Builds 0..3 with bit 7 of data[x] as the low bit and bit 0 of data[x+1] as the high bit:
		 * 0x80 with 0x01 gives 3, 0x00 with 0x01 gives 2.
		 */
		private byte getLowPower(byte[] data, int x) {
			if ((data[x] &0x80) == 0&&(data[x+1]& 0x01) == 0) {
				return 0;
			} else if ((data[x] &0x80) == 128  &&  (data[x+1]&0x01) == 0)
			{
				return 1;
			} else if ((data[x] &0x80) == 0  &&  (data[x+1]&0x01) == 1 )
			{
				return 2;
			}else if ((data[x] &0x80) == 128&&(data[x+1]& 0x01) == 1)
			{
				return 3;
			}
			return 0;
		}

		/**
		 * Takes bits 6..7 of data[x] as the low two bits and bits 0..1 of data[x+1] as the next
		 * two; results 0 to 4 come back as they are and any larger combination falls back to 0.
		 * 0x80 with 0x00 gives 2, 0x00 with 0x01 gives 4.
		 */
		private byte getflyMode(byte[] data,int x) {
					if((data[x] & 0xC0) == 0&&(data[x+1]&0x03) == 0) {
						return 0;
					}else if((data[x] & 0xC0) == 64 &&(data[x+1]&0x03) == 0) {
						return 1;
					}else if((data[x] & 0xC0) == 128 &&(data[x+1]&0x03) == 0) {
						return 2;
					} else if((data[x] & 0xC0) == 192 &&(data[x+1]&0x03) == 0) {
						return 3;
					}else if((data[x] & 0xC0) == 0 &&(data[x+1]&0x03) == 1) {
						return 4;
					}
			return 0;
		}

		/**
		 * Divides the stored integer by Accuracy, so 225000000 reads back as 22.5.
		 */
		public double getLat() {
			return lat / Accuracy;
		}

		public double getLon() {
			return lon / Accuracy;
		}

		public boolean HasGps() {
			return ((hasGps & (1 << 3)) == (1 << 3));
		}

		public boolean hasflow() {
			return ((hasGps & (1 << 4)) == (1 << 4));
		}
		/**
		 * Returns bits 4..5 of the status byte as 0..3; isLock, isIdling and isTakeOff test it for
		 * 0, 1 and 2.
		 */
		public byte getFlysta(){
			if ((flysta &48) == 0) {
				return 0;
			} else if ((flysta&48) == 16)
			{
				return 1;
			} else if ((flysta&48) == 32)
			{
				return 2;
			} else if ((flysta&48) == 48)
			{
				return 3;
			}
			return 0;
		}
		public byte getLpower() {
			return lpower;
		}
		public String getdrone() {return droneStr;}
		/**
		 * 获取飞行模式
		 * @return
		 */
		public byte getFlight_mode() {
			return flight_mode;
		}

		/**
		 * 获取速度模式
		 *
		 * @return
		 */
		public byte getSpdMode() {
			return (byte) ((spdMode & 0xc) >> 2);
		}

		/**
		 * 获取水平速度
		 *
		 * @return
		 */
		public float gethSpeed() {
			// Bit 0 of this byte belongs to the distance, so bits 1..7 give the speed in tenths:
			// 0x65 reads as 5.0.
			return (0xff & ((hSpeed&0xFE)>>1)) * 0.1F;
		}

		/**
		 * 获取垂直速度
		 *
		 * @return
		 */
		public float getvSpeed() {
			// The byte is signed, so the vertical speed can be negative: 0xF6 reads as -1.0.
			return vSpeed * 0.1F;
		}

		/**
		 * 获取高度
		 *
		 * @return
		 */
		public float getAltitude() {
			return altitude * 0.1F;
		}

		/**
		 * 获取距离
		 *
		 * @return
		 */
		public float getDistance() {
			return distance * 0.1F;
		}

		public short getFence_Distance(){
			return fence_distance;
		}

		public short getFence_Altitude(){
			return fence_altitude;

		}

		/**
		 * 获取GPS可靠性
		 *
		 * @return
		 */
		public int getGPSQua() {
			return (0xff & GPSQua) & 0x7f;
		}

		/**
		 * 获取电池信息
		 *
		 * @return
		 */
		public int getPower() {
			// power holds a sign-extended byte; masking to 7 bits drops bit 7, which belongs to
			// the low-power state, so 0xD5 gives 85.
			return power & 0x7f;
		}

		/**
		 * 获取偏航角
		 *
		 * @return
		 */
		public float getYaw() {
			return yaw * 0.01F;
		}

		/**
		 * 获取定位模式（1-GPS，2-光流）
		 *
		 * @return
		 */
		public int getPosMode() {
			return PosMode & 3;
		}

		public int getmagErr() {
			return (Magerror &1<<6) >>6;
		}
		public int getctr() {
			return (Magerror &1<<4) >>4;
		}

		/**
		 * 获取可用卫星数
		 *
		 * @return Bit7~Bit3 的值
		 */
		public byte getNumSV() {
			return (byte) ((numSV>>3) & 0x1f);
		}

		/**
		 * 是否在录像
		 *
		 * @return
		 */
		public boolean isRec() {
			return ((Rec&(1<<6))==1<<6) ;// Bit6 录像状态
		}

		public boolean isPhoto() {
			return (Photo&(1<<5))==1<<5 ;// Bit5 拍照状态
		}

		/**
		 * 是否在 GPS 定点模式且处于起飞状态
		 *
		 * @return
		 */
		public boolean isGpsPosition() {
			// True only when the position mode is 1 and getFlysta is 2.
			Log.d("定点判断", "=="+"getPosMode=1=" + getPosMode()+"====flight_mode=0="+getFlight_mode()+"  "+isTakeOff());
			Log.d("定点判断", String.valueOf(Gflystate()));
			return (getPosMode() == 1&&isTakeOff());
		}
		public boolean isOptical() {
			return (getPosMode() == 2);
		}
		/**
		 * 智能返航状态（Bit4~Bit2）
		 * @return
		 */

		public boolean isRtrnSta() {
			return (rtrnSta&(0x1C))!= 000;
		}

		public int Gflystate(){
			return getFlysta();
		}


		public boolean isIdling() {
			return (getFlysta()==1);
		}

		public boolean isLock() {
			return (getFlysta()==0);
		}

		public boolean isTakeOff() {
			return (getFlysta()==2);
		}

		public boolean isLanding() {
			return (landing&(0x02))==0x02;
		}
		public boolean isLand() {
			return (landing&(0x01))==0x01;
		}
		/**
		 * 数值不在设定的范围内为不合格
		 *
		 * @return
		 */
		public boolean isCalX() {
			// These three checks return true when their bit is clear, the reverse of HasGps and
			// the other status tests.
			return (calX&(1<<6)) == 0x00;
		}

		public boolean isCalY() {
			return (calY&(1<<7)) == 0x00;
		}

		public boolean isGeoCheck() {
			return (geoCheck&(1<<5)) == 0x00;
		}

		/**
		 * 飞行模式名称：1 返航，2 跟随，3 环绕，4 航点，其余为普通
		 */
		public String getFlightmodeStr(byte s) {
			switch (s) {
			case 1:
				return ("返航");
			case 2:
				return ("跟随");
			case 3:
				return ("环绕");
			case 4:
				return ("航点");
				
			case 0:
			default:
				return ("普通");
			}
		}
	}

	/**
	 * Seventeen bytes: sticks in 3..6, trims in 7..8, switch bits in 8..11, FDis and BoxX in
	 * 11..13, bytes 14..15 left zero and the checksum in 16. Each switch sets its bit with an OR
	 * mask when true and clears it with the inverted AND mask when false.
	 */
	public byte[] setCtrlCmd(Ctrl ct) {
		byte[] rtn = new byte[17];
		setHandle(rtn, MsgId.CtrlCmd.getVl());

		// Each stick becomes round(255 * value) clamped to 0..255: 0.5 gives 128, -0.2 gives 0 and
		// 1.2 gives 255.
		rtn[3] = getValue(ct.Aile, 0, 255, 0, 255);
		rtn[4] = getValue(ct.Leve, 0, 255, 0, 255);
		rtn[5] = getValue(ct.Htro, 0, 255, 0, 255);
		rtn[6] = getValue(ct.Rudd, 0, 255, 0, 255);

		// tAile is OR-ed whole into byte 7 and tLeve is split: its low two bits go to bits 6..7 of
		// byte 7 and the rest, shifted down by two, into byte 8. The switch masks that follow then
		// rewrite bits 4..7 of byte 8.
		rtn[7] = getValue(rtn[7], ct.tAile, true);
		rtn[7] = getValue(rtn[7], (byte) (ct.tLeve << 6), true);
		rtn[8] = getValue(rtn[8], (byte) (ct.tLeve >> 2), true);

		rtn[8] = ct.isFast ? getValue(rtn[8], (byte) 0x10, true) : getValue(
				rtn[8], (byte) 0xEF, false);
		rtn[8] = ct.CFMode ? getValue(rtn[8], (byte) 0x20, true) : getValue(
				rtn[8], (byte) 0xDF, false);
		rtn[8] = ct.FlipMode ? getValue(rtn[8], (byte) 0x40, true) : getValue(
				rtn[8], (byte) 0xBF, false);
		rtn[8] = ct.Cancel ? getValue(rtn[8], (byte) 0x80, true) : getValue(
				rtn[8], (byte) 0x7F, false);

		rtn[9] = ct.LevelCor ? getValue(rtn[9], (byte) 0x01, true) : getValue(
				rtn[9], (byte) 0xFE, false);
		rtn[9] = ct.MagCor ? getValue(rtn[9], (byte) 0x02, true) : getValue(
				rtn[9], (byte) 0xFD, false);
		rtn[9] = ct.unLock ? getValue(rtn[9], (byte) 0x04, true) : getValue(
				rtn[9], (byte) 0xFB, false);
		rtn[9] = ct.isTakeOff ? getValue(rtn[9], (byte) 0x08, true) : getValue(
				rtn[9], (byte) 0xF7, false);
		rtn[9] = ct.isLand ? getValue(rtn[9], (byte) 0x10, true) : getValue(
				rtn[9], (byte) 0xEF, false);

		rtn[9] = ct.isTrunBack ? getValue(rtn[9], (byte) 0x20, true)
				: getValue(rtn[9], (byte) 0xDF, false);
		rtn[9] = ct.isStop ? getValue(rtn[9], (byte) 0x40, true) : getValue(
				rtn[9], (byte) 0xBF, false);
		rtn[9] = ct.isFollow ? getValue(rtn[9], (byte) 0x80, true) : getValue(
				rtn[9], (byte) 0x7F, false);

		rtn[10] = ct.isCircle ? getValue(rtn[10], (byte) 0x01, true)
				: getValue(rtn[10], (byte) 0xFE, false);
		rtn[10] = ct.isTrack ? getValue(rtn[10], (byte) 0x02, true) : getValue(
				rtn[10], (byte) 0xFD, false);
		rtn[10] = ct.Photo ? getValue(rtn[10], (byte) 0x04, true) : getValue(
				rtn[10], (byte) 0xFB, false);
		rtn[10] = ct.Video ? getValue(rtn[10], (byte) 0x08, true) : getValue(
				rtn[10], (byte) 0xF7, false);

		// Gimbal values are shifted into bits 4..5 (isPTZ_H) and 6..7 (isPTZ_V) and OR-ed, so
		// wider values overlap the neighbouring field.
		rtn[10] = getValue(rtn[10], (byte) (ct.isPTZ_H << 4), true);
		rtn[10] = getValue(rtn[10], (byte) (ct.isPTZ_V << 6), true);

		rtn[11] = ct.isCtrlPanel ? getValue(rtn[11], (byte) (0x01), true)
				: getValue(rtn[11], (byte) (0xFE), false);
		rtn[11] = ct.isDisplay ? getValue(rtn[11], (byte) (0x02), true)
				: getValue(rtn[11], (byte) (0xFD), false);
		rtn[11] = ct.isLightOnOff ? getValue(rtn[11], (byte) (0x04), true)
				: getValue(rtn[11], (byte) (0xFB), false);
		rtn[11] = ct.isEyeFollow ? getValue(rtn[11], (byte) (0x08), true)
				: getValue(rtn[11], (byte) (0xF7), false);
		rtn[11] = ct.isValid ? getValue(rtn[11], (byte) (0x10), true)
				: getValue(rtn[11], (byte) (0xEF), false);

		// FDis is 12 bits: 3 bits at the top of byte 11, 8 in byte 12 and its top bit in bit 0 of
		// byte 13; BoxX's bit follows in bit 1.
		rtn[11] = getValue(rtn[11], (byte) (ct.FDis << 5), true);
		rtn[12] = getValue(rtn[12], (byte) ( ct.FDis >> 3),  true);
		rtn[13] = getValue(rtn[13], (byte) ( ct.FDis >> 11 & 1),  true);


		rtn[13] = getValue(rtn[13], (byte) ((ct.BoxX & 1) << 1), true);

		setCheckSum(rtn);
		return rtn;
	}

	/**
	 * Maps org linearly from 0..1 onto min0..max0 and clamps to min1..max1; only the low 8 bits
	 * are returned, so results above 127 read as negative bytes but keep the intended bit pattern
	 * on the wire.
	 */
	public byte getValue(float org, int min0, int max0, int min1, int max1) {
		int tmp = min0 + Math.round((max0 - min0) * org);
		if (tmp < min1) {
			tmp = min1;
		} else if (tmp > max1) {
			tmp = max1;
		}
		return (byte) (tmp & 0xFF);
	}

	/**
	 * With isPlus the mask is OR-ed in to set bits; otherwise it is AND-ed, so callers pass the
	 * inverted mask to clear one.
	 */
	public byte getValue(byte org, byte var, boolean isPlus) {
		return (byte) (isPlus ? org | var : org & var);
	}

	/**
	 * Success means the received byte equals the expected code, eAckSuccess for fences, and the
	 * received byte is passed on too; nothing happens when no callback is stored.
	 */
	private void onResultCbk(MsgId id, ResultCbk cbk, byte ver, byte code) {
		Log.d(TAG, "onResultCbk: "+ (cbk == null));
		if (cbk == null) {
			return;
		}
		if (code != ver) {
			cbk.onCmdResultCbk(id, false, ver);
		} else {
			cbk.onCmdResultCbk(id, true, ver);
		}
	}

	/**
	 * Accepts a frame only when it has at least four bytes, byte 2 equals the length minus four
	 * (12 for a 16-byte frame) and byte 0 is either start marker; each accepted frame stamps
	 * decodeTimeMs.
	 */
	private boolean onCheckData(byte[] data) {
		if (data == null || data.length < 4 || data[2] != data.length - 4) {
			return false;
		}
		if (eCmdRecStart != data[0] && eCmdSendStart != data[0]) {
			return false;
		}
		long stamp = System.currentTimeMillis();
		if (0 == decodeTimeMs) {
			decodeTimeMs = stamp;
		} else {
			decodeTimeMs = stamp;
		}
		return true;
	}

	/**
	 * Must run before setCheckSum, since the checksum covers bytes 1 and 2; arrays shorter than 3
	 * are left untouched.
	 */
	private void setHandle(byte[] data, byte id) {
		if (data != null && data.length >= 3) {
			data[0] = eCmdSendStart;
			data[1] = id;
			data[2] = (byte) (data.length - 4 & 0xff);
		}
	}

	/**
	 * XORs bytes 1 through length-2 into the last byte, leaving out the start marker; the last
	 * byte is cleared first because the XOR accumulates onto its old value.
	 */
	private void setCheckSum(byte[] data) {
		if (data != null && data.length >= 3) {
			data[data.length - 1] = 0x0;// 00
			for (int i = 1; i < data.length; i++) {
				if (i != data.length - 1) {
					data[data.length - 1] ^= data[i];
				}
			}
		}
	}

	/**
	 * Little-endian; a null array gives 0 and a one-byte array gives just that byte.
	 */
	public static short bytes2Short(byte[] data) {
		short rt = 0;
		if (data == null) {
			return 0;
		}

		if (0 < data.length) {
			rt |= (data[0] & 0xFF);
		}
		if (1 < data.length) {
			rt |= (data[1] & 0xFF) << 8;
		}
		return rt;
	}

	/**
	 * Little-endian from offset, with bytes past the end read as 0; the result is signed, so 0xFF
	 * 0xFF gives -1, while bytes2Short1 returns the same bits as 65535.
	 */
	public static short bytes2Short(byte[] data, int offset) {
		int rt = 0;
		if (offset < data.length) {
			rt |= (data[offset] & 0xFF);
		}
		if (offset + 1 < data.length) {
			rt |= (data[offset + 1] & 0xFF) << 8;
		}
		return (short) rt;
	}

	public static int bytes2Short1(byte[] data, int offset) {
		int rt = 0;
		if (offset < data.length) {
			rt |= (data[offset] & 0xFF);
		}
		if (offset + 1 < data.length) {
			rt |= (data[offset + 1] & 0xFF) << 8;
		}
		return rt;
	}

	/**
	 * Writes v little-endian in place, skipping positions past the end, and returns the same
	 * array.
	 */
	public static byte[] short2Bytes(byte[] data, int offset, short v) {
		if (data.length > offset) {
			data[offset] = (byte) (0xFF & v);
		}
		if (data.length > offset + 1) {
			data[offset + 1] = (byte) (0xFF & (v >> 8));
		}
		return data;
	}

	/**
	 * Little-endian with missing high bytes read as 0, so 0x78 0x56 0x34 0x12 gives 0x12345678.
	 */
	public static int bytes2Int(byte[] data) {
		int i = 0;
		if (data == null) {
			return 0;
		}
		if (0 < data.length) {
			i |= (data[0] & 0xFF);
		}
		if (1 < data.length) {
			i |= (data[1] & 0xFF) << 8;
		}
		if (2 < data.length) {
			i |= (data[2] & 0xFF) << 16;
		}
		if (3 < data.length) {
			i |= (data[3] & 0xFF) << 24;
		}
		return i;
	}

	/**
	 * Same order starting at offset; the telemetry decoders use it for longitude and latitude.
	 */
	public static int bytes2Int(byte[] data, int offset) {
		int i = 0;
		if (offset < data.length) {
			i |= (data[offset] & 0xFF);
		}
		if (offset + 1 < data.length) {
			i |= (data[offset + 1] & 0xFF) << 8;
		}
		if (offset + 2 < data.length) {
			i |= (data[offset + 2] & 0xFF) << 16;
		}
		if (offset + 3 < data.length) {
			i |= (data[offset + 3] & 0xFF) << 24;
		}
		return i;
	}

	/**
	 * Little-endian counterpart of bytes2Int, used for coordinates in outgoing frames; positions
	 * past the end are skipped.
	 */
	public static byte[] int2Bytes(byte[] data, int offset, int v) {
		if (data.length > offset) {
			data[offset] = (byte) (0xFF & v);
		}
		if (data.length > offset + 1) {
			data[offset + 1] = (byte) (0xFF & (v >> 8));
		}
		if (data.length > offset + 2) {
			data[offset + 2] = (byte) (0xFF & (v >> 16));
		}
		if (data.length > offset + 3) {
			data[offset + 3] = (byte) (0xFF & (v >> 24));
		}

		return data;
	}

	// 大端
	public static byte[] big_intToByte(byte[] data, int offset, int v) {
		if (data.length > offset) {
			data[offset] = (byte) (0xFF & (v >>> 24));
		}
		if (data.length > offset + 1) {
			data[offset + 1] = (byte) (0xFF & (v >>> 16));
		}
		if (data.length > offset + 2) {
			data[offset + 2] = (byte) (0xFF & (v >>> 8));
		}
		if (data.length > offset + 3) {
			data[offset + 3] = (byte) (0xFF & v);
		}

		return data;
	}

	/**
	 * New four-byte little-endian copy of v.
	 */
	public static byte[] int2Bytes(int v) {
		byte[] data = new byte[4];

		data[3] = (byte) (0xFF & (v >> 24));
		data[2] = (byte) (0xFF & (v >> 16));
		data[1] = (byte) (0xFF & (v >> 8));
		data[0] = (byte) (0xFF & v);

		return data;
	}

	/**
	 * New two-byte little-endian copy of v.
	 */
	public static byte[] short2Bytes(short v) {
		byte[] data = new byte[2];
		data[1] = (byte) (0xFF & (v >> 8));
		data[0] = (byte) (0xFF & v);
		return data;
	}

	/**
	 * A waypoint in degrees; sendPointData reads lat and lon directly.
	 */
	public static class lxPt {
		double lat;
		double lon;

		public lxPt(double lat, double lon) {
			this.lat = lat;
			this.lon = lon;
		}

		public String getString() {
			return lat + "," + lon;
		}
		@Override
		public String toString() {
			// Prints longitude first with seven decimals, matching the 1e7 scale, and
			// Locale.ENGLISH keeps the dot as decimal separator; getString gives latitude first
			// instead.
			return String.format(Locale.ENGLISH, "[%10.7f,%10.7f]  ", lon, lat);
		}
	}

	/**
	 * Of these methods, onParseAckData calls onGpsInFo, passing the shared mGpsInFo after each
	 * telemetry frame.
	 */
	public interface CmdCbk {

		void onGpsInFo(GpsInfo gpsInfo);

		void onWiFiCnl(byte c);

		void onRecord(byte b);

		void onPhoto(byte b);

	}
}
