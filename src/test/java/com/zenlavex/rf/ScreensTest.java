package com.zenlavex.rf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.rf.activitys.AirActivity;
import com.zenlavex.rf.activitys.CurtainActivity;
import com.zenlavex.rf.activitys.DevicesListActivity;
import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.SceneListActivity;
import com.zenlavex.rf.activitys.SceneMoidfyActivity;
import com.zenlavex.rf.activitys.TimingsListActivity;
import com.zenlavex.rf.activitys.TvActivity;
import com.zenlavex.rf.adapter.SocketsAdapter;
import com.zenlavex.rf.adapter.TcpLoginedUserAdapter;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.Gateway;
import com.zenlavex.rf.constat.Constat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The screens that show the local tables, filled through the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void noRoomSelected() {
		Constat.ROOMNO = -1;
	}

	static String text(View root, int id) {
		// Reads the TextView with that id under the given row or view; a missing id, or a view
		// that is not a TextView, throws.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String toast(int strId) {
		return RuntimeEnvironment.getApplication().getString(strId);
	}

	static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Robolectric does not lay out list rows by itself; populateItems creates them, so
		// getChildAt and getChildCount see the adapter's rows.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void sceneListOpensTappedScene() {
		// Scene number 3 with picture 2; as the only scene, it shows at row 0.
		Rows.scene(3, 2, "回家");
		SceneListActivity activity = Robolectric.setupActivity(SceneListActivity.class);
		ListView list = list(activity, R.id.scene_lv);
		assertEquals("回家", text(list.getChildAt(0), R.id.sceneName_tv));
		shadowOf(list).performItemClick(0);
		// The tapped row's intent is built into the modify screen, which must show the same name.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SceneMoidfyActivity modify = Robolectric.buildActivity(SceneMoidfyActivity.class, intent).setup().get();
		assertEquals("回家", text(modify, R.id.scene_name));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void devicesListFollowsTheRoomPickedInItsPopup() {
		Rows.room(1, "客厅");
		Rows.room(2, "卧室");
		Rows.device(1, 1, 1, "吊灯");
		Rows.device(2, 2, 5, "空调");
		Rows.device(3, 2, 6, "电视");
		DevicesListActivity activity = Robolectric.setupActivity(DevicesListActivity.class);
		// With no room chosen, the screen shows room 1's single device.
		ListView devices = list(activity, R.id.devices_lv);
		assertEquals(1, devices.getChildCount());
		assertEquals("吊灯", text(devices.getChildAt(0), R.id.deviceName_tv));

		activity.findViewById(R.id.selectRoom_btn).performClick();
		ListView rooms = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.selectRoom_lv);
		shadowOf(rooms).populateItems();
		// Row 1 of the popup is room 2. Clicking its name label switches the list to that room's
		// two devices, in insertion order, and relabels the button.
		rooms.getChildAt(1).findViewById(R.id.roomName_tv).performClick();
		shadowOf(devices).populateItems();
		assertEquals(2, devices.getChildCount());
		assertEquals("电视", text(devices.getChildAt(1), R.id.deviceName_tv));
		assertEquals("卧室", text(activity, R.id.selectRoom_btn));
	}

	@Test
	public void timingsListShowsTimingsOrToastsNone() {
		// With no timings, the screen shows no rows and toasts no_crontab.
		Robolectric.setupActivity(TimingsListActivity.class);
		assertEquals(toast(R.string.no_crontab), ShadowToast.getTextOfLatestToast());

		Rows.room(1, "客厅");
		Rows.device(4, 1, 1, "吊灯");
		// The timing points at device 4, so its row names that device, and the time comes from
		// Rows.crontab's hour 7 and minute 30.
		Rows.crontab(1, 4, "起床开灯");
		ListView list = list(Robolectric.setupActivity(TimingsListActivity.class), R.id.crontab_lv);
		assertEquals(1, list.getChildCount());
		assertEquals("起床开灯", text(list.getChildAt(0), R.id.timing_describle_tv));
		assertEquals("吊灯", text(list.getChildAt(0), R.id.timing_deviceType_tv));
		assertEquals("07:30", text(list.getChildAt(0), R.id.timing_time_tv));
	}

	@Test
	public void airAndTvScreensNameTheChosenRoom() {
		Rows.room(1, "客厅");
		Rows.room(2, "卧室");
		Rows.device(1, 2, 5, "空调");
		Rows.device(2, 2, 6, "电视");
		// Room 2 is chosen before the screens open; each screen shows that room's name and its own
		// device.
		Constat.ROOMNO = 2;
		Activity air = Robolectric.setupActivity(AirActivity.class);
		assertEquals("卧室", text(air, R.id.airRoomName_tv));
		assertEquals("空调", text(air, R.id.airName_tv));
		Activity tv = Robolectric.setupActivity(TvActivity.class);
		assertEquals("卧室", text(tv, R.id.tvRoomName_tv));
		assertEquals("电视", text(tv, R.id.tvName_tv));
	}

	@Test
	public void deviceScreensToastWhenTheRoomLacksTheDevice() {
		Rows.room(1, "客厅");
		// Room 1 has no devices, so each screen toasts its own missing-device string, and each
		// assertion reads the toast just made.
		Robolectric.setupActivity(CurtainActivity.class);
		assertEquals(toast(R.string.noCurtain), ShadowToast.getTextOfLatestToast());
		Robolectric.setupActivity(AirActivity.class);
		assertEquals(toast(R.string.noAir), ShadowToast.getTextOfLatestToast());
		Robolectric.setupActivity(TvActivity.class);
		assertEquals(toast(R.string.noTv), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void socketAndGatewayAdaptersDrawNamedRows() {
		DeviceInfo socket = new DeviceInfo();
		socket.setDeviceName("插座一");
		// A ListView serves as the parent for getView, with no view to reuse, so each adapter
		// inflates a fresh row.
		ViewGroup parent = new ListView(RuntimeEnvironment.getApplication());
		View row = new SocketsAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(socket))
				.getView(0, null, parent);
		assertEquals("插座一", text(row, R.id.socketName_tv));
		Gateway gateway = new Gateway();
		gateway.setUserName("home");
		row = new TcpLoginedUserAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(gateway))
				.getView(0, null, parent);
		assertEquals("home", text(row, R.id.login_user_name_tv));
	}
}
