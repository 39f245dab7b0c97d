/*
 * Base class for tab screens with a collapsible left column of tab buttons. Each subclass names
 * its own tab. Tapping another tab starts that screen; tapping its own tab, or the check box,
 * shows or hides the column.
 */
package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * 带左侧选项栏(设备、情景、安防、设置)的界面
 */
public abstract class TabsActivity extends Activity {
	private LinearLayout leftColoumn;// 左侧选项栏
	private CheckBox checkBox;

	/** 本界面所在选项的按钮id */
	protected abstract int ownTabId();

	@Override
	public void setContentView(int layoutResID) {
		// The views are looked up right after the layout is set, so every layout a subclass passes
		// here must contain leftColoumn and left_top_check.
		super.setContentView(layoutResID);
		leftColoumn = (LinearLayout) findViewById(R.id.leftColoumn);
		checkBox = (CheckBox) findViewById(R.id.left_top_check);
	}

	/**
	 * 切换功能.设备、情景、安防信息、设置;点击本界面的选项时显示或隐藏左侧选项栏
	 */
	public void selectType(View v) {
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.device_btn:
			screen = MainActivity.class;
			break;
		case R.id.scene_btn:
			screen = SceneActivity.class;
			break;
		case R.id.security_btn:
			screen = SecurityActivity.class;
			break;
		case R.id.setting_btn:
			screen = SettingsActivity.class;
			break;
		}
		// screen is used only for another tab; for this screen's own tab, the switch result is
		// ignored.
		if (v.getId() != ownTabId()) {
			startActivity(new Intent(this, screen));
		} else if (leftColoumn.getVisibility() == View.VISIBLE) {
			leftColoumn.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			leftColoumn.setVisibility(View.GONE);
			checkBox.setChecked(false);
		} else {
			leftColoumn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 左侧选项栏显示/隐藏点击事件
	 */
	public void checkOnClick(View view) {
		Animation animation;
		// The check box state, already toggled by the click, decides whether the column is shown.
		if (checkBox.isChecked()) {
			animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			leftColoumn.setVisibility(View.VISIBLE);
		} else {
			animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			leftColoumn.setVisibility(View.GONE);
		}
		leftColoumn.startAnimation(animation);
	}
}
