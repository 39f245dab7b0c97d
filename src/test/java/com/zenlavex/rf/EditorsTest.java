package com.zenlavex.rf;

import static com.zenlavex.rf.Host.awaitToast;
import static com.zenlavex.rf.Host.click;
import static com.zenlavex.rf.Host.until;
import static com.zenlavex.rf.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.RoomsListActivity;
import com.zenlavex.rf.activitys.DevicesListActivity;
import com.zenlavex.rf.activitys.TimingsListActivity;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.CrontabDao;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.RoomDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The room, device and timing editors, opened from their lists. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	@Rule
	public final Host host = new Host();




	/**
	 * Robolectric does not start activities; it only records the intent. This takes the latest
	 * recorded intent, loads the activity class it names and builds that activity through its full
	 * setup with the intent, so the editor sees the extras the list put in. It must follow the
	 * click that started the editor, since it consumes the recorded intent; with none recorded,
	 * the intent is null and the call throws.
	 */
	static Activity editorOf(Activity list) {
		android.content.Intent intent = shadowOf(list).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A class that cannot be loaded fails the test instead of surfacing as a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * Finishing is the sign that the editor got through its gateway exchange. An editor that
	 * refuses its input never finishes, so until times out after ten seconds; that is why the
	 * empty-name test clicks the button directly.
	 */
	private static void save(Activity editor) throws InterruptedException {
		click(withText(editor.findViewById(android.R.id.content), "保存"));
		until(editor::isFinishing);
	}

	private static ListView list(ActivityController<? extends Activity> screen, int id) {
		// Cycling pause and resume puts the screen through onResume again, so that what the editor
		// just saved is in place before populateItems lays out the rows.
		screen.pause().resume();
		ListView list = (ListView) screen.get().findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void aRoomIsAddedThenRenamed() throws Exception {
		ActivityController<RoomsListActivity> rooms = Robolectric.buildActivity(RoomsListActivity.class).setup();
		host.udp().startService(null, Constat.ROOMSLIST_ACTION);
		click(rooms.get().findViewById(R.id.banner_add_ib));
		Activity editor = editorOf(rooms.get());
		((EditText) editor.findViewById(R.id.roomName_et)).setText("书房");
		save(editor);
		assertEquals(1, host.gateway.records(3).size());
		ListView list = list(rooms, R.id.rooms_lv);
		assertEquals("书房", ScreensTest.text(list.getChildAt(0), R.id.roomName_tv));

		// Clicking the first row opens the editor for that room instead of an empty one.
		shadowOf(list).performItemClick(0);
		editor = editorOf(rooms.get());
		((EditText) editor.findViewById(R.id.roomName_et)).setText("儿童房");
		save(editor);
		// The first room was given number 1; renaming keeps that number and replaces only the name
		// in the local table.
		assertEquals("儿童房", new RoomDao(context).selRoomByRoomNo(1).getName());
		assertEquals("儿童房", ScreensTest.text(list(rooms, R.id.rooms_lv).getChildAt(0), R.id.roomName_tv));
	}

	@Test
	public void anEmptyRoomNameIsRefused() throws Exception {
		RoomsListActivity rooms = Robolectric.setupActivity(RoomsListActivity.class);
		host.udp().startService(null, Constat.ROOMSLIST_ACTION);
		click(rooms.findViewById(R.id.banner_add_ib));
		Activity editor = editorOf(rooms);
		// Clicked directly rather than through save, because a refused save never finishes the
		// editor.
		click(withText(editor.findViewById(android.R.id.content), "保存"));
		assertEquals(context.getString(R.string.nameNull), ShadowToast.getTextOfLatestToast());
		// Nothing reached the gateway at all, so the name check happens before any frame is sent.
		assertEquals(0, host.gateway.received().size());
	}

	@Test
	public void aDeviceIsAddedToARoomThenRenamed() throws Exception {
		// The room exists only locally; the device editor needs a room to put the device in.
		Rows.room(1, "客厅");
		ActivityController<DevicesListActivity> devices = Robolectric.buildActivity(DevicesListActivity.class).setup();
		host.udp().startService(null, Constat.DEVICESLIST_ACTION);
		click(devices.get().findViewById(R.id.banner_add_ib));
		Activity editor = editorOf(devices.get());
		((EditText) editor.findViewById(R.id.deviceInfoName_et)).setText("落地灯");
		ListView types = (ListView) editor.findViewById(R.id.listView);
		shadowOf(types).populateItems();
		// Row 1 of the type list is picked; the DAO check below shows that the device is stored
		// with type 1 in room 1.
		shadowOf(types).performItemClick(1);
		save(editor);
		assertEquals(1, host.gateway.records(2).size());
		ListView list = list(devices, R.id.devices_lv);
		assertEquals("落地灯", ScreensTest.text(list.getChildAt(0), R.id.deviceName_tv));
		assertEquals(1, new DeviceInfoDao(context).queryDeviceInfoByDeviceTypeAndRoomNo(1, 1).size());

		shadowOf(list).performItemClick(0);
		editor = editorOf(devices.get());
		((EditText) editor.findViewById(R.id.deviceInfoName_et)).setText("台灯");
		save(editor);
		assertEquals("台灯", ScreensTest.text(list(devices, R.id.devices_lv).getChildAt(0), R.id.deviceName_tv));
	}

	@Test
	public void aTimingIsAddedThenEdited() throws Exception {
		Rows.room(1, "客厅");
		// Device 1, of type 1 in room 1, gives the timing editor exactly one device to choose at
		// row 0.
		Rows.device(1, 1, 1, "吊灯");
		ActivityController<TimingsListActivity> timings = Robolectric.buildActivity(TimingsListActivity.class).setup();
		host.udp().startService(null, Constat.TIMINGSLIST_ACTION);
		click(timings.get().findViewById(R.id.banner_add_ib));
		Activity editor = editorOf(timings.get());
		((EditText) editor.findViewById(R.id.crontab_editname_et)).setText("起床开灯");
		ListView devices = (ListView) editor.findViewById(R.id.listView);
		shadowOf(devices).populateItems();
		shadowOf(devices).performItemClick(0);
		((NumberPicker) editor.findViewById(R.id.hour)).setValue(7);
		// Only the monday toggle is set; after the later edit, the stored week value is still 1.
		click(editor.findViewById(R.id.monday));
		save(editor);
		// Waiting for the toast, not only for the finish, checks the outcome of the reply.
		// awaitToast then clears the toasts, so the modify toast awaited below cannot be confused
		// with this one.
		awaitToast(R.string.create_crontab_success);
		assertEquals(1, host.gateway.records(6).size());
		ListView list = list(timings, R.id.crontab_lv);
		// The row shows hour 7 and the picker's untouched minute 0 as 07:00.
		assertEquals("07:00", ScreensTest.text(list.getChildAt(0), R.id.timing_time_tv));

		shadowOf(list).performItemClick(0);
		editor = editorOf(timings.get());
		((NumberPicker) editor.findViewById(R.id.miniute)).setValue(45);
		save(editor);
		awaitToast(R.string.modify_crontab_success);
		assertEquals(45, new CrontabDao(context).selAllCrontab().get(0).getMinute());
		assertEquals(1, new CrontabDao(context).selAllCrontab().get(0).getWeek());
		assertEquals("07:45", ScreensTest.text(list(timings, R.id.crontab_lv).getChildAt(0), R.id.timing_time_tv));
	}

	@Test
	public void aSwipeAcrossARoomRowDeletesItAndOpensNoDialog() throws Exception {
		host.add(new TableManage().getTableManagementReq(0, Rows.room(1, "客厅"), "room"));
		host.add(new TableManage().getTableManagementReq(0, Rows.room(2, "卧室"), "room"));
		RoomsListActivity rooms = Robolectric.setupActivity(RoomsListActivity.class);
		host.udp().startService(null, Constat.ROOMSLIST_ACTION);
		View list = rooms.findViewById(R.id.rooms_lv);
		// Lets the screen lay out its rows before the touches are aimed at them.
		shadowOf(Looper.getMainLooper()).idle();
		long down = SystemClock.uptimeMillis();
		// A near-horizontal drag across the first row: down at x 10, through x 150, up at x 300,
		// while y drifts only from 10 to 14.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 150, 12, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 300, 14, 0));
		// Advances the paused clock by 300 ms so that work the swipe posted with a delay gets to
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		awaitToast(R.string.delete_room_success);
		assertEquals(1, host.gateway.records(3).size());
		assertEquals(1, new RoomDao(context).selAllRoom().size());
		// the row now under the finger gets no long press
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// getLatestAlertDialog stays null only if no dialog was created at any point in the test,
		// not just after the swipe.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
