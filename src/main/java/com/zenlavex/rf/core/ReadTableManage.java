/*
 * Downloads gateway tables into the local database. readTables clears the local copy, seeds one
 * packet map per table in tables_map and sends a whole-table request. Each reply goes through
 * processReceData, which drops packets for unknown tables and duplicate packets, parses the
 * fixed-size records with the matching deal method, and records the packet number. The caller's
 * handler carries the timing: every accepted packet pushes back the loss check (message 9), and
 * message 10 bounds the whole read. reReadLosePacket asks again for the gaps and schedules message
 * 9 again itself.
 */
package com.zenlavex.rf.core;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.PopupWindow;

import com.zenlavex.rf.bo.Camera;
import com.zenlavex.rf.bo.Crontab;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.DeviceInfrared;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.bo.Scene;
import com.zenlavex.rf.constat.Table;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.CrontabDao;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.DeviceInfraredDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.dao.SceneDao;
import com.zenlavex.rf.dao.VersionDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 读表:发送"rt"指令,把回应的数据包存入本地数据库。
 * 回应:8-9 表编号,10-11 包编号(从1开始),12 结束标志(0为最后一包),13- 定长的记录。
 * tables_map保存每张表已处理的包:key 0为预置的表编号,key -1为最后一包的编号。
 * handler的消息9为丢包检查,10为读表超时
 */
public class ReadTableManage {
	private static final String TAG = "ReadTableManage";
	/** 记录在数据包中的起始位置 */
	private static final int RECORD_START = 13;

