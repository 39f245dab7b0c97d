/*
 * Shows each Scene as a tile whose text is the scene name and whose background is the picture
 * chosen by the scene's picture id. The tile's text view carries the scene number as its tag and
 * shares the long-click listener passed in, so a long press can tell which scene was pressed.
 * Tiles are recycled through a holder stored in the view's tag.
 */
package com.zenlavex.rf.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.SceneActivity;
import com.zenlavex.rf.bo.Scene;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.utils.SceneUtil;

import java.util.List;

public class ScenesAdapter extends BaseAdapter {
	private static final String TAG = "ScenesAdapter";
	private List<Scene> scenes_list;
	private LayoutInflater inflater;
	private int itemW, itemH;
	SceneActivity.LearnLongClick learnLongClick;

	public ScenesAdapter(Context context, List<Scene> scenes_list, SceneActivity.LearnLongClick learnLongClick) {
		this.scenes_list = scenes_list;
		this.learnLongClick = learnLongClick;
		inflater = LayoutInflater.from(context);

		// Takes 220/960 of the width by 220/640 of the height; 1920x1080 gives 440x371 after
		// integer division.
		itemW = ScreenPixel.SCREEN_WIDTH * 220 / 960;// 根据分辨率调整item宽高
        itemH = ScreenPixel.SCREEN_HEIGHT * 220 / 640;// 根据分辨率调整item宽高
		Log.d(TAG, "itemW=" + itemW + ",itemH=" + itemH);
	}

	public void setData(List<Scene> scenes_list) {
		this.scenes_list = scenes_list;
	}

	@Override
	public int getCount() {
		return scenes_list.size();
	}

	@Override
	public Object getItem(int position) {
		return scenes_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Scene scene = scenes_list.get(position);
		String sceneName = scene.getSceneName();

		SceneHolder sceneHolder;
		if (convertView == null) {
			sceneHolder = new SceneHolder();
			convertView = inflater.inflate(R.layout.scene_item, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemW, itemH);//根据分辨率调整item宽高
			convertView.setLayoutParams(param);
			sceneHolder.scene_tv = (TextView) convertView.findViewById(R.id.scene_tv);// 模式的名称
			convertView.setTag(sceneHolder);
		} else {
			sceneHolder = (SceneHolder) convertView.getTag();
		}

		sceneHolder.scene_tv.setText(sceneName);
		// SceneUtil maps the stored picture id to a drawable resource. It is reapplied on every
		// bind because a recycled tile still shows the previous scene's picture.
		sceneHolder.scene_tv.setBackgroundResource(SceneUtil.getScenePicId(scene.getPicId()));
		// A boxed Integer scene number, available to whatever handles the long click on this view.
		sceneHolder.scene_tv.setTag(scene.getSceneNo());
		sceneHolder.scene_tv.setOnLongClickListener(learnLongClick);
		return convertView;
	}

	private class SceneHolder {
		private TextView scene_tv;
	}
}
