package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlavex.rf.update.UpdateApkManager;

/**
 * 设置界面:R.array.setting_type的各项进入房间、设备、情景、定时管理,添加摄像头和检查版本更新
 */
public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener {
	private Context context;
	private LinearLayout leftColoumn;
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		context = this;
		leftColoumn = (LinearLayout) findViewById(R.id.leftColoumn);
		checkBox = (CheckBox) findViewById(R.id.left_top_check);
		ListView setting_lv = (ListView) findViewById(R.id.seting_select_lv);
		setting_lv.setAdapter(new ArrayAdapter<String>(context, R.layout.setting_item, R.id.title,
				getResources().getStringArray(R.array.setting_type)));
		setting_lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Class<?> screen = null;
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
			screen = CameraAddActivity.class;
			break;
		default:
			// 检查更新要访问网络,不能在主线程中进行;更新对话框由该线程的Looper处理
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					new UpdateApkManager(context).checkVersionUpdate();
					Looper.loop();
				}
			}.start();
			return;
		}
		startActivity(new Intent(context, screen));
	}

	/**
	 * 切换功能.设备、情景、安防信息、设置
	 */
	public void selectType(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.device_btn:
			intent = new Intent(this, MainActivity.class);
			break;
		case R.id.scene_btn:
			intent = new Intent(this, SceneActivity.class);
			break;
		case R.id.security_btn:
			intent = new Intent(this, SecurityActivity.class);
			break;
		case R.id.setting_btn:
			if (leftColoumn.getVisibility() == View.VISIBLE) {
				leftColoumn.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
				leftColoumn.setVisibility(View.GONE);
				checkBox.setChecked(false);
			} else {
				leftColoumn.setVisibility(View.VISIBLE);
			}
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 左侧选项栏显示/隐藏点击事件
	 */
	public void checkOnClick(View view) {
		Animation animation;
		if (checkBox.isChecked()) {
			animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
			leftColoumn.setVisibility(View.VISIBLE);
		} else {
			animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
			leftColoumn.setVisibility(View.GONE);
		}
		leftColoumn.startAnimation(animation);
	}
}
