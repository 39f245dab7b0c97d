/*
 * Exercises the room, device, scene and timing management screens against the Host rule's gateway.
 * Records are put in the gateway with host.add of a TableManage add frame, and into the local
 * tables through Rows. Several tests give the two sides different contents on purpose, so the app
 * meets records the gateway lacks. Each screen is set up and its service started through
 * host.udp(). The test then deletes rows with delete() or saves a scene with save(), and checks
 * the toast, the local DAO, and what host.gateway received or holds.
 */
package com.zenlavex.rf;

import static com.zenlavex.rf.Host.awaitToast;
import static com.zenlavex.rf.Host.click;
import static com.zenlavex.rf.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlavex.rf.activitys.DevicesListActivity;
import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.RoomsListActivity;
import com.zenlavex.rf.activitys.SceneMoidfyActivity;
import com.zenlavex.rf.activitys.TimingsListActivity;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.CrontabDao;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.dao.SceneDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The management screens change the gateway's tables, and the local ones on its reply. */
@RunWith(RobolectricTestRunner.class)
public class TableScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final TableManage tableManage = new TableManage();
	@Rule
	public final Host host = new Host();



	/** Long press on a row, then "删除" in the dialog. */
	static void delete(ListView list, int position) {
		// Without populateItems the ListView has no child views, and getChildAt(position) would
		// give null.
		shadowOf(list).populateItems();
		// Calls the long-click listener directly instead of sending touches, so only its handling
		// is tested. aLongPressOnADeviceOpensTheDeleteDialogOnly covers the real touch path.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before the caller checks toasts or frames.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void roomsAreDeletedUnlessTheyHoldDevices() throws Exception {
		host.add(tableManage.getTableManagementReq(0, Rows.room(1, "客厅"), "room"));
		host.add(tableManage.getTableManagementReq(0, Rows.room(2, "卧室"), "room"));
		// This device is in room 2, the second argument. After room 1 is gone, the one row left is
		// room 2, and its delete is refused because of this device.
		Rows.device(1, 2, 1, "床头灯");
		RoomsListActivity activity = Robolectric.setupActivity(RoomsListActivity.class);
		host.udp().startService(null, Constat.ROOMSLIST_ACTION);
		ListView list = (ListView) activity.findViewById(R.id.rooms_lv);
		delete(list, 0);
		awaitToast(R.string.delete_room_success);
		assertNull(new RoomDao(context).selRoomByRoomNo(1));
		// After room 1 is deleted, one room record is left in gateway table 3.
		assertEquals(1, host.gateway.records(3).size());
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());

		// The frame count before the refused delete. It must stay the same, so the refusal is
		// decided locally without asking the gateway.
		int sent = host.gateway.received().size();
		delete(list, 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_error_room_has_devices),
				ShadowToast.getTextOfLatestToast());
		assertEquals(sent, host.gateway.received().size());
	}

	@Test
	public void devicesAreDeletedInTheGatewayAndLocally() throws Exception {
		Rows.room(1, "客厅");
		// Devices 1 and 4 exist both in the gateway and locally, while devices 2 and 3, and timing
		// 1 on device 3, exist only locally.
		host.add(tableManage.getTableManagementReq(0, Rows.device(1, 1, 1, "吊灯"), "deviceInfo"));
		// devices 2 and 3 and the timing of 3 were deleted in the gateway by another client
		Rows.device(2, 1, 13, "回家模式");
		Rows.device(3, 1, 4, "插座");
		Rows.crontab(1, 3, "定时插座");
		host.add(tableManage.getTableManagementReq(0, Rows.device(4, 1, 1, "台灯"), "deviceInfo"));
		DevicesListActivity activity = Robolectric.setupActivity(DevicesListActivity.class);
		host.udp().startService(null, Constat.DEVICESLIST_ACTION);
		ListView list = ScreensTest.list(activity, R.id.devices_lv);
		// Rows follow device number, so row 0 is device 1 and each delete of row 0 takes the next
		// device.
		assertEquals("回家模式", ScreensTest.text(list.getChildAt(1), R.id.deviceName_tv));
		delete(list, 0);
		awaitToast(R.string.del_success);
		// Gateway table 2 goes from two device records to one.
		assertEquals(1, host.gateway.records(2).size());
		assertNull(new DeviceInfoDao(context).queryDeviceInfoByDeviceInfoNo(1));
		// 250 for a device without timings: deleted locally
		delete(list, 0);
		awaitToast(R.string.del_success);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertNull(new DeviceInfoDao(context).queryDeviceInfoByDeviceInfoNo(2));
		// 250 for a device with a timing: devices and timings are read again from the gateway
		delete(list, 0);
		// Worked case: the third delete hits device 3, whose timing makes the app read devices and
		// timings again. The local tables then equal the gateway's: only device 4 (台灯) and no
		// timing, since timing 1 was never in the gateway.
		awaitToast(R.string.deviceDeleted);
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals("台灯", ScreensTest.text(list.getChildAt(0), R.id.deviceName_tv));
		ListView timings = ScreensTest.list(Robolectric.setupActivity(TimingsListActivity.class), R.id.crontab_lv);
		assertEquals(0, timings.getChildCount());
	}

	@Test
	public void aLongPressOnADeviceOpensTheDeleteDialogOnly() throws Exception {
		Rows.room(1, "客厅");
		Rows.device(1, 1, 1, "吊灯");
		DevicesListActivity activity = Robolectric.setupActivity(DevicesListActivity.class);
		ListView list = ScreensTest.list(activity, R.id.devices_lv);
		long down = SystemClock.uptimeMillis();
		// A real touch: ACTION_DOWN, then 1 s of looper time so the long-press timeout fires, then
		// ACTION_UP at the same point.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The ACTION_UP after the long press must not also count as a click that opens a device
		// screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private SceneMoidfyActivity modify() throws Exception {
		Intent intent = new Intent(context, SceneMoidfyActivity.class);
		// The screen edits the first local scene, passed in the "scene" extra.
		intent.putExtra("scene", new SceneDao(context).selAllScene().get(0));
		return Robolectric.buildActivity(SceneMoidfyActivity.class, intent).setup().get();
	}

	private void save(Activity activity, String toast) throws Exception {
		click(activity.findViewById(R.id.addScene_ib));
		until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// Clears the recorded toast so the next save waits for its own toast. This matters when
		// two saves in a row expect the same text.
		ShadowToast.reset();
	}

	@Test
	public void scenesAreRenamedAndRepictured() throws Exception {
		host.add(tableManage.getTableManagementReq(0, Rows.scene(1, 1, "回家"), "scene"));
		SceneMoidfyActivity activity = modify();
		host.udp().startService(null, Constat.SCENEMODIFY_ACTION);
		EditText name = (EditText) activity.findViewById(R.id.scene_name);
		// Three saves are refused before any frame goes out: unchanged name and picture, an empty
		// name, and a nine-character name over the 16-byte limit. Because of that, received() is
		// still 0 afterwards.
		save(activity, "情景名和情景图片标识未改变");
		name.setText("");
		save(activity, "情景名称不能为空");
		name.setText("一二三四五六七八九");
		save(activity, "情景名称过长，大于16个字节");
		assertEquals(0, host.gateway.received().size());
		name.setText("到家");
		// unanswered, then saved again
		host.gateway.setSilent(true);
		click(activity.findViewById(R.id.addScene_ib));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		until(() -> context.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast()));
		host.gateway.setSilent(false);
		// The expected success text ends with a space, and save compares it exactly.
		save(activity, "情景修改成功 ");
		assertTrue(activity.isFinishing());
		assertEquals("到家", new SceneDao(context).selAllScene().get(0).getSceneName());

		activity = modify();
		click(activity.findViewById(R.id.showRightScene_ib));
		save(activity, "情景修改成功 ");
		// showRightScene_ib moved the scene's picture from 1 to 2.
		assertEquals(2, new SceneDao(context).selAllScene().get(0).getPicId());

		activity = modify();
		ViewGroup pictures = (ViewGroup) activity.findViewById(R.id.scenes_ll);
		// The picture views carry their picId as tag, so tag 5 selects picture 5.
		click(pictures.findViewWithTag(5));
		save(activity, "情景修改成功 ");
		assertEquals(5, new SceneDao(context).selAllScene().get(0).getPicId());
		// the gateway holds what the screen saved
		assertEquals(5, host.gateway.records(4).get(0)[2]);
	}

	@Test
	public void timingsAreDeletedAndReReadWhenTheGatewayLacksOne() throws Exception {
		Rows.room(1, "客厅");
		Rows.device(1, 1, 1, "吊灯");
		host.add(tableManage.getTableManagementReq(0, Rows.crontab(1, 1, "起床开灯"), "crontab"));
		host.add(tableManage.getTableManagementReq(0, Rows.crontab(2, 1, "睡前关灯"), "crontab"));
		// Timing 2 stays in the gateway but is deleted locally, and timings 3 and 4 are only
		// local. After the first delete, the list therefore holds 3 and 4.
		new CrontabDao(context).delCrontabByCrontabNo(2);
		Rows.crontab(3, 1, "只在本地");
		Rows.crontab(4, 1, "也只在本地");
		TimingsListActivity activity = Robolectric.setupActivity(TimingsListActivity.class);
		host.udp().startService(null, Constat.TIMINGSLIST_ACTION);
		ListView list = (ListView) activity.findViewById(R.id.crontab_lv);
		delete(list, 0);
		awaitToast(R.string.delete_crontab_success);
		assertEquals(1, host.gateway.records(6).size());
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		// timing 3 is not in the gateway (250): deleted once, then table 6 is read again from it
		delete(list, 0);
		awaitToast(R.string.delete_crontab_success);
		// The read replaces the local timings with the gateway's, leaving only timing 2.
		until(() -> new CrontabDao(context).selAllCrontab().size() == 1
				&& new CrontabDao(context).selAllCrontab().get(0).getCrontabNo() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(ShadowToast.getTextOfLatestToast());
		// Frames whose byte 4 is 't' are the table-management requests that TablesTest.read turns
		// into 'r','t' answers. Only the two deletes are such frames.
		assertEquals(2, host.gateway.received().stream().filter(frame -> frame[4] == 't').count());
		shadowOf(list).populateItems();
		// The list only drops the deleted row and is not rebuilt from the re-read table, so row 0
		// shows timing 4.
		assertEquals("也只在本地", ScreensTest.text(list.getChildAt(0), R.id.timing_describle_tv));
	}
}
