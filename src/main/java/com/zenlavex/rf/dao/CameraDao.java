/*
 * Stores and reads camera rows in the local "camera" table through the shared DBHelper. Every read
 * goes through query(), which returns rows sorted by index and copies each column into a new
 * Camera. Both writes build their values with toValues(), so insCamera and updCamera always write
 * the same ten columns. selAllCameraNos builds on selAllCamera to list the numbers already in use.
 */
package com.zenlavex.rf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.rf.bo.Camera;

import java.util.ArrayList;
import java.util.List;

public class CameraDao {
	private DBHelper helper;

	public CameraDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public List<Camera> selAllCamera() {
		// A null selection and null args mean no filter, so every row comes back, sorted by index.
		return query(null, null);
	}

	public List<Camera> selCameraFromRoomNo(int roomNo) {
		return query("roomNo = ?", new String[] { String.valueOf(roomNo) });
	}

	public List<Integer> selAllCameraNos() {
		List<Integer> nos = new ArrayList<Integer>();
		for (Camera camera : selAllCamera()) {
			nos.add(camera.getIndex());
		}
		return nos;
	}

	/** 添加摄像头,编号已存在时覆盖 */
	public void insCamera(Camera camera) {
		helper.getWritableDatabase().insertWithOnConflict("camera", null, toValues(camera),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updCamera(Camera camera) {
		// Matches only an existing row. If no row has this index, nothing is written and no row is
		// created.
		helper.getWritableDatabase().update("camera", toValues(camera), "\"index\" = ?",
				new String[] { String.valueOf(camera.getIndex()) });
	}

	private ContentValues toValues(Camera camera) {
		ContentValues values = new ContentValues();
		// The key is quoted because index is an SQL keyword; the same quoting appears in the
		// update's where clause and in the query's order-by.
		values.put("\"index\"", camera.getIndex());
		values.put("roomNo", camera.getRoomNo());
		values.put("type", camera.getType());
		values.put("port", camera.getPort());
		values.put("name", camera.getName());
		values.put("url", camera.getUrl());
		values.put("ip", camera.getIp());
		values.put("user", camera.getUser());
		values.put("password", camera.getPassword());
		values.put("uid", camera.getUid());
		return values;
	}

	private List<Camera> query(String selection, String[] args) {
		List<Camera> cameras = new ArrayList<Camera>();
		Cursor cursor = helper.getReadableDatabase().query("camera", null, selection, args, null,
				null, "\"index\"");
		while (cursor.moveToNext()) {
			Camera camera = new Camera();
			// The result column is named without quotes, so the lookup uses plain "index".
			camera.setIndex(cursor.getInt(cursor.getColumnIndex("index")));
			camera.setRoomNo(cursor.getInt(cursor.getColumnIndex("roomNo")));
			camera.setType(cursor.getInt(cursor.getColumnIndex("type")));
			camera.setPort(cursor.getInt(cursor.getColumnIndex("port")));
			camera.setName(cursor.getString(cursor.getColumnIndex("name")));
			camera.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			camera.setIp(cursor.getString(cursor.getColumnIndex("ip")));
			camera.setUser(cursor.getString(cursor.getColumnIndex("user")));
			camera.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			camera.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			cameras.add(camera);
		}
		// Each Camera already holds copies of the column values, so the list stays valid after the
		// cursor is closed.
		cursor.close();
		return cameras;
	}
}
