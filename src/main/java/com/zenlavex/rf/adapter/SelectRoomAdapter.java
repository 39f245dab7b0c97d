/*
 * Lists Room names as compact rows for picking a room. Each row's name view is tagged with its
 * position, so a click on it can be mapped back to an entry in the list. A holder stored in the
 * row's tag avoids repeated lookups on recycled rows.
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

public class SelectRoomAdapter extends BaseAdapter {

	private List<Room> rooms_list;// 房间列表
	/**
	 * Captured once in the constructor; no method here updates it.
	 */
	private int size;// 房间个数
	private LayoutInflater inflater;
	private int itemWidth;// 条目宽度
	private int itemHeight;// 条目高度
	private int roomNo;// 房间号

	public SelectRoomAdapter(Context context, List<Room> rooms_list) {
		this.rooms_list = rooms_list;
		size = rooms_list.size();
		inflater = LayoutInflater.from(context);

		// Takes 254/960 of the width and 57/640 of the height, so a 960x640 screen gives 254x57.
		itemWidth = ScreenPixel.SCREEN_WIDTH * 254 / 960;// 根据分辨率调整item宽高
        itemHeight = ScreenPixel.SCREEN_HEIGHT * 57 / 640;// 根据分辨率调整item宽高
	}

	/**
	 * Stores a room number only; the room list itself cannot be replaced after construction.
	 */
	public void setData(int roomNo) {
		this.roomNo = roomNo;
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
			convertView = inflater.inflate(R.layout.select_room_item, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, itemHeight);
			convertView.setLayoutParams(param);

			holder.roomName_tv = (TextView) convertView.findViewById(R.id.roomName_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position < size - 1) {
			convertView.setBackgroundResource(R.drawable.select_splite);
		} else {
			convertView.setBackgroundResource(R.drawable.select_splite);
		}

		Room room = rooms_list.get(position);

		room.getRoomNo();
		// An Integer position; passing it to getItem yields the Room that this row shows.
		holder.roomName_tv.setTag(position);
		holder.roomName_tv.setText(room.getName());

		return convertView;
	}

	private static class ViewHolder {
		private TextView roomName_tv;
	}

}
