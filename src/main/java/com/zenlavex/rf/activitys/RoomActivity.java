/*
 * Adds a room, or renames the room passed as "room", by sending the record to the gateway through
 * the TableRecordActivity cycle. newRoom is stored locally only after the gateway accepts it. A
 * new room number is derived from the numbers already stored locally; a rename keeps the old
 * number.
 */
package com.zenlavex.rf.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加房间,或修改传入的房间(extra "room")的名称
 */
public class RoomActivity extends TableRecordActivity {
	private Room room;
	private Room newRoom;
	private EditText roomName_et;
	private RoomDao roomDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room);
		// Called before roomDao is built, because it assigns the context used there.
		initReceiver(14, Constat.ROOM_ACTION);
		roomDao = new RoomDao(context);
		room = (Room) getIntent().getSerializableExtra("room");
		roomName_et = (EditText) findViewById(R.id.roomName_et);
		TextView title = (TextView) findViewById(R.id.roomTitle_tv);
		title.setText(room == null ? R.string.room_add : R.string.room_modify);
		if (room != null) {
			roomName_et.setText(room.getName());
		}
	}

	public void save(View v) throws UnsupportedEncodingException {
		String name = roomName_et.getText().toString().trim();
		if (!checkName(name, R.string.nameNull, R.string.nameTooLong)) {
			return;
		}
		// The name is compared after trimming, so adding only spaces also counts as unchanged.
		if (room != null && name.equals(room.getName())) {
			ToastUtil.showToast(context, R.string.roomNotModify);
			return;
		}
		newRoom = new Room();
		newRoom.setName(name);
		if (room == null) {
			List<Integer> roomNos = new ArrayList<Integer>();
			for (Room r : roomDao.selAllRoom()) {
				roomNos.add(r.getRoomNo());
			}
			newRoom.setRoomNo(Tools.getAvailableIndex(roomNos));
		} else {
			newRoom.setRoomNo(room.getRoomNo());
		}
		// 0 adds and 1 modifies, the same convention as the other record screens.
		sendRecord(new TableManage().getTableManagementReq(room == null ? 0 : 1, newRoom, "room"));
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onRecordSaved() {
		roomDao.insRoom(newRoom);
		finish();
	}

	@Override
	protected void onRecordRefused(int result) {
		// 0xfa shows the index-exists message; other non-zero results show a generic failure.
		ToastUtil.showToast(context, result == 0xfa ? R.string.add_index_exist : R.string.fail);
	}
}
