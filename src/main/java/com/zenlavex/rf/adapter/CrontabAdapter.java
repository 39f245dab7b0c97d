/*
 * Feeds a list of timers to a list view: each row shows the timer name, the name of the target
 * device (looked up in the local device table by deviceInfoNo), the time as HH:MM, the repeat days
 * and an on or off icon. Row size is scaled from the screen size held in ScreenPixel. setData only
 * swaps the list reference, so the caller still has to call notifyDataSetChanged for the view to
 * refresh.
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
import com.zenlavex.rf.bo.Crontab;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.dao.DeviceInfoDao;

import java.util.List;

/**
 * 定时列表适配器:名称、设备、时间、重复的星期和开关动作
 */
public class CrontabAdapter extends BaseAdapter {
	private Context context;
	private List<Crontab> crontab_list;
	private LayoutInflater inflater;
	private DeviceInfoDao deviceInfoDao;
	private int itemWidth, itemHeight;

	public CrontabAdapter(List<Crontab> crontab_list, Context context) {
		this.context = context;
		this.crontab_list = crontab_list;
		inflater = LayoutInflater.from(context);
		deviceInfoDao = new DeviceInfoDao(context);
		// Scales the 874x84 part of the 960x640 design to the real screen using integer division;
		// a 1920x1080 screen gives 1920*874/960 = 1748 by 1080*84/640 = 141 (141.75 truncated).
		itemWidth = ScreenPixel.SCREEN_WIDTH * 874 / 960;// 根据分辨率调整item宽高
		itemHeight = ScreenPixel.SCREEN_HEIGHT * 84 / 640;
	}

	public void setData(List<Crontab> crontab_list) {
		this.crontab_list = crontab_list;
	}

	@Override
	public int getCount() {
		return crontab_list.size();
	}

	@Override
	public Object getItem(int position) {
		return crontab_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row gets the fixed layout params; recycled rows keep the ones
		// they already have.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.timing_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		}
		Crontab crontab = crontab_list.get(position);
		// This runs one database query for each row drawn. A timer whose device no longer exists
		// shows an empty device name instead of failing. Any action other than 1 shows the off
		// icon.
		DeviceInfo deviceInfo = deviceInfoDao.queryDeviceInfoByDeviceInfoNo(crontab.getDeviceInfoNo());
		((TextView) convertView.findViewById(R.id.timing_describle_tv)).setText(crontab.getName());
		((TextView) convertView.findViewById(R.id.timing_deviceType_tv))
				.setText(deviceInfo == null ? "" : deviceInfo.getDeviceName());
		((TextView) convertView.findViewById(R.id.timing_time_tv))
				.setText(String.format("%02d:%02d", crontab.getHour(), crontab.getMinute()));
		((TextView) convertView.findViewById(R.id.timing_circle_tv)).setText(getWeekText(crontab.getWeek()));
		((ImageView) convertView.findViewById(R.id.timing_OnOff_iv))
				.setImageResource(crontab.getAction() == 1 ? R.drawable.on : R.drawable.off);
		return convertView;
	}

	/** week的第0位为星期一……第6位为星期日,0为只执行一次 */
	private String getWeekText(int week) {
		if (week == 0) {
			return context.getString(R.string.single_once);
		}
		String[] weekNames = context.getResources().getStringArray(R.array.week);
		StringBuilder text = new StringBuilder();
		// Only bits 0 to 6 are read, so higher bits of the byte are ignored; week 5 (binary 101)
		// yields weekNames[0] and weekNames[2] joined by a space, and trim removes the trailing
		// space.
		for (int i = 0; i < 7; i++) {
			if ((week & (1 << i)) != 0) {
				text.append(weekNames[i]).append(' ');
			}
		}
		return text.toString().trim();
	}
}
