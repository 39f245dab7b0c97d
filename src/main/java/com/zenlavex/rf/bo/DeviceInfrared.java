/*
 * Holds one infrared code record, which is 14 bytes on the wire: deviceInfraredNo, deviceIndex and
 * irNo as two-byte values, then an 8-byte GBK order string. An order longer than 8 bytes is cut
 * when it is written.
 */
package com.zenlavex.rf.bo;

import java.io.Serializable;

/**
 * 红外码,对应网关deviceInfrared表的一条记录。deviceIndex为设备的deviceInfoNo,order为按键指令
 */
public class DeviceInfrared implements Serializable {
	private static final long serialVersionUID = 1L;
	private int deviceInfraredNo;
	private int deviceIndex;
	/**
	 * Stored in two bytes on the wire, so values above 65535 keep only their low 16 bits.
	 */
	private int irNo;
	private String order;

	public int getDeviceInfraredNo() {
		return deviceInfraredNo;
	}

	public void setDeviceInfraredNo(int deviceInfraredNo) {
		this.deviceInfraredNo = deviceInfraredNo;
	}

	public int getDeviceIndex() {
		return deviceIndex;
	}

	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}

	public int getIrNo() {
		return irNo;
	}

	public void setIrNo(int irNo) {
		this.irNo = irNo;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	@Override
	public String toString() {
		return "DeviceInfrared [deviceInfraredNo=" + deviceInfraredNo + ", deviceIndex="
				+ deviceIndex + ", irNo=" + irNo + ", order=" + order + "]";
	}
}
