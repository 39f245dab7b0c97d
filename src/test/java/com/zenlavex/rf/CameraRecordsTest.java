/*
 * Drives the camera add and modify screens through their fields and save button while the Host
 * rule's gateway answers. The tests check each validation toast, what reaches the gateway's table
 * 7, and the camera rows stored locally. Every test seeds two rooms, fills the add form through
 * add(), starts the UDP or TCP service, and then waits on toasts through save(). The last two
 * tests leave three cameras in the gateway only, so the add first has to read that table again.
 */
package com.zenlavex.rf;

import static com.zenlavex.rf.Host.awaitToast;
import static com.zenlavex.rf.Host.click;
import static com.zenlavex.rf.Host.until;
import static com.zenlavex.rf.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.rf.activitys.CameraAddActivity;
import com.zenlavex.rf.activitys.CameraModifyActivity;
import com.zenlavex.rf.activitys.CamerasListActivity;
import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.SettingsActivity;
import com.zenlavex.rf.bo.Camera;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.VersionDao;
import com.zenlavex.rf.core.TableManage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** CameraAddActivity and CameraModifyActivity against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordsTest {
	/**
	 * The Robolectric application, used for the DAOs and for resolving string ids.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The rule supplies the gateway whose received frames and table records are asserted, and the
	 * udp() and tcp() services started against it.
	 */
	@Rule
	public final Host host = new Host();

	@Before
	public void start() throws Exception {
		// Rooms 1 and 2 exist in every test; add() picks 卧室, which is why a saved camera reports
		// room 2.
		Rows.room(1, "客厅");
		Rows.room(2, "卧室");
	}


	/**
	 * Sets the text directly, with no key events, so any watcher on the field sees only the final
	 * value.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Saves and waits for the toast. */
	private static void save(Activity activity, String toast) throws InterruptedException {
		click(activity.findViewById(R.id.addDevice_ib));
		// Polls until the latest toast matches, so the save's answer may come from a background
		// thread.
		until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting matters when two saves expect the same toast, as with the two port_max_error
		// saves: without it the second wait would pass at once on the old toast.
		ShadowToast.reset();
	}

	/**
	 * Resolves the id through the application so both overloads compare plain text.
	 */
	private static void save(Activity activity, int toast) throws InterruptedException {
		save(activity, RuntimeEnvironment.getApplication().getString(toast));
	}

	/**
	 * Fills every field except the camera name, so a caller that never types a name gets the
	 * empty-name toast.
	 */
	private CameraAddActivity add() throws InterruptedException {
		CameraAddActivity activity = Robolectric.setupActivity(CameraAddActivity.class);
		type(activity, R.id.domain, "cam.example");
		type(activity, R.id.ip, "127.0.0.1");
		type(activity, R.id.port1, "554");
		type(activity, R.id.username, "admin");
		type(activity, R.id.pwd, "admin");
		click(withText(activity.findViewById(R.id.rooms_ll), "卧室"));
		return activity;
	}

	@Test
	public void aCameraIsAddedToTheChosenRoomOnce() throws Exception {
		CameraAddActivity activity = add();
		host.udp().startService(null, Constat.CAMERAMODIFY_ACTION);
		// The checks run in a fixed order: name, empty ip, ip form, then port range. Each save
		// fixes one field so that the next check is reached.
		save(activity, "摄像头名称不能为空");
		type(activity, R.id.camera_name, "阳台");
		type(activity, R.id.ip, "");
		save(activity, R.string.ip_null_error);
		type(activity, R.id.ip, "127.0.0");
		save(activity, R.string.ip_form_error);
		type(activity, R.id.ip, "127.0.0.1");
		// 65536 is one past the largest 16-bit port; the next value does not even fit an int, and
		// it still gives the same range toast.
		type(activity, R.id.port1, "65536");
		save(activity, R.string.port_max_error);
		type(activity, R.id.port1, "99999999999");
		save(activity, R.string.port_max_error);
		// None of the refused saves sent anything to the gateway.
		assertEquals(0, host.gateway.received().size());
		type(activity, R.id.port1, "554");
		save(activity, "添加摄像头成功");
		assertTrue(activity.isFinishing());
		assertEquals(2, new CameraDao(context).selAllCamera().get(0).getRoomNo());
		// One camera record now sits in the gateway's table 7.
		assertEquals(1, host.gateway.records(7).size());

		// A second camera for the same room, 卧室, is refused even under a new name.
		activity = add();
		type(activity, R.id.camera_name, "卧室二");
		save(activity, "此房间已经创建过摄像头");
	}

	@Test
	public void aCameraIsPickedFromTheListAndModifiedOnlyWhenChanged() throws Exception {
		// This local row is the list's first entry, 门口 in 客厅, as the assertions below show.
		Rows.camera(554);
		CameraAddActivity add = add();
		host.udp().startService(null, Constat.CAMERAMODIFY_ACTION);
		type(add, R.id.camera_name, "阳台");
		save(add, "添加摄像头成功");
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		ListView rows = ScreensTest.list(settings, R.id.seting_select_lv);
		// Row 4 of the settings list is camera management, and clicking it starts the camera list
		// screen through its intent.
		assertEquals(context.getString(R.string.camera_manage), ((TextView) rows.getChildAt(4).findViewById(R.id.title)).getText());
		shadowOf(rows).performItemClick(4);
		ActivityController<CamerasListActivity> cameras = Robolectric.buildActivity(CamerasListActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		ListView list = ScreensTest.list(cameras.get(), R.id.camera_lv);
		assertEquals(2, list.getChildCount());
		assertEquals("门口", ScreensTest.text(list.getChildAt(0), R.id.cameraName_tv));
		assertEquals("客厅", ScreensTest.text(list.getChildAt(0), R.id.cameraRoomName_tv));
		assertEquals("卧室", ScreensTest.text(list.getChildAt(1), R.id.cameraRoomName_tv));
		shadowOf(list).performItemClick(1);
		Activity activity = EditorsTest.editorOf(cameras.get());
		assertEquals("阳台", ((EditText) activity.findViewById(R.id.camera_name)).getText().toString());
		// Saving with nothing changed gives update_camera_error, so the name must be changed
		// before the modify can go through.
		save(activity, R.string.update_camera_error);
		type(activity, R.id.port1, "99999999999");
		save(activity, R.string.port_max_error);
		type(activity, R.id.port1, "554");
		// unanswered, then saved again unchanged since
		type(activity, R.id.camera_name, "露台");
		host.gateway.setSilent(true);
		click(activity.findViewById(R.id.addDevice_ib));
		// Advancing the main looper by 2.1 s moves it past the wait on the silent gateway, so the
		// timeout toast appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		until(() -> "添加摄像头超时".equals(ShadowToast.getTextOfLatestToast()));
		host.gateway.setSilent(false);
		// The name still differs from the stored row, so this second save is sent and succeeds.
		save(activity, "摄像头修改成功");
		assertTrue(activity.isFinishing());
		// Pausing and resuming makes the list reload and show the renamed camera.
		cameras.pause().resume();
		assertEquals("露台", ScreensTest.text(ScreensTest.list(cameras.get(), R.id.camera_lv).getChildAt(1), R.id.cameraName_tv));
		cameras.get().findViewById(R.id.banner_add_ib).performClick();
		assertEquals(CameraAddActivity.class.getName(), shadowOf(cameras.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void camerasCannotBeSetOverTcp() throws Exception {
		CameraAddActivity activity = add();
		// With the TCP service running, both the add screen and the modify screen refuse to save.
		host.tcp().startService(null, Constat.CAMERAMODIFY_ACTION);
		save(activity, R.string.tcp_cannot_set);
		Intent intent = new Intent(context, CameraModifyActivity.class);
		// The modify screen takes the camera to edit from the "camera" extra.
		intent.putExtra("camera", Rows.camera(554));
		save(Robolectric.buildActivity(CameraModifyActivity.class, intent).setup().get(), R.string.tcp_cannot_set);
	}

	/** Three cameras that the gateway holds and the app does not: two packets of table 7. */
	private void threeCamerasInTheGatewayAlone() throws Exception {
		// Each camera goes to the gateway as a table-management request with op 0; their local
		// copies are then cleared through VersionDao for table 7, leaving only the gateway holding
		// them.
		for (int index = 1; index <= 3; index++) {
			Camera camera = Rows.camera(554);
			camera.setIndex(index);
			host.add(new TableManage().getTableManagementReq(0, camera, "camera"));
		}
		new VersionDao(context).delTableAllDataByTableName(7);
	}

	@Test
	public void aCameraNumberTheGatewayHoldsMakesTheCameraTableBeReadAgain() throws Exception {
		threeCamerasInTheGatewayAlone();
		CameraAddActivity activity = add();
		host.udp().startService(null, Constat.CAMERAMODIFY_ACTION);
		type(activity, R.id.camera_name, "阳台");
		save(activity, "添加摄像头成功");
		// Three cameras read back from the gateway plus the new one make 4 on both sides.
		assertEquals(4, new CameraDao(context).selAllCamera().size());
		assertEquals(4, host.gateway.records(7).size());
	}

	@Test
	public void theAddWaitsForTheCameraTableBeingReadAgain() throws Exception {
		threeCamerasInTheGatewayAlone();
		// The read of table 7 is made to miss once, so it ends short: only two cameras reach the
		// local table.
		host.gateway.dropOnce(7, 2);
		CameraAddActivity activity = add();
		host.udp().startService(null, Constat.CAMERAMODIFY_ACTION);
		type(activity, R.id.camera_name, "阳台");
		click(activity.findViewById(R.id.addDevice_ib));
		until(() -> new CameraDao(context).selAllCamera().size() == 2);
		// Even after 2.1 s of main-looper time the add has not timed out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// neither sent again nor timed out while the table is read: the read's own end says so
		awaitToast(R.string.fail);
		// Only one frame with 't' at index 4 reached the gateway, so the add was not sent a second
		// time.
		assertEquals(1, host.gateway.received().stream().filter(frame -> frame[4] == 't').count());
	}
}
