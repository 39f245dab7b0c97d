/*
 * Keeps scenes in the local "scene" table. selAllScene reads every row sorted by sceneNo. insScene
 * adds or replaces a scene by number. updScene changes the name and picture of an existing scene.
 */
package com.zenlavex.rf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.rf.bo.Scene;

import java.util.ArrayList;
import java.util.List;

public class SceneDao {
	private DBHelper helper;

	public SceneDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public List<Scene> selAllScene() {
		List<Scene> scenes = new ArrayList<Scene>();
		Cursor cursor = helper.getReadableDatabase().query("scene", null, null, null, null, null,
				"sceneNo");
		while (cursor.moveToNext()) {
			Scene scene = new Scene();
			scene.setSceneNo(cursor.getInt(cursor.getColumnIndex("sceneNo")));
			scene.setPicId(cursor.getInt(cursor.getColumnIndex("picId")));
			scene.setSceneName(cursor.getString(cursor.getColumnIndex("sceneName")));
			scenes.add(scene);
		}
		cursor.close();
		return scenes;
	}

	/** 添加情景,情景号已存在时覆盖 */
	public void insScene(Scene scene) {
		ContentValues values = new ContentValues();
		values.put("sceneNo", scene.getSceneNo());
		values.put("picId", scene.getPicId());
		values.put("sceneName", scene.getSceneName());
		// A row whose sceneNo is already present is deleted and re-inserted with these values.
		helper.getWritableDatabase().insertWithOnConflict("scene", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updScene(int sceneNo, String sceneName, int picId) {
		ContentValues values = new ContentValues();
		values.put("sceneName", sceneName);
		values.put("picId", picId);
		// sceneNo itself is never changed. If no scene has this number, nothing is written.
		helper.getWritableDatabase().update("scene", values, "sceneNo = ?",
				new String[] { String.valueOf(sceneNo) });
	}
}
