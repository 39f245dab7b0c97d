/*
 * Lists every stored scene in rows, and opens SceneMoidfyActivity with the chosen Scene as the
 * "scene" extra when a row is clicked or selected. onCreate loads the scenes once, and each
 * onResume queries the database again and installs a new adapter, so edits made in the other
 * screen show on return. The row listeners index into the activity's scenes_list, which is the
 * same list the current adapter holds, so a position always maps to the scene drawn in that row.
 */
package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.rf.bo.Scene;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.dao.SceneDao;
import com.zenlavex.rf.utils.SceneUtil;

import java.util.List;

public class SceneListActivity extends Activity {
	private String TAG = "ScreenListActivity";
	private Context context;
	private SceneDao sceneDao;
	private ListView scene_lv;
	private List<Scene> scenes_list;
	private SceneAdapter scenesAdapter;
	private ImageButton banner_add_ib; // 添加按钮(右上角按钮)
	private TextView banner_title_tv;// 顶部标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_manage);
		initObject();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// The list built in onCreate is emptied and replaced with a fresh query, and a new adapter
		// is bound so rows and listener positions refer to the same data.
		scenes_list.clear();
		scenes_list = null;
		scenesAdapter = null;
		scenes_list = sceneDao.selAllScene();// 获取数据库的数据
		scenesAdapter = new SceneAdapter(context, scenes_list);// 初始化adapter
		scene_lv.setAdapter(scenesAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResource();
	}

	/**
	 * 初始化相关控件
	 */
	private void initObject() {
		context = this;
		sceneDao = new SceneDao(context);
		scenes_list = sceneDao.selAllScene();// 获取数据库的数据
		scenesAdapter = new SceneAdapter(context, scenes_list);// 初始化adapter
		scene_lv = (ListView) findViewById(R.id.scene_lv);// 初始化listView

		banner_add_ib = (ImageButton) findViewById(R.id.banner_add_ib);
		// Hidden rather than removed, so the banner layout keeps its space.
		banner_add_ib.setVisibility(View.INVISIBLE);
		banner_title_tv = (TextView) findViewById(R.id.banner_title_tv);
		banner_title_tv.setText(context.getString(R.string.scene));

		scene_lv.setAdapter(scenesAdapter);
		// Selection fires when a row gains focus from keys or a trackball rather than a touch, and
		// leads to the same screen as a click.
		scene_lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {// 选中ListView项事件

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						System.out.println("是否单击了listveiw的项1111");
						Intent intent = new Intent(context,
								SceneMoidfyActivity.class);// 跳转
						Scene scene = scenes_list.get(position);
						// Passing a Scene as an extra requires Scene to be Serializable or
						// Parcelable.
						intent.putExtra("scene", scene);
						context.startActivity(intent);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		scene_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 单击ListView事件

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						System.out.println("是否单击了listveiw的项2222");
						Intent intent = new Intent(context,
								SceneMoidfyActivity.class);// 跳转
						Scene scene = scenes_list.get(position);
						intent.putExtra("scene", scene);
						context.startActivity(intent);
					}
				});
	}

	/**
	 * Only the banner's back button closes the screen; any other view id does nothing.
	 */
	public void back(View view) {
		switch (view.getId()) {
		case R.id.banner_back_bt:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 释放资源
	 */
	private void releaseResource() {

	}

	/**
	 * 场景设备名Adapter
	 */
	public class SceneAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<Scene> scenes_list;
		private int itemWidth;
		private int itemHeight;
		/**
		 * Row count captured at construction or in setData; used only to decide which row gets the
		 * bottom background.
		 */
		private int size = 0;

		public SceneAdapter(Context context, List<Scene> scenes_list) {
			this.context = context;
			this.scenes_list = scenes_list;
			size = scenes_list.size();
			inflater = LayoutInflater.from(context);
			// Rows are scaled from a 960x640 layout: a 1920x1280 screen gives 1920*874/960 = 1748
			// by 1280*84/640 = 168 pixels.
			itemWidth = ScreenPixel.SCREEN_WIDTH * 874 / 960;
			itemHeight = ScreenPixel.SCREEN_HEIGHT * 84 / 640;
		}

		/**
		 * 设置列表数据
		 */
		public void setData(List<Scene> scenes_list) {
			this.scenes_list = scenes_list;
			this.size = scenes_list.size();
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
			// The id is simply the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is offered; its looked-up children
			// are cached in the tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.scenes_item, null);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						itemWidth, itemHeight);
				convertView.setLayoutParams(param);
				holder.scenePic_iv = (ImageView) convertView
						.findViewById(R.id.scenePic_iv);
				holder.sceneName_tv = (TextView) convertView
						.findViewById(R.id.sceneName_tv);
				holder.editorPic_iv = (ImageView) convertView
						.findViewById(R.id.edit_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// With three scenes, row 0 gets the top background, row 1 the middle and row 2 the
			// bottom; with a single scene, row 0 is both first and last, and the top background
			// wins.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.setting_top_item_selector);
			} else if (position == size - 1) {
				convertView.setBackgroundResource(R.drawable.setting_down_item_selector);
			} else {
				convertView.setBackgroundResource(R.drawable.setting_middle_item_selector);
			}
			Scene screenInfo = scenes_list.get(position);
			System.out.println("依次打印对应的情景图片id："
					+ screenInfo.getPicId());
			int id = screenInfo.getPicId();
			// Only picture ids 1 to 8 are mapped to an image; for other ids the image background
			// is left unchanged.
			if (id >= 1 && id <= 8) {
				holder.scenePic_iv.setBackgroundResource(SceneUtil
						.getScenePicIdByscenePicId(screenInfo.getPicId()));
			}
			// The name is trimmed for display, so it must not be null.
			holder.sceneName_tv.setText(screenInfo.getSceneName().trim());
			holder.editorPic_iv.setImageResource(R.drawable.edit_icon);

			return convertView;
		}

		private class ViewHolder {
			private ImageView scenePic_iv;
			private TextView sceneName_tv;
			private ImageView editorPic_iv;
		}

	}
}
