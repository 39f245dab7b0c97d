/*
 * Stores and reads timer rows in the local "crontab" table. Both select methods go through
 * query(), which orders rows by crontabNo and turns each one into a Crontab. insCrontab writes all
 * seven columns and replaces any row with the same crontabNo. delCrontabByCrontabNo removes one
 * row by number.
 */
package com.zenlavex.rf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.rf.bo.Crontab;

import java.util.ArrayList;
import java.util.List;

public class CrontabDao {
	private DBHelper helper;

	public CrontabDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public List<Crontab> selAllCrontab() {
		return query(null, null);
	}

	public List<Crontab> selCrontabByDeviceNo(int deviceInfoNo) {
		// The number is bound as text, and SQLite compares it with the integer column by numeric
		// value. An unknown device gives an empty list.
		return query("deviceInfoNo = ?", new String[] { String.valueOf(deviceInfoNo) });
	}

	/** 添加定时,定时编号已存在时覆盖 */
	public void insCrontab(Crontab crontab) {
		ContentValues values = new ContentValues();
		values.put("crontabNo", crontab.getCrontabNo());
		values.put("deviceInfoNo", crontab.getDeviceInfoNo());
		values.put("action", crontab.getAction());
		values.put("hour", crontab.getHour());
		values.put("minute", crontab.getMinute());
		values.put("week", crontab.getWeek());
		values.put("name", crontab.getName());
		// CONFLICT_REPLACE deletes the row whose crontabNo primary key matches and then inserts
		// this one. Two calls with the same number leave one row holding the latest values.
		helper.getWritableDatabase().insertWithOnConflict("crontab", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delCrontabByCrontabNo(int crontabNo) {
		// Deleting a number that is not present changes nothing and raises no error.
		helper.getWritableDatabase().delete("crontab", "crontabNo = ?",
				new String[] { String.valueOf(crontabNo) });
	}

	private List<Crontab> query(String selection, String[] args) {
		List<Crontab> crontabs = new ArrayList<Crontab>();
		Cursor cursor = helper.getReadableDatabase().query("crontab", null, selection, args, null,
				null, "crontabNo");
		while (cursor.moveToNext()) {
			Crontab crontab = new Crontab();
			crontab.setCrontabNo(cursor.getInt(cursor.getColumnIndex("crontabNo")));
			crontab.setDeviceInfoNo(cursor.getInt(cursor.getColumnIndex("deviceInfoNo")));
			crontab.setAction(cursor.getInt(cursor.getColumnIndex("action")));
			crontab.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
			crontab.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
			crontab.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
			crontab.setName(cursor.getString(cursor.getColumnIndex("name")));
			crontabs.add(crontab);
		}
		cursor.close();
		return crontabs;
	}
}
