/*
 * Runs the TV remote screen. It finds the TVs (device type 6) of the current room, sends an
 * infrared control command for each button pressed, and runs a learn flow that teaches a button a
 * new code and stores it as an infrared record. Commands go out through MinaService on worker
 * threads, and replies come back as broadcasts to TvReceiver, which tells them apart by a
 * two-letter code in bytes 4–5. The handler links the two with delayed messages: 16 resends
 * ctrlCmd, 17 reports a timeout, and 9 and 10 track table reads. The fields ctrlCmd, tvAction,
 * ORDER and deviceInfrared carry state between a button press, the worker, the handler and the
 * receiver, so a new command overwrites what a pending resend will send.
 */
package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.rf.adapter.SelectRoomAdapter;
import com.zenlavex.rf.adapter.TvPagerAdapter;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.DeviceInfrared;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.constat.Table;
import com.zenlavex.rf.core.CmdManage;
import com.zenlavex.rf.core.ReadTableManage;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.DeviceInfraredDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.ClickUtil;
import com.zenlavex.rf.utils.NetUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.StringUtil;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 电视机界面
 * 
 */
public class TvActivity extends Activity {

	private static final String TAG = "TvActivity";
	
	private ViewPager viewPager;

	private List<View> views;

	private Context context;
	
	/**
	 * 该区域电视机的数量
	 */
	private static int size;

	/**
	 * Set true when tv points at a device of the current room; ctrlTv refuses to send while it is
	 * false.
	 */
	private static boolean isHasTv = false;
	/**
	 * First learn dialog, opened by a long press; its next button calls doNext, and it is closed
	 * once the learned code tests successfully.
	 */
	private Dialog nextDialog;
	private TvReceiver tvReceiver;

	/**
	 * Record being learned: filled by doNext, replaced after a completed table read, and written
	 * to the local table only when a tm reply reports success.
	 */
	private DeviceInfrared deviceInfrared;
	private DeviceInfoDao deviceInfoDao;
	private DeviceInfraredDao deviceInfraredDao;
	private TextView tvName_tv;
	private TextView tvRoomName_tv;
	private List<Room> rooms_list;
	private PopupWindow popupWindow;
	private View firstView;
	private View secondView;
	private DeviceInfo tv; // 电视机
	/**
	 * Set by the receiver's worker after a learn request is acknowledged, so the next successful
	 * dc reply opens okDialog instead of reporting plain control success.
	 */
	private boolean isLearning = false;
	private LearnLongClick learnLongClick;

	/**
	 * Last frame sent; message 16 resends whatever it holds when it fires, so every send assigns
	 * it before scheduling 16.
	 */
	private byte[] ctrlCmd;

	private int infraredNum;
	/**
	 * Tag of the last pressed or long-pressed button, used as the order key when records are
	 * looked up or created.
	 */
	private String ORDER;

	/**
	 * Infrared number put into the control frame; 255 marks a learn request and 254 a delete, and
	 * the timeout and reply handlers choose their toast from it.
	 */
	private static int tvAction;
	/**
	 * True when doNext found no record for ORDER, so addInfraredRecord must send an add request
	 * rather than just confirm.
	 */
	private boolean isButtonFirstLearn = false;
	private Dialog okDialog;

	private int LEARN_TIMEOUT_WHAT = 9;

	/** 保存当前读表的包集合 */
	private HashMap<Integer, HashMap<Integer, Integer>> tables_map;

