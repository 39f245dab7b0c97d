/*
 * Maps a scene picture number from 1 to 8 to one of four parallel sets of drawables: icon, list
 * icon, and unselected or selected picture. All lookups go through pos(), so every set is indexed
 * the same way.
 */
package com.zenlavex.rf.utils;

import com.zenlavex.rf.activitys.R;

/**
 * 情景图片标号[1~8]与图片资源的对应
 */
public class SceneUtil {

	/**
	 * The four arrays must keep the same order, because one position picks the same picture in
	 * each.
	 */
	private static final int[] SCENE_PICS = { R.drawable.c_gohome, R.drawable.c_leave_home,
			R.drawable.c_eat, R.drawable.c_rest, R.drawable.c_read, R.drawable.c_receive_visitor,
			R.drawable.c_meetting, R.drawable.c_go_up };

	private static final int[] SCENE_LIST_PICS = { R.drawable.c_gohome84,
			R.drawable.c_leave_home84, R.drawable.c_eat84, R.drawable.c_rest84,
			R.drawable.c_read84, R.drawable.c_receive_visitor84, R.drawable.c_meetting84,
			R.drawable.c_go_up84 };

	private static final int[] SCENE_PICS_N = { R.drawable.c_gohome120_n,
			R.drawable.c_leave_home_120_n, R.drawable.c_eat_120_n, R.drawable.c_rest_120_n,
			R.drawable.c_read_120_n, R.drawable.c_receive_visitor_120_n,
			R.drawable.c_meetting_120_n, R.drawable.c_go_up_120_n };

	private static final int[] SCENE_PICS_P = { R.drawable.c_gohome120_p,
			R.drawable.c_leave_home_120_p, R.drawable.c_eat_120_p, R.drawable.c_rest_120_p,
			R.drawable.c_read_120_p, R.drawable.c_receive_visitor_120_p,
			R.drawable.c_meetting_120_p, R.drawable.c_go_up_120_p };

	/** 标号超出[1~8]时按1处理 */
	private static int pos(int picId) {
		// Turns 1 to 8 into array index 0 to 7, so 3 gives 2. Values such as 0 or 9 give 0, the
		// first picture, so an array access never goes out of range.
		return picId >= 1 && picId <= 8 ? picId - 1 : 0;
	}

	/** 情景界面的情景图标 */
	public static int getScenePicId(int picId) {
		return SCENE_PICS[pos(picId)];
	}

	/** 情景列表中的小图标 */
	public static int getScenePicIdByscenePicId(int picId) {
		return SCENE_LIST_PICS[pos(picId)];
	}

	/** 情景修改界面中的图片,选中与未选中 */
	public static int getSceneSelectorIdByScenePicId(int picId, boolean isSelected) {
		return isSelected ? SCENE_PICS_P[pos(picId)] : SCENE_PICS_N[pos(picId)];
	}
}
