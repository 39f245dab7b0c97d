/*
 * Holds one timer record of the gateway's crontab table. On the wire it is 24 bytes: crontabNo and
 * deviceInfoNo as two-byte values, then action, hour, minute and week at one byte each, then a
 * 16-byte GBK name.
 */
package com.zenlavex.rf.bo;

import java.io.Serializable;

/**
 * 定时,对应网关crontab表的一条记录。week的第0位为星期一……第6位为星期日,0表示只执行一次
 */
public class Crontab implements Serializable {
	private static final long serialVersionUID = 1L;
	private int crontabNo;
	private int deviceInfoNo;
	/**
	 * CrontabAdapter shows the value 1 as on and any other value as off.
	 */
	private int action;
	private int hour;
	private int minute;
	/**
	 * Only the low 8 bits are written to the gateway, and only bits 0 to 6 are shown as days.
	 */
	private int week;
	private String name;

	public int getCrontabNo() {
		return crontabNo;
	}

	public void setCrontabNo(int crontabNo) {
		this.crontabNo = crontabNo;
	}

	public int getDeviceInfoNo() {
		return deviceInfoNo;
	}

	public void setDeviceInfoNo(int deviceInfoNo) {
		this.deviceInfoNo = deviceInfoNo;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Crontab [crontabNo=" + crontabNo + ", deviceInfoNo=" + deviceInfoNo + ", action="
				+ action + ", hour=" + hour + ", minute=" + minute + ", week=" + week + ", name="
				+ name + "]";
	}
}
