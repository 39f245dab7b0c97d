/*
 * Base class for screens that add or modify one gateway table record. A subclass calls
 * initReceiver in onCreate, checks the name with checkName, then calls sendRecord. RecordReceiver
 * waits for the "tm" reply and calls onRecordSaved when the result is 0, or onRecordRefused
 * otherwise. The handler's resend and timeout steps and the receiver all treat a pending
 * TIMEOUT_WHAT message as the sign that a request is still open.
 */
package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.PopupWindow;

import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.ToastUtil;

import java.io.UnsupportedEncodingException;

/**
 * 添加、修改一条网关表记录的界面:发送"tm"指令,没有回应时重发一次,超时提示失败;
 * 网关回应成功后才保存到本地数据库
 */
public abstract class TableRecordActivity extends Activity {
	private static final String TAG = "TableRecordActivity";
	private static final int RESENT_WHAT = 91;
	private static final int TIMEOUT_WHAT = 92;
	/**
	 * Assigned only in initReceiver, so subclasses must call that before using context.
	 */
	protected Context context;
	/**
	 * Published to the application object in every onResume.
	 */
	private int activityFlag;
	private byte[] cmd;
	private PopupWindow progress_popup;
	private RecordReceiver receiver;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RESENT_WHAT) {
				Log.w(TAG, "重新发送表管理指令");
				if (MinaService.send(cmd) != 0) {
					MinaService.send(cmd);
				}
			} else if (msg.what == TIMEOUT_WHAT) {
				Log.e(TAG, "表管理超时");
				handler.removeMessages(RESENT_WHAT);
				PopupWindowUtil.disPopup(progress_popup);
				ToastUtil.showToast(context, R.string.fail);
			}
		}
	};

	/**
	 * 注册接收网关回应的广播
	 * @param activityFlag 当前界面标识
	 * @param action 该界面的广播action
	 */
	protected void initReceiver(int activityFlag, String action) {
		context = this;
		this.activityFlag = activityFlag;
		receiver = new RecordReceiver();
		BroadcastUtil.recBroadcast(receiver, context, action);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZenlavexApplication.getInstance().setActivityFlag(activityFlag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	/**
	 * 检查名称:不能为空,GBK编码不能超过16个字节
	 */
	protected boolean checkName(String name, int nullStrId, int tooLongStrId) {
		if (name.length() == 0) {
			ToastUtil.showToast(context, nullStrId);
			return false;
		}
		try {
			// Example: eight Chinese characters take 16 GBK bytes and pass, while nine take 18 and
			// fail. Sixteen ASCII letters also pass.
			if (name.getBytes("GBK").length > 16) {
				ToastUtil.showToast(context, tooLongStrId);
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 发送表管理指令,1秒(TCP为3秒)后重发,2秒(TCP为5秒)后超时
	 */
	protected void sendRecord(byte[] cmd) {
		this.cmd = cmd;
		// Removing older messages first restarts both timers for the new request.
		handler.removeMessages(RESENT_WHAT);
		handler.removeMessages(TIMEOUT_WHAT);
		progress_popup = PopupWindowUtil.showProgressPopup(context, progress_popup);
		handler.sendEmptyMessageDelayed(RESENT_WHAT, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
		handler.sendEmptyMessageDelayed(TIMEOUT_WHAT, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
		// A non-zero return counts as a failed send, and it is retried once immediately.
		if (MinaService.send(cmd) != 0) {
			MinaService.send(cmd);
		}
	}

	/** 网关已保存记录:保存到本地并关闭界面 */
	protected abstract void onRecordSaved();

	/** 网关拒绝了记录,result为回应的结果 */
	protected abstract void onRecordRefused(int result);

	private final class RecordReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] buf = intent.getByteArrayExtra("receData");
			if (intent.getIntExtra("flag", -1) == MinaService.RECEIVE_DATA && buf != null
					&& buf[4] == 't' && buf[5] == 'm') {
				// 超时后收到的回应不再处理
				if (!handler.hasMessages(TIMEOUT_WHAT)) {
					Log.e(TAG, "过了表管理tm超时时间");
					return;
				}
				// Both messages are cleared before the callbacks run, so a subclass that finishes
				// is not reached by a later timeout toast.
				handler.removeMessages(RESENT_WHAT);
				handler.removeMessages(TIMEOUT_WHAT);
				PopupWindowUtil.disPopup(progress_popup);
				// Masking reads the byte as unsigned: a stored -6 becomes 250, which is 0xfa.
				int result = buf[7] & 0xff;
				if (result == 0) {
					onRecordSaved();
				} else {
					onRecordRefused(result);
				}
			}
		}
	}
}
