/*
 * Lists the dimmable and ordinary lights of the currently selected room and sends on, off or
 * dimming commands for them. Each command shows a progress popup and is sent on a background
 * thread. It is resent once after a delay and given up after a longer one; handler messages 16 and
 * 17 carry those steps. LightReceiver ends the cycle when a "dc" reply arrives in time. The
 * selected room is kept in the shared Constat.ROOMNO, so a room chosen here also becomes the
 * current room for other screens that read it.
 */
package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavex.rf.adapter.LightsAdapter;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.CmdManage;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.ToastUtil;

import java.util.List;

/**
 * 灯光界面:当前房间的调光灯(类型0)和普通灯(类型1),开、关和调光
 */
public class LightActivity extends Activity {
	private static final String TAG = "LightActivity";
	private Context context;
	private PopupWindow popupWindow;
	private List<Room> rooms_list;
	private List<DeviceInfo> lights_list;
	private DeviceInfoDao deviceInfoDao;
	private TextView roomName_tv;
	private LightReceiver lightReceiver;
	private DimmerLightListener dimmerLightListener;
	/** 控制指令 */
	private static byte[] ctrlCmd;
	/** 控制动作:0关,1开,2调光 */
	private static int lightAction;
	/** 调光的亮度 */
	private static int lightLevel;
	/** 被控制的灯的状态图标 */
	private ImageView lightStatus_iv;

	/**
	 * 16重发控制指令,17控制超时
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 16) {
				Log.w(TAG, "重新发送控制指令");
				new Thread() {
					@Override
					public void run() {
						// A non-zero return from send triggers one immediate extra attempt.
						if (MinaService.send(ctrlCmd) != 0) {
							MinaService.send(ctrlCmd);
						}
					}
				}.start();
			} else if (msg.what == 17) {
				Log.e(TAG, "控制超时");
				handler.removeMessages(16);
				handler.removeMessages(17);
				PopupWindowUtil.disPopup(popupWindow);
				ToastUtil.showToast(context, isTurningOn() ? R.string.light_on_fail : R.string.light_off_fail);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light);
		context = this;
		lightReceiver = new LightReceiver();
		BroadcastUtil.recBroadcast(lightReceiver, context, Constat.LIGHT_ACTION);
		deviceInfoDao = new DeviceInfoDao(context);
		roomName_tv = (TextView) findViewById(R.id.roomName_tv);
		dimmerLightListener = new DimmerLightListener();
		rooms_list = new RoomDao(context).selAllRoom();
		// 还没有选择房间时,选择第一个房间
		if (Constat.ROOMNO == -1 && rooms_list.size() > 0) {
			Constat.ROOMNO = rooms_list.get(0).getRoomNo();
		}
		setLightsView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZenlavexApplication.getInstance().setActivityFlag(2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(lightReceiver, context);
	}

	private void setLightsView() {
		for (Room room : rooms_list) {
			if (room.getRoomNo() == Constat.ROOMNO) {
				roomName_tv.setText(room.getName());
			}
		}
		// Dimmers (type 0) come first, then ordinary lights (type 1). Example: two dimmers and one
		// ordinary light give positions 0 and 1 to the dimmers and 2 to the ordinary light; these
		// are the positions used in contentDescription.
		lights_list = deviceInfoDao.queryDeviceInfoByDeviceTypeAndRoomNo(0, Constat.ROOMNO);
		lights_list.addAll(deviceInfoDao.queryDeviceInfoByDeviceTypeAndRoomNo(1, Constat.ROOMNO));
		if (lights_list.size() == 0) {
			ToastUtil.showToast(context, R.string.noDevice);
		}
		// 每个房间用新的列表项,不沿用上一个房间的灯的状态图标
		((GridView) findViewById(R.id.lights_gv)).setAdapter(new LightsAdapter(context, dimmerLightListener, lights_list));
	}

	/**
	 * 开灯、关灯。contentDescription为灯在列表中的位置,tag为它的状态图标
	 */
	public void lightCtrl(View v) {
		lightCtrl(v, v.getId() == R.id.lightOn_tv ? 1 : 0, 0);
	}

	private void lightCtrl(View v, int action, int level) {
		DeviceInfo light = lights_list.get(Integer.parseInt(v.getContentDescription().toString()));
		lightStatus_iv = (ImageView) v.getTag();
		lightAction = action;
		lightLevel = level;
		// Clearing any pending 16 and 17 cancels the resend and timeout of an earlier unanswered
		// command, so only the latest command is tracked.
		handler.removeMessages(16);
		handler.removeMessages(17);
		popupWindow = PopupWindowUtil.showProgressPopup(context, popupWindow);
		ctrlCmd = action == 2 ? CmdManage.getCtrlCmd(2, light.getDeviceInfoNo(), level)
				: CmdManage.getCtrlCmd(action, light.getDeviceInfoNo());
		new Thread() {
			@Override
			public void run() {
				// Over UDP the command is resent after 1 s and given up after 2 s; over TCP, after
				// 3 s and 5 s. The delays are queued before the first send, so even a fast reply
				// finds message 17 pending.
				handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
				handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
				if (MinaService.send(ctrlCmd) != 0) {
					MinaService.send(ctrlCmd);
				}
			}
		}.start();
	}

	/** 开灯或调到大于0的亮度 */
	private boolean isTurningOn() {
		// Example: dimming to level 40 counts as turning on, and dimming to level 0 counts as
		// turning off.
		return lightAction == 1 || (lightAction == 2 && lightLevel > 0);
	}

	/**
	 * 调光灯的进度条:手指离开时发送亮度
	 */
	public class DimmerLightListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek bar itself carries the position and the icon tag, so dimming goes through
			// the same path as on and off.
			lightCtrl(seekBar, 2, seekBar.getProgress());
		}
	}

	public void selectRoom(View v) {
		if (rooms_list.size() == 0) {
			ToastUtil.showToast(context, R.string.noRoom);
			return;
		}
		popupWindow = PopupWindowUtil.showRoomPopup(context, rooms_list);
	}

	public void selRoom(View v) {
		// The tag is the room's position in rooms_list, and the grid is rebuilt for the new room.
		Constat.ROOMNO = rooms_list.get((Integer) v.getTag()).getRoomNo();
		setLightsView();
		PopupWindowUtil.disPopup(popupWindow);
	}

	public void back(View v) {
		finish();
	}

	private final class LightReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] buf = intent.getByteArrayExtra("receData");
			if (intent.getIntExtra("flag", -1) == MinaService.RECEIVE_DATA && buf != null && buf[4] == 'd' && buf[5] == 'c') {
				// 超时后收到的回应不再处理
				if (!handler.hasMessages(17)) {
					Log.e(TAG, "过了控制超时时间");
					return;
				}
				handler.removeMessages(16);
				handler.removeMessages(17);
				PopupWindowUtil.disPopup(popupWindow);
				boolean on = isTurningOn();
				// Byte 7 equal to 0 counts as success. Only then is the icon changed, to light_p
				// when turning on and light_n when turning off.
				if (buf[7] == 0) {
					lightStatus_iv.setImageResource(on ? R.drawable.light_p : R.drawable.light_n);
					ToastUtil.showToast(context, on ? R.string.light_on_success : R.string.light_off_success);
				} else {
					ToastUtil.showToast(context, on ? R.string.light_on_fail : R.string.light_off_fail);
				}
			}
		}
	}
}
