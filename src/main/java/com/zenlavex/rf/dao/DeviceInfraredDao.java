/*
 * Keeps learned infrared codes in the local "deviceInfrared" table, each row tying a device number
 * and a key order to an irNo. Every read goes through query(), sorted by deviceInfraredNo. The two
 * number-list methods reuse selAllDeviceInfrared so callers can find numbers already taken. The
 * insert replaces a row with the same deviceInfraredNo.
 */
package com.zenlavex.rf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.rf.bo.DeviceInfrared;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfraredDao {
	private DBHelper helper;

	public DeviceInfraredDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * 查询设备某个按键指令学习的红外码,没有学习时返回null
	 */
	public DeviceInfrared selectAcByDeviceInfoNo(int deviceInfoNo, String order) {
		// The device number is matched against deviceIndex, and order must be quoted as a keyword.
		// Nothing here prevents two rows with the same pair, so if several exist the one with the
		// lowest deviceInfraredNo wins.
		List<DeviceInfrared> list = query("deviceIndex = ? and \"order\" = ?",
				new String[] { String.valueOf(deviceInfoNo), order });
		return list.size() > 0 ? list.get(0) : null;
	}

	public List<DeviceInfrared> selAllDeviceInfrared() {
		return query(null, null);
	}

	public List<Integer> selAllDeviceInfraredNos() {
		List<Integer> nos = new ArrayList<Integer>();
		for (DeviceInfrared deviceInfrared : selAllDeviceInfrared()) {
			nos.add(deviceInfrared.getDeviceInfraredNo());
		}
		return nos;
	}

	/**
	 * Each row adds its irNo, so a value shared by several rows appears more than once.
	 */
	public List<Integer> selAllIrNos() {
		List<Integer> irNos = new ArrayList<Integer>();
		for (DeviceInfrared deviceInfrared : selAllDeviceInfrared()) {
			irNos.add(deviceInfrared.getIrNo());
		}
		return irNos;
	}

	/** 添加红外码,编号已存在时覆盖 */
	public void insDeviceInfrared(DeviceInfrared deviceInfrared) {
		ContentValues values = new ContentValues();
		values.put("deviceInfraredNo", deviceInfrared.getDeviceInfraredNo());
		values.put("deviceIndex", deviceInfrared.getDeviceIndex());
		values.put("irNo", deviceInfrared.getIrNo());
		// The key carries the quotes needed in SQL. The cursor column read back is plain "order".
		values.put("\"order\"", deviceInfrared.getOrder());
		helper.getWritableDatabase().insertWithOnConflict("deviceInfrared", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	private List<DeviceInfrared> query(String selection, String[] args) {
		List<DeviceInfrared> list = new ArrayList<DeviceInfrared>();
		Cursor cursor = helper.getReadableDatabase().query("deviceInfrared", null, selection,
				args, null, null, "deviceInfraredNo");
		while (cursor.moveToNext()) {
			DeviceInfrared deviceInfrared = new DeviceInfrared();
			deviceInfrared.setDeviceInfraredNo(cursor.getInt(cursor.getColumnIndex("deviceInfraredNo")));
			deviceInfrared.setDeviceIndex(cursor.getInt(cursor.getColumnIndex("deviceIndex")));
			deviceInfrared.setIrNo(cursor.getInt(cursor.getColumnIndex("irNo")));
			// The result column name has no quotes, so the lookup uses "order".
			deviceInfrared.setOrder(cursor.getString(cursor.getColumnIndex("order")));
			list.add(deviceInfrared);
		}
		cursor.close();
		return list;
	}
}
