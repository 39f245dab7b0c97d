package com.zenlavex.rf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.SceneListActivity;
import com.zenlavex.rf.activitys.SceneMoidfyActivity;
import com.zenlavex.rf.bo.Scene;
import com.zenlavex.rf.dao.SceneDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void sceneListOpensTappedScene() {
		Scene scene = new Scene();
		scene.setSceneNo(3);
		scene.setPicId(2);
		scene.setSceneName("回家");
		new SceneDao(RuntimeEnvironment.getApplication()).insScene(scene);
		SceneListActivity activity = Robolectric.setupActivity(SceneListActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.scene_lv);
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SceneMoidfyActivity modify = Robolectric.buildActivity(SceneMoidfyActivity.class, intent).setup().get();
		assertEquals("回家", ((TextView) modify.findViewById(R.id.scene_name)).getText().toString());
	}
}
