/*
 * Turns two bytes at an offset into an unsigned int, in either byte order.
 */
package com.zenlavex.rf.utils;

/**
 * 字节与整数转换
 */
public class StringUtil {

	/**
	 * 两个字节转int,低字节在前(帧头的长度字段)
	 */
	public static int byte2Int(byte[] buf, int offset) {
		// Bytes 0x34, 0x12 give 0x1234.
		return (buf[offset] & 0xff) | ((buf[offset + 1] & 0xff) << 8);
	}

	/**
	 * 两个字节转int,高字节在前(帧体中的数值)
	 */
	public static int byte2Int2(byte[] buf, int offset) {
		// Bytes 0x12, 0x34 give 0x1234.
		return ((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff);
	}
}
