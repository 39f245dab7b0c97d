/*
 * Helpers for picking the lowest free number and for checking an IPv4 string.
 */
package com.zenlavex.rf.utils;

import java.util.List;

public class Tools {

	/**
	 * 获取最小的未使用编号,从1开始
	 */
	public static int getAvailableIndex(List<Integer> indexs) {
		return getAvailableIndex(indexs, false);
	}

	/**
	 * 获取最小的未使用编号
	 * @param fromZero 为true时编号从0开始,否则从1开始
	 */
	public static int getAvailableIndex(List<Integer> indexs, boolean fromZero) {
		int index = fromZero ? 0 : 1;
		// A null list means no numbers are taken. For [1, 2, 4] the loop stops at 3; with fromZero
		// and [0, 1] it returns 2.
		while (indexs != null && indexs.contains(index)) {
			index++;
		}
		return index;
	}

	/**
	 * 判断是否为点分十进制的IPv4地址
	 */
	public static boolean isIPAddress(String ip) {
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		for (String part : ip.split("\\.")) {
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
