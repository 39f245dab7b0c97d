/*
 * Lists devices for management, with each row showing an icon, the device name and a type name
 * from DeviceUtil. Each row keeps a ViewHolder in its view tag, so findViewById runs only when the
 * row is first inflated. setData swaps the list without notifying the view.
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
import com.zenlavex.rf.utils.DeviceUtil;

import java.util.List;

/**
 * 设备管理列表适配器
 */
public class DevicesAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceInfo> deviceInfos_list;
	private LayoutInflater inflater;
	private int itemWidth, itemHeight;

	public DevicesAdapter(Context context, List<DeviceInfo> deviceInfos_list) {
		this.context = context;
		this.deviceInfos_list = deviceInfos_list;
		inflater = LayoutInflater.from(context);
		// Uses the same 874x84-of-960x640 scaling as the timer list, so rows in both lists have
		// the same size.
		itemWidth = ScreenPixel.SCREEN_WIDTH * 874 / 960;// 根据分辨率调整item宽高
		itemHeight = ScreenPixel.SCREEN_HEIGHT * 84 / 640;
	}

	public void setData(List<DeviceInfo> deviceInfos_list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.devices_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			holder.devicePic_iv = (ImageView) convertView.findViewById(R.id.devicePic_iv);
			holder.deviceName_tv = (TextView) convertView.findViewById(R.id.deviceName_tv);
			holder.deviceType_tv = (TextView) convertView.findViewById(R.id.deviceType_tv);
			// The tag is what lets the else branch recover the holder, so any recycled view passed
			// in must have been inflated by this adapter.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceInfo deviceInfo = deviceInfos_list.get(position);
		int deviceType = deviceInfo.getDeviceType();
		// 情景(13)等在设备列表中没有图标的设备类型不显示图片
		if (deviceType != 13 && (DeviceUtil.getDevicePicIdByDeviceType(deviceType) != -1 || deviceType == 15)) {
			holder.devicePic_iv.setImageDrawable(DeviceUtil.getDevicePicIdByDeviceType(context, deviceType));
		} else {
			// The image must be cleared, because a recycled row could still show the previous
			// device's icon.
			holder.devicePic_iv.setImageDrawable(null);
		}
		holder.deviceName_tv.setText(deviceInfo.getDeviceName());
		holder.deviceType_tv.setText(DeviceUtil.getDeviceTypeName(deviceType));
		return convertView;
	}

	/**
	 * Caches the three child views of one row so rebinding a row needs no lookups.
	 */
	private static class ViewHolder {
		private ImageView devicePic_iv;
		private TextView deviceName_tv;
		private TextView deviceType_tv;
	}
}
