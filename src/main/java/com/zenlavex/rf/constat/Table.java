/*
 * Maps the gateway's table numbers 1 to 7 to their names. Any other number returns null, which
 * callers that compare names must allow for.
 */
package com.zenlavex.rf.constat;

/**
 * 网关的表编号与表名
 */
public class Table {

	public static String getTableNameByTableNo(int tableNo) {
		switch (tableNo) {
		case 1:
			return "version";
		case 2:
			return "deviceInfo";
		case 3:
			return "room";
		case 4:
			return "scene";
		case 5:
			return "deviceInfrared";
		case 6:
			return "crontab";
		case 7:
			return "camera";
		default:
			return null;
		}
	}
}
