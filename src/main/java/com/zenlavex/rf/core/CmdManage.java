/*
 * Builds request frames for the gateway. newFrame lays out the 8-byte header, the public methods
 * fill in the body, and putShort writes two-byte values high byte first. Bytes 6 and 7 are never
 * written and stay 0 from array allocation.
 */
package com.zenlavex.rf.core;

/**
 * 组装发往网关的指令帧。
 * 帧格式:0-1 "hd",2-3 整帧长度(低字节在前),4-5 指令("rt" "tm" "dc" "am"),6 为0,7 结果(请求为0),8- 数据,
 * 数据中的数值均为高字节在前
 */
public class CmdManage {

	/** 帧头长度 */
	static final int HEAD_LEN = 8;

	/**
	 * 生成一个空帧,已填好帧头
	 * @param cmd 两个字母的指令
	 * @param bodyLen 数据部分的长度
	 */
	static byte[] newFrame(String cmd, int bodyLen) {
		int len = HEAD_LEN + bodyLen;
		byte[] frame = new byte[len];
		frame[0] = 'h';
		frame[1] = 'd';
		// The length includes the header and is stored low byte first, unlike values in the body;
		// a read-table frame is 17 bytes, which gives the bytes 17, 0.
		frame[2] = (byte) len;
		frame[3] = (byte) (len >> 8);
		frame[4] = (byte) cmd.charAt(0);
		frame[5] = (byte) cmd.charAt(1);
		return frame;
	}

	/** 在off处写入两个字节的数值,高字节在前 */
	static void putShort(byte[] buf, int off, int value) {
		// Keeps only the low 16 bits: 300 is written as 0x01, 0x2C.
		buf[off] = (byte) (value >> 8);
		buf[off + 1] = (byte) value;
	}

	/**
	 * 读表指令
	 * @param readType 0读整张表,1读startPacket到endPacket的包
	 */
	public static byte[] getReadTableCmd(int readType, int tableNo, int startPacket,
			int endPacket, int version) {
		// Body layout: bytes 8-9 table number, 10 read type, 11-12 first packet, 13-14 last
		// packet, 15-16 version.
		byte[] frame = newFrame("rt", 9);
		putShort(frame, 8, tableNo);
		frame[10] = (byte) readType;
		putShort(frame, 11, startPacket);
		putShort(frame, 13, endPacket);
		putShort(frame, 15, version);
		return frame;
	}

	/**
	 * 设备控制指令
	 * @param action 0关,1开,6停,3红外(no为红外码编号,255学习,254删除),4情景(no为情景号)
	 */
	public static byte[] getCtrlCmd(int action, int no) {
		byte[] frame = newFrame("dc", 3);
		frame[8] = (byte) action;
		putShort(frame, 9, no);
		return frame;
	}

	/**
	 * 调光指令
	 * @param action 2调光
	 * @param level 亮度0~100
	 */
	public static byte[] getCtrlCmd(int action, int no, int level) {
		byte[] frame = newFrame("dc", 4);
		frame[8] = (byte) action;
		putShort(frame, 9, no);
		frame[11] = (byte) level;
		return frame;
	}

	/**
	 * 布防撤防指令
	 * @param type 0布防,1撤防
	 */
	public static byte[] getAmCmd(int type) {
		byte[] frame = newFrame("am", 1);
		frame[8] = (byte) type;
		return frame;
	}
}
