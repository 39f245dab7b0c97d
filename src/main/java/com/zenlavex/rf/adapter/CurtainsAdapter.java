/*
 * Shows curtain and screen devices as tiles whose image reflects the last action stored in
 * status_map, keyed by deviceInfoNo. setData replaces the list and the map together. A device with
 * no entry in the map is drawn as closed.
 */
package com.zenlavex.rf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.constat.ScreenPixel;

import java.util.List;
import java.util.Map;

/**
 * 窗帘(及幕布)适配器,按设备最后一次成功的动作(0关,1开,6停)显示状态图片
 */
public class CurtainsAdapter extends BaseAdapter {
	private List<DeviceInfo> curtains_list;
	private Map<Integer, Integer> status_map;
	private LayoutInflater inflater;
	private int itemW, itemH;

	public CurtainsAdapter(Context context, List<DeviceInfo> curtains_list,
			Map<Integer, Integer> status_map) {
		this.curtains_list = curtains_list;
		this.status_map = status_map;
		inflater = LayoutInflater.from(context);
		// Uses 473x370 of the 960x640 design, scaled with integer division: on 1920x1080 this is
		// 946 by 624 (624.375 truncated).
		itemW = ScreenPixel.SCREEN_WIDTH * 473 / 960;// 根据分辨率调整item宽高
		itemH = ScreenPixel.SCREEN_HEIGHT * 370 / 640;
	}

	public void setData(List<DeviceInfo> curtains_list, Map<Integer, Integer> status_map) {
		this.curtains_list = curtains_list;
		this.status_map = status_map;
	}

	@Override
	public int getCount() {
		return curtains_list.size();
	}

	@Override
	public Object getItem(int position) {
		return curtains_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.curtain_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemW, itemH));
		}
		DeviceInfo curtain = curtains_list.get(position);
		Integer status = status_map.get(curtain.getDeviceInfoNo());
		// Type 15 picks the screen_* images; every other device type uses the curtain_* images.
		boolean isScreen = curtain.getDeviceType() == 15;
		int picId;
		// status is an Integer taken from the map, so the null check must come first to avoid
		// unboxing null. Any value other than 1 or 6, including 0 or a missing entry, falls
		// through to the closed image.
		if (status != null && status == 1) {
			picId = isScreen ? R.drawable.screen_on : R.drawable.curtain_on;
		} else if (status != null && status == 6) {
			picId = isScreen ? R.drawable.screen_stop : R.drawable.curtain_stop;
		} else {
			picId = isScreen ? R.drawable.screen_off : R.drawable.curtain_off;
		}
		((ImageView) convertView.findViewById(R.id.curtainStatus_iv)).setImageResource(picId);
		((TextView) convertView.findViewById(R.id.deviceName_tv)).setText(curtain.getDeviceName());
		return convertView;
	}
}
