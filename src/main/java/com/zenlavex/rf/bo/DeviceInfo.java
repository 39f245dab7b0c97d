/*
 * Holds one device record of the gateway's deviceInfo table, which is 21 bytes on the wire:
 * deviceInfoNo and roomNo as two-byte values, deviceType as one byte, and a 16-byte GBK name.
 */
package com.zenlavex.rf.bo;

import java.io.Serializable;

/**
 * 设备,对应网关deviceInfo表的一条记录
 */
public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This is the key that timers, infrared codes (through deviceIndex) and the curtain status map
	 * use to refer to a device.
	 */
	private int deviceInfoNo;
	private int roomNo;
	private int deviceType;
	private String deviceName;

	public int getDeviceInfoNo() {
		return deviceInfoNo;
	}

	public void setDeviceInfoNo(int deviceInfoNo) {
		this.deviceInfoNo = deviceInfoNo;
	}

	public int getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	@Override
	public String toString() {
		return "DeviceInfo [deviceInfoNo=" + deviceInfoNo + ", roomNo=" + roomNo + ", deviceType="
				+ deviceType + ", deviceName=" + deviceName + "]";
	}
}