	public static void dealDeviceInfo(byte[] receData, int packageLen, Context context) {
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
		// Only whole 21-byte records are read. With packageLen 55, records start at 13 and 34; the
		// next offset, 55, fails 55 + 21 <= 55, so any trailing partial record is skipped.
		for (int off = RECORD_START; off + 21 <= packageLen; off += 21) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setDeviceInfoNo(StringUtil.byte2Int2(receData, off));
			deviceInfo.setRoomNo(StringUtil.byte2Int2(receData, off + 2));
			deviceInfo.setDeviceType(receData[off + 4] & 0xff);
			deviceInfo.setDeviceName(getString(receData, off + 5, 16));
			deviceInfoDao.insDeviceInfo(deviceInfo);
		}
	}

	public static void dealRoom(byte[] receData, int packageLen, Context context) {
		RoomDao roomDao = new RoomDao(context);
		for (int off = RECORD_START; off + 18 <= packageLen; off += 18) {
			Room room = new Room();
			room.setRoomNo(StringUtil.byte2Int2(receData, off));
			room.setName(getString(receData, off + 2, 16));
			roomDao.insRoom(room);
		}
	}

	public static void dealScene(byte[] receData, int packageLen, Context context) {
		SceneDao sceneDao = new SceneDao(context);
		for (int off = RECORD_START; off + 19 <= packageLen; off += 19) {
			Scene scene = new Scene();
			scene.setSceneNo(StringUtil.byte2Int2(receData, off));
			scene.setPicId(receData[off + 2] & 0xff);
			scene.setSceneName(getString(receData, off + 3, 16));
			sceneDao.insScene(scene);
		}
	}

	public static void dealDeviceInfrared(byte[] receData, int packageLen, Context context) {
		DeviceInfraredDao deviceInfraredDao = new DeviceInfraredDao(context);
		for (int off = RECORD_START; off + 14 <= packageLen; off += 14) {
			DeviceInfrared deviceInfrared = new DeviceInfrared();
			deviceInfrared.setDeviceInfraredNo(StringUtil.byte2Int2(receData, off));
			deviceInfrared.setDeviceIndex(StringUtil.byte2Int2(receData, off + 2));
			deviceInfrared.setIrNo(StringUtil.byte2Int2(receData, off + 4));
			deviceInfrared.setOrder(getString(receData, off + 6, 8));
			deviceInfraredDao.insDeviceInfrared(deviceInfrared);
		}
	}

	public static void dealCrontab(byte[] receData, int packageLen, Context context) {
		CrontabDao crontabDao = new CrontabDao(context);
		for (int off = RECORD_START; off + 24 <= packageLen; off += 24) {
			Crontab crontab = new Crontab();
			crontab.setCrontabNo(StringUtil.byte2Int2(receData, off));
			crontab.setDeviceInfoNo(StringUtil.byte2Int2(receData, off + 2));
			crontab.setAction(receData[off + 4] & 0xff);
			crontab.setHour(receData[off + 5] & 0xff);
			crontab.setMinute(receData[off + 6] & 0xff);
			crontab.setWeek(receData[off + 7] & 0xff);
			crontab.setName(getString(receData, off + 8, 16));
			crontabDao.insCrontab(crontab);
		}
	}

	public static void dealCamera(byte[] receData, int packageLen, Context context) {
		CameraDao cameraDao = new CameraDao(context);
		// These field offsets must match the 149-byte camera layout that TableManage writes.
		for (int off = RECORD_START; off + 149 <= packageLen; off += 149) {
			Camera camera = new Camera();
			camera.setIndex(StringUtil.byte2Int2(receData, off));
			camera.setRoomNo(StringUtil.byte2Int2(receData, off + 2));
			camera.setType(receData[off + 4] & 0xff);
			camera.setPort(StringUtil.byte2Int2(receData, off + 5));
			camera.setName(getString(receData, off + 7, 16));
			camera.setUrl(getString(receData, off + 23, 50));
			camera.setIp(getString(receData, off + 73, 16));
			camera.setUser(getString(receData, off + 89, 20));
			camera.setPassword(getString(receData, off + 109, 20));
			camera.setUid(getString(receData, off + 129, 20));
			cameraDao.insCamera(camera);
		}
	}

	/** 读取补0的GBK字符串 */
	private static String getString(byte[] buf, int off, int len) {
		int end = off;
		// Reading stops at the first zero or after len bytes, so a field filled to its full width
		// with no terminator is read whole; the bytes 'a', 'b', 0 give "ab".
		while (end < off + len && buf[end] != 0) {
			end++;
		}
		try {
			return new String(buf, off, end - off, "GBK");
		} catch (UnsupportedEncodingException e) {
			return new String(buf, off, end - off);
		}
	}

	/**
	 * 处理一个读表回应包
	 * @param progressPopup 读表进度框,全部读完时关闭,可为null
	 * @param progressReadDataHandler 调用者都传入null,不使用
	 * @param onReadFinished 调用者都传入null,不使用
	 */
	public static void processReceData(Context context, Handler handler,
			HashMap<Integer, HashMap<Integer, Integer>> tables_map, PopupWindow progressPopup,
			Handler progressReadDataHandler, byte[] receData, Runnable onReadFinished) {
		// packageLen is the whole frame length taken from header bytes 2-3, and it bounds the
		// record loops.
		int packageLen = StringUtil.byte2Int(receData, 2);
		int tableNo = StringUtil.byte2Int2(receData, 8);
		int packetNum = StringUtil.byte2Int2(receData, 10);
		int endFlag = receData[12] & 0xff;
		Log.i(TAG, "processReceData()-packageLen=" + packageLen + ",tableNo=" + tableNo
				+ ",packetNum=" + packetNum + ",endFlag=" + endFlag);
		// A packet is dropped if its table is not in tables_map (never requested or already
		// complete) or if it was already seen. This makes repeated replies to re-read requests
		// harmless.
		HashMap<Integer, Integer> packets_map = tables_map.get(tableNo);
		// 不在读的表,或已经处理过的包,直接丢弃
		if (packets_map == null || packets_map.containsKey(packetNum)) {
			Log.e(TAG, tableNo + "表的第" + packetNum + "个包已经读取过！");
			return;
		}
		// Table 1 and unknown table numbers have no parser, but their packets are still recorded
		// below, so completion tracking works the same way for them.
		switch (tableNo) {
		case 2:
			dealDeviceInfo(receData, packageLen, context);
			break;
		case 3:
			dealRoom(receData, packageLen, context);
			break;
		case 4:
			dealScene(receData, packageLen, context);
			break;
		case 5:
			dealDeviceInfrared(receData, packageLen, context);
			break;
		case 6:
			dealCrontab(receData, packageLen, context);
			break;
		case 7:
			dealCamera(receData, packageLen, context);
			break;
		}
		packets_map.put(packetNum, packetNum);
		if (endFlag == 0) {
			// Key -1 remembers the number of the packet marked as last, so the total becomes known
			// even if that packet arrives out of order.
			packets_map.put(-1, packetNum);
		}
		// 除去key 0和-1,已处理的包数等于最后一包的编号时该表读完
		if (packets_map.containsKey(-1) && packets_map.size() - 2 == packets_map.get(-1)) {
			// The table is complete when the number of packet keys equals the last packet number.
			// For example, last packet 3 with packets 1, 2 and 3 stored gives a map size of 5
			// (including keys 0 and -1), and 5 - 2 = 3. This test depends on packets being
			// numbered 1 to N.
			tables_map.remove(tableNo);
			Log.i(TAG, "读取完[" + Table.getTableNameByTableNo(tableNo) + "]");
			if (tables_map.size() == 0) {
				Log.i(TAG, "所有表数据包都处理完");
				// Once every table is done, both timers are cancelled and the method returns
				// before message 9 can be scheduled again.
				handler.removeMessages(9);
				handler.removeMessages(10);
				PopupWindowUtil.disPopup(progressPopup);
				return;
			}
		}
		// Each accepted packet pushes the loss check back, by 2 s over UDP and 3 s otherwise, so
		// the check fires only once replies stop arriving.
		handler.removeMessages(9);
		handler.sendEmptyMessageDelayed(9, MinaService.getSocketType() == SocketType.UDP ? 2000 : 3000);
	}

	/**
	 * 丢包处理:重新读取tables_map中每张表还没有收到的包,并再次安排丢包检查
	 * @param tableNos 调用者都传入null,不使用
	 * @param readWhole 调用者都传入false,不使用
	 */
	public static void reReadLosePacket(Context context, Handler handler,
			HashMap<Integer, HashMap<Integer, Integer>> tables_map, int[] tableNos,
			boolean readWhole) {
		if (tables_map == null) {
			return;
		}
		for (Integer tableNo : tables_map.keySet().toArray(new Integer[0])) {
			HashMap<Integer, Integer> packets_map = tables_map.get(tableNo);
			// 最后一包还没收到时,从已收到的最大包号之后读到表尾
			Integer last = packets_map.get(-1);
			// If the last packet is not yet known, the range stays open up to 0xffff, the largest
			// two-byte packet number; a table with nothing received asks for packets 1 to 65535.
			int end = last == null ? 0xffff : last;
			int start = 1;
			while (start <= end) {
				if (packets_map.containsKey(start)) {
					start++;
					continue;
				}
				// Consecutive missing packets are grouped into one request: with last packet 6 and
				// packets 1, 2, 5 and 6 received, a single read of 3 to 4 is sent. Keys 0 and -1
				// are never tested, because start begins at 1.
				int stop = start;
				while (stop < end && !packets_map.containsKey(stop + 1)) {
					stop++;
				}
				Log.w(TAG, "重新读取[" + Table.getTableNameByTableNo(tableNo) + "]的第" + start
						+ "到" + stop + "包");
				MinaService.send(CmdManage.getReadTableCmd(1, tableNo, start, stop, 0));
				start = stop + 1;
			}
		}
		handler.removeMessages(9);
		// Scheduling message 9 again here keeps the loss check repeating until processReceData
		// finishes every table or the message is removed.
		handler.sendEmptyMessageDelayed(9, MinaService.getSocketType() == SocketType.UDP ? 2000 : 3000);
	}

	/**
	 * 读取多张表:清空本地表后发送读表指令,并安排丢包检查(9)和读表超时(10)
	 */
	public static void readTables(Context context, Handler handler,
			HashMap<Integer, HashMap<Integer, Integer>> tables_map, int[] tableNos) {
		// 调用者没有传入表的包集合时,仍然发送读表指令并安排超时
		if (tables_map == null) {
			tables_map = new HashMap<Integer, HashMap<Integer, Integer>>();
		}
		// Clearing forgets any read already in progress, so packets still arriving for tables not
		// requested now are dropped by processReceData.
		tables_map.clear();
		handler.removeMessages(9);
		handler.removeMessages(10);
		// The first loss check runs after 1 s. The overall timeout grows with the number of
		// tables: 3 tables give 6000 ms.
		handler.sendEmptyMessageDelayed(9, 1000);
		handler.sendEmptyMessageDelayed(10, 2000 * tableNos.length);
		VersionDao versionDao = new VersionDao(context);
		for (int tableNo : tableNos) {
			HashMap<Integer, Integer> packets_map = new HashMap<Integer, Integer>();
			// Key 0 holds the table number and is one of the two non-packet keys subtracted in the
			// completion test.
			packets_map.put(0, tableNo);
			tables_map.put(tableNo, packets_map);
			byte[] rtCmd = CmdManage.getReadTableCmd(0, tableNo, 0, 0, 0);
			int sendRet = MinaService.send(rtCmd);
			if (sendRet != 0) {
				sendRet = MinaService.send(rtCmd);
			}
			if (sendRet == 0) {
				// Local rows are deleted only when a send returned 0, so a failed request leaves
				// the old data in place.
				versionDao.delTableAllDataByTableName(tableNo);
			}
		}
	}
}
