/*
 * Lists Room names in fixed-size rows whose background depends on whether the row is first, last
 * or in between, so the group shows distinct top and bottom ends. Row views are recycled through a
 * holder kept in each view's tag.
 */
package com.zenlavex.rf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.ScreenPixel;

import java.util.List;

public class RoomsAdapter extends BaseAdapter {

	private List<Room> rooms_list;// 房间数据
	private LayoutInflater inflater; // layout 容器
	/**
	 * Cached row count used for the bottom-row test; only the constructor and setData refresh it,
	 * while getCount reads the list directly.
	 */
	private int size = 0; // 数据个数
	private int itemWidth,itemHeight; // view的宽度,高度,根据屏幕密度调整

	public RoomsAdapter(Context context, List<Room> rooms_list) {
		this.rooms_list = rooms_list;
		size = rooms_list.size();
		inflater = LayoutInflater.from(context);
		
		// Takes 874/960 of the screen width and 84/640 of the height, so a 960x640 screen gives
		// 874x84.
		itemWidth = ScreenPixel.SCREEN_WIDTH * 874 / 960;//根据分辨率调整item宽高
        itemHeight = ScreenPixel.SCREEN_HEIGHT * 84 / 640;//根据分辨率调整item宽高
	}
	
	public void setData(List<Room> rooms_list){
		this.rooms_list = rooms_list;
		size = rooms_list.size();
	}

	@Override
	public int getCount() {
		return rooms_list.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.rooms_item, null);

			AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, itemHeight);//根据分辨率调整item宽高
			convertView.setLayoutParams(param);

			holder.roomName_tv = (TextView) convertView.findViewById(R.id.roomName_tv);
			holder.deleteRoom_tv = (TextView) convertView.findViewById(R.id.deleteRoom_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first match wins. With 3 rooms, position 0 gets the top style, 1 the middle and 2
		// the bottom. A single room gets only the top style, because position 0 is tested first.
		if (0 == position) {//根据位置,分别给item设置样式
			convertView.setBackgroundResource(R.drawable.setting_top_item_selector);
		} else if (position == size - 1) {
			convertView.setBackgroundResource(R.drawable.setting_down_item_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.setting_middle_item_selector);
		}

		Room room = rooms_list.get(position);
		holder.roomName_tv.setText(room.getName());

		return convertView;
	}

	private static class ViewHolder {
		private TextView roomName_tv; // 房间名
		private TextView deleteRoom_tv; // 删除房间

	}

}
