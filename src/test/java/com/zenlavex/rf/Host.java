package com.zenlavex.rf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.rf.application.UserStorage;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.Camera;
import com.zenlavex.rf.bo.Crontab;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.DeviceInfrared;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.bo.Scene;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.utils.BroadcastUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import gateway.GatewayStub;

/**
 * Does the host's part: starts the gateway stand-in on a loopback port, points the app at it,
 * creates MinaService (Robolectric only records a startService) and idles the main looper
 * while a reply is awaited, without advancing the clock.
 */
public class Host extends ExternalResource {
	public GatewayStub gateway;
	/**
	 * Kept so that after can destroy the service; it stays null when a test never starts one.
	 */
	private ServiceController<MinaService> service;

	@Override
	protected void before() throws Exception {
		// LocalBroadcastManager is a process-wide singleton: drop the screens of earlier tests
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Constat.ROOMNO is static, so without this reset a room picked in an earlier test would
		// carry over.
		Constat.ROOMNO = -1;
		// Asks for port 0, then hands the app whatever port getPort reports, so tests never share
		// a fixed port.
		gateway = new GatewayStub(0);
		ZenlavexApplication.getInstance().setPort(gateway.getPort());
	}

	/** The app reaches the gateway over UDP at 127.0.0.1. */
	public Host udp() {
		// Every test calls this before startService, so the address is already stored when the
		// service connects.
		UserStorage.saveUdpIp(RuntimeEnvironment.getApplication(), "127.0.0.1");
		return this;
	}

	/** No UDP IP is stored: the app reaches the gateway over TCP at 127.0.0.1. */
	public Host tcp() {
		ZenlavexApplication.getInstance().setIp("127.0.0.1");
		return this;
	}

	/** Puts a record into the gateway as the app sends it, through TableManage. */
	public void add(byte[] tmFrame) {
		// The first reply frame must carry 0 at index 7; anything else fails the test at setup,
		// before any screen is involved.
		assertEquals(0, gateway.apply(tmFrame).get(0)[7]);
	}

	/**
	 * A sample home in the gateway: two rooms, a device of each screen's type, the eight scenes,
	 * a learned code for the air conditioner and for the TV, a timing and a camera.
	 */
	public void sampleHome(int cameraPort) throws Exception {
		TableManage tableManage = new TableManage();
		String[] rooms = { "客厅", "卧室" };
		// Rooms are numbered 1 and 2 in array order.
		for (int i = 0; i < rooms.length; i++) {
			Room room = new Room();
			room.setRoomNo(i + 1);
			room.setName(rooms[i]);
			add(tableManage.getTableManagementReq(0, room, "room"));
		}
		String[] devices = { "调光灯", "吊灯", "插座", "空调", "电视", "窗帘", "幕布", "床头灯" };
		int[] types = { 0, 1, 4, 5, 6, 8, 15, 1 };
		for (int i = 0; i < devices.length; i++) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setDeviceInfoNo(i + 1);
			// Devices are numbered 1 to 8; the first seven go to room 1 and only the last to room
			// 2.
			deviceInfo.setRoomNo(i < 7 ? 1 : 2);
			deviceInfo.setDeviceType(types[i]);
			deviceInfo.setDeviceName(devices[i]);
			add(tableManage.getTableManagementReq(0, deviceInfo, "deviceInfo"));
		}
		String[] scenes = { "回家", "离家", "就餐", "休息", "阅读", "会客", "会议", "起床" };
		for (int i = 0; i < scenes.length; i++) {
			Scene scene = new Scene();
			scene.setSceneNo(i + 1);
			scene.setPicId(i + 1);
			scene.setSceneName(scenes[i]);
			add(tableManage.getTableManagementReq(0, scene, "scene"));
		}
		String[] orders = { "311010", "310110" };
		for (int i = 0; i < orders.length; i++) {
			DeviceInfrared code = new DeviceInfrared();
			code.setDeviceInfraredNo(i + 1);
			// deviceIndex 4 and 5 point at devices 4 and 5 above, the ones of types 5 and 6.
			code.setDeviceIndex(i + 4);
			code.setIrNo(i + 1);
			code.setOrder(orders[i]);
			add(tableManage.getTableManagementReq(0, code, "deviceInfrared"));
		}
		Crontab crontab = new Crontab();
		crontab.setCrontabNo(1);
		// The timing targets device 2, which has type 1.
		crontab.setDeviceInfoNo(2);
		crontab.setAction(1);
		crontab.setHour(7);
		crontab.setMinute(30);
		crontab.setWeek(0x1f);
		crontab.setName("起床开灯");
		add(tableManage.getTableManagementReq(0, crontab, "crontab"));
		Camera camera = new Camera();
		camera.setIndex(1);
		camera.setRoomNo(1);
		camera.setPort(cameraPort);
		camera.setName("客厅摄像头");
		camera.setUrl("127.0.0.1");
		camera.setIp("127.0.0.1");
		camera.setUser("admin");
		camera.setPassword("admin");
		camera.setUid("");
		add(tableManage.getTableManagementReq(0, camera, "camera"));
	}

	/** Creates MinaService from the intent (null: one of its own) and waits for the connection. */
	public void startService(Intent intent, String frontAction) {
		final boolean[] connected = { false };
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The or keeps the flag set once CONNECT_SUCCESS has arrived, so a later broadcast
				// with another flag cannot clear it.
				connected[0] |= intent.getIntExtra("flag", -1) == MinaService.CONNECT_SUCCESS;
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		// The receiver is registered before the service is built, so a connect broadcast sent
		// during create or startCommand is not missed.
		BroadcastUtil.recBroadcast(receiver, context, frontAction);
		// Robolectric only records startService calls, so the service is created and started here
		// by hand, with start id 1.
		service = Robolectric.buildService(MinaService.class, intent).create().startCommand(0, 1);
		until(() -> connected[0]);
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	@Override
	protected void after() {
		// A test that never connected has no service to destroy.
		if (service != null) {
			service.destroy();
		}
		try {
			gateway.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper until the condition holds, for at most 10 seconds. */
	public static void until(BooleanSupplier condition) {
		// Measured by the wall clock, because idling does not move the looper's clock; ten seconds
		// bound the wait.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The latest toast goes into the message to show what the screen last reported.
				throw new AssertionError("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Runs whatever is due on the main looper, such as work posted from other threads,
			// then sleeps 10 ms so those threads can make progress before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the toast of that string, then forgets the toasts so far. */
	public static void awaitToast(int strId) {
		final String text = RuntimeEnvironment.getApplication().getString(strId);
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toasts keeps a later wait for the same string from matching this one.
		ShadowToast.reset();
	}

	/** Clicks as a user would: the screens drop a second click within half a second. */
	public static void click(View view) throws InterruptedException {
		// 510 ms is just past the half second within which the screens drop a second click, so
		// consecutive clicks in a test all count.
		Thread.sleep(510);
		view.performClick();
		// Idling after the click runs what the click posted before the caller looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view under root that shows this text. */
	public static View withText(View root, String text) {
		// Searches depth first, parent before children, and the first view whose whole text equals
		// the given one wins. Null means no match, and a click on that result then throws.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
