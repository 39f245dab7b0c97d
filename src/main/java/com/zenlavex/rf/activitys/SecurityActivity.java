/*
 * Sends an arm or disarm command and reports the outcome while a progress popup is shown.
 * securityCtrl records the action, sends the "am" command from CmdManage on a worker thread, and
 * queues message 16 to resend once and message 17 to time out, both sooner over UDP.
 * SecurityReceiver acts on an "am" reply only while message 17 is pending: it cancels both,
 * updates the icon on success and shows the matching toast. The timeout reads the same static
 * action to say which one failed, and the other buttons switch screens or toggle the left column.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.CmdManage;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.NetUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.ToastUtil;

/**
 * 安防布防/撤防界面
 */
public class SecurityActivity extends Activity {
	private static final String TAG = "SecurityActivity";
	private Context context;
	private LinearLayout leftColoumn;// 左侧选项栏
	private CheckBox checkBox;
	private PopupWindow popupWindow = null;
	private SecurityReceiver receiver;
	/**
	 * Static, written on the worker thread and read later by the handler and the receiver.
	 */
	private static int securityAction;//布防或撤防动作，布防为0，撤防为1
	private static byte[] ctrlCmd;//控制指令，am
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security);
		initObject();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZenlavexApplication.getInstance().setActivityFlag(16);
	}



	/**
	 * 初始化相关内容，注册广播。
	 */
	private void initObject() {
		context = this;
		leftColoumn = (LinearLayout) findViewById(R.id.leftColoumn);
		checkBox = (CheckBox) findViewById(R.id.left_top_check);
		
		// A receiver left from an earlier call is unregistered first, so only one stays
		// registered.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new SecurityReceiver();

		BroadcastUtil.recBroadcast(receiver, context, Constat.SECURITY_ACTION);
	}

	/**
	 * 布防、撤防操作
	 * @param v
	 */
	public void securityCtrl(View v) {
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.showToast(context, R.string.net_error);
			return;
		}

		// Clears timers from a previous tap so an old timeout cannot fire for this request.
		handler.removeMessages(16);
		handler.removeMessages(17);
		popupWindow = null;
		popupWindow = PopupWindowUtil.showProgressPopup(context, popupWindow);
		Object obj = v.getTag();
		String typeStr = (String) obj;
		// The tapped view's tag must be a numeric string; it also selects the command.
		final int type = Integer.valueOf(typeStr);

		new Thread() {
			public void run() {
				switch (type) {
				case 0:
					securityAction = 0;
					break;
				case 1:
					securityAction = 1;
					break;
				}
				// Over UDP the resend comes at 1 s and the timeout at 2 s, otherwise at 3 s and 5
				// s.
				handler.sendEmptyMessageDelayed(16,
						MinaService.getSocketType() == SocketType.UDP ? 1000
								: 3000);
				handler.sendEmptyMessageDelayed(17,
						MinaService.getSocketType() == SocketType.UDP ? 2000
								: 5000);
				ctrlCmd = CmdManage.getAmCmd(type);
				int controlRet = MinaService.send(ctrlCmd);
				// A non-zero return gets one immediate second attempt.
				if (0 != controlRet) {
					MinaService.send(ctrlCmd);
				}

			};
		}.start();
	}

	/**
	 * 控制重发与超时处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg){
			switch (msg.what) {
			// Sends again off the main thread; nothing requeues 16, so each request gets one timed
			// resend.
			case 16:
				Log.w(TAG, "重新发送控制指令");
				new Thread() {
					@Override
					public void run() {
						int sentRet = MinaService.send(ctrlCmd);
						if (0 != sentRet) {
							MinaService.send(ctrlCmd);
						}
					};
				}.start();
				break;
			case 17:
				Log.e(TAG, "控制超时");
				handler.removeMessages(16);
				handler.removeMessages(17);
				PopupWindowUtil.disPopup(popupWindow);
				int strId = 0;
				// The failure text follows the recorded action.
				if(securityAction == 0){
					strId = R.string.security_on_fail;
				}else if(securityAction == 1){
					strId = R.string.security_off_fail;
				}
				ToastUtil.showToast(context, strId);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		// Dropping all pending messages keeps a resend or timeout from running after the screen is
		// gone.
		handler.removeCallbacksAndMessages(null);
		PopupWindowUtil.disPopup(popupWindow);
	}

	/**
	 * 切换功能.设备、情景、安防信息、设置
	 */
	public void selectType(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.device_btn:
			intent = new Intent(this, MainActivity.class);
			break;
		case R.id.scene_btn:
			intent = new Intent(this, SceneActivity.class);
			break;
		case R.id.setting_btn:
			intent = new Intent(this, SettingsActivity.class);
			break;
		case R.id.security_btn:
			// This button opens no screen; it toggles the left column and keeps the checkbox in
			// step.
			if (leftColoumn.getVisibility() == View.VISIBLE) {
				Animation fadeout = AnimationUtils.loadAnimation(context,
						android.R.anim.fade_out);
				leftColoumn.startAnimation(fadeout);
				leftColoumn.setVisibility(View.GONE);
				checkBox.setChecked(false);
			} else {
				leftColoumn.setVisibility(View.VISIBLE);
				checkBox.setChecked(true);
			}
			break;
		}

		if (v.getId() != R.id.security_btn) {
			startActivity(intent);
		}
	}

	/**
	 * 左侧选项栏显示/隐藏点击事件
	 */
	public void checkOnClick(View view) {
		// Animates only when the column's visibility actually changes.
		if (checkBox.isChecked()) {
			if (leftColoumn.getVisibility() != View.VISIBLE) {
				Animation fadeIn = AnimationUtils.loadAnimation(context,
						android.R.anim.fade_in);
				leftColoumn.startAnimation(fadeIn);
				leftColoumn.setVisibility(View.VISIBLE);
			}
		} else {
			if (leftColoumn.getVisibility() != View.GONE) {
				Animation fadeout = AnimationUtils.loadAnimation(context,
						android.R.anim.fade_out);
				leftColoumn.startAnimation(fadeout);
				leftColoumn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * 修改布防状态
	 * @param SecurityAction
	 */
	private void changeSecurityIco(int SecurityAction) {
		ImageView security_iv = (ImageView) findViewById(R.id.security_iv);
		// Reads the field securityAction: 0 shows the armed icon, any other value the disarmed
		// one.
		if (securityAction == 0) {
			security_iv.setImageResource(R.drawable.fortification);
		} else {
			security_iv.setImageResource(R.drawable.disarming);
		}

	}

	/**
	 * 布防接收广播
	 */
	private final class SecurityReceiver extends BroadcastReceiver {
		private byte[] buf;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive()-接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			buf = intent.getByteArrayExtra("receData");
			if (flag == MinaService.RECEIVE_DATA) {
				if (buf != null) {
					char type1 = (char) (buf[4] & 0xFF);
					char type2 = (char) (buf[5] & 0xFF);
					if (type1 == 'a' && type2 == 'm') {
						// A pending message 17 means a request is waiting; a reply after the
						// timeout, or with no request, is only logged.
						if (handler.hasMessages(17)) {
							handler.removeMessages(16);// 关闭重发
							handler.removeMessages(17);
							int result = (buf[7] & 0xFF);
							int strId = -1;
							// Byte 7 is the result; 0 is success and any other value is failure.
							if (result == 0) {// 成功
								if(securityAction == 0){
									strId = R.string.security_on_success;
								}else if(securityAction == 1){
									strId = R.string.security_off_success;
								}
								changeSecurityIco(securityAction);
							} else {
								if(securityAction == 0){
									strId = R.string.security_on_fail;
								}else if(securityAction == 1){
									strId = R.string.security_off_fail;
								}
							}
							ToastUtil.showToast(context, strId);
							PopupWindowUtil.disPopup(popupWindow);
						} else {
							Log.e(TAG, "过了am超时时间");
						}
					}
				}
			}
		}
	}
}
