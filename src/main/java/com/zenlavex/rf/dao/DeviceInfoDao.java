/*
 * Keeps the device list in the local "deviceInfo" table. All selects go through query(), which
 * orders rows by deviceInfoNo and copies the four columns into a DeviceInfo. The filters by room,
 * by type plus room, and by number differ only in the where clause they pass. The insert replaces
 * any row with the same number, and the delete removes one row.
 */
package com.zenlavex.rf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.rf.bo.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDao {
	private DBHelper helper;

	public DeviceInfoDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public List<DeviceInfo> selAllDeviceInfo() {
		return query(null, null);
	}

	public List<DeviceInfo> queryDeviceInfoByRoomNo(int roomNo) {
		return query("roomNo = ?", new String[] { String.valueOf(roomNo) });
	}

	public List<DeviceInfo> queryDeviceInfoByDeviceTypeAndRoomNo(int deviceType, int roomNo) {
		// Both values are bound in the order the placeholders appear: type first, then room.
		return query("deviceType = ? and roomNo = ?",
				new String[] { String.valueOf(deviceType), String.valueOf(roomNo) });
	}

	public DeviceInfo queryDeviceInfoByDeviceInfoNo(int deviceInfoNo) {
		List<DeviceInfo> deviceInfos = query("deviceInfoNo = ?",
				new String[] { String.valueOf(deviceInfoNo) });
		// deviceInfoNo is the primary key, so at most one row can match. Returns null when the
		// device is not stored.
		return deviceInfos.size() > 0 ? deviceInfos.get(0) : null;
	}

	/** 添加设备,设备编号已存在时覆盖 */
	public void insDeviceInfo(DeviceInfo deviceInfo) {
		ContentValues values = new ContentValues();
		values.put("deviceInfoNo", deviceInfo.getDeviceInfoNo());
		values.put("roomNo", deviceInfo.getRoomNo());
		values.put("deviceType", deviceInfo.getDeviceType());
		values.put("deviceName", deviceInfo.getDeviceName());
		// An existing deviceInfoNo has its row replaced, so re-adding a device updates its room,
		// type and name.
		helper.getWritableDatabase().insertWithOnConflict("deviceInfo", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delDeviceByDeviceNo(int deviceInfoNo) {
		helper.getWritableDatabase().delete("deviceInfo", "deviceInfoNo = ?",
				new String[] { String.valueOf(deviceInfoNo) });
	}

	private List<DeviceInfo> query(String selection, String[] args) {
		List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
		Cursor cursor = helper.getReadableDatabase().query("deviceInfo", null, selection, args,
				null, null, "deviceInfoNo");
		// On an empty result moveToNext is false at once, and callers get an empty list, never
		// null.
		while (cursor.moveToNext()) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setDeviceInfoNo(cursor.getInt(cursor.getColumnIndex("deviceInfoNo")));
			deviceInfo.setRoomNo(cursor.getInt(cursor.getColumnIndex("roomNo")));
			deviceInfo.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
			deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
			deviceInfos.add(deviceInfo);
		}
		cursor.close();
		return deviceInfos;
	}
}
