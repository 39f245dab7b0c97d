/*
 * Keeps rooms in the local "room" table. selAllRoom and selRoomByRoomNo both go through query(),
 * which orders by roomNo and builds a Room from the two columns. insRoom replaces a row with the
 * same roomNo. delRoom removes only the room row.
 */
package com.zenlavex.rf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.rf.bo.Room;

import java.util.ArrayList;
import java.util.List;

public class RoomDao {
	private DBHelper helper;

	public RoomDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public List<Room> selAllRoom() {
		return query(null, null);
	}

	public Room selRoomByRoomNo(int roomNo) {
		List<Room> rooms = query("roomNo = ?", new String[] { String.valueOf(roomNo) });
		// roomNo is the primary key, so there is at most one match. Null means the room is not
		// stored.
		return rooms.size() > 0 ? rooms.get(0) : null;
	}

	/** 添加房间,房间号已存在时覆盖 */
	public void insRoom(Room room) {
		ContentValues values = new ContentValues();
		values.put("roomNo", room.getRoomNo());
		values.put("name", room.getName());
		helper.getWritableDatabase().insertWithOnConflict("room", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delRoom(int roomNo) {
		// Devices and cameras keep their roomNo after this; they are not touched here.
		helper.getWritableDatabase().delete("room", "roomNo = ?",
				new String[] { String.valueOf(roomNo) });
	}

	private List<Room> query(String selection, String[] args) {
		List<Room> rooms = new ArrayList<Room>();
		Cursor cursor = helper.getReadableDatabase().query("room", null, selection, args, null,
				null, "roomNo");
		while (cursor.moveToNext()) {
			Room room = new Room();
			room.setRoomNo(cursor.getInt(cursor.getColumnIndex("roomNo")));
			room.setName(cursor.getString(cursor.getColumnIndex("name")));
			rooms.add(room);
		}
		cursor.close();
		return rooms;
	}
}
