/*
 * Drives MainActivity and the settings screens under Robolectric against the Host rule's simulated
 * gateway. launch() creates MainActivity and passes the service it starts to the Host. The tests
 * then poll the local DAOs and the progress popup until the gateway's tables have been read, lost
 * and read again, or timed out. The navigation tests never start the service and only check which
 * activity each click starts.
 */
package com.zenlavex.rf;

import static com.zenlavex.rf.Host.awaitToast;
import static com.zenlavex.rf.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Zensatra.activity.CameraActivity;
import com.zenlavex.rf.activitys.AirActivity;
import com.zenlavex.rf.activitys.CamerasListActivity;
import com.zenlavex.rf.activitys.CurtainActivity;
import com.zenlavex.rf.activitys.DevicesListActivity;
import com.zenlavex.rf.activitys.LightActivity;
import com.zenlavex.rf.activitys.MainActivity;
import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.RoomsListActivity;
import com.zenlavex.rf.activitys.SceneActivity;
import com.zenlavex.rf.activitys.SceneListActivity;
import com.zenlavex.rf.activitys.SecurityActivity;
import com.zenlavex.rf.activitys.SettingsActivity;
import com.zenlavex.rf.activitys.TimingsListActivity;
import com.zenlavex.rf.activitys.TvActivity;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.CrontabDao;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.DeviceInfraredDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.dao.SceneDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: MainActivity connects and reads the gateway's tables; its tabs and buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Context context = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();

	@Before
	public void start() throws Exception {
		// Runs before every test, including the navigation tests that never start the service.
		host.udp();
	}


	private MainActivity launch() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Robolectric only records the intent of a service an activity starts and does not run it.
		// The Host is handed that intent with MAIN_ACTION so the read actually happens.
		host.startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), Constat.MAIN_ACTION);
		return activity;
	}

	private PopupWindow progress() {
		// The latest popup the application showed, which here is the progress popup of the table
		// read, so isShowing() tells whether the read is still going.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void launchFillsTheLocalTables() throws Exception {
		host.sampleHome(8554);
		launch();
		// The popup closing marks the end of the read. The camera count is waited for as well, so
		// the counts below are never asserted on a half-filled database.
		until(() -> new CameraDao(context).selAllCamera().size() == 1 && !progress().isShowing());
		assertEquals(2, new RoomDao(context).selAllRoom().size());
		assertEquals(7, new DeviceInfoDao(context).queryDeviceInfoByRoomNo(1).size());
		assertEquals("起床", new SceneDao(context).selAllScene().get(7).getSceneName());
		assertEquals(2, new DeviceInfraredDao(context).selAllDeviceInfrared().size());
		assertEquals("起床开灯", new CrontabDao(context).selAllCrontab().get(0).getName());
	}

	@Test
	public void aLostPacketIsAskedForAgain() throws Exception {
		TableManage tableManage = new TableManage();
		for (int no = 1; no <= 30; no++) {
			Room room = new Room();
			room.setRoomNo(no);
			room.setName("房间" + no);
			host.add(tableManage.getTableManagementReq(0, room, "room"));
		}
		host.gateway.dropOnce(3, 1);
		launch();
		// 22 rooms fit in a packet: only the second packet's 8 arrive
		until(() -> new RoomDao(context).selAllRoom().size() == 8);
		assertTrue(progress().isShowing());
		// Advances 2.1 s of simulated main-looper time, past the wait after which the app asks for
		// the missing packet again. Without it the read would never finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		until(() -> new RoomDao(context).selAllRoom().size() == 30 && !progress().isShowing());
		// The last frame the gateway received is that repeated request, and the test pins its byte
		// at offset 10 to 1.
		byte[] reread = host.gateway.received().get(host.gateway.received().size() - 1);
		assertEquals(1, reread[10]);
	}

	@Test
	public void aSilentGatewayEndsTheReadWithTheFailToast() throws Exception {
		host.gateway.setSilent(true);
		MainActivity main = launch();
		until(() -> host.gateway.received().size() == 6);
		// the progress popup is a panel of the main screen's window
		View popup = progress().getContentView().getRootView();
		// The popup's layout token must be the main window's token, so the popup is attached to
		// that window rather than standing alone.
		assertEquals(main.getWindow().getDecorView().getWindowToken(),
				((WindowManager.LayoutParams) popup.getLayoutParams()).token);
		// 12.1 s of looper time lets the read's timeout run out, after which the fail toast shows
		// and the popup closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12100));
		awaitToast(R.string.fail);
		assertFalse(progress().isShowing());
	}

	private void opens(Activity activity, int viewId, Class<?> screen) {
		activity.findViewById(viewId).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only the
		// activity this click started.
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsAndDeviceButtonsOpenTheirScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		opens(main, R.id.scene_btn, SceneActivity.class);
		opens(main, R.id.security_btn, SecurityActivity.class);
		opens(main, R.id.setting_btn, SettingsActivity.class);
		opens(main, R.id.light_btn, LightActivity.class);
		opens(main, R.id.air_btn, AirActivity.class);
		opens(main, R.id.tv_btn, TvActivity.class);
		opens(main, R.id.curtain_btn, CurtainActivity.class);
		opens(main, R.id.camera_btn, CameraActivity.class);
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		opens(settings, R.id.device_btn, MainActivity.class);
		opens(settings, R.id.scene_btn, SceneActivity.class);
		opens(settings, R.id.security_btn, SecurityActivity.class);
		opens(Robolectric.setupActivity(SceneActivity.class), R.id.device_btn, MainActivity.class);
		opens(Robolectric.setupActivity(SecurityActivity.class), R.id.setting_btn, SettingsActivity.class);
	}

	@Test
	public void settingsRowsOpenTheManagementScreens() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.seting_select_lv);
		shadowOf(rows).populateItems();
		// Rows 0 to 4 in this order; row 5 is the update check, which UpdateTest clicks.
		Class<?>[] screens = { RoomsListActivity.class, DevicesListActivity.class, SceneListActivity.class,
				TimingsListActivity.class, CamerasListActivity.class };
		for (int i = 0; i < screens.length; i++) {
			shadowOf(rows).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
