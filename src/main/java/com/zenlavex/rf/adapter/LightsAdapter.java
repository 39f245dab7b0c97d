/*
 * Feeds a list or grid with light cards built from a DeviceInfo list. Device type 0 gets a dimmer
 * layout with a seek bar, and every other type gets a plain on/off layout. Each card is sized from
 * the screen dimensions, and its holder is cached in the view's tag so that recycled views skip
 * the view lookups. Rows whose device number is -1 stay in the count but are hidden. While
 * binding, each control gets the row position as its content description and the row's status icon
 * as its tag, and dimmer seek bars get the listener passed in at construction.
 */
package com.zenlavex.rf.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavex.rf.activitys.LightActivity;
import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.constat.ScreenPixel;

import java.util.List;

/**
 * 两路灯适配器
 * 
 */
public class LightsAdapter extends BaseAdapter {
	private static final String TAG = "LightsAdapter";
	/**
	 * Read directly on every call with no copy; setData only swaps this reference and does not
	 * itself refresh rows already on screen.
	 */
	private List<DeviceInfo> deviceInfos_list; // 从灯数据库查询的灯列表
	private LayoutInflater inflater;
	private int itemW, itemH;
	private LightActivity.DimmerLightListener dimmerLightListener; // 调光灯的监听器

	public LightsAdapter(Context context, LightActivity.DimmerLightListener dimmerLightListener,
			List<DeviceInfo> deviceInfos_list) {
		this.dimmerLightListener = dimmerLightListener;

		this.deviceInfos_list = deviceInfos_list;
		inflater = LayoutInflater.from(context);

		// Scales a 277x277 item on a 960x640 reference to the real screen, multiplying before
		// dividing so that integer truncation happens only at the end; for example, 1280x720 gives
		// 1280*277/960 = 369 wide and 720*277/640 = 311 high.
		itemW = ScreenPixel.SCREEN_WIDTH * 277 / 960;// 根据分辨率调整item宽高
        itemH = ScreenPixel.SCREEN_HEIGHT * 277 / 640;// 根据分辨率调整item宽高
		Log.d(TAG, "itemW=" + itemW + ",itemH=" + itemH);
	}
	
	public void setData(List<DeviceInfo> deviceInfos_list){
		this.deviceInfos_list = deviceInfos_list;
	}

	@Override
	public int getCount() {
		return deviceInfos_list.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceInfos_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 调光灯与普通灯使用不同的条目布局,复用时不能混用
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the deviceType == 0 test in getView, because the list only hands back a
		// recycled view of the same type, which is what lets the holder cast there match the
		// inflated layout.
		return deviceInfos_list.get(position).getDeviceType() == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DimmerLightHolder dimmerLightHolder = null;
		LightHolder lightHolder = null;
		DeviceInfo deviceInfo = deviceInfos_list.get(position);
		int deviceInfoNo = deviceInfo.getDeviceInfoNo();
		int deviceType = deviceInfo.getDeviceType();
		String lightName = deviceInfo.getDeviceName();
		Log.d(TAG, "deviceInfo=" + deviceInfo + ",position=" + position);

		if (convertView == null) {
			if (deviceType == 0) {
				dimmerLightHolder = new DimmerLightHolder();
				// Inflated without a parent, so the layout root's own size params are not applied;
				// the AbsListView params set just below decide the item size.
				convertView = inflater.inflate(R.layout.dimmer_light_item, null);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemW, itemH);// 根据分辨率调整item宽高
				convertView.setLayoutParams(param);
				dimmerLightHolder.lightStatus_iv = (ImageView) convertView.findViewById(R.id.lightStatus_iv);// 灵感灯的图片显示
				dimmerLightHolder.lightName_tv = (TextView) convertView.findViewById(R.id.lightName_tv);// 灵感灯的名称
				dimmerLightHolder.dimmerLight_sb = (SeekBar) convertView.findViewById(R.id.dimmerLight_sb);// 灵感灯的进度条
				dimmerLightHolder.lightOn_tv = (TextView) convertView.findViewById(R.id.lightOn_tv);// 灵感灯开的操作文本
				dimmerLightHolder.lightOff_tv = (TextView) convertView.findViewById(R.id.lightOff_tv);// 灵感灯关的文本

				convertView.setTag(dimmerLightHolder);
			} else {
				lightHolder= new LightHolder();
				convertView = inflater.inflate(R.layout.light_item, null);

				AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemW, itemH);// 根据分辨率调整item宽高
				convertView.setLayoutParams(param);
				lightHolder.lightStatus_iv = (ImageView) convertView.findViewById(R.id.lightStatus_iv);
				lightHolder.lightName_tv = (TextView) convertView.findViewById(R.id.lightName_tv);
				lightHolder.lightOn_tv = (TextView) convertView.findViewById(R.id.lightOn_tv);// 普通灯打开操作按钮
				lightHolder.lightOff_tv = (TextView) convertView.findViewById(R.id.lightOff_tv);// 普通灯关闭操作按钮

				convertView.setTag(lightHolder);
			}
		} else {
			// The view type keeps a dimmer view from being recycled for a plain light, so the tag
			// here always holds the holder class that matches deviceType.
			if (deviceType == 0) {
				dimmerLightHolder = (DimmerLightHolder) convertView.getTag();
			} else {
				lightHolder = (LightHolder) convertView.getTag();
			}
		}

		// A device number of -1 marks a placeholder: the slot keeps its cell but is hidden, and
		// its controls are not rebound, so they keep whatever an earlier row left in them.
		if (deviceInfoNo == -1) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);

			if (deviceType == 0) {
				// Set on every bind, replacing the listener on a recycled seek bar; the listener
				// receives the bar itself, so it can read the description and tag set below.
				dimmerLightHolder.dimmerLight_sb.setOnSeekBarChangeListener(dimmerLightListener);
				dimmerLightHolder.lightName_tv.setText(lightName);

				// The position string lets a handler find the DeviceInfo behind the control, and
				// the tag points it at this row's status icon.
				dimmerLightHolder.lightOn_tv.setContentDescription(position + "");
				dimmerLightHolder.lightOff_tv.setContentDescription(position + "");
				dimmerLightHolder.dimmerLight_sb.setContentDescription(position + "");

				dimmerLightHolder.lightOn_tv.setTag(dimmerLightHolder.lightStatus_iv);
				dimmerLightHolder.lightOff_tv.setTag(dimmerLightHolder.lightStatus_iv);
				dimmerLightHolder.dimmerLight_sb.setTag(dimmerLightHolder.lightStatus_iv);
			} else {
				lightHolder.lightName_tv.setText(lightName);

				lightHolder.lightOn_tv.setContentDescription(position + "");
				lightHolder.lightOff_tv.setContentDescription(position + "");

				lightHolder.lightOn_tv.setTag(lightHolder.lightStatus_iv);
				lightHolder.lightOff_tv.setTag(lightHolder.lightStatus_iv);
			}

		}

		return convertView;
	}

	private static class DimmerLightHolder {
		private ImageView lightStatus_iv; // 灯的图标(两路灯条目的中间图标)
		private TextView lightOn_tv; // 开灯按钮
		private TextView lightOff_tv;// 关灯按钮
		private SeekBar dimmerLight_sb;// 调光按钮，用于控制灵感灯的亮度
		private TextView lightName_tv;// 两路灯的名称
	}

	private class LightHolder {
		private ImageView lightStatus_iv; 
		private TextView lightOn_tv; 
		private TextView lightOff_tv;
		private TextView lightName_tv;
	}
}
