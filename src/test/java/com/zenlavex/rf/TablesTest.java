/*
 * Checks that each table's record layout agrees on both sides. A record is built by TableManage as
 * an add request, rewrapped by read() as a one-record read answer, and fed to the matching
 * ReadTableManage deal method. The stored row's toString must then equal the original's. Values
 * are chosen to need more than one byte, such as room 300, device 513 and port 65535, or several
 * bytes per character.
 */
package com.zenlavex.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zenlavex.rf.bo.Camera;
import com.zenlavex.rf.bo.Crontab;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.DeviceInfrared;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.bo.Scene;
import com.zenlavex.rf.core.ReadTableManage;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.CrontabDao;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.DeviceInfraredDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.dao.SceneDao;
import com.zenlavex.rf.dao.VersionDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Records written by TableManage come back out of ReadTableManage equal. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final TableManage tableManage = new TableManage();

	/** Empties the local table, then stores the record of a "tm" add as the one record of an "rt" packet. */
	private byte[] read(byte[] tm) {
		// The answer header is two bytes longer than the request's, since its record starts at
		// offset 13 instead of 11. Worked case: a 40-byte request gives a 42-byte packet, and the
		// request's last 29 bytes are copied to offsets 13 to 41.
		byte[] packet = new byte[tm.length + 2];
		packet[0] = 'h';
		packet[1] = 'd';
		// Length low byte first: a 300-byte packet stores 44, then 1.
		packet[2] = (byte) packet.length;
		packet[3] = (byte) (packet.length >> 8);
		packet[4] = 'r';
		packet[5] = 't';
		// Request bytes 9 and 10 move to 8 and 9. Byte 10 also names the table emptied below.
		packet[8] = tm[9];
		packet[9] = tm[10];
		packet[11] = 1;
		System.arraycopy(tm, 11, packet, 13, tm.length - 11);
		// Emptying the table first makes get(0) below the record just read, whatever earlier steps
		// of the test stored.
		new VersionDao(context).delTableAllDataByTableName(tm[10]);
		return packet;
	}

	@Test
	public void everyTableRecordSurvivesTheRoundTrip() throws Exception {
		Room room = new Room();
		room.setRoomNo(300);
		room.setName("主卧室");
		byte[] packet = read(tableManage.getTableManagementReq(0, room, "room"));
		// Each deal method is given the full packet length.
		ReadTableManage.dealRoom(packet, packet.length, context);
		assertEquals(room.toString(), new RoomDao(context).selAllRoom().get(0).toString());

		DeviceInfo device = new DeviceInfo();
		device.setDeviceInfoNo(513);
		device.setRoomNo(300);
		device.setDeviceType(15);
		device.setDeviceName("投影幕布八个汉字");
		packet = read(tableManage.getTableManagementReq(0, device, "deviceInfo"));
		ReadTableManage.dealDeviceInfo(packet, packet.length, context);
		assertEquals(device.toString(), new DeviceInfoDao(context).queryDeviceInfoByRoomNo(300).get(0).toString());

		Scene scene = new Scene();
		scene.setSceneNo(8);
		scene.setPicId(8);
		scene.setSceneName("Wake up");
		packet = read(tableManage.getTableManagementReq(0, scene, "scene"));
		ReadTableManage.dealScene(packet, packet.length, context);
		assertEquals(scene.toString(), new SceneDao(context).selAllScene().get(0).toString());

		DeviceInfrared code = new DeviceInfrared();
		code.setDeviceInfraredNo(7);
		code.setDeviceIndex(513);
		code.setIrNo(1000);
		code.setOrder("311030");
		packet = read(tableManage.getTableManagementReq(0, code, "deviceInfrared"));
		ReadTableManage.dealDeviceInfrared(packet, packet.length, context);
		assertEquals(code.toString(), new DeviceInfraredDao(context).selAllDeviceInfrared().get(0).toString());

		Crontab crontab = new Crontab();
		crontab.setCrontabNo(3);
		crontab.setDeviceInfoNo(513);
		crontab.setAction(1);
		crontab.setHour(23);
		crontab.setMinute(59);
		crontab.setWeek(0x7f);
		crontab.setName("关灯");
		packet = read(tableManage.getTableManagementReq(0, crontab, "crontab"));
		ReadTableManage.dealCrontab(packet, packet.length, context);
		assertEquals(crontab.toString(), new CrontabDao(context).selAllCrontab().get(0).toString());

		Camera camera = new Camera();
		camera.setIndex(1);
		camera.setRoomNo(300);
		camera.setPort(65535);
		camera.setName("门口");
		camera.setUrl("cam.example");
		camera.setIp("127.0.0.1");
		camera.setUser("admin");
		camera.setPassword("secret");
		camera.setUid("");
		packet = read(tableManage.getTableManagementReq(0, camera, "camera"));
		ReadTableManage.dealCamera(packet, packet.length, context);
		Camera stored = new CameraDao(context).selAllCamera().get(0);
		assertEquals(camera.toString(), stored.toString());
		// The password is also asserted on its own.
		assertEquals("secret", stored.getPassword());
		// With these arguments no request is built for "version", and the method returns null.
		assertNull(tableManage.getTableManagementReq(2, 1, "version"));
	}
}
