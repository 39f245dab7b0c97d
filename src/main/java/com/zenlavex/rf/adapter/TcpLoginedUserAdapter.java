/*
 * Fills a drop-down of previously logged-in users, one row per Gateway, showing its user name and
 * an icon. The first, middle and last rows get different backgrounds so that the list reads as one
 * block. The icon is tagged with its row position, so a handler can tell which Gateway it belongs
 * to. Row views are recycled through a holder kept in each view's tag.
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
import com.zenlavex.rf.bo.Gateway;
import com.zenlavex.rf.constat.ScreenPixel;

import java.util.List;

public class TcpLoginedUserAdapter extends BaseAdapter {
	private List<Gateway> tcpGateways_list;
	/**
	 * Cached row count used only for the last-row background; the constructor and setData refresh
	 * it.
	 */
	private int count = 0;
	private LayoutInflater inflater;
	private int itemWidth, itemHeight;// item宽高

	public TcpLoginedUserAdapter(Context context,  List<Gateway> tcpGateways_list) {
		this.tcpGateways_list = tcpGateways_list;
		count = tcpGateways_list.size();
		inflater = LayoutInflater.from(context);

		// Takes 61/640 of the height and 497/960 of the width, so a 960x640 screen gives 497x61.
		itemHeight = ScreenPixel.SCREEN_HEIGHT * 61 / 640;// 根据分辨率调整item宽高
        itemWidth = ScreenPixel.SCREEN_WIDTH * 497 / 960;// 根据分辨率调整item宽高
	}

	@Override
	public int getCount() {
		return tcpGateways_list.size();
	}

	public void setData(List<Gateway> tcpGateways_list) {
		this.tcpGateways_list = tcpGateways_list;
		count = tcpGateways_list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return tcpGateways_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoginedViewHolder holder = null;
		if (convertView == null) {

			holder = new LoginedViewHolder();
			convertView = inflater.inflate(R.layout.login_user_select_popu_item, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, itemHeight);
			convertView.setLayoutParams(param);
			holder.textView = (TextView) convertView.findViewById(R.id.login_user_name_tv);
			holder.imageView = (ImageView) convertView.findViewById(R.id.login_user_delete_iv);

			convertView.setTag(holder);
		} else {
			holder = (LoginedViewHolder) convertView.getTag();
		}

		// Checked in order: with 3 users, rows 0, 1 and 2 get the up, middle and down backgrounds.
		// A single user gets only the up background, because position 0 matches first.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.login_drop_up_n);
		} else if (position + 1 == count && count > 1) {
			convertView.setBackgroundResource(R.drawable.login_drop_down_n);
		} else {
			convertView.setBackgroundResource(R.drawable.login_drop_middle_n);
		}

		Gateway gateway = tcpGateways_list.get(position);
		holder.textView.setText(gateway.getUserName());
		// An Integer position, usable with getItem to reach the Gateway whose icon was pressed.
		holder.imageView.setTag(position);
		return convertView;
	}

	private static class LoginedViewHolder {
		private TextView textView;
		private ImageView imageView;
	}

}
