/*
 * Builds "tm" frames that add, change or delete one record in a gateway table. Each overload packs
 * its object into the same fixed-size record that ReadTableManage parses. getReq then maps the
 * table name to its number and wraps the record in a CmdManage frame. An unknown table name
 * returns null instead of a frame.
 */
package com.zenlavex.rf.core;

import com.zenlavex.rf.bo.Camera;
import com.zenlavex.rf.bo.Crontab;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.DeviceInfrared;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.bo.Scene;
import com.zenlavex.rf.constat.Table;

import java.io.UnsupportedEncodingException;

/**
 * 表管理指令"tm":8 动作(0添加,1修改,2删除),9-10 表编号,11- 记录(添加、修改)或两字节的index(删除)。
 * 记录为定长,前两个字节是它的index;名称用GBK编码,不足部分补0
 */
public class TableManage {

	/**
	 * 删除指令,recordIndex为要删除记录的index;表名不存在时返回null
	 */
	public byte[] getTableManagementReq(int action, int recordIndex, String tableName)
			throws UnsupportedEncodingException {
		// A delete carries only the two-byte index: body 3 + 2 = 5, for a 13-byte frame.
		byte[] record = new byte[2];
		CmdManage.putShort(record, 0, recordIndex);
		return getReq(action, record, tableName);
	}

	public byte[] getTableManagementReq(int action, Room room, String tableName)
			throws UnsupportedEncodingException {
		// An 18-byte record gives a 21-byte body and a 29-byte frame. A name such as 客厅, 4 bytes
		// in GBK, fills bytes 2-5, and the rest of the name field stays 0.
		byte[] record = new byte[18];
		CmdManage.putShort(record, 0, room.getRoomNo());
		putString(record, 2, 16, room.getName());
		return getReq(action, record, tableName);
	}

	public byte[] getTableManagementReq(int action, DeviceInfo deviceInfo, String tableName)
			throws UnsupportedEncodingException {
		byte[] record = new byte[21];
		CmdManage.putShort(record, 0, deviceInfo.getDeviceInfoNo());
		CmdManage.putShort(record, 2, deviceInfo.getRoomNo());
		record[4] = (byte) deviceInfo.getDeviceType();
		putString(record, 5, 16, deviceInfo.getDeviceName());
		return getReq(action, record, tableName);
	}

	public byte[] getTableManagementReq(int action, Scene scene, String tableName)
			throws UnsupportedEncodingException {
		byte[] record = new byte[19];
		CmdManage.putShort(record, 0, scene.getSceneNo());
		record[2] = (byte) scene.getPicId();
		putString(record, 3, 16, scene.getSceneName());
		return getReq(action, record, tableName);
	}

	public byte[] getTableManagementReq(int action, DeviceInfrared deviceInfrared, String tableName)
			throws UnsupportedEncodingException {
		byte[] record = new byte[14];
		CmdManage.putShort(record, 0, deviceInfrared.getDeviceInfraredNo());
		CmdManage.putShort(record, 2, deviceInfrared.getDeviceIndex());
		CmdManage.putShort(record, 4, deviceInfrared.getIrNo());
		putString(record, 6, 8, deviceInfrared.getOrder());
		return getReq(action, record, tableName);
	}

	public byte[] getTableManagementReq(int action, Crontab crontab, String tableName)
			throws UnsupportedEncodingException {
		byte[] record = new byte[24];
		CmdManage.putShort(record, 0, crontab.getCrontabNo());
		CmdManage.putShort(record, 2, crontab.getDeviceInfoNo());
		record[4] = (byte) crontab.getAction();
		// Each value is cast to byte, so only the low 8 bits of action, hour, minute and week are
		// sent.
		record[5] = (byte) crontab.getHour();
		record[6] = (byte) crontab.getMinute();
		record[7] = (byte) crontab.getWeek();
		putString(record, 8, 16, crontab.getName());
		return getReq(action, record, tableName);
	}

	public byte[] getTableManagementReq(int action, Camera camera, String tableName)
			throws UnsupportedEncodingException {
		// These offsets mirror ReadTableManage.dealCamera, so the two must change together.
		byte[] record = new byte[149];
		CmdManage.putShort(record, 0, camera.getIndex());
		CmdManage.putShort(record, 2, camera.getRoomNo());
		record[4] = (byte) camera.getType();
		CmdManage.putShort(record, 5, camera.getPort());
		putString(record, 7, 16, camera.getName());
		putString(record, 23, 50, camera.getUrl());
		putString(record, 73, 16, camera.getIp());
		putString(record, 89, 20, camera.getUser());
		putString(record, 109, 20, camera.getPassword());
		putString(record, 129, 20, camera.getUid());
		return getReq(action, record, tableName);
	}

	private byte[] getReq(int action, byte[] record, String tableName) {
		int tableNo = -1;
		// Table 1 is never matched, so version cannot be managed through this path. Because names
		// are compared with equals, a null tableName simply finds no match.
		for (int no = 2; no <= 7; no++) {
			if (Table.getTableNameByTableNo(no).equals(tableName)) {
				tableNo = no;
			}
		}
		if (tableNo == -1) {
			return null;
		}
		// The body is the action (1 byte), the table number (2 bytes) and then the record.
		byte[] frame = CmdManage.newFrame("tm", 3 + record.length);
		frame[8] = (byte) action;
		CmdManage.putShort(frame, 9, tableNo);
		System.arraycopy(record, 0, frame, 11, record.length);
		return frame;
	}

	/** 写入GBK编码的字符串,超出len的部分截掉,不足补0 */
	private static void putString(byte[] buf, int off, int len, String str)
			throws UnsupportedEncodingException {
		// A null string leaves the field as all zeros.
		if (str == null) {
			return;
		}
		byte[] bytes = str.getBytes("GBK");
		// Longer encodings are cut at len bytes; shorter ones leave the rest of the field as 0
		// from allocation.
		System.arraycopy(bytes, 0, buf, off, Math.min(len, bytes.length));
	}
}
