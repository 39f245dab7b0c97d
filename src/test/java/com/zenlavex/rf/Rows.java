package com.zenlavex.rf;

import android.content.Context;

import com.zenlavex.rf.bo.Camera;
import com.zenlavex.rf.bo.Crontab;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.bo.Scene;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.CrontabDao;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.dao.SceneDao;

import org.robolectric.RuntimeEnvironment;

/** Puts rows into the local database through the app's DAOs. */
public class Rows {

	/**
	 * The running test's Robolectric application; each DAO is built on it, so rows land in that
	 * test's database.
	 */
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static Room room(int roomNo, String name) {
		Room room = new Room();
		room.setRoomNo(roomNo);
		room.setName(name);
		new RoomDao(context()).insRoom(room);
		return room;
	}

	public static DeviceInfo device(int deviceInfoNo, int roomNo, int deviceType, String name) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setDeviceInfoNo(deviceInfoNo);
		deviceInfo.setRoomNo(roomNo);
		deviceInfo.setDeviceType(deviceType);
		deviceInfo.setDeviceName(name);
		new DeviceInfoDao(context()).insDeviceInfo(deviceInfo);
		return deviceInfo;
	}

	public static Scene scene(int sceneNo, int picId, String name) {
		Scene scene = new Scene();
		scene.setSceneNo(sceneNo);
		scene.setPicId(picId);
		scene.setSceneName(name);
		new SceneDao(context()).insScene(scene);
		return scene;
	}

	/**
	 * Every timing made here is at 07:30 with action 1 and week 0x1f; ScreensTest expects its row
	 * to show 07:30.
	 */
	public static Crontab crontab(int crontabNo, int deviceInfoNo, String name) {
		Crontab crontab = new Crontab();
		crontab.setCrontabNo(crontabNo);
		crontab.setDeviceInfoNo(deviceInfoNo);
		crontab.setAction(1);
		crontab.setHour(7);
		crontab.setMinute(30);
		crontab.setWeek(0x1f);
		crontab.setName(name);
		new CrontabDao(context()).insCrontab(crontab);
		return crontab;
	}

	/** A camera in room 1 at 127.0.0.1 and the port, with the login guest, pw9. */
	public static Camera camera(int port) {
		Camera camera = new Camera();
		camera.setIndex(1);
		camera.setRoomNo(1);
		camera.setPort(port);
		camera.setName("门口");
		camera.setUrl("127.0.0.1");
		camera.setIp("127.0.0.1");
		camera.setUser("guest");
		camera.setPassword("pw9");
		camera.setUid("");
		new CameraDao(context()).insCamera(camera);
		return camera;
	}
}