	/**
	 * Builds the two-page pager, picks the room and its first TV, and sizes both learn dialogs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv);
		context = this;
		tvReceiver = new TvReceiver();
		// Registered here, before anything can send, so replies to commands from this screen reach
		// TvReceiver; onDestroy unregisters it.
		BroadcastUtil.recBroadcast(tvReceiver, context, Constat.TV_ACTION);
		deviceInfoDao = new DeviceInfoDao(context);
		deviceInfraredDao = new DeviceInfraredDao(context);
		rooms_list = new RoomDao(context).selAllRoom();
		// With no room chosen yet, falls back to the first stored room; with no rooms at all
		// ROOMNO stays -1.
		if (Constat.ROOMNO == -1 && rooms_list.size() > 0) {
			Constat.ROOMNO = rooms_list.get(0).getRoomNo();

		}
		if (Constat.ROOMNO != -1) {
			tvName_tv = (TextView) findViewById(R.id.tvName_tv);
			tvRoomName_tv = (TextView) findViewById(R.id.tvRoomName_tv);
		}
		learnLongClick = new LearnLongClick();
		LayoutInflater inflater = LayoutInflater.from(context);
		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Both pages use the same layout; TvPagerAdapter is given learnLongClick so that a long
		// press starts learning.
		firstView = inflater.inflate(R.layout.tv_subpage, null);
		secondView = inflater.inflate(R.layout.tv_subpage, null);
		views.add(firstView);
		views.add(secondView);
		viewPager.setAdapter(new TvPagerAdapter(context, views, learnLongClick));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new TvPageChangeListener());

		// 获取可控设备
		isHasTv = false;

		List<DeviceInfo> deviceInfos = deviceInfoDao.queryDeviceInfoByDeviceTypeAndRoomNo(6, Constat.ROOMNO);
		size = deviceInfos.size();
		// A room supports one or two TVs, one per pager page. More than two is reported as an
		// error, but the controls stay enabled, on the first TV as on the first page.
		if (size == 0) {
			ToastUtil.showToast(context, R.string.noTv);
		} else if (size > 2) {
			isHasTv = true;
			tv = deviceInfos.get(0);
			ToastUtil.showToast(context, R.string.system_error);
		} else {
			isHasTv = true;
			tv = deviceInfos.get(0);
			Room room = new RoomDao(context).selRoomByRoomNo(Constat.ROOMNO);
			tvRoomName_tv.setText(room.getName());
			tvName_tv.setText(tv.getDeviceName());
		}
		deviceInfos.clear();

		// Scales a 564×385 box from a 960×640 reference screen; on 1920×1280 this gives 1128×770.
		int width = ScreenPixel.SCREEN_WIDTH * 564 / 960;
		int height = ScreenPixel.SCREEN_HEIGHT * 385 / 640;
		View next_v = LayoutInflater.from(context).inflate(R.layout.tv_learn1, null);// 取得对话框的视图
		View ok_v = LayoutInflater.from(context).inflate(R.layout.tv_learn2, null);// 取得对话框的视图
		nextDialog = new Dialog(context, R.style.Dialog);
		nextDialog.setContentView(next_v);

		okDialog = new Dialog(context, R.style.Dialog);
		okDialog.setContentView(ok_v);

		Window dialogWindow = nextDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);// 居中
		lp.width = width;
		lp.height = height;

		dialogWindow.setAttributes(lp);

		Window dialogWindowOK = okDialog.getWindow();
		WindowManager.LayoutParams lpOK = dialogWindowOK.getAttributes();
		dialogWindowOK.setGravity(Gravity.CENTER);// 居中

		lpOK.width = width;
		lpOK.height = height;

		dialogWindowOK.setAttributes(lpOK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZenlavexApplication.getInstance().setActivityFlag(4);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(tvReceiver, context);
		// Clearing every message stops pending resends (16), timeouts (17) and read checks (9, 10)
		// from acting on a finished screen.
		handler.removeCallbacksAndMessages(null);
		nextDialog.dismiss();
		okDialog.dismiss();
		PopupWindowUtil.disPopup(popupWindow);
	}

	/**
	 * 控制电视机
	 */
	public void ctrlTv(View v) {
		// Checks in order for a network, a selected TV and a fast double click, so a press that
		// sends nothing schedules no resend.
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.showToast(context, R.string.net_error);
			Log.e(TAG, "无网络");
			return;
		}
		if (!isHasTv) {
			ToastUtil.showToast(context, R.string.noTv);
			return;
		}
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}
		// Cancels the resend and timeout of any earlier command so they cannot fire against this
		// one.
		handler.removeMessages(16);
		handler.removeMessages(17);

		ORDER = (String) v.getTag();

		String order = (String) v.getTag();
		// The record for this TV and button supplies the infrared number; with no record, the
		// button has not been learned.
		final DeviceInfrared deviceInfrared = deviceInfraredDao.selectAcByDeviceInfoNo(tv.getDeviceInfoNo(), order);
		if (deviceInfrared == null) {
			ToastUtil.showToast(context, R.string.no_ir);
			return;
		}
		new Thread() {
			public void run() {
				tvAction = deviceInfrared.getIrNo();
				// Schedules one resend and then the timeout: 1 s and 2 s over UDP, 3 s and 5 s
				// otherwise. A dc reply inside that window cancels both.
				handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
				handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
				// Command type 3 carries the infrared number; a non-zero send result is retried
				// once at once.
				ctrlCmd = CmdManage.getCtrlCmd(3, tvAction);
				int sendRet = MinaService.send(ctrlCmd);
				if (sendRet != 0) {
					sendRet = MinaService.send(ctrlCmd);
				}
			}
		}.start();

	}

	public void doNext(View view) {
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}
		doNext();
	}

	/**
	 * Runs on an AsyncTask. It resolves or creates the record for ORDER, then sends a command
	 * built from tvAction, which the long press set to 255, making it a learn request.
	 */
	private void doNext() {
		new android.os.AsyncTask<Void, Void, Void>() {

			@Override
			protected void onProgressUpdate(Void... values) {
				PopupWindowUtil.disPopup(popupWindow);
				popupWindow = PopupWindowUtil.showProgressPopup(context, popupWindow);
			};

			@Override
			protected Void doInBackground(Void... params) {
				// An existing record means the button is being relearned, and it keeps its
				// numbers.
				deviceInfrared = deviceInfraredDao.selectAcByDeviceInfoNo(tv.getDeviceInfoNo(), ORDER);
				if (deviceInfrared == null) {
					isButtonFirstLearn = true;
					deviceInfrared = new DeviceInfrared();
					List<Integer> list = null;
					try {
						list = deviceInfraredDao.selAllDeviceInfraredNos();
					} catch (Exception e) {
						e.printStackTrace();
					}
					int index = Tools.getAvailableIndex(list);
					deviceInfrared.setDeviceInfraredNo(index);
					deviceInfrared.setDeviceIndex(tv.getDeviceInfoNo());
					// Stays 1 if reading the infrared numbers already in use throws.
					int irNo = 1;
					try {
						irNo = Tools.getAvailableIndex(deviceInfraredDao.selAllIrNos());
					} catch (Exception e) {
						e.printStackTrace();
					}
					deviceInfrared.setIrNo(irNo);
					deviceInfrared.setOrder(ORDER);
				} else {
					isButtonFirstLearn = false;
				}

				// The dc reply to this 255 frame starts the test step in TvReceiver.
				ctrlCmd = CmdManage.getCtrlCmd(3, tvAction);

				handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
				handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
				ctrlCmd = CmdManage.getCtrlCmd(3, tvAction);
				int sendRet = MinaService.send(ctrlCmd);
				if (sendRet != 0) {
					sendRet = MinaService.send(ctrlCmd);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute();
	}

	/**
	 * Closes the first learn dialog only; a request already sent keeps its resend and timeout.
	 */
	public void doCloseInfraredLearn(View view) {
		if (nextDialog != null && nextDialog.isShowing()) {
			nextDialog.dismiss();
		}
	}

	/**
	 * Confirm button of okDialog. A first learn sends a table request with operation 0 carrying
	 * deviceInfrared, and the record is stored only when the tm reply succeeds; a relearn already
	 * has its record, so the dialog just closes.
	 */
	public void addInfraredRecord(View view) {
		try {
			if (isButtonFirstLearn) {
				Log.d(TAG, "addInfraredRecord()-第一次学习");
				TableManage tableManage = new TableManage();
				ctrlCmd = tableManage.getTableManagementReq(0, deviceInfrared, "deviceInfrared");
				// Drops every pending message, read checks included, so only this request's resend
				// and timeout remain.
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
				handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
				System.out.println("添加的红外记录：" + deviceInfrared);
				int flag = MinaService.send(ctrlCmd);
				if (flag != 0) {
					flag = MinaService.send(ctrlCmd);
				}// 添加数据到红外表

			} else {
				Log.e(TAG, "addInfraredRecord()-多次学习");
				if (okDialog != null & okDialog.isShowing()) {
					okDialog.dismiss();
				}
				ToastUtil.showToast(context, R.string.learn_success);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancel on okDialog; nothing is sent or stored.
	 */
	public void caneceAddInfraredRecord(View view) {
		if (okDialog != null && okDialog.isShowing()) {
			okDialog.dismiss();
		}
	}

	/**
	 * 选择房间
	 */
	public void selectRoom(View v) {

		if (rooms_list != null && rooms_list.size() != 0) {
			View view = LayoutInflater.from(context).inflate(R.layout.select_room_popup, null);
			ListView selectRoom_lv = (ListView) view.findViewById(R.id.selectRoom_lv);
			SelectRoomAdapter selectRoomAdapter = new SelectRoomAdapter(context, rooms_list);
			selectRoom_lv.setAdapter(selectRoomAdapter);

			// Popup position and size are scaled from a 960×640 screen; at 960 wide it opens at
			// x=692 and is 254 wide.
			int x = ScreenPixel.SCREEN_WIDTH * 692 / 960;
			int y = ScreenPixel.SCREEN_HEIGHT * 66 / 640;
			int width = ScreenPixel.SCREEN_WIDTH * 254 / 960;
			int height = ScreenPixel.SCREEN_HEIGHT * 241 / 640;
			popupWindow = null;
			popupWindow = new PopupWindow(view, width, height);
			/** 初始化popup */
			PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.drawable.popup_bg));
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
		} else {
			ToastUtil.showToast(context, R.string.noRoom);
			Log.e(TAG, "没有房间");
		}
	}

	/**
	 * 选中房间
	 */
	public void selRoom(View v) {
		// The tag holds the row position in rooms_list; the choice goes into the shared
		// Constat.ROOMNO, which onCreate and the page listener read.
		int position = (Integer) v.getTag();
		Room room = rooms_list.get(position);
		Constat.ROOMNO = room.getRoomNo();
		tvRoomName_tv.setText(room.getName());
		// The name is cleared first so that it stays blank when the room has no TV or too many.
		tvName_tv.setText("");
		List<DeviceInfo> deviceInfos = deviceInfoDao.queryDeviceInfoByDeviceTypeAndRoomNo(6, Constat.ROOMNO);
		// This local size hides the static field, which keeps the count from onCreate or the last
		// page change.
		int size = deviceInfos.size();
		if (size == 0) {
			isHasTv = false;
			// Unlike onCreate, an empty room also clears tv, so long presses are refused.
			tv = null;
			ToastUtil.showToast(context, R.string.noTv);
		} else if (size > 2) {
			isHasTv = true;
			tv = deviceInfos.get(0);
			ToastUtil.showToast(context, R.string.system_error);
		} else {
			isHasTv = true;
			tv = deviceInfos.get(0);
			tvRoomName_tv.setText(room.getName());
			tvName_tv.setText(tv.getDeviceName());
		}
		PopupWindowUtil.disPopup(popupWindow);
		deviceInfos.clear();
	}

	/**
	 * 长按学习
	 * 
	 */
	public class LearnLongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Sets ORDER and tvAction 255 for learning and shows nextDialog only when a TV is
			// selected; with no TV it returns false, leaving the long press unconsumed.
			boolean isHasTv1 = true;
			Log.d(TAG, "onLongClick()");

			ORDER = (String) v.getTag();
			String tag = (String) v.getTag();
			tvAction = 255;
			if (tv == null) {
				isHasTv1 = false;
			} else {
				// 已有该电视机
				if (nextDialog != null && !nextDialog.isShowing()) {
					nextDialog.show();
				}
			}

			return isHasTv1;
		}

	}

	public void back(View v) {
		onDestroy();
		finish();
	}

	/**
	 * Runs on the main thread and holds every timer: 16 resends ctrlCmd, 17 ends a command with a
	 * failure toast, 9 checks for lost table packets and 10 ends a table read.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == 16) {
				Log.w(TAG, "重新发送控制指令");
				// The resend runs off the UI thread and also retries once on a non-zero result.
				new Thread() {
					public void run() {
						int sentRet = MinaService.send(ctrlCmd);
						if (sentRet != 0) {
							sentRet = MinaService.send(ctrlCmd);
						}
					};
				}.start();
			} else if (msgWhat == 17) {
				Log.e(TAG, "控制超时");
				// Clears both so that no resend follows the timeout.
				handler.removeMessages(16);
				handler.removeMessages(17);
				PopupWindowUtil.disPopup(popupWindow);
				int toastId = -1;
				// The failure text follows the action: 255 is a learn request, 254 a delete,
				// otherwise a learn test while isLearning or a plain control.
				if (tvAction == 255)// 学习返回
				{
					toastId = R.string.learn_fail;
				} else if (tvAction == 254) {
					toastId = R.string.delete_fail;
				} else {
					if (isLearning) {
						isLearning = false;
						toastId = R.string.learn_fail;
					} else {
						toastId = R.string.ctrl_fail;
					}
				}
				ToastUtil.showToast(context, toastId);
			} else if (msgWhat == 9) {
				Log.e(TAG, "检查包丢失");
				// Lost packets are requested again only while read timeout 10 is still pending;
				// once it fires, the read is given up.
				if (handler.hasMessages(10)) {
					Log.e(TAG, "处理完发现有包丢失，进行丢包处理");
					ReadTableManage.reReadLosePacket(context, handler, tables_map, null, false);
				}
			} else if (msgWhat == 10) {
				Log.e(TAG, "读表超时");
				handler.removeMessages(9);
				ToastUtil.showToast(context, R.string.fail);
				PopupWindowUtil.disPopup(popupWindow);
			}
		};
	};

	/**
	 * 电视机广播接收器
	 * 
	 * 
	 */
	private class TvReceiver extends BroadcastReceiver {
		private byte[] buf;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive()-接收到广播");

			// Only RECEIVE_DATA broadcasts are handled; bytes 4–5 hold the reply code and byte 7
			// the status, where 0 means success.
			int flag = intent.getIntExtra("flag", -1);
			buf = intent.getByteArrayExtra("receData");
			if (flag == MinaService.RECEIVE_DATA) {
				if (buf != null) {
					char first = (char) (buf[4] & 0xFF);
					char second = (char) (buf[5] & 0xFF);
					if (first == 'd' && second == 'c') {
						// A dc reply counts only while its timeout 17 is pending; once the timeout
						// has reported failure, a late reply is just logged.
						if (handler.hasMessages(17)) {
							handler.removeMessages(16);
							handler.removeMessages(17);
							PopupWindowUtil.disPopup(popupWindow);
							int status = buf[7] & 0xFF;
							int toastId = -1;
							if (status == 0) {
								if (tvAction == 255)// 学习返回
								{
									// Learn request acknowledged: after 2 s the worker switches
									// tvAction to the record's infrared number and sends it as a
									// control, with only a timeout, so the next dc success opens
									// okDialog for the user to confirm the code.
									new Thread() {
										public void run() {
											isLearning = true;
											try {
												Thread.sleep(2000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											tvAction = deviceInfrared.getIrNo();
											handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
											ctrlCmd = CmdManage.getCtrlCmd(3, tvAction);
											int sendRet = MinaService.send(ctrlCmd);
											if (sendRet != 0) {
												sendRet = MinaService.send(ctrlCmd);
											}
										};
									}.start();
									// Returns before the toast because the flow goes on in the
									// worker.
									return;
								} else if (tvAction == 254) {
									toastId = R.string.delete_success;
								} else {
									if (isLearning) {
										isLearning = false;
										if (nextDialog != null && nextDialog.isShowing()) {
											nextDialog.dismiss();
										}
										if (okDialog != null && !okDialog.isShowing()) {
											okDialog.show();
											return;
										}
									} else {
										toastId = R.string.ctrl_success;
									}
								}
							} else {
								if (tvAction == 255)// 学习返回
								{
									toastId = R.string.learn_fail;
								} else if (tvAction == 254) {
									toastId = R.string.delete_fail;
								} else {
									if (isLearning) {
										isLearning = false;
										toastId = R.string.learn_fail;
									} else {
										toastId = R.string.ctrl_fail;
									}
								}
							}
							// 指令控制结果
							ToastUtil.showToast(context, toastId);
						} else {
							Log.e(TAG, "过了控制超时时间");
						}
					}
					// tm answers the add request and is handled even after its timeout; success is
					// the only point where the record is written to the local table.
					if (first == 't' && second == 'm') {

						int retResult = buf[7] & 0xFF;

						Log.d(TAG, "返回tm结果[" + retResult + "]");

						System.out.println("检测是否有数据返回");
						handler.removeMessages(16);
						handler.removeMessages(17);

						if (okDialog != null & okDialog.isShowing()) {
							okDialog.dismiss();
						}
						if (retResult == 0) {
							try {
								deviceInfraredDao.insDeviceInfrared(deviceInfrared);
							} catch (Exception e) {
								e.printStackTrace();
							}
							ToastUtil.showToast(context, R.string.learn_success);
						} else {
							ToastUtil.showToast(context, R.string.learn_fail);
						}
					} else if (first == 'r' && second == 't') {
						// rt packets belong to a table read and are handled only while timeout 10
						// is pending; removing 9 and 10 lets processReceData decide whether to set
						// them again.
						if (handler.hasMessages(10)) {
							handler.removeMessages(9);
							handler.removeMessages(10);
							byte[] bs = new byte[buf.length];
							bs = buf;
							processReceData(bs);
						}
					}
				}
			}
		}
	}

	private void processReceData(byte[] receData) {
		Log.i(TAG, "start processReceData()");
		// Reads the length from byte 2, the table number from byte 8, the packet number from byte
		// 10 and the end flag from byte 12, where 0 marks the last packet.
		int packageLen = StringUtil.byte2Int(receData, 2);

		int tableNo = StringUtil.byte2Int2(receData, 8);
		int packetNum = StringUtil.byte2Int2(receData, 10);
		int endFlag = (receData[12] & 0xFF);
		Log.i(TAG, "processReceData()-packageLen=" + packageLen + ",tableNo=" + tableNo + ",packetNum=" + packetNum + ",endFlag=" + endFlag);

		// tables_map records which packets of each table have arrived, so a duplicate is dropped
		// before it is applied twice; table 1 instead cancels pending message 2.
		if (tableNo != 1) {
			HashMap<Integer, Integer> map = tables_map.get(tableNo);
			if (map != null && map.containsKey(packetNum)) { // 如果该表的该包数据已经读取过，则直接返回
				Log.e(TAG, tableNo + "表的第" + packetNum + "个包已经读取过！");
				return;
			}
		} else {

			handler.removeMessages(2);// 有回应则删除发指令消息
		}

		// Only table 5 is applied here, through ReadTableManage.dealDeviceInfrared.
		switch (tableNo) {
		case 5:
			ReadTableManage.dealDeviceInfrared(receData, packageLen, context);
			break;
		}

		Log.e(TAG, "处理完第" + packetNum + "个数据包,endFlag=" + endFlag + ",tableNo=" + tableNo);
		// Tracking covers table numbers other than 1, up to 9.
		if (tableNo != 1 && tableNo <= 9) {
			HashMap<Integer, Integer> packets_map = tables_map.get(tableNo);
			try {
				packets_map.put(packetNum, packetNum);
				if (endFlag == 0) {
					// Key -1 keeps the last packet number once the end packet arrives.
					packets_map.put(-1, packetNum);
				}
				tables_map.put(tableNo, packets_map);
			} catch (Exception e) {
				Log.i(TAG, "processReceData()-packets_map=" + packets_map + ",tableNo=" + tableNo + ",tables_map.size()=" + tables_map.size());
				e.printStackTrace();
			}
			if (packets_map.containsKey(-1)) {// 收到尾包，看是否该表有丢包情况
				// Complete when the map holds each packet plus key -1: packets 0 to 4 with the end
				// on 4 give six entries, and 6 − 2 = 4 matches the stored last number, so the
				// table is removed.
				int packetsCount = packets_map.size() - 2;
				if (packetsCount == packets_map.get(-1)) {// 该表无丢包情况
					tables_map.remove(tableNo);// 移除掉处理完的表
					Log.i(TAG, "读取完[" + Table.getTableNameByTableNo(tableNo) + "]");
					// With no table outstanding the read is over: checks are cancelled, and a new
					// record for tv and ORDER is built and sent as an add request, which its tm
					// reply stores.
					if (tables_map.size() == 0) {
						Log.e(TAG, "***************所有表数据包都处理完***************");
						/* 所有表都读完毕 */
						handler.removeMessages(9);
						handler.removeMessages(10);
						TableManage tableManage = new TableManage();
						// The new record goes into the deviceInfrared field, which the tm success
						// inserts.
						deviceInfrared = null;
						if (deviceInfrared == null) {
							deviceInfrared = new DeviceInfrared();
						}
						List<Integer> list = null;
						try {
							list = deviceInfraredDao.selAllDeviceInfraredNos();
						} catch (Exception e) {
							e.printStackTrace();
						}
						int index = Tools.getAvailableIndex(list);
						deviceInfrared.setDeviceInfraredNo(index);
						int infraredDeviceNum = tv.getDeviceInfoNo();
						deviceInfrared.setDeviceIndex(infraredDeviceNum);
						List<Integer> irNoList = new ArrayList<Integer>();
						List<DeviceInfrared> deviceInfrareds = deviceInfraredDao.selAllDeviceInfrared();
						for (int i = 0; i < deviceInfrareds.size(); i++) {
							irNoList.add(deviceInfrareds.get(i).getIrNo());
						}
						// The infrared number is chosen from those of all stored records.
						int irNo = Tools.getAvailableIndex(irNoList);
						deviceInfrared.setIrNo(irNo);
						deviceInfrared.setOrder(ORDER);

						try {
							ctrlCmd = tableManage.getTableManagementReq(0, deviceInfrared, "deviceInfrared");
							handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
							handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
							int flag = MinaService.send(ctrlCmd);
							if (flag != 0) {
								flag = MinaService.send(ctrlCmd);
							}
							return;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							return;
						}// 添加数据到红外表
					}
				}
			}

			// 若有包丢失，延时进行检查
			handler.removeMessages(9);
			// An unfinished read sets the loss check again 2 s (UDP) or 3 s later, replacing any
			// earlier one, so message 9 fires only after packets stop arriving.
			handler.sendEmptyMessageDelayed(9, MinaService.getSocketType() == SocketType.UDP ? 2000 : 3000);
		}
	}

	class TvPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Maps the page to a TV: with two or more TVs, pages 0 and 1 pick the first and
			// second; with exactly one, both pages control it; with none, isHasTv blocks ctrlTv.
			List<DeviceInfo> deviceInfos = deviceInfoDao.queryDeviceInfoByDeviceTypeAndRoomNo(6, Constat.ROOMNO);
			size = deviceInfos.size();
			Log.d(TAG, "size = " + size);
			isHasTv = size > 1 ? true : false;
			if (isHasTv) {
				switch (arg0) {
				case 0:
					tv = deviceInfos.get(0);
					tvName_tv.setText(tv.getDeviceName());
					break;
				case 1:
					tv = deviceInfos.get(1);
					tvName_tv.setText(tv.getDeviceName());
					break;
				}
			} else {
				isHasTv = size == 1 ? true : false;
				if (isHasTv) {
					tv = deviceInfos.get(0);
					tvName_tv.setText(tv.getDeviceName());
				}
			}
		}

	}
	
}
