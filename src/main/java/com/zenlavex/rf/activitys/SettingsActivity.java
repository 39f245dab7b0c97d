/*
 * Settings tab: a list built from R.array.setting_type. Its first five positions open the room,
 * device, scene, timing and camera management screens; any later position runs an update check
 * instead.
 */
package com.zenlavex.rf.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.rf.update.UpdateApkManager;

/**
 * 设置界面:R.array.setting_type的各项进入房间、设备、情景、定时管理,摄像头管理和检查版本更新
 */
public class SettingsActivity extends TabsActivity implements AdapterView.OnItemClickListener {
	private Context context;

	@Override
	protected int ownTabId() {
		return R.id.setting_btn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		context = this;
		ListView setting_lv = (ListView) findViewById(R.id.seting_select_lv);
		setting_lv.setAdapter(new ArrayAdapter<String>(context, R.layout.setting_item, R.id.title,
				getResources().getStringArray(R.array.setting_type)));
		setting_lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Class<?> screen = null;
		// These positions must stay in the same order as the entries of R.array.setting_type.
		switch (position) {
		case 0:
			screen = RoomsListActivity.class;
			break;
		case 1:
			screen = DevicesListActivity.class;
			break;
		case 2:
			screen = SceneListActivity.class;
			break;
		case 3:
			screen = TimingsListActivity.class;
			break;
		case 4:
			screen = CamerasListActivity.class;
			break;
		default:
			// 检查更新要访问网络,不能在主线程中进行;更新对话框由该线程的Looper处理
			new Thread() {
				@Override
				public void run() {
					// prepare must come before the manager is created on this thread. loop then
					// blocks, so the thread keeps serving messages afterwards.
					Looper.prepare();
					new UpdateApkManager(context).checkVersionUpdate();
					Looper.loop();
				}
			}.start();
			// Returns here so that startActivity is never called with a null screen.
			return;
		}
		startActivity(new Intent(context, screen));
	}
}
