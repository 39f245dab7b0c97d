/*
 * Builds socket cards from a DeviceInfo list with one layout for every row, each sized from the
 * screen and recycled through a holder kept in its tag. Unlike the light cards, there is no
 * placeholder or type check, so every row is shown and bound. The on and off buttons carry the row
 * position as their content description and the row's status icon as their tag, which gives a
 * click handler both the device and the icon to change.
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
import android.widget.TextView;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.constat.ScreenPixel;

import java.util.List;

/**
 * 插座适配器
 * 
 */
public class SocketsAdapter extends BaseAdapter {
	private static final String TAG = "LightsAdapter";
	private List<DeviceInfo> deviceInfos_list;
	private LayoutInflater inflater;
	private int itemW, itemH;

	public SocketsAdapter(Context context, List<DeviceInfo> deviceInfos_list) {

		this.deviceInfos_list = deviceInfos_list;
		inflater = LayoutInflater.from(context);

		// Takes 302/960 of the width and 277/640 of the height; a 960x640 screen gives 302x277.
		itemW = ScreenPixel.SCREEN_WIDTH * 302 / 960;// 根据分辨率调整item宽高
        itemH = ScreenPixel.SCREEN_HEIGHT * 277 / 640;// 根据分辨率调整item宽高

		Log.d(TAG, "itemW=" + itemW + ",itemH=" + itemH);
	}
	
	/**
	 * Only swaps the list reference; rows already on screen are not redrawn by this call.
	 */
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DeviceInfo deviceInfo = deviceInfos_list.get(position);
		String lightName = deviceInfo.getDeviceName();
		Log.d(TAG, "deviceInfo=" + deviceInfo + ",position=" + position);
		SocketHolder socketHolder = null;
		if (convertView == null) {

			socketHolder= new SocketHolder();
			convertView = inflater.inflate(R.layout.socket_item, null);

			AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemW, itemH);// 根据分辨率调整item宽高
			convertView.setLayoutParams(param);

			socketHolder.socketStatus_iv = (ImageView) convertView.findViewById(R.id.socketStatus_iv);
			socketHolder.socketName_tv = (TextView) convertView.findViewById(R.id.socketName_tv);
			socketHolder.socketOn_tv = (TextView) convertView.findViewById(R.id.socketOn_tv);// 插座打开操作按钮
			socketHolder.socketOff_tv = (TextView) convertView.findViewById(R.id.socketOff_tv);// 插座关闭操作按钮

			convertView.setTag(socketHolder);
		} else {
			socketHolder = (SocketHolder) convertView.getTag();
		}
		// The name is set on every bind, since a recycled card keeps the text of its previous
		// device.
		socketHolder.socketName_tv.setText(lightName);

		// Stored as text, so a handler has to parse it back to an int before calling getItem.
		socketHolder.socketOn_tv.setContentDescription(position + "");
		socketHolder.socketOff_tv.setContentDescription(position + "");

		// Both buttons point at the same status icon, so either button's handler can update this
		// row's picture.
		socketHolder.socketOn_tv.setTag(socketHolder.socketStatus_iv);
		socketHolder.socketOff_tv.setTag(socketHolder.socketStatus_iv);

		return convertView;
	}

	private class SocketHolder {
		private ImageView socketStatus_iv;
		private TextView socketOn_tv;
		private TextView socketOff_tv;
		private TextView socketName_tv;
	}
}
