/*
 * Shows every stored scene in a grid and sends a scene's control command over MinaService when it
 * is tapped, or records a learn request when it is long-pressed. Each send runs on a worker thread
 * and schedules two handler messages: 16 resends the same stored command, and 17 gives up with a
 * failure toast. SceneReceiver listens on Constat.SCENE_ACTION and accepts a reply only while
 * message 17 is still pending. It then cancels both timers and reports success or failure from the
 * reply's result byte. The shared learnflag decides whether that reply counts as a control result
 * (1) or a learn result (0); the long-click listener and the learn dialogs switch it, and the
 * timeout and the reply reset it to 1.
 */
package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenlavex.rf.adapter.ScenesAdapter;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.Scene;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.core.CmdManage;
import com.zenlavex.rf.dao.SceneDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.ClickUtil;
import com.zenlavex.rf.utils.NetUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.ToastUtil;

import java.util.List;

public class SceneActivity extends Activity {
	private static final String TAG = "SceneActivity";
	private SceneReceiver receiver;
	private Context context;
	private LinearLayout leftColoumn;
	private PopupWindow popupWindow;
	private CheckBox checkBox;
	private Dialog nextDialog;
	private Dialog okDialog;
	/**
	 * 记录最后一次学习的场景号
	 */
	private int leanrSceneNo;
	/**
	 * 控制/学习标志：1 为控制，0 为学习
	 */
	private int learnflag = 1;
	/**
	 * 控制命令
	 */
	private static byte[] ctrlCmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene);
		context = this;
		leftColoumn = (LinearLayout) findViewById(R.id.leftColoumn);
		checkBox = (CheckBox) findViewById(R.id.left_top_check);

		learnLongClick = new LearnLongClick();

		// Drops any receiver already held before registering a new one, so this activity never
		// keeps two registrations for the same action.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new SceneReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constat.SCENE_ACTION);
		// Sizes both dialogs against a 960x640 layout, multiplying before dividing so integer math
		// keeps precision: a 1920x1280 screen gives 1920*564/960 = 1128 by 1280*385/640 = 770.
		int width = ScreenPixel.SCREEN_WIDTH * 564 / 960;
		int height = ScreenPixel.SCREEN_HEIGHT * 385 / 640;
		/** 提示下一个 */
		View next_v = LayoutInflater.from(context).inflate(R.layout.tv_learn1,
				null);
		/** 点击学习 */
		View ok_v = LayoutInflater.from(context).inflate(R.layout.scene_learn,
				null);

		nextDialog = new Dialog(context, R.style.Dialog);
		nextDialog.setContentView(next_v);
		okDialog = new Dialog(context, R.style.Dialog);
		okDialog.setContentView(ok_v);

		Window dialogWindow = nextDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER); // 窗口居中显示
		lp.width = width;
		lp.height = height;
		dialogWindow.setAttributes(lp);

		Window dialogWindowOK = okDialog.getWindow();
		WindowManager.LayoutParams lpOK = dialogWindowOK.getAttributes();
		dialogWindowOK.setGravity(Gravity.CENTER); // 窗口居中显示
		lpOK.width = width;
		lpOK.height = height;
		dialogWindowOK.setAttributes(lpOK);

		initSceneView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZenlavexApplication.getInstance().setActivityFlag(15);
	}

	/**
	 * Second step of learning: the prompt dialog gives way to the learn dialog, while learnflag
	 * stays at the 0 set by the long click.
	 */
	public void doNext(View view) {
		if (nextDialog != null && nextDialog.isShowing()) {
			nextDialog.dismiss();
		}
		if (okDialog != null && !okDialog.isShowing()) {
			okDialog.show();
		}
	}

	public void doCloseInfraredLearn(View view) {
		if (nextDialog != null && nextDialog.isShowing()) {
			nextDialog.dismiss();
		}
		// No learning after all: replies are control results again.
		learnflag = 1;
	}

	/**
	 * Runs on the main thread; because message 16 is always scheduled before 17, one press gets at
	 * most one timed resend before it times out.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == 16) {
				Log.w(TAG, "重新发送控制指令");
				// Sending happens on a new thread so the network call stays off the UI thread; a
				// nonzero return from send triggers one immediate retry.
				new Thread() {
					@Override
					public void run() {
						int sentRet = MinaService.send(ctrlCmd);
						if (sentRet != 0) {
							MinaService.send(ctrlCmd);
						}
					}
				}.start();

			} else if (msgWhat == 17) {
				Log.e(TAG, "控制超时");
				// Clearing both codes stops a late resend, and with 17 gone the receiver also
				// ignores any reply that arrives after the timeout.
				handler.removeMessages(16);
				handler.removeMessages(17);
				PopupWindowUtil.disPopup(popupWindow);
				ToastUtil.showToast(context, R.string.ctrl_fail);
				learnflag = 1;

			}
		}

	};

	/**
	 * The view's tag carries the scene number; a view with no tag falls back to the scene number
	 * saved by the last long press, which is how the learn dialog's button reaches this method.
	 */
	public void sceneCtrl(final View v) {
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.showToast(context, R.string.net_error);
		} else {
			if (ClickUtil.isFastDoubleClick()) {
				return;
			}
			// Cancels timers left from an earlier press, so only the command sent now can resend
			// or time out.
			handler.removeMessages(16);
			handler.removeMessages(17);
			// The new progress popup is stored in the field because the timeout branch and the
			// receiver both dismiss it through this reference.
			popupWindow = null;
			popupWindow = PopupWindowUtil.showProgressPopup(context,
					popupWindow);
			new Thread() {
				@Override
				public void run() {
					int sceneNo;
					Object object = v.getTag();
					if (object == null) {
						sceneNo = leanrSceneNo;
					} else {
						sceneNo = (Integer) object;
					}
					// 16: 重发指令；17: 控制超时
					handler.sendEmptyMessageDelayed(
							16,
							MinaService.getSocketType() == SocketType.UDP ? 1000
									: 3000);
					// Timers are posted before the send, so even an instant reply finds 17
					// pending; over UDP the resend fires at 1000 ms and the timeout at 2000 ms,
					// otherwise at 3000 and 5000 ms.
					handler.sendEmptyMessageDelayed(
							17,
							MinaService.getSocketType() == SocketType.UDP ? 2000
									: 5000);
					// Kept in a static field so the handler's resend uses exactly the bytes of the
					// latest command.
					ctrlCmd = CmdManage.getCtrlCmd(4, sceneNo);

					int sendRet = MinaService.send(ctrlCmd);
					Log.d(TAG, "sceneCtrl()");
					if (sendRet != 0) {
						MinaService.send(ctrlCmd);
					}

				}
			}.start();
		}
	}

	public void back(View v) {
		onDestroy();
		finish();
	}

	/**
	 * The scene button toggles the left column and keeps the checkbox in step with it; the other
	 * buttons each open their own activity.
	 */
	public void selectType(View v) {
		int vId = v.getId();
		Intent intent = null;
		if (vId == R.id.scene_btn) {
			if (leftColoumn.getVisibility() == View.VISIBLE) {
				Animation outAnimation = AnimationUtils.loadAnimation(context,
						android.R.anim.fade_out);
				leftColoumn.startAnimation(outAnimation);
				leftColoumn.setVisibility(View.GONE);
				checkBox.setChecked(false);
			} else {
				leftColoumn.setVisibility(View.VISIBLE);
				checkBox.setChecked(true);
			}

		} else {
			if (vId == R.id.device_btn) {
				intent = new Intent(this, MainActivity.class);
			} else if (vId == R.id.security_btn) {
				intent = new Intent(this, SecurityActivity.class);
			} else if (vId == R.id.setting_btn) {
				intent = new Intent(this, SettingsActivity.class);
			}
			startActivity(intent);
		}
	}

	/**
	 * The animation runs only when the visibility really changes, so a repeated check state does
	 * not replay the fade.
	 */
	public void checkOnClick(View view) {
		if (checkBox.isChecked()) {
			if (leftColoumn.getVisibility() != View.VISIBLE) {
				Animation inAnimation = AnimationUtils.loadAnimation(context,
						android.R.anim.fade_in);
				leftColoumn.startAnimation(inAnimation);
				leftColoumn.setVisibility(View.VISIBLE);
			}
		} else {
			if (leftColoumn.getVisibility() != View.GONE) {
				Animation outAnimation = AnimationUtils.loadAnimation(context,
						android.R.anim.fade_out);
				leftColoumn.startAnimation(outAnimation);
				leftColoumn.setVisibility(View.GONE);
			}
		}

	}

	private GridView scene_gv;
	private LearnLongClick learnLongClick;

	/**
	 * The adapter gets learnLongClick here, so onCreate must create that listener before calling
	 * this method.
	 */
	private void initSceneView() {
		SceneDao sceneDao = new SceneDao(context);
		List<Scene> scenes = sceneDao.selAllScene();
		Log.d(TAG, "scenes=" + scenes);
		ScenesAdapter scenesAdapter = new ScenesAdapter(context, scenes,
				learnLongClick);
		scene_gv = (GridView) findViewById(R.id.scene_gv);
		scene_gv.setAdapter(scenesAdapter);

	}

	/**
	 * Requires an Integer tag on the pressed view; if the prompt dialog is already up, the press
	 * is ignored. Returning true consumes the long press so no ordinary click follows it.
	 */
	public class LearnLongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			Log.d(TAG, "onLongClick()");
			if (nextDialog != null && !nextDialog.isShowing()) {
				leanrSceneNo = (Integer) v.getTag();
				learnflag = 0;
				nextDialog.show();
			}

			return true;
		}
	}

	/**
	 * Leaving the learn dialog puts the screen back into control mode.
	 */
	public void caneceAddInfraredRecord(View view) {
		if (okDialog != null && okDialog.isShowing()) {
			okDialog.dismiss();
		}
		learnflag = 1;
	}

	private final class SceneReceiver extends BroadcastReceiver {

		private byte[] buf;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive()-接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			buf = intent.getByteArrayExtra("receData");
			if (flag == MinaService.RECEIVE_DATA && buf != null) {

				// Bytes are read as unsigned values; only replies whose bytes 4 and 5 are 'd' and
				// 'c' are handled, and byte 7 is read later, so such a reply needs at least eight
				// bytes.
				char first = (char) (buf[4] & 0xff);
				char second = (char) (buf[5] & 0xff);
				if (first == 'd' && second == 'c') {

					// With no pending 17, either the timeout has already fired or nothing was
					// sent, so the reply is dropped.
					if (!handler.hasMessages(17)) {
						Log.e(TAG, "过了dc超时时间");
						return;
					}
					handler.removeMessages(16);
					handler.removeMessages(17);
					// Zero means success; any other value is reported as failure.
					int result = buf[7] & 0xff;
					if (learnflag == 1) {
						if (result == 0) {
							Log.d(TAG, "onReceive()-result == 0");
							ToastUtil.showToast(context, R.string.ctrl_success);
						} else {
							Log.d(TAG, "onReceive()-result != 0");
							ToastUtil.showToast(context, R.string.ctrl_fail);
						}
						PopupWindowUtil.disPopup(popupWindow);
					} else {
						if (result == 0) {
							Log.d(TAG, "onReceive()-result == 0");
							ToastUtil.showToast(context, R.string.learn_success);
						} else {
							Log.d(TAG, "onReceive()-result != 0");
							ToastUtil.showToast(context, R.string.learn_fail);
						}
						// A learn reply also closes the learn dialog and returns to control mode.
						if (okDialog != null && okDialog.isShowing()) {
							okDialog.dismiss();
						}
						PopupWindowUtil.disPopup(popupWindow);
						learnflag = 1;
					}
				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		// Passing null removes every pending message, so no resend or timeout fires after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		nextDialog.dismiss();
		okDialog.dismiss();
		PopupWindowUtil.disPopup(popupWindow);
	}

}
