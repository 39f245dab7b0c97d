/*
 * Exercises the scene, security, curtain, air-conditioner and TV screens by clicking,
 * long-pressing and touching their views while the Host rule's gateway answers. It then checks the
 * toasts, the icons and the gateway's and local tables. Records are seeded through host.add as
 * table-management requests or only locally through Rows and the DAOs; a record held only locally
 * is missing from the gateway, and that is how the fail cases arise. deliver hands a frame
 * straight to a screen, and learn walks the two learning dialogs.
 */
package com.zenlavex.rf;

import static com.zenlavex.rf.Host.awaitToast;
import static com.zenlavex.rf.Host.click;
import static com.zenlavex.rf.Host.until;
import static com.zenlavex.rf.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.SceneActivity;
import com.zenlavex.rf.activitys.SecurityActivity;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.mina.MinaService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.zenlavex.rf.activitys.AirActivity;
import com.zenlavex.rf.activitys.CurtainActivity;
import com.zenlavex.rf.activitys.TvActivity;
import com.zenlavex.rf.bo.DeviceInfrared;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.DeviceInfraredDao;

import java.time.Duration;
import java.util.List;

/** The control screens against the gateway stand-in, used from their screens. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {
	@Rule
	public final Host host = new Host();
	/**
	 * Builds table-management request frames; op 0 with a record seeds the gateway through
	 * host.add.
	 */
	private final TableManage tableManage = new TableManage();



	private AbsListView sceneGrid(SceneActivity activity) {
		AbsListView grid = (AbsListView) activity.findViewById(R.id.scene_gv);
		// Lays out the grid's children so getChildAt and the clicks below find views.
		shadowOf(grid).populateItems();
		return grid;
	}

	@Test
	public void sceneTilesControlAndLearnScenes() throws Exception {
		// Scene 1 is in the gateway and local, scene 2 only local; that is why the second tile's
		// click ends in ctrl_fail.
		host.add(tableManage.getTableManagementReq(0, Rows.scene(1, 1, "回家"), "scene"));
		Rows.scene(2, 2, "离家");
		SceneActivity activity = Robolectric.setupActivity(SceneActivity.class);
		host.udp().startService(null, Constat.SCENE_ACTION);
		AbsListView grid = sceneGrid(activity);
		assertEquals(2, grid.getChildCount());
		assertEquals("离家", ScreensTest.text(grid.getChildAt(1), R.id.scene_tv));

		click(grid.getChildAt(0).findViewById(R.id.scene_tv));
		awaitToast(R.string.ctrl_success);
		click(grid.getChildAt(1).findViewById(R.id.scene_tv));
		awaitToast(R.string.ctrl_fail);

		// A long press opens a hint dialog; its 下一步 opens the learn dialog, which closes once
		// learning succeeds.
		assertTrue(grid.getChildAt(0).findViewById(R.id.scene_tv).performLongClick());
		Dialog next = ShadowDialog.getLatestDialog();
		click(withText(next.findViewById(android.R.id.content), "下一步"));
		Dialog learn = ShadowDialog.getLatestDialog();
		assertTrue(learn.isShowing());
		click(withText(learn.findViewById(android.R.id.content), "学习"));
		awaitToast(R.string.learn_success);
		assertFalse(learn.isShowing());
	}

	@Test
	public void sceneControlWorksOverTcp() throws Exception {
		host.add(tableManage.getTableManagementReq(0, Rows.scene(1, 1, "回家"), "scene"));
		SceneActivity activity = Robolectric.setupActivity(SceneActivity.class);
		// Scene control goes through over TCP, unlike camera setup.
		host.tcp().startService(null, Constat.SCENE_ACTION);
		click(sceneGrid(activity).getChildAt(0).findViewById(R.id.scene_tv));
		awaitToast(R.string.ctrl_success);
	}

	@Test
	public void securityArmsAndDisarms() throws Exception {
		SecurityActivity activity = Robolectric.setupActivity(SecurityActivity.class);
		host.udp().startService(null, Constat.SECURITY_ACTION);
		ImageView icon = (ImageView) activity.findViewById(R.id.security_iv);
		click(withText(activity.findViewById(android.R.id.content), "布防"));
		awaitToast(R.string.security_on_success);
		assertTrue(host.gateway.isArmed());
		// The icon is checked by the resource it was created from, which changes with arming.
		assertEquals(R.drawable.fortification, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(withText(activity.findViewById(android.R.id.content), "撤防"));
		awaitToast(R.string.security_off_success);
		assertFalse(host.gateway.isArmed());
		assertEquals(R.drawable.disarming, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void securityFailureIsSaidSo() throws Exception {
		SecurityActivity activity = Robolectric.setupActivity(SecurityActivity.class);
		host.udp().startService(null, Constat.SECURITY_ACTION);
		host.gateway.setSilent(true);
		click(withText(activity.findViewById(android.R.id.content), "布防"));
		until(() -> host.gateway.received().size() == 1);
		// The reply the gateway would have sent is built by applying the received frame. Byte 7 is
		// set to 1, and the screen reports a failed arm for it.
		byte[] failed = host.gateway.apply(host.gateway.received().get(0)).get(0);
		failed[7] = 1;
		deliver(Constat.SECURITY_ACTION, failed);
		awaitToast(R.string.security_on_fail);
	}

	@Test
	public void aReplyAfterTheTimeoutChangesNothing() throws Exception {
		host.add(tableManage.getTableManagementReq(0, Rows.scene(1, 1, "回家"), "scene"));
		SceneActivity activity = Robolectric.setupActivity(SceneActivity.class);
		host.udp().startService(null, Constat.SCENE_ACTION);
		host.gateway.setSilent(true);
		click(sceneGrid(activity).getChildAt(0).findViewById(R.id.scene_tv));
		until(() -> host.gateway.received().size() == 1);
		// Advancing 2.1 s of main-looper time makes the control time out before any reply comes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		awaitToast(R.string.ctrl_fail);
		List<byte[]> received = host.gateway.received();
		deliver(Constat.SCENE_ACTION, host.gateway.apply(received.get(received.size() - 1)).get(0));
		// The reply delivered after the timeout must raise no toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** Hands the screen a reply frame as MinaService does. */
	private static void deliver(String action, byte[] frame) {
		Intent reply = new Intent(action);
		reply.putExtra("flag", MinaService.RECEIVE_DATA);
		reply.putExtra("receData", frame);
		// The broadcast is local, and idling the main looper runs the screen's receiver before
		// deliver returns.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(reply);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a room in the screen's room popup. */
	private static void pickRoom(View roomName, int position) throws InterruptedException {
		click(roomName);
		AbsListView rooms = (AbsListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.selectRoom_lv);
		// The popup list has no children until populateItems lays it out.
		shadowOf(rooms).populateItems();
		click(rooms.getChildAt(position).findViewById(R.id.roomName_tv));
	}

	private int status(CurtainActivity activity, int position) {
		AbsListView grid = (AbsListView) activity.findViewById(R.id.curtains_gv);
		shadowOf(grid).populateItems();
		// Returns the resource id the status icon was created from, so each state's drawable can
		// be compared.
		ImageView iv = (ImageView) grid.getChildAt(position).findViewById(R.id.curtainStatus_iv);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void curtainsOpenStopCloseAndSwitch() throws Exception {
		Rows.room(1, "客厅");
		Rows.room(2, "卧室");
		// Only the first curtain is in the gateway, so opening the second, 幕布, fails; 遮光帘 is the
		// one in room 2.
		host.add(tableManage.getTableManagementReq(0, Rows.device(1, 1, 8, "纱帘"), "deviceInfo"));
		Rows.device(2, 1, 15, "幕布");
		Rows.device(3, 2, 8, "遮光帘");
		ActivityController<CurtainActivity> screen = Robolectric.buildActivity(CurtainActivity.class).setup();
		CurtainActivity activity = screen.get();
		host.udp().startService(null, Constat.CURTAIN_ACTION);
		click(activity.findViewById(R.id.curtainOn_btn));
		awaitToast(R.string.curtain_on_success);
		assertEquals(R.drawable.curtain_on, status(activity, 0));
		click(activity.findViewById(R.id.curtainStop_btn));
		awaitToast(R.string.curtain_stop_success);
		assertEquals(R.drawable.curtain_stop, status(activity, 0));
		click(activity.findViewById(R.id.curtainOff_btn));
		awaitToast(R.string.curtain_off_success);
		assertEquals(R.drawable.curtain_off, status(activity, 0));

		click(activity.findViewById(R.id.nextCurtain_iv));
		assertEquals("幕布", ScreensTest.text(activity, R.id.curtainName_tv));
		click(activity.findViewById(R.id.curtainOn_btn));
		awaitToast(R.string.curtain_on_fail);
		click(activity.findViewById(R.id.previouCurtain_iv));
		assertEquals("纱帘", ScreensTest.text(activity, R.id.curtainName_tv));
		// the screen deleted while away: back on the first
		click(activity.findViewById(R.id.nextCurtain_iv));
		// The screen is stopped while showing the second curtain and that curtain is deleted, and
		// on restart it falls back to the first.
		screen.pause().stop();
		new DeviceInfoDao(activity).delDeviceByDeviceNo(2);
		screen.restart().start().resume();
		assertEquals("纱帘", ScreensTest.text(activity, R.id.curtainName_tv));

		// Position 1 of the popup is room 2, whose only curtain is 遮光帘.
		pickRoom(withText(activity.findViewById(android.R.id.content), "选择房间"), 1);
		assertEquals("遮光帘", ScreensTest.text(activity, R.id.curtainName_tv));
	}

	/** A code learned for an order of device 1, in the gateway and locally. */
	private void code(int no, String order) throws Exception {
		// The code belongs to device 1 and gets ir number 100 + no; for no 17 that is 117. It goes
		// to the gateway as an op-0 request and into the local DAO.
		DeviceInfrared deviceInfrared = new DeviceInfrared();
		deviceInfrared.setDeviceInfraredNo(no);
		deviceInfrared.setDeviceIndex(1);
		deviceInfrared.setIrNo(100 + no);
		deviceInfrared.setOrder(order);
		host.add(tableManage.getTableManagementReq(0, deviceInfrared, "deviceInfrared"));
		new DeviceInfraredDao(RuntimeEnvironment.getApplication()).insDeviceInfrared(deviceInfrared);
	}

	private void slide(View bar) {
		// A press and release at (5, 5), near the top edge of the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void airConditionerSendsLearnedCodes() throws Exception {
		Rows.room(1, "客厅");
		host.add(tableManage.getTableManagementReq(0, Rows.device(1, 1, 5, "柜机"), "deviceInfo"));
		for (int i = 0; i <= 30; i++) {
			// modes, fan speeds, power on and the temperatures; not power off (11) nor stop fan (9)
			if (i != 9 && i != 11) {
				// Code number i + 1 takes order "3110" plus i in two digits; for i 16 that is no
				// 17, order "311016" and ir 117.
				code(i + 1, String.format("3110%02d", i));
			}
		}
		AirActivity activity = Robolectric.setupActivity(AirActivity.class);
		host.udp().startService(null, Constat.AIR_ACTION);
		click(activity.findViewById(R.id.add_ib));
		awaitToast(R.string.ctrl_success);
		slide(activity.findViewById(R.id.right_seekbar));
		awaitToast(R.string.ctrl_success);
		slide(activity.findViewById(R.id.left_seekbar));
		awaitToast(R.string.ctrl_success);
		click(activity.findViewById(R.id.powerOn_btn));
		awaitToast(R.string.ctrl_success);
		code(40, "311011");
		// The gateway alone takes an op-2 request for record 40 while the local code 40 stays, and
		// the power-off that uses it then fails.
		host.gateway.apply(tableManage.getTableManagementReq(2, 40, "deviceInfrared"));
		click(activity.findViewById(R.id.powerOff_btn));
		awaitToast(R.string.ctrl_fail);
		click(activity.findViewById(R.id.stopFan_btn));
		// Stop fan has no learned code at all, so no_ir is shown and nothing is reported as
		// failed.
		awaitToast(R.string.no_ir);

		// the temperature list let go just below its top: 16 degrees, code 117
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View temps = activity.findViewById(R.id.temp_sv);
		// Scrolling 5 px and releasing picks the top entry. 117 = 100 + 17 is the ir number of
		// code 17, order "311016", and the sent frame carries it in byte 10, read unsigned.
		temps.scrollTo(0, 5);
		temps.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		awaitToast(R.string.ctrl_success);
		List<byte[]> received = host.gateway.received();
		assertEquals(117, received.get(received.size() - 1)[10] & 0xff);
	}

	@Test
	public void airConditionerFollowsTheRoom() throws Exception {
		Rows.room(1, "客厅");
		Rows.room(2, "卧室");
		host.add(tableManage.getTableManagementReq(0, Rows.device(1, 1, 5, "柜机"), "deviceInfo"));
		// Both air conditioners are in room 1; room 2 has none.
		Rows.device(2, 1, 5, "挂机");
		code(1, "311010");
		AirActivity activity = Robolectric.setupActivity(AirActivity.class);
		host.udp().startService(null, Constat.AIR_ACTION);
		// two in the room: the first is controlled
		click(activity.findViewById(R.id.powerOn_btn));
		awaitToast(R.string.ctrl_success);
		pickRoom(activity.findViewById(R.id.airRoomName_tv), 1);
		// In room 2 there is no device, so a long press is not handled and opens no dialog.
		assertFalse(activity.findViewById(R.id.powerOff_btn).performLongClick());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void airConditionerLearnsOnceTheCodeTableIsReadAgain() throws Exception {
		Rows.room(1, "客厅");
		host.add(tableManage.getTableManagementReq(0, Rows.device(1, 1, 5, "柜机"), "deviceInfo"));
		// 30 codes in the gateway alone: two packets of table 5
		for (int no = 1; no <= 30; no++) {
			DeviceInfrared deviceInfrared = new DeviceInfrared();
			deviceInfrared.setDeviceInfraredNo(no);
			deviceInfrared.setDeviceIndex(1);
			deviceInfrared.setIrNo(100 + no);
			// Orders "310101" to "310130" fill the gateway only, so the local code table starts
			// empty.
			deviceInfrared.setOrder(String.format("3101%02d", no));
			host.add(tableManage.getTableManagementReq(0, deviceInfrared, "deviceInfrared"));
		}
		AirActivity activity = Robolectric.setupActivity(AirActivity.class);
		host.udp().startService(null, Constat.AIR_ACTION);
		// The long press is handled even though no code is known locally.
		assertTrue(activity.findViewById(R.id.powerOff_btn).performLongClick());
		// the gateway's answer that its code table has changed
		deliver(Constat.AIR_ACTION, new byte[] { 'h', 'd', 12, 0, 't', 'm', 0, (byte) 0xfb, 0, 5, 0, 0 });
		awaitToast(R.string.learn_success);
		// The learned code is the gateway's 31st, after the 30 seeded ones, and the table read
		// again brings all 31 locally.
		assertEquals(31, host.gateway.records(5).size());
		DeviceInfrared learned = new DeviceInfraredDao(activity).selectAcByDeviceInfoNo(1, "311011");
		assertEquals(31, learned.getDeviceInfraredNo());
		assertEquals(31, new DeviceInfraredDao(activity).selAllDeviceInfrared().size());
	}

	/** Long press, the hint dialog's next, the learn and code replies, then ok in the second dialog. */
	private void learn(View key) throws Exception {
		assertTrue(key.performLongClick());
		Dialog next = ShadowDialog.getLatestDialog();
		click(withText(next.findViewById(android.R.id.content), "下一步"));
		// The learn dialog opens only after the gateway's replies, so the test polls for a showing
		// dialog other than the hint.
		until(() -> ShadowDialog.getLatestDialog() != next && ShadowDialog.getLatestDialog().isShowing());
		click(withText(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "确定"));
		awaitToast(R.string.learn_success);
	}

	@Test
	public void airConditionerLearnsACode() throws Exception {
		Rows.room(1, "客厅");
		host.add(tableManage.getTableManagementReq(0, Rows.device(1, 1, 5, "柜机"), "deviceInfo"));
		AirActivity activity = Robolectric.setupActivity(AirActivity.class);
		host.udp().startService(null, Constat.AIR_ACTION);
		learn(activity.findViewById(R.id.powerOff_btn));
		// The learned code is the only record in the gateway's table 5, and power off now succeeds
		// with it.
		assertEquals(1, host.gateway.records(5).size());
		assertNotNull(new DeviceInfraredDao(activity).selectAcByDeviceInfoNo(1, "311011"));
		click(activity.findViewById(R.id.powerOff_btn));
		awaitToast(R.string.ctrl_success);

		// a second's hold on the fan bar at its high fan, the finger trembling, opens learning
		View bar = activity.findViewById(R.id.left_seekbar);
		// The press sits 5 px above the bar's bottom and the move shifts it by 1 px. Holding a
		// second of main-looper time still opens the hint dialog.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, bar.getHeight() - 6, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(withText(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "下一步"));
	}

	@Test
	public void tvFollowsTheRoom() throws Exception {
		Rows.room(1, "客厅");
		Rows.room(2, "卧室");
		host.add(tableManage.getTableManagementReq(0, Rows.device(1, 1, 6, "电视一"), "deviceInfo"));
		Rows.device(2, 1, 6, "电视二");
		Rows.device(3, 1, 6, "电视三");
		code(1, "310101");
		TvActivity activity = Robolectric.setupActivity(TvActivity.class);
		host.udp().startService(null, Constat.TV_ACTION);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// three in the room: the first is controlled
		click(pager.findViewWithTag("310101"));
		awaitToast(R.string.ctrl_success);
		pickRoom(activity.findViewById(R.id.tvRoomName_tv), 1);
		// Room 2 has no TV, so the key's long press is not handled.
		assertFalse(pager.findViewWithTag("310102").performLongClick());
	}

	@Test
	public void tvSendsAndLearnsKeys() throws Exception {
		Rows.room(1, "客厅");
		host.add(tableManage.getTableManagementReq(0, Rows.device(1, 1, 6, "电视机"), "deviceInfo"));
		code(1, "310101");
		TvActivity activity = Robolectric.setupActivity(TvActivity.class);
		host.udp().startService(null, Constat.TV_ACTION);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		click(pager.findViewWithTag("310101"));
		awaitToast(R.string.ctrl_success);
		learn(pager.findViewWithTag("310102"));
		// The gateway holds the seeded "310101" and the learned "310102".
		assertEquals(2, host.gateway.records(5).size());
		assertNotNull(new DeviceInfraredDao(activity).selectAcByDeviceInfoNo(1, "310102"));
		click(pager.findViewWithTag("310102"));
		awaitToast(R.string.ctrl_success);
	}
}
