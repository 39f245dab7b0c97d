/*
 * Drives an air-conditioner remote screen for the current room. Each user choice becomes an order
 * string: a temperature row, the +/- buttons, the fan-speed bar or the mode bar. That order is
 * looked up in the local infrared table, and the matching IR number is sent through MinaService.
 * Every send arms handler message 16 (resend) and message 17 (timeout), and TvReceiver cancels
 * both when the reply broadcast arrives. Long presses, and bar touches held in one band, start a
 * learning flow: a learn request (airAction 255), then the record's IR number, then a
 * table-management request. The 'tm' reply to that request either stores the record locally or, on
 * 0xfb, has table 5 reread packet by packet before retrying. ORDER, airAction, ctrlCmd and
 * deviceInfrared are fields shared by UI callbacks, worker threads and the receiver.
 */
package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlavex.rf.adapter.SelectRoomAdapter;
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
import com.zenlavex.rf.dao.VersionDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.NetUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.StringUtil;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.utils.Tools;
import com.zenlavex.rf.view.verSeekBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AirActivity extends Activity {
	private static final String TAG = "AirActivity";
	
	/**
	 * Colors for the temperature rows and the bar labels: unselected rows are gray, the chosen row
	 * or band label is blue, and the other labels are white.
	 */
	private static final int GRAY_COLOR = 0xffb4b4b4;
	private static final int SELECTED_COLOR = 0xff0099ff;
	private static final int WHITE_COLOR = Color.WHITE;
	
	private Context context;
	private Dialog okDialog;
	private Button powerOnBtn, powerOffBtn, stopFanBtn, autoFanBtn;
	private ScrollView temp_sv;
	private LinearLayout temp_ll;
	//判断手指是否在移动；
	private boolean isSeekBarMoving = false; 
	private static long pressTime = 0;
	verSeekBar leftBar; 
	private verSeekBar rightBar;
	private LearnLongClick learnLongClick;
	private CurrentTempClick currentTempClick;
	/**
	 * Current temperature, kept between 16 and 30 by tempCtrl. Being static, it outlives an
	 * instance of this screen while the process lives, and setTempView highlights it.
	 */
	private static int temp = 26;
	private PopupWindow popupWindow;
	private DeviceInfoDao deviceInfoDao;
	private TextView airRoomName_tv, airName_tv;
	/**
	 * True when the current room has at least one type-5 device; ctrlAir refuses to send while it
	 * is false.
	 */
	private static boolean isHasAir = false;
	//选择的空调
	private DeviceInfo ac;

	private TextView dry_tv,fan_tv,cold_tv,hot_tv;
	private TextView hFan_tv,mFan_tv,lFan_tv,auto_fan_tv;
	/** 发送的指令*/
	private String ORDER;
	private static final int LEFTBAR_WHAT=50;
	private static final int RIGHTBAR_WHAT=51;
	private static int tempW,tempH;
	private static int selectedTempW,selectedTempH;
	/** 红外学习*/
	private boolean isLearning = false;
	private List<Room> rooms_list;
	/**
	 * IR number passed to CmdManage.getCtrlCmd(3, ...). The value 255 (0xff) marks a learn request
	 * and 0xfe a delete; the timeout and reply handlers pick their toast by it.
	 */
	private static int airAction;
	private static final int UPDATA_VALUE_WHAT = 254;
	/**
	 * Order of the band where a bar drag began. When UPDATA_VALUE_WHAT fires it is compared with
	 * ORDER to tell whether the finger stayed in that band.
	 */
	private static String oldOrder = null;
	/**
	 * Last command sent. Message 16 resends whatever it holds when it fires, whether that is a
	 * control command or a table-management request.
	 */
	private byte[] ctrlCmd;
	/**
	 * Record being learned. doNext sets it (found or newly built), or processReceData sets it
	 * after a table reread; it is inserted locally when a 'tm' reply reports success.
	 */
	private DeviceInfrared deviceInfrared;
	private DeviceInfraredDao deviceInfraredDao;
	/**
	 * Set by doNext when no stored record matches ORDER. In that case addInfraredRecord sends a
	 * table-management request instead of only confirming.
	 */
	private boolean isButtonFirstLearn = false;// 是否为 按钮控制选项 第一次学习
	/**
	 * Maps each table number to the packet numbers already received while reading that table; key
	 * -1 holds the last packet number once the end flag arrives.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> tables_map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air);
		context = this;
		
		// The receiver for Constat.AIR_ACTION broadcasts carries every device reply back to this
		// screen; it is unregistered in onDestroy.
		tvReceiver = new TvReceiver();
		BroadcastUtil.recBroadcast(tvReceiver, context, Constat.AIR_ACTION);

		deviceInfoDao = new DeviceInfoDao(context);
		deviceInfraredDao = new DeviceInfraredDao(context);
		rooms_list = new RoomDao(context).selAllRoom();
		// When no room has been chosen yet, the first stored room becomes the current one.
		if (Constat.ROOMNO == -1 && rooms_list.size() > 0) {
			Constat.ROOMNO = rooms_list.get(0).getRoomNo();
		}
		if (Constat.ROOMNO != -1) {
			airRoomName_tv = (TextView) findViewById(R.id.airRoomName_tv);
			airName_tv = (TextView) findViewById(R.id.airName_tv);
		}

		isHasAir = false;
		List<DeviceInfo> deviceInfos = deviceInfoDao
				.queryDeviceInfoByDeviceTypeAndRoomNo(5, Constat.ROOMNO);
		int size = deviceInfos.size();
		// There are three outcomes: no type-5 device leaves isHasAir false, more than one still
		// uses the first but warns with system_error, and exactly one fills the room and device
		// labels.
		if (size == 0) {
			ToastUtil.showToast(context, R.string.noAir);
		} else if (size > 1) {
			isHasAir = true;
			ac = deviceInfos.get(0);
			ToastUtil.showToast(context, R.string.system_error);
		} else {
			isHasAir = true;
			ac = deviceInfos.get(0);
			Room room = new RoomDao(context).selRoomByRoomNo(Constat.ROOMNO);
			airRoomName_tv.setText(room.getName());
			airName_tv.setText(ac.getDeviceName());
		}
		deviceInfos.clear();

		// Row sizes must exist before initAirView builds the temperature rows and scrolls by
		// tempH.
		initTempSize();
		initAirView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ZenlavexApplication zenlavexApplication = ZenlavexApplication.getInstance();
		// Marks this screen in the application object with flag 5 each time it comes to the front.
		zenlavexApplication.setActivityFlag(5);
	}


	/**
	 * 左右滑动某些模式的点击事件 
	 */
	public void ctrlAir(View v) {
		// The clicked view's tag is taken as the order string; a tag that is not a String throws
		// ClassCastException here.
		ORDER = (String) v.getTag();
		ctrlAir();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every pending handler message, so resend, timeout and delayed scroll tasks do
		// not run after teardown.
		BroadcastUtil.unregisterBroadcast(tvReceiver, context);
		handler.removeCallbacksAndMessages(null);
		nextDialog.dismiss();
		okDialog.dismiss();
		PopupWindowUtil.disPopup(popupWindow);
	}
	/**
	 * 加减温度
	 */
	public void tempCtrl(View v) {
		// add_ib raises the temperature and any other view lowers it. At 30 or 16 nothing changes
		// and nothing is sent.
		boolean isNeedScroll = false;
		if (v.getId() == R.id.add_ib) {
			if (temp < 30) {
				temp++;
				isNeedScroll = true;
			}
		} else {
			if (temp > 16) {
				temp--;
				isNeedScroll = true;
			}
		}
		Log.d("temp", "temperature=" + temp);
		if (isNeedScroll) {
			setTempView();
			// The scroll runs 100 ms later, after the rows have been rebuilt. It moves one row per
			// degree above 16 plus a 7/640-of-screen nudge; for example, 26 degrees with tempH 60
			// on a 640-high screen gives 10*60+7 = 607.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int cha = ScreenPixel.SCREEN_HEIGHT * 7 / 640;
					temp_sv.smoothScrollTo(0, (temp - 16) * tempH+cha);
				}
			}, 100);
			// The order is "3110" plus the degrees, e.g. "311026". Fan and mode orders share the
			// "3110" prefix: "311004" is high fan and "311001" is dry.
			ORDER = "3110" + temp;
			ctrlAir();
		}

	}
	
	public void selectRoom(View v) {
		if (rooms_list == null || rooms_list.size() == 0) {
			ToastUtil.showToast(context, R.string.noRoom);
			Log.e(TAG, "没有房间");
		} else {
			// Popup position and size are fractions of a 960x640 reference screen: at that size it
			// sits at (692,66) and measures 254x241.
			View view = LayoutInflater.from(context).inflate(R.layout.select_room_popup, null);
			ListView selectRoom_lv = (ListView) view.findViewById(R.id.selectRoom_lv);
			SelectRoomAdapter selectRoomAdapter = new SelectRoomAdapter(context, rooms_list);
			selectRoom_lv.setAdapter(selectRoomAdapter);

			int x = ScreenPixel.SCREEN_WIDTH * 692 / 960;
			int y = ScreenPixel.SCREEN_HEIGHT * 66 / 640;

			int width = ScreenPixel.SCREEN_WIDTH * 254 / 960;
			int height = ScreenPixel.SCREEN_HEIGHT * 241 / 640;
			// The field is also used by the progress popup, so opening this list replaces whatever
			// popup it referenced.
			popupWindow = null;
			popupWindow = new PopupWindow(view, width, height);
			PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.drawable.popup_bg));
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
		}
	}
	
	public void selRoom(View v) {
		// The tag holds the row's position in rooms_list. Changing Constat.ROOMNO switches the
		// room for later device queries too.
		int position = (Integer) v.getTag();
		Room room = rooms_list.get(position);
		Constat.ROOMNO = room.getRoomNo();
		airRoomName_tv.setText(room.getName());
		airName_tv.setText("");
		List<DeviceInfo> deviceInfos = deviceInfoDao.queryDeviceInfoByDeviceTypeAndRoomNo(5, Constat.ROOMNO);
		int size = deviceInfos.size();
		if (size == 0) {
			isHasAir = false;
			// With ac null, LearnLongClick ignores long presses until a room with a device is
			// chosen.
			ac = null;
			ToastUtil.showToast(context, R.string.noAir);
		} else if (size > 1) {
			isHasAir = true;
			ac = deviceInfos.get(0);
			ToastUtil.showToast(context, R.string.system_error);
		} else {
			isHasAir = true;
			ac = deviceInfos.get(0);
			airRoomName_tv.setText(room.getName());
			airName_tv.setText(ac.getDeviceName());
		}
		PopupWindowUtil.disPopup(popupWindow);
		deviceInfos.clear();
	}

	public void back(View v) {
		onDestroy();
		finish();
	}
	
	/**
	 * Message codes: 16 resends, 17 times out, LEFTBAR_WHAT and RIGHTBAR_WHAT send a bar choice,
	 * and UPDATA_VALUE_WHAT detects a held touch. Codes 9, 10 and 2 are only queued and removed,
	 * serving as timers that hasMessages can test.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int arg1 = msg.what;
			if (arg1 == 16) {// 重发控制指令
				Log.w(TAG, "重新发送控制指令");
				// The resend runs on a worker thread; a non-zero return from send is retried once.
				new Thread() {
					public void run() {
						int sentRet = MinaService.send(ctrlCmd);
						if (sentRet != 0) {
							MinaService.send(ctrlCmd);
						}
					};
				}.start();
			} else if (arg1 == 17) {// 控制超时
				Log.e(TAG, "控制超时");
				// Message 16 is removed as well, so no resend follows a timeout.
				handler.removeMessages(16);
				handler.removeMessages(17);
				PopupWindowUtil.disPopup(popupWindow);
				int toastId;
				// Choice of toast: a learn request (0xff) gives learn_fail and a delete (0xfe)
				// gives delete_fail. The IR-number step of learning (isLearning) also gives
				// learn_fail and clears the flag; anything else gives ctrl_fail.
				if (airAction == 0xff) {
					toastId = R.string.learn_fail;
				} else if (airAction == 0xfe) {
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
			} else if (arg1 == LEFTBAR_WHAT) {
					//风速
					int progress=leftBar.getProgress();
					// The progress is only logged; ctrlAir sends the ORDER the left bar listener
					// last set.
					Log.i("leftSeekBar", "handleMessage()-progress="+progress);
					//发送命令	
						ctrlAir();
			} else if (arg1 == RIGHTBAR_WHAT) {
				int progress=rightBar.getProgress();
				// Progress is divided into steps of 25, each mapped to a snapped position and a
				// mode order; e.g. 60/25 = 2 snaps to 75 with "311000". A progress of 100 gives 4,
				// which matches no case, so ORDER keeps its previous value.
				switch (progress/25) {
				case 0:
					rightBar.setProgress(0);
					dry_tv.setTextColor(WHITE_COLOR);
					fan_tv.setTextColor(WHITE_COLOR);
					cold_tv.setTextColor(WHITE_COLOR);
					hot_tv.setTextColor(WHITE_COLOR);
					ORDER="311001";
					break;
				case 1:
					rightBar.setProgress(25);
					dry_tv.setTextColor(WHITE_COLOR);
					fan_tv.setTextColor(WHITE_COLOR);
					cold_tv.setTextColor(WHITE_COLOR);
					hot_tv.setTextColor(WHITE_COLOR);
					ORDER="311002";
					break;
				case 2:
					rightBar.setProgress(75);
					dry_tv.setTextColor(WHITE_COLOR);
					fan_tv.setTextColor(WHITE_COLOR);
					cold_tv.setTextColor(WHITE_COLOR);
					hot_tv.setTextColor(WHITE_COLOR);
					ORDER="311000";
					break;
				case 3:
					rightBar.setProgress(100);
					dry_tv.setTextColor(WHITE_COLOR);
					fan_tv.setTextColor(WHITE_COLOR);
					cold_tv.setTextColor(WHITE_COLOR);
					hot_tv.setTextColor(WHITE_COLOR);
					ORDER="311003";
					break;
				}
					ctrlAir();
			
			}else if (arg1 == UPDATA_VALUE_WHAT) {
				// Hold check, queued 1000 ms after a bar touch starts. If the finger is still down
				// in its starting band, the touch becomes a learn request: airAction 255 and the
				// learning dialog opens. onStopTrackingTouch then skips sending because that
				// dialog is showing.
				handler.removeMessages(UPDATA_VALUE_WHAT);
				Log.d(TAG,"handlemessage oldOrder="+oldOrder+" ORDER="+ORDER);
				// == compares references. Both fields hold the same interned literal from
				// onStartTrackingTouch, and onProgressChanged writes a different literal only when
				// the band changes.
				if (isSeekBarMoving&&oldOrder==ORDER) {
					if(ac!=null){
							airAction= 255;
							if (nextDialog != null && !nextDialog.isShowing()) {
								nextDialog.show();
							}
					}
				}
			}
		};
	};
	

	
	 /**
	  * Snaps the temperature list to a whole row once the finger lifts, then sends that
	  * temperature.
	  */
	 private class SelectTempListener implements View.OnTouchListener
	 {
		@Override 
			public boolean onTouch(final View v, MotionEvent event)
			{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				Log.d(TAG, "SelectTempListener ACTION_UP");
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Y is the scroll offset 100 ms after release; the quotient counts rows
						// past 16, and a remainder above half a row rounds up. With tempH 60:
						// Y=170 gives 2 rem 50, so 3 and 19 degrees; Y=130 gives 2 rem 10, so 1
						// and 17 degrees; Y=120 gives 18 degrees.
						int Y=v.getScrollY();
						int shang=Y/tempH;
						int yu=Y%tempH;
						if(yu==0){
							
						}else{
							if(yu>tempH/2){
								shang++;
							}else{
								// A remainder of half a row or less steps back one more row,
								// unless the quotient is already 14, or 0: row 0 is 16 degrees.
								if(shang<14 && shang>0){
									shang--;
								}
							}
						}
						Log.d("temp", "Y="+Y+",tempH="+tempH+",shang="+shang+",yu="+yu);
						int cha = ScreenPixel.SCREEN_HEIGHT * 7 / 640;
						temp_sv.smoothScrollTo(0, tempH*shang+cha);
						temp = shang+16;
						setTempView();

						ORDER = "3110" + temp;
						ctrlAir();
					}
				}, 100);
			}
				// Returning false lets the ScrollView still handle the touch and scroll itself.
				return false;
			}
}
	 
	 
	 /**
	  * Sends the temp field rather than the clicked row's tag, so tapping any row redraws the list
	  * and resends the selected temperature.
	  */
	 public class CurrentTempClick implements View.OnClickListener
	 {
		@Override 
		public void onClick(View v) {
			setTempView();
			ORDER = "3110" + temp;
			Log.d(TAG, "点击当前温度tv：ORDER = " + ORDER);
			ctrlAir();
			
		}
	 	}
	 
	 
	
	/*处理数据表*/
	private void processReceData(byte[] receData) {
		// Header fields of a table-read packet: length at offset 2, table number at 8, packet
		// number at 10, and the end flag in byte 12, where 0 marks the last packet.
		Log.i("AirActivity", "start processReceData()");
		int packageLen = StringUtil.byte2Int(receData, 2);
		int tableNo = StringUtil.byte2Int2(receData, 8);
		int packetNum = StringUtil.byte2Int2(receData, 10);
		int endFlag = receData[12] & 0xff;
		Log.i("AirActivity", "processReceData()-packageLen="+packageLen+",tableNo="+tableNo+",packetNum="+packetNum+",endFlag="+endFlag);
		// A packet number already recorded for its table is skipped as a duplicate. Table 1
		// instead cancels timer 2.
		if (tableNo != 1) {
			HashMap<Integer, Integer> map = tables_map.get(tableNo);
			if (map != null && map.containsKey(packetNum)) {
				Log.e(TAG, tableNo + "表的第" + packetNum + "个包已经读取过！");
				return;
			}
		} else {
			handler.removeMessages(2);
		}

		// Only table 5 packets are parsed, by ReadTableManage.dealDeviceInfrared; other tables are
		// only tracked.
		switch (tableNo) {
		case 5:
			ReadTableManage.dealDeviceInfrared(receData, packageLen, context);
			break;
		default:
			break;
		}
		Log.e(TAG, "处理完第" + packetNum + "个数据包,endFlag=" + endFlag + ",tableNo=" + tableNo);

		// Packet tracking applies to table numbers up to 9, except 1.
		if (tableNo != 1 && tableNo <= 9) {
			HashMap<Integer, Integer> packets_map = tables_map.get(tableNo);
			try {
				packets_map.put(packetNum, packetNum);
				// The end flag stores the last packet number under key -1.
				if (endFlag == 0) {
					packets_map.put(-1, packetNum);
				}
				tables_map.put(tableNo, packets_map);
			} catch (Exception e1) {
				Log.i("AirActivity", "processReceData()-packets_map="+packets_map+
						",tableNo="+tableNo+",tables_map.size()="+tables_map.size());
				e1.printStackTrace();
			}

			if (packets_map.containsKey(-1)) {
				// The map holds the packets plus two extra keys: 0, seeded by the 0xfb branch, and
				// -1. Example with packets 1 to 3, 3 being last: keys {0,1,2,3,-1}, size 5, and
				// 5-2 = 3 equals map[-1], so the table is complete.
				int packetsCount = packets_map.size() - 2;
				if (packetsCount == packets_map.get(-1)) {
					tables_map.remove(tableNo);
					Log.i("AirActivity", "读取完[" + Table.getTableNameByTableNo(tableNo) + "]");
					// Once no table is left the reread is over. Timers 9 and 10 are cancelled, a
					// record for ORDER is rebuilt, and the table-management request is resent with
					// resend and timeout timers.
					if (tables_map.size() == 0) {
						Log.e(TAG, "***************所有表数据包都处理完***************");
						handler.removeMessages(9);
						handler.removeMessages(10);

						TableManage tableManage = new TableManage();
						// The new record goes into the deviceInfrared field, which a later 'tm'
						// success inserts.
						deviceInfrared = null;
						if(null==deviceInfrared){
							deviceInfrared = new DeviceInfrared();
						}
						
						List<Integer> list=null;
						try {
							list= deviceInfraredDao.selAllDeviceInfraredNos();
						} catch (Exception e) {
							e.printStackTrace();
						}
						int index = Tools.getAvailableIndex(list);
						deviceInfrared.setDeviceInfraredNo(index);

						int infraredDeviceNum = ac.getDeviceInfoNo();
						deviceInfrared.setDeviceIndex(infraredDeviceNum);
						
						List<Integer> irNoList = new ArrayList<Integer>();
						List<DeviceInfrared> deviceInfrareds = deviceInfraredDao.selAllDeviceInfrared();
						for (int i = 0; i < deviceInfrareds.size(); i++) {
							irNoList.add( deviceInfrareds.get(i).getIrNo());
						}
						// The IR number is picked from those of all stored records, which now
						// reflect the reread table.
						int irNo = Tools.getAvailableIndex(irNoList);
						deviceInfrared.setIrNo(irNo);

						deviceInfrared.setOrder(ORDER);
						try {
							ctrlCmd = tableManage.getTableManagementReq(0, deviceInfrared, "deviceInfrared");
							handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
							handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);

							int flag = MinaService.send(ctrlCmd);
							if (flag != 0) {
								MinaService.send(ctrlCmd);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return;
					}
				}
			}
			// A packet that does not finish its table pushes timer 9 back by 2 s on UDP or 3 s
			// otherwise.
			handler.removeMessages(9);
			handler.sendEmptyMessageDelayed(9, MinaService.getSocketType() == SocketType.UDP ? 2000 : 3000);
		
		}
	}
	private TvReceiver tvReceiver;

	/**
	 * Checks run in order: network, then a device, then a stored record for ORDER. Only when all
	 * three pass is anything sent.
	 */
	private void ctrlAir() {
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.showToast(context, R.string.net_error);
			Log.e(TAG, "无网络");
		} else
			if (!isHasAir) {
				ToastUtil.showToast(context, R.string.noAir);
			} else {
			DeviceInfrared deviceInfrared = deviceInfraredDao.selectAcByDeviceInfoNo(ac.getDeviceInfoNo(),ORDER);
			if (deviceInfrared == null) {
				ToastUtil.showToast(context, R.string.no_ir);
			} else {

				// The record's IR number becomes airAction, which is what getCtrlCmd sends.
				airAction= deviceInfrared.getIrNo();
				Log.d(TAG,"控制的设备编号:"+ac.getDeviceInfoNo()+" order:"+ORDER+" 红外码编号:"
						+airAction);
				popupWindow = PopupWindowUtil.showProgressPopup(context, popupWindow);

				// Old timers are cleared so a previous send's timeout cannot fire against this
				// one.
				handler.removeMessages(16);
				handler.removeMessages(17);
				new Thread() {
					public void run() {
						// The timers are armed before sending so a fast reply still finds 17
						// pending, which TvReceiver requires. Resend comes after 1 s and timeout
						// after 2 s on UDP; otherwise 3 s and 5 s.
						handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
						handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
						ctrlCmd = CmdManage.getCtrlCmd(3, airAction);
						int sendRet = MinaService.send(ctrlCmd);
						if (sendRet != 0) {
							MinaService.send(ctrlCmd);
						}
					}
				}.start();
			}
		}
	}
	
	
	/**
	 * 初始化温度宽和高
	 */
	private void initTempSize() {
		// Scales a 179x60 row from the 960x640 reference, e.g. 358x120 on a 1920x1280 screen.
		// Selected and unselected rows get the same size.
		tempW = 179 * ScreenPixel.SCREEN_WIDTH / 960;
		tempH = 60 * ScreenPixel.SCREEN_HEIGHT / 640;
		selectedTempW = 179 * ScreenPixel.SCREEN_WIDTH / 960;
		selectedTempH = 60 * ScreenPixel.SCREEN_HEIGHT / 640;
	}
	

	
	private void initAirView() {
		// Initial highlights are high fan and dry, whatever the device's actual state.
		leftBar = (verSeekBar) findViewById(R.id.left_seekbar);
		leftBar.setOnSeekBarChangeListener(new LeftBarListener());
		
		rightBar = (verSeekBar) findViewById(R.id.right_seekbar);
		rightBar.setOnSeekBarChangeListener(new RightBarListener());
		
		hFan_tv=(TextView) findViewById(R.id.hFan_tv);
		hFan_tv.setTextColor(SELECTED_COLOR);
		mFan_tv=(TextView) findViewById(R.id.mFan_tv);
		mFan_tv.setTextColor(WHITE_COLOR);
		lFan_tv=(TextView) findViewById(R.id.lFan_tv);
		lFan_tv.setTextColor(WHITE_COLOR);
		auto_fan_tv=(TextView) findViewById(R.id.auto_fan_tv);
		auto_fan_tv.setTextColor(WHITE_COLOR);
		
		dry_tv=(TextView) findViewById(R.id.dry_tv);
		dry_tv.setTextColor(SELECTED_COLOR);
		fan_tv=(TextView) findViewById(R.id.fan_tv);
		fan_tv.setTextColor(WHITE_COLOR);
		cold_tv=(TextView) findViewById(R.id.cold_tv);
		cold_tv.setTextColor(WHITE_COLOR);
		hot_tv=(TextView) findViewById(R.id.hot_tv);
		hot_tv.setTextColor(WHITE_COLOR);

		temp_sv = (ScrollView) findViewById(R.id.temp_sv);
		// The temperature list snaps to a row on release through SelectTempListener.
		temp_sv.setOnTouchListener(new SelectTempListener());
		temp_ll = (LinearLayout) findViewById(R.id.temp_ll);
		learnLongClick = new LearnLongClick();
		currentTempClick = new CurrentTempClick();

		autoFanBtn = (Button) findViewById(R.id.autoFan_btn);
		// A long press on these four buttons, and on every temperature row, starts learning for
		// the view's tag.
		autoFanBtn.setOnLongClickListener(learnLongClick);

		powerOnBtn = (Button) findViewById(R.id.powerOn_btn);
		powerOnBtn.setOnLongClickListener(learnLongClick);

		powerOffBtn = (Button) findViewById(R.id.powerOff_btn);
		powerOffBtn.setOnLongClickListener(learnLongClick);

		stopFanBtn = (Button) findViewById(R.id.stopFan_btn);
		stopFanBtn.setOnLongClickListener(learnLongClick);

		// Dialog size is 564x385 on the 960x640 reference and is applied to both learning dialogs.
		int width = 564 * ScreenPixel.SCREEN_WIDTH / 960;
		int height = 385 * ScreenPixel.SCREEN_HEIGHT / 640;

		// nextDialog opens on a long press or a held bar and leads to doNext. okDialog opens once
		// the IR-number step succeeds and leads to addInfraredRecord.
		View next_v = LayoutInflater.from(context).inflate(R.layout.tv_learn1, null);
		View ok_v = LayoutInflater.from(context). inflate(R.layout.tv_learn2, null);
		nextDialog = new Dialog(context, R.style.Dialog);
		nextDialog.setContentView(next_v);

		okDialog = new Dialog(context, R.style.Dialog);
		okDialog.setContentView(ok_v);
		Window dialogWindow = nextDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = width; // 宽度
		lp.height = height; // 高度
		dialogWindow.setAttributes(lp);
		
		Window dialogWindowOK = okDialog.getWindow();
		WindowManager.LayoutParams lpOK = dialogWindowOK.getAttributes();
		dialogWindowOK.setGravity(Gravity.CENTER);
		lpOK.width = width; // 宽度
		lpOK.height = height; // 高度
		dialogWindowOK.setAttributes(lpOK);
		
		setTempView();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int cha = ScreenPixel.SCREEN_HEIGHT * 7 / 640;
				temp_sv.smoothScrollTo(0, (temp - 16) * tempH+cha);
			}
		}, 100);
	}

	private void setTempView() {
		try {
			temp_ll.removeAllViews();
		} catch (Exception e) {
		}
		// Builds 17 rows: an invisible spacer, the temperatures 16 to 30 with temp highlighted,
		// then another spacer. Each row is tempH high, which the (temp-16)*tempH scroll offsets
		// rely on.
		temp_ll.addView(getTempView(-1, false));
		for (int i = 16; i < 31; i++) {
			temp_ll.addView(getTempView(i, i == temp));
		}
		temp_ll.addView(getTempView(-1, false));
	}
	
	private TextView getTempView(int temp, boolean isSelected) {
		TextView textView = new TextView(getApplicationContext());
		// The parameter temp hides the static field. Spacers get the tag "3110-1" and, like every
		// row, both listeners.
		textView.setTag("3110"+temp);
		textView.setOnClickListener(currentTempClick);
		textView.setOnLongClickListener(learnLongClick);
		textView.setLayoutParams(new RelativeLayout.LayoutParams(selectedTempW, selectedTempH));

		if (temp != -1) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(temp + "");
			textView.setTypeface(null, Typeface.BOLD);
			// The selected row is blue at 28 sp; the others are gray at 20 sp.
			if (isSelected) {
				textView.setLayoutParams(new RelativeLayout.LayoutParams(selectedTempW, selectedTempH));
				textView.setTextColor(SELECTED_COLOR);
				textView.setTextSize(28);
			} else {
				textView.setLayoutParams(new RelativeLayout.LayoutParams(tempW, tempH));
				textView.setTextColor(GRAY_COLOR);
				textView.setTextSize(20);
			}
			textView.setBackgroundDrawable(null);
			textView.setGravity(Gravity.CENTER);
		} else {
			textView.setVisibility(View.INVISIBLE);
		}
		return textView;
	}
		
	private class LeftBarListener implements verSeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(verSeekBar vBar, int progress, boolean fromUser) {
			Log.d("leftSeekBar","onProgressChanged()-progress="+progress);
			if (isSeekBarMoving == true) {
				// Fan bands: up to 20 is high ("311004"), up to 50 medium ("311005"), up to 80 low
				// ("311006"), and above that auto ("311007").
				if (progress <= 20) {//hFan
					hFan_tv.setTextColor(SELECTED_COLOR);
					mFan_tv.setTextColor(WHITE_COLOR);
					lFan_tv.setTextColor(WHITE_COLOR);
					auto_fan_tv.setTextColor(WHITE_COLOR);
					ORDER="311004";
				} else if (progress <=50) {//mFan
					hFan_tv.setTextColor(WHITE_COLOR);
					mFan_tv.setTextColor(SELECTED_COLOR);
					lFan_tv.setTextColor(WHITE_COLOR);
					auto_fan_tv.setTextColor(WHITE_COLOR);
					ORDER="311005";
				} else if (progress <=80) {//lFan
					hFan_tv.setTextColor(WHITE_COLOR);
					mFan_tv.setTextColor(WHITE_COLOR);
					lFan_tv.setTextColor(SELECTED_COLOR);
					auto_fan_tv.setTextColor(WHITE_COLOR);
					ORDER="311006";
				} else {//autoFan
					hFan_tv.setTextColor(WHITE_COLOR);
					mFan_tv.setTextColor(WHITE_COLOR);
					lFan_tv.setTextColor(WHITE_COLOR);
					auto_fan_tv.setTextColor(SELECTED_COLOR);
					ORDER="311007";
				}
			}
		}

		@Override
		public void onStartTrackingTouch(verSeekBar vBar) {
			// Remembers the starting band in both oldOrder and ORDER and arms the 1 s hold check.
			int progress = vBar.getProgress();
			isSeekBarMoving = true;
			
			Log.i("leftSeekBar", "onStartTrackingTouch()-progress="+progress);
			pressTime = System.currentTimeMillis();
			handler.removeMessages(UPDATA_VALUE_WHAT);
			handler.sendEmptyMessageDelayed(UPDATA_VALUE_WHAT, 1000);
			if (progress <=20) {
				oldOrder="311004";
				ORDER="311004";
			} else if (progress <=50) {
				oldOrder="311005";
				ORDER="311005";
			} else if (progress <=80) {
				oldOrder="311006";
				ORDER="311006";
			} else {
				oldOrder="311007";
				ORDER="311007";
			}
			Log.d(TAG, "oldOder["+oldOrder+"] ORDER["+ORDER+"]");

		}

		@Override
	//手指松开时
		public void onStopTrackingTouch(verSeekBar vBar) {
			int progress=vBar.getProgress();
			Log.i("leftSeekBar", "onStopTrackingTouch()-progress="+progress);
			// The flag is cleared before setProgress, so onProgressChanged ignores the snap and
			// leaves the labels alone. Snap targets are 0, 25, 75 and 100.
			isSeekBarMoving = false;
			if (progress <=20) {
				leftBar.setProgress(0);
				ORDER="311004";
			} else if (progress <=50) {
				leftBar.setProgress(25);
				ORDER="311005";
			} else if (progress <=80) {
				leftBar.setProgress(75);
				ORDER="311006";
			} else {
				leftBar.setProgress(100);
				ORDER="311007";
			}
			Log.d(TAG, "onStopTrackingTouch oldOrder="+oldOrder+" ORDER="+ORDER);
			// When a hold has already opened the learning dialog, nothing is sent and the order
			// waits for doNext.
			if (nextDialog != null && !nextDialog.isShowing()){
				ctrlAir();
			}
		}

	}
	
	private class RightBarListener implements verSeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(verSeekBar vBar, int progress, boolean fromUser) {
			Log.d("rightBar", "onProgressChanged()-progress="+progress+" fromUser="+fromUser);
			if (isSeekBarMoving == true) {
				rightBar.setProgress(progress);
				// Mode bands use the same limits: dry "311001", fan "311002", cold "311000", hot
				// "311003".
				if (progress <= 20) {//dry
					dry_tv.setTextColor(SELECTED_COLOR);
					fan_tv.setTextColor(WHITE_COLOR);
					cold_tv.setTextColor(WHITE_COLOR);
					hot_tv.setTextColor(WHITE_COLOR);
					ORDER="311001";
				} else if (progress <=50) {//fan
					dry_tv.setTextColor(WHITE_COLOR);
					fan_tv.setTextColor(SELECTED_COLOR);
					cold_tv.setTextColor(WHITE_COLOR);
					hot_tv.setTextColor(WHITE_COLOR);
					ORDER="311002";
				} else if (progress <=80) {//cold
					dry_tv.setTextColor(WHITE_COLOR);
					fan_tv.setTextColor(WHITE_COLOR);
					cold_tv.setTextColor(SELECTED_COLOR);
					hot_tv.setTextColor(WHITE_COLOR);
					ORDER="311000";
				} else {// hot
					dry_tv.setTextColor(WHITE_COLOR);
					fan_tv.setTextColor(WHITE_COLOR);
					cold_tv.setTextColor(WHITE_COLOR);
					hot_tv.setTextColor(SELECTED_COLOR);
					ORDER="311003";
				}
			}
		}

		@Override
		public void onStartTrackingTouch(verSeekBar vBar) {
			int progress = vBar.getProgress();
			isSeekBarMoving = true;
			Log.i("rightBar", "onStartTrackingTouch()-progress="+progress);
			pressTime = System.currentTimeMillis();
			handler.removeMessages(UPDATA_VALUE_WHAT);
			handler.sendEmptyMessageDelayed(UPDATA_VALUE_WHAT, 1000);
			if (progress <=20) {//dry
				oldOrder="311001";
				ORDER="311001";
			} else if (progress <=50) {//fan
				oldOrder="311002";
				ORDER="311002";
			} else if (progress <=80) {//cold
				oldOrder="311000";
				ORDER="311000";
			} else {//hot
				oldOrder="311003";
				ORDER="311003";
			}
			Log.d(TAG, "初始order:"+oldOrder);
		}
		
		@Override
		public void  onStopTrackingTouch(verSeekBar seekBar) {
			int progress=seekBar.getProgress();
			Log.i("rightBar", "onStopTrackingTouch()-progress="+progress);
			isSeekBarMoving = false;
			if (progress <= 20) {
				ORDER="311001";
				rightBar.setProgress(0);
			} else if (progress <=50) {
				ORDER="311002";
				rightBar.setProgress(25);
			} else if (progress <=80) {
				ORDER="311000";
				rightBar.setProgress(75);
			} else {
				ORDER="311003";
				rightBar.setProgress(100);
			}
			
			if (nextDialog != null && !nextDialog.isShowing()){
				ctrlAir();
			}
		}
	}

	
	
	public class LearnLongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Without a device there is nothing to learn; returning false lets the normal click
			// run.
			if (ac == null) {
				Log.e(TAG, "deviceInfo=null");
				return false;
			} else {
				// The tag is the order to learn; temperature rows give "3110" plus their degrees.
				ORDER = (String) v.getTag();
				Log.d(TAG, "温度学习：ORDER = " + ORDER);
				airAction = 255;
				if (nextDialog != null && !nextDialog.isShowing()){
					nextDialog.show();
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
			
		}
	}
	

	private Dialog nextDialog;//用于下一步 弹出窗(第一步)
	public void doNext(View view) {
		// First learning step: reuse the stored record for ORDER, or build a new one from the
		// numbers Tools.getAvailableIndex returns.
		deviceInfrared = deviceInfraredDao.selectAcByDeviceInfoNo(ac.getDeviceInfoNo(),ORDER);
		if (deviceInfrared == null) {
			isButtonFirstLearn = true;
			deviceInfrared = new DeviceInfrared();
			
			List<Integer> list=null;
			try {
				list= deviceInfraredDao.selAllDeviceInfraredNos();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// irNo falls back to 1 when the IR-number query throws.
			int index = Tools.getAvailableIndex(list);
			deviceInfrared.setDeviceInfraredNo(index);
			
			deviceInfrared.setDeviceIndex(ac.getDeviceInfoNo());

			int irNo = 1;
			try {
				List<Integer> irNos = deviceInfraredDao.selAllIrNos();
				irNo = Tools.getAvailableIndex(irNos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			deviceInfrared.setIrNo(irNo);
			deviceInfrared.setOrder(ORDER);
		} else {
			isButtonFirstLearn = false;
		}
		Log.e(TAG, "doNext() isButtonFirstLearn="+isButtonFirstLearn);
		// Any earlier popup is closed before the progress popup replaces it.
		PopupWindowUtil.disPopup(popupWindow);
		popupWindow = PopupWindowUtil.showProgressPopup(context,popupWindow);
		new Thread() {
			public void run() {
				// Sends airAction, 255 from the long press or hold, as the learn request. Its 'dc'
				// reply starts the IR-number step in TvReceiver.
				ctrlCmd = CmdManage.getCtrlCmd(3, airAction);
				handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
				handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
				ctrlCmd = CmdManage.getCtrlCmd(3, airAction);
				int sendRet = MinaService.send(ctrlCmd);
				if (sendRet != 0) {
					MinaService.send(ctrlCmd);
				}
			};
		}.start();
	}
	/** 关闭学习弹出窗*/
	public void doCloseInfraredLearn(View view) {
		if (nextDialog != null   && nextDialog.isShowing()){
		nextDialog.dismiss();
		}
	}
	/*文本框中点击确定 发送添加红外码编号指令*/
	public void addInfraredRecord(View view) {
		try {	
			//判断是否为 第一次添加 
			if (isButtonFirstLearn) {
				// A new record needs a table-management request, sent from the UI thread with the
				// same timers; the 'tm' reply stores it and closes okDialog. An existing record
				// needs only the closing and the toast.
				TableManage tableManage = new TableManage();
				ctrlCmd = tableManage.getTableManagementReq(0, deviceInfrared,"deviceInfrared");
				handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
				handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
				System.out.println("添加的红外记录："+deviceInfrared);
				int flag = MinaService.send(ctrlCmd);
				if (flag != 0) {
					MinaService.send(ctrlCmd);
				}
			} else {
				if(okDialog!=null & okDialog.isShowing()){
					okDialog.dismiss();
				}
				ToastUtil.showToast(context, R.string.learn_success);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/*文本框中点击取消*/
	public void caneceAddInfraredRecord(View view) {
		if(okDialog!=null && okDialog.isShowing()){
			okDialog.dismiss();
		}
	}	

	
	private class TvReceiver extends BroadcastReceiver {
		private byte[] buf;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive()-接收到广播");
			// Bytes 4 and 5 of a reply name its type, and byte 7 carries its status.
			int flag = intent.getIntExtra("flag", -1);
			buf = intent.getByteArrayExtra("receData");
			if (flag == MinaService.RECEIVE_DATA && buf != null) {// 控制指令
				char handle1 = (char)(buf[4] & 0xff);
				char handle2 = (char)(buf[5] & 0xff);
				if (handle1 == 'd' && handle2 == 'c') {
					// A 'dc' reply counts only while timeout 17 is still pending; later ones are
					// logged and dropped.
					if (handler.hasMessages(17)) {
						handler.removeMessages(16);
						handler.removeMessages(17);
						PopupWindowUtil.disPopup(popupWindow);
						int status = buf[7] & 0xff;
						int toastId=-1;
						if (status == 0) {
							// When a learn request is accepted, a worker waits 2 s, sets
							// isLearning and sends the record's IR number, arming only the
							// timeout. No toast is shown at this point.
							if (airAction == 0xff) {
								new Thread(){
									public void run() {
										isLearning = true;
										try {
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										airAction = deviceInfrared.getIrNo();
										handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
										ctrlCmd = CmdManage.getCtrlCmd(3, airAction);
										int sendRet = MinaService.send(ctrlCmd);
										if (sendRet != 0) {
											MinaService.send(ctrlCmd);
										}
									};
								}.start();
								return;
							} else if (airAction == 0xfe) {
								toastId = R.string.delete_success;
							} else {
								// Success of the IR-number step swaps the first dialog for
								// okDialog and returns before any toast.
								if (isLearning) {
									isLearning = false;
									if(nextDialog!=null&&nextDialog.isShowing())
									nextDialog.dismiss();
									if(okDialog!=null&&!okDialog.isShowing()){
									okDialog.show();
									return;
									}
								} else {
									toastId = R.string.ctrl_success;
								}
							}
						} else {
							if (airAction == 0xff) {
								toastId = R.string.learn_fail;
							} else if (airAction == 0xfe) {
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
						ToastUtil.showToast(context, toastId);
					} else {
						Log.e(TAG, "过了控制超时时间");
					}
				}
				if (handle1 == 't' && handle2 == 'm') {
					// A 'tm' reply answers a table-management request: status 0 means accepted,
					// and 0xfb makes the infrared table be reread.
					int retResult = buf[7]&0xff;
					Log.d(TAG, "返回tm结果["+retResult+"]");
					System.out.println("检测是否有数据返回");
					handler.removeMessages(16);
					handler.removeMessages(17);
					// On acceptance, the record kept in deviceInfrared is inserted into the local
					// table.
					if (retResult == 0) {
						//插入数据
						try {
							deviceInfraredDao.insDeviceInfrared(deviceInfrared);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if(okDialog!=null & okDialog.isShowing()){
							okDialog.dismiss();
						}
						ToastUtil.showToast(context, R.string.learn_success);
					} else if (retResult == 0xfb) {// 重新读取红外表
						// Reread of table 5: reset the tracking and arm timer 9 at 1 s and timer
						// 10 at 2 s. Table 5's map is seeded with key 0, the extra entry
						// processReceData subtracts, before the read is requested. Local table 5
						// data is deleted only if the request was sent.
						if (tables_map == null) {
							tables_map = new HashMap<Integer, HashMap<Integer, Integer>>();
						} else {
							tables_map.clear();
						}
						handler.removeMessages(9);
						handler.removeMessages(10);
						handler.sendEmptyMessageDelayed(9, 1000);
						handler.sendEmptyMessageDelayed(10, 2000);
					
						HashMap<Integer, Integer> packets_map = new HashMap<Integer, Integer>();
						packets_map.put(0, 5);
						tables_map.put(5, packets_map);
						byte[] rtCmd = CmdManage.getReadTableCmd(0,5,0,0,0);
						int sendRet = MinaService.send(rtCmd);
						if (sendRet != 0) {
							sendRet = MinaService.send(rtCmd);
						}
						if (sendRet == 0) {
							VersionDao versionDao = new VersionDao(context);
							versionDao.delTableAllDataByTableName(5);
						}
					}
				} else if (handle1 == 'r' && handle2 == 't') {
					// 'rt' packets are processed only while timer 10 is pending, which starts as a
					// 2 s window after the reread request.
					if (handler.hasMessages(10)) {
						handler.removeMessages(9);

						byte[] data = new byte[buf.length];
						data = buf;
						processReceData(data);
					}
				}
			}
		}

	}
}
