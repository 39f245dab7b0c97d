/*
 * Device tab screen. It starts MinaService and, when the service reports a connection, reads the
 * gateway tables listed in TABLE_NOS into the local database through ReadTableManage. tables_map,
 * the handler and the progress popup are handed to ReadTableManage, which tracks received packets
 * per table and drives messages 9 and 10; this class only reacts to them. Buttons open the
 * per-device screens.
 */
package com.zenlavex.rf.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.Zensatra.activity.CameraActivity;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.ReadTableManage;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.ToastUtil;

import java.util.HashMap;

/**
 * 主界面(设备):启动与网关的连接,连接后读取网关的各张表到本地数据库,并进入各设备界面
 */
public class MainActivity extends TabsActivity {
	private static final String TAG = "MainActivity";
	/** 启动时读取的表:设备、房间、情景、红外码、定时、摄像头 */
	private static final int[] TABLE_NOS = { 2, 3, 4, 5, 6, 7 };
	private Context context;
	private PopupWindow progress_popup;
	private MainReceiver receiver;
	/** 表编号,包编号 */
	private HashMap<Integer, HashMap<Integer, Integer>> tables_map = new HashMap<Integer, HashMap<Integer, Integer>>();

	/** 9:检查丢包,10:读表超时 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 9) {
				// Lost packets are re-read only while the read is still within its timeout, which
				// is shown by message 10 still being pending.
				if (handler.hasMessages(10)) {
					Log.e(TAG, "处理完发现有包丢失，进行丢包处理");
					ReadTableManage.reReadLosePacket(context, handler, tables_map, null, false);
				}
			} else if (msg.what == 10) {
				Log.e(TAG, "读表超时");
				handler.removeMessages(9);
				PopupWindowUtil.disPopup(progress_popup);
				ToastUtil.showToast(context, R.string.fail);
			}
		}
	};

	@Override
	protected int ownTabId() {
		return R.id.device_btn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		receiver = new MainReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constat.MAIN_ACTION);
		startService(new Intent(this, MinaService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as the active one, with flag 1, in the application object.
		ZenlavexApplication.getInstance().setActivityFlag(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending 9 and 10, so neither runs after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	/**
	 * 进入设备界面
	 */
	public void selectDevice(View v) {
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.light_btn:
			screen = LightActivity.class;
			break;
		case R.id.air_btn:
			screen = AirActivity.class;
			break;
		case R.id.tv_btn:
			screen = TvActivity.class;
			break;
		case R.id.curtain_btn:
			screen = CurtainActivity.class;
			break;
		case R.id.camera_btn:
			screen = CameraActivity.class;
			break;
		}
		startActivity(new Intent(this, screen));
	}

	/**
	 * 连接结果和读表回应
	 */
	private final class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] buf = intent.getByteArrayExtra("receData");
			if (flag == MinaService.CONNECT_SUCCESS) {
				Log.d(TAG, "已连接网关,开始读表");
				// A popup left over from an earlier connection is dismissed first, so a reconnect
				// shows only one.
				PopupWindowUtil.disPopup(progress_popup);
				progress_popup = PopupWindowUtil.showProgressPopup(MainActivity.this, progress_popup);
				ReadTableManage.readTables(context, handler, tables_map, TABLE_NOS);
			} else if (flag == MinaService.CONNECT_FAIL) {
				ToastUtil.showToast(context, R.string.net_error);
			} else if (flag == MinaService.RECEIVE_DATA && buf != null && buf[4] == 'r' && buf[5] == 't') {
				// 读表超时后收到的数据包不再处理
				if (handler.hasMessages(10)) {
					ReadTableManage.processReceData(context, handler, tables_map, progress_popup, null, buf, null);
				}
			}
		}
	}
}
