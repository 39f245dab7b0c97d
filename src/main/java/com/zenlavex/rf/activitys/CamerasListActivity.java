/*
 * Shows every locally stored camera with the name of its room. Tapping a camera opens an edit
 * screen, and the add button opens an add screen. onCreate wires the views and the click listener
 * once. onResume reloads cameras_list from the database and builds a fresh adapter, so the list
 * and the adapter always read the same snapshot.
 */
package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.rf.bo.Camera;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.RoomDao;

import java.util.List;

/**
 * 摄像头管理:列出本地的摄像头及其房间,单击进入CameraModifyActivity修改,右上角按钮添加摄像头
 */
public class CamerasListActivity extends Activity {
	private Context context;
	private CameraDao cameraDao;
	private RoomDao roomDao;
	private ListView camera_lv;
	/**
	 * Filled only in onResume. The click listener and the adapter both index into it by list
	 * position, so it must not be replaced without also resetting the adapter.
	 */
	private List<Camera> cameras_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_manage);
		context = this;
		cameraDao = new CameraDao(context);
		roomDao = new RoomDao(context);
		((TextView) findViewById(R.id.banner_title_tv)).setText(R.string.camera_manage);
		camera_lv = (ListView) findViewById(R.id.camera_lv);
		camera_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, CameraModifyActivity.class);
				// The position comes from an adapter built over this same list, so it picks the
				// tapped camera. That Camera object is passed as the "camera" extra.
				intent.putExtra("camera", cameras_list.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * 每次回到该界面都重新读数据库,显示修改或添加后的摄像头
	 */
	@Override
	protected void onResume() {
		super.onResume();
		cameras_list = cameraDao.selAllCamera();
		camera_lv.setAdapter(new CameraAdapter());
	}

	public void add(View v) {
		startActivity(new Intent(context, CameraAddActivity.class));
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 摄像头列表Adapter:摄像头名称和所在房间名称
	 */
	private class CameraAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cameras_list.size();
		}

		@Override
		public Object getItem(int position) {
			return cameras_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.camera_item, null);
			}
			Camera camera = cameras_list.get(position);
			// The room is looked up again for each row on every getView call. A camera whose room
			// number matches no room gets an empty room label instead of failing.
			Room room = roomDao.selRoomByRoomNo(camera.getRoomNo());
			((TextView) convertView.findViewById(R.id.cameraName_tv)).setText(camera.getName().trim());
			((TextView) convertView.findViewById(R.id.cameraRoomName_tv)).setText(room == null ? "" : room.getName());
			return convertView;
		}
	}
}
