/*
 * Adds a device (name, type and room) or, given a "deviceInfo" extra, renames or moves an existing
 * one, using the gateway request cycle of TableRecordActivity. The room comes from a popup list
 * whose item views call selRoom with their position as tag. The type comes from a list that sets
 * deviceType. save validates the form, builds newDeviceInfo and sends it; onRecordSaved writes
 * that same object locally only after the gateway accepts it.
 */
package com.zenlavex.rf.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.utils.DeviceTypeUtil;
import com.zenlavex.rf.utils.DeviceUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备:名称、类型和所在房间。传入extra "deviceInfo"时修改该设备的名称和房间
 */
public class DeviceAddActivity extends TableRecordActivity {
	private DeviceInfo deviceInfo;
	private DeviceInfo newDeviceInfo;
	private DeviceInfoDao deviceInfoDao;
	private EditText deviceInfoName_et;
	private TextView selectedRoom_tv;
	private List<Room> rooms_list;
	private Room room;
	/**
	 * -1 means no type has been chosen yet, and save refuses while it stays -1. In modify mode it
	 * is set from the existing device and cannot change.
	 */
	private int deviceType = -1;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		setContentView(deviceInfo == null ? R.layout.deviceinfo_add : R.layout.deviceinfo_modify);
		initReceiver(11, Constat.DEVICEADD_ACTION);
		deviceInfoDao = new DeviceInfoDao(context);
		deviceInfoName_et = (EditText) findViewById(R.id.deviceInfoName_et);
		selectedRoom_tv = (TextView) findViewById(R.id.selectedRoom_tv);
		rooms_list = new RoomDao(context).selAllRoom();
		// 修改时为设备所在的房间,添加时为当前选择的房间,还没有选择时为第一个房间
		int roomNo = deviceInfo == null ? Constat.ROOMNO : deviceInfo.getRoomNo();
		// If several rooms share the number, the last match wins.
		for (Room r : rooms_list) {
			if (r.getRoomNo() == roomNo) {
				room = r;
			}
		}
		// The first room is taken only when no room has ever been chosen (roomNo -1). A stale
		// roomNo that matches no room leaves room null, so save asks for a room.
		if (room == null && roomNo == -1 && rooms_list.size() > 0) {
			room = rooms_list.get(0);
		}
		if (room != null) {
			selectedRoom_tv.setText(room.getName());
		}
		if (deviceInfo == null) {
			final List<String> deviceTypes = DeviceTypeUtil.getAllDeviceType(context);
			ListView deviceType_lv = (ListView) findViewById(R.id.listView);
			deviceType_lv.setAdapter(new ArrayAdapter<String>(context, R.layout.devicetype_item,
					R.id.deviceType_tv, deviceTypes));
			deviceType_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Converts the shown type name back to its numeric type; the list position
					// itself is not used as the type.
					deviceType = DeviceTypeUtil.getDeviceTypeByDeviceTypeName(deviceTypes.get(position), context);
				}
			});
		} else {
			deviceType = deviceInfo.getDeviceType();
			deviceInfoName_et.setText(deviceInfo.getDeviceName());
			((TextView) findViewById(R.id.deviceType_tv)).setText(DeviceUtil.getDeviceTypeName(deviceType));
		}
	}

	/**
	 * 弹出房间选择列表
	 */
	public void selectRoom(View v) {
		if (rooms_list.size() == 0) {
			ToastUtil.showToast(context, R.string.noRoom);
			return;
		}
		popupWindow = PopupWindowUtil.showRoomPopup(context, rooms_list);
	}

	/**
	 * 选中房间,标签为房间在列表中的位置
	 */
	public void selRoom(View v) {
		// The popup is built from rooms_list, so the tag position indexes the same list.
		room = rooms_list.get((Integer) v.getTag());
		selectedRoom_tv.setText(room.getName());
		PopupWindowUtil.disPopup(popupWindow);
	}

	public void save(View v) throws UnsupportedEncodingException {
		String name = deviceInfoName_et.getText().toString().trim();
		if (!checkName(name, R.string.nameNull, R.string.nameTooLong)) {
			return;
		}
		if (room == null) {
			ToastUtil.showToast(context, R.string.pleaseSelectRoom);
			return;
		}
		if (deviceType == -1) {
			ToastUtil.showToast(context, R.string.selectDevice);
			return;
		}
		newDeviceInfo = new DeviceInfo();
		newDeviceInfo.setDeviceName(name);
		newDeviceInfo.setDeviceType(deviceType);
		newDeviceInfo.setRoomNo(room.getRoomNo());
		if (deviceInfo != null) {
			// Only name and room are compared, since the type cannot be edited in modify mode.
			if (name.equals(deviceInfo.getDeviceName()) && room.getRoomNo() == deviceInfo.getRoomNo()) {
				ToastUtil.showToast(context, R.string.deviceNotModify);
				return;
			}
			newDeviceInfo.setDeviceInfoNo(deviceInfo.getDeviceInfoNo());
		} else {
			// 空调界面每个房间只控制一台空调,电视界面最多两台电视
			int count = deviceInfoDao.queryDeviceInfoByDeviceTypeAndRoomNo(deviceType, room.getRoomNo()).size();
			// Example: a room already holding two type-6 devices gives a count of 2 and the add is
			// refused; with one such device it is allowed.
			if (deviceType == 5 && count >= 1) {
				ToastUtil.showToast(context, R.string.add_error_room_has_air);
				return;
			}
			if (deviceType == 6 && count >= 2) {
				ToastUtil.showToast(context, R.string.add_error_room_has_tv);
				return;
			}
			List<Integer> deviceInfoNos = new ArrayList<Integer>();
			for (DeviceInfo d : deviceInfoDao.selAllDeviceInfo()) {
				deviceInfoNos.add(d.getDeviceInfoNo());
			}
			newDeviceInfo.setDeviceInfoNo(Tools.getAvailableIndex(deviceInfoNos));
		}
		// 0 adds and 1 modifies. The sent object stays in newDeviceInfo for onRecordSaved.
		sendRecord(new TableManage().getTableManagementReq(deviceInfo == null ? 0 : 1, newDeviceInfo, "deviceInfo"));
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onRecordSaved() {
		deviceInfoDao.insDeviceInfo(newDeviceInfo);
		finish();
	}

	@Override
	protected void onRecordRefused(int result) {
		// 0xfa shows the index-exists message; every other non-zero result shows a generic
		// failure.
		ToastUtil.showToast(context, result == 0xfa ? R.string.add_index_exist : R.string.fail);
	}
}
