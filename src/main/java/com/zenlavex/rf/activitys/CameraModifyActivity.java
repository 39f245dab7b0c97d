/*
 * Lets the user edit a camera passed in the launching intent under the extra "camera": name,
 * domain, IP, port, user, password and room. Rooms show as a horizontal row of text slots padded
 * by two invisible placeholders at each end. The arrow buttons, room taps and drag release keep
 * currentRoomPos and currentRoomNo in step, and each rebuilds the row. The confirm button
 * validates the fields, builds a table-management command from a copy of the camera, sends it, and
 * schedules one resend and a timeout on the handler. The broadcast receiver reads the reply and,
 * on success, saves the copy and closes the screen.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.Camera;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.core.ReadTableManage;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.utils.Tools;
import com.zenlavex.rf.view.RateHScrollView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class CameraModifyActivity extends Activity {
	private String TAG = "CameraModifyActivity";
	private Context context;
	private EditText camera_Name_et;
	private EditText domain_et;
	private EditText ip_et;
	private EditText port_et;
	private EditText userName_et;
	private EditText pwd_et;
	private RateHScrollView rooms_hs;
	private LinearLayout room_ll;
	private List<Room> rooms_list;
	/**
	 * Slot index of the selected room in the row; the first room sits at slot 2 behind the two
	 * leading placeholders, so rooms_list index is always currentRoomPos - 2.
	 */
	private int currentRoomPos = 2;
	/**
	 * Room number of the selected room; setRoomsView derives currentRoomPos from it by matching it
	 * against rooms_list.
	 */
	private int currentRoomNo;
	/**
	 * ARGB colours; the top byte 0xff makes both fully opaque.
	 */
	private static final int SELECTEDCOLOR = 0xff0091ff;
	private static final int NORMALOLOR = 0xffc3c3de;
	private PopupWindow popupWindow;
	private CameraDao cameraDao;
	private List<Camera> cameras_list;
	private CameraModifyReceiver cameraModifyReceiver;
	private RoomDao roomDao;
	private PicOnClickListener picOnClickListener;
	private SelectRoomListener selectRoomListener;
	private HorizontalScrollViewListener scrollListener;
	private Camera currentCamera;
	/** The camera with the values sent; it becomes currentCamera when the gateway takes them. */
	private Camera modifiedCamera;
	private Room room;
	private int roomWidth;
	private int roomHeight;
	/**
	 * Last command built by the confirm button, kept so the delayed resend on message 16 sends the
	 * same bytes.
	 */
	private byte[] cmd;
	private HashMap<Integer, HashMap<Integer, Integer>> tables_map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_add_update);
		// Slot sizes scale with screen width, e.g. a 960-pixel-wide screen gives slots 143 wide
		// and 105 high; roomWidth is also the step for scrolling and for snapping to a slot.
		roomWidth = ScreenPixel.SCREEN_WIDTH*143/960;
		roomHeight = ScreenPixel.SCREEN_WIDTH*70/640;
		initObject();
		// The receiver is created in initObject, so that call must come before this registration;
		// it is unregistered in onDestroy.
		BroadcastUtil.recBroadcast(cameraModifyReceiver,context,Constat.CAMERAMODIFY_ACTION);
	}
	@Override
	protected void onResume() {
		super.onResume();
		ZenlavexApplication.getInstance().setActivityFlag(22);
		// The row is rebuilt on every resume, so a room list changed elsewhere is picked up before
		// it is shown.
		setRoomsView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(cameraModifyReceiver,context);
	}
	
	private void initObject() {
		context = this;
		selectRoomListener = new SelectRoomListener();
		// The camera must be present in the intent: every field below is filled from it with no
		// null check.
		currentCamera = (Camera) getIntent().getSerializableExtra("camera");
		camera_Name_et = (EditText) findViewById(R.id.camera_name);
		camera_Name_et.setText(currentCamera.getName()); 
		domain_et = (EditText) findViewById(R.id.domain);
		domain_et.setText(currentCamera.getUrl()); 
		ip_et = (EditText) findViewById(R.id.ip);
		ip_et.setText(currentCamera.getIp()); 
		port_et = (EditText) findViewById(R.id.port1);
		port_et.setText(currentCamera.getPort()+"");
		userName_et = (EditText) findViewById(R.id.username);
		userName_et.setText(currentCamera.getUser());
		pwd_et = (EditText) findViewById(R.id.pwd);
		pwd_et.setText(currentCamera.getPassword());
		room_ll = (LinearLayout) findViewById(R.id.rooms_ll);
		rooms_hs = (RateHScrollView) findViewById(R.id.camera_hs);
		rooms_hs.setOnTouchListener(new MoveSelectRooomListener());
		scrollListener = new HorizontalScrollViewListener();
		picOnClickListener = new PicOnClickListener();
		cameraModifyReceiver = new CameraModifyReceiver();
		cameraDao = new CameraDao(context);
		cameras_list = cameraDao.selAllCamera();
		roomDao = new RoomDao(context);
		rooms_list = roomDao.selAllRoom();
		// The selected room starts as the camera's own room; if that room is missing here, the
		// next line fails.
		room = roomDao.selRoomByRoomNo(currentCamera.getRoomNo());
		currentRoomNo = room.getRoomNo();
		Log.d(TAG, "修改的摄像头为"+currentCamera.toString());
	}
	
	/**
	 * Moves the selection one slot left for the left arrow and one slot right for any other view,
	 * staying inside slots 2 to size + 1. For example, with three rooms, positions run 2 to 4, and
	 * a right tap at 4 does nothing.
	 */
	public void showHideRoom(View v){
		Log.d(TAG, "showHideRoom()-currentRoomSelectedPos="+currentRoomPos+",rooms_list="+rooms_list);
		if (v.getId() == R.id.showLeftRoom_ib){
			if (currentRoomPos - 1 >= 2){
				currentRoomPos--;
				currentRoomNo = rooms_list.get(currentRoomPos - 2).getRoomNo();
				setRoomsView();
			}
		}else {
			int roomSize = rooms_list.size();
			if (currentRoomPos + 1 <= roomSize - 1 + 2){
				currentRoomPos++;
				currentRoomNo = rooms_list.get(currentRoomPos - 2).getRoomNo();
				setRoomsView();
			}
		}
	}
	
	/**
	 * Rebuilds the whole row: two placeholders, one slot per room tagged "roomNo|position", then
	 * two more placeholders. If currentRoomNo matches no room, currentRoomPos keeps its previous
	 * value.
	 */
	private void setRoomsView() {
		room_ll.removeAllViews();
		room_ll.addView(getRoomView(null,null, null, false, false)); //增加两个占位
		room_ll.addView(getRoomView(null,null, null, false, false));
		int roomSize = rooms_list.size();
		int position = 1;
		for (int i = 0; i < roomSize; i++) {
			position++;
			Room room = rooms_list.get(i);
			int roomNo = room.getRoomNo();
			if (roomNo == currentRoomNo) {
				Log.d(TAG, "currentRoomNo=" + currentRoomNo);
				currentRoomPos = position;
			}
			Log.d(TAG, "setRoomsView()-room=" + room + ",position=" + position);
			room_ll.addView(getRoomView(selectRoomListener,room.getName(), roomNo + "|" + position, true, currentRoomNo == roomNo));
		}
		room_ll.addView(getRoomView(null,null, null, false, false));  //增加两个占位
		room_ll.addView(getRoomView(null,null, null, false, false));
		// The scroll is posted 50 ms later on the handler rather than done here, once the freshly
		// added children have had time to lay out. Scrolling by (currentRoomPos - 2) slots puts
		// the selected room where the first room sits at scroll zero.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rooms_hs.smoothScrollTo((currentRoomPos - 2) * roomWidth,0);
			}
		}, 50);
	}
	
	/**
	 * Placeholders, those with no room and no listener, are made invisible but keep the full slot
	 * size, so the slot-to-offset arithmetic holds at both ends of the row.
	 */
	private TextView getRoomView(SelectRoomListener selectRoomListener,String roomName, String tag, boolean isRoom, boolean isSelected) {
		TextView textView = new TextView(getApplicationContext());
		textView.setLayoutParams(new RelativeLayout.LayoutParams(roomWidth,roomHeight));
		if (!isRoom && selectRoomListener == null) {
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setOnClickListener(selectRoomListener);
			textView.setBackgroundDrawable(null);
			textView.setTag(tag);
			textView.setGravity(Gravity.CENTER);
			textView.setText(roomName);
		}
		
		if (isSelected) {
			textView.setTextSize(18);
			textView.setTextColor(SELECTEDCOLOR);
		} else {
			textView.setTextSize(14);
			textView.setTextColor(NORMALOLOR);
		}
		
		return textView;
	}
	
	/**
	 * Builds a room item from camera_room_item with screen-scaled size and margin and an Integer
	 * room number as its tag, which PicOnClickListener casts back. If the number matches no room,
	 * the item keeps its layout's default text.
	 */
	private View getView(int roomNum, boolean isSelected) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.camera_room_item, null);
		int width = ScreenPixel.SCREEN_WIDTH * 120 / 960;
		int height = ScreenPixel.SCREEN_HEIGHT * 62 / 640;
		int leftMargin = ScreenPixel.SCREEN_WIDTH * 28 / 960;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		params.setMargins(leftMargin, 0, 0, 0);

		TextView room_tv = (TextView) view.findViewById(R.id.room);
		room_tv.setLayoutParams(params);
		room_tv.setOnClickListener(picOnClickListener);
		room_tv.setTag(roomNum);
		if (isSelected) {
			room_tv.requestFocus();
			room_tv.setTextColor(SELECTEDCOLOR);
		} else {
			room_tv.setTextColor(NORMALOLOR);
		}
		for (int i = 0; i < rooms_list.size(); i++) { // 根据房间编号查询房间名称
			int num = rooms_list.get(i).getRoomNo();
			if (roomNum == num) {
				room_tv.setText(rooms_list.get(i).getName());
				break;
			}
		}

		return view;
	}
	
	/**
	 * 返回按钮和确认修改按钮的单击事件
	 * 
	 * @param view
	 */
	public void TopOnClick(View view) {
		System.out.println("返回和情景修改单击事件");
		switch (view.getId()) {
		case R.id.banner_back_bt:
			finish();
			break;

		case R.id.addDevice_ib:
			// Edits are refused while the socket type is TCP; nothing is validated or sent.
			if(MinaService.getSocketType() == SocketType. TCP)
			{
				ToastUtil.showToast(context, R.string.tcp_cannot_set);
				return ;
			}
			String cameraName = camera_Name_et.getText().toString();
			// Each check below shows a toast and breaks out of the switch on failure, so nothing
			// is sent until every field passes.
			if (cameraName == null || cameraName.equals("")) {
				Log.d(TAG, "情景名称不能为空");
				ToastUtil.showToast(context, "摄像头名称不能为空");
				break;
			}
			byte[] cameraNameArr = null;
			try {
				cameraNameArr = cameraName.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			// The limit counts GBK bytes, not characters: a Chinese character takes two bytes, so
			// at most eight of them, or sixteen ASCII letters, fit.
			if (cameraNameArr.length > 16) {
				Log.d(TAG, "摄像头名称过长，大于16个字节");
				ToastUtil.showToast(context, "摄像头名称过长，大于16个字节");
				break;
			}
			
			String domain = domain_et.getText().toString().trim();
			// Lengths fall back to the platform default encoding if GBK is unavailable; the domain
			// may take up to 50 bytes.
			int addNameLen;
			try {
				byte [] domainNameBytes = domain.getBytes("GBK");
				addNameLen = domainNameBytes.length;
			} catch (Exception e) {
				addNameLen = domain.getBytes().length;
			}
			if ("".equals(domain)) {
				ToastUtil.showToast(context, R.string.domain_null_error);
				Log.e(TAG, "域名不能为空");
				break;
			}else if (addNameLen > 50) {
				ToastUtil.showToast(context, R.string.domain_tooLong_error);
				Log.e(TAG, "confirmEvent()-添加摄像头-域名过长");
				break;
			}
			String ip = ip_et.getText().toString().trim();
			if ("".equals(ip)) {
				ToastUtil.showToast(context, R.string.ip_null_error);
				Log.e(TAG, "IP不能为空");
				break;
			}else if (!Tools.isIPAddress(ip)) {
				ToastUtil.showToast(context, R.string.ip_form_error);
				Log.e(TAG, "IP格式错误");
				break;
			}
			String portStr = port_et.getText().toString().trim();
			if ("".equals(portStr)) {
				ToastUtil.showToast(context, R.string.port_null_error);
				Log.e(TAG, "PORT不能为空");
				break;
			} 
			int port;
			try {
				port = Integer.valueOf(portStr);
			} catch (NumberFormatException e) {
				// More digits than an int holds: over the range as well.
				port = Integer.MAX_VALUE;
			}
			// Non-numeric or overlong text was turned into Integer.MAX_VALUE above and stops here,
			// so the later parseInt calls on portStr cannot throw.
			if (port > 65535 ) {
				ToastUtil.showToast(context, R.string.port_max_error);
				Log.e(TAG, "端口号不正确");
				break;
			}
			String user = userName_et.getText().toString().trim();
			try {
				byte [] userNameBytes = user.getBytes("GBK");
				addNameLen = user.getBytes("GBK").length;
			} catch (Exception e) {
				addNameLen = user.getBytes().length;
			}
			if ("".equals(user)) {
				ToastUtil.showToast(context, R.string.userName_null_error);
				Log.e(TAG, "用户名不能为空");
				break;
			}else if(addNameLen > 20){
				ToastUtil.showToast(context, R.string.userName_tooLong_error);
				Log.e(TAG, "confirmEvent()-添加摄像头用户名过长");
				break;
			}
			String pwd = pwd_et.getText().toString().trim();
			try {
				byte [] pwdBytes = pwd.getBytes("GBK");
				addNameLen = pwdBytes.length;
			} catch (Exception e) {
				addNameLen = pwd.getBytes().length;
			}
			if ("".equals(pwd)) {
				ToastUtil.showToast(context, R.string.password_null_error);
				Log.e(TAG, "密码不能为空");
				break;
			}else if(addNameLen>20){
				ToastUtil.showToast(context, R.string.password_tooLong_error);
				Log.e(TAG, "confirmEvent()-添加摄像头密码过长");
				break;
			}
			// A submission identical to the stored camera, room included, is rejected so no empty
			// update is sent.
			if (domain.equals(currentCamera.getUrl()) && ip.equals(currentCamera.getIp()) && Integer.parseInt(portStr)==currentCamera.getPort() && user.equals(currentCamera.getUser()) && pwd.equals(currentCamera.getPassword()) && cameraName.equals(currentCamera.getName()) && currentRoomNo == currentCamera.getRoomNo()) {
				Log.e(TAG, "cameraName"+cameraName+"cameraName"+currentCamera.getName()+"currentRoomNo"+currentRoomNo+"currentCamera.getRoomNo()"+currentCamera.getRoomNo());
				ToastUtil.showToast(context, R.string.update_camera_error);
				Log.e(TAG, "摄像头信息没有修改");
				break;
			}
			// The new values go into a copy; currentCamera and the database take them only in
			// CameraModifyReceiver on success, so a retry after a failure is not refused.
			modifiedCamera = new Camera();
			modifiedCamera.setIndex(currentCamera.getIndex());
			modifiedCamera.setType(currentCamera.getType());
			modifiedCamera.setUid(currentCamera.getUid());
			modifiedCamera.setUrl(domain);
			modifiedCamera.setIp(ip);
			modifiedCamera.setPort(Integer.parseInt(portStr));
			modifiedCamera.setUser(user);
			modifiedCamera.setPassword(pwd);
			modifiedCamera.setName(cameraName);
			cameraDao.selCameraFromRoomNo(currentRoomNo);
			modifiedCamera.setRoomNo(currentRoomNo);
			// The room number is taken from the selected slot (index currentRoomPos - 2) and
			// written only to the in-memory room object.
			int roomNum = rooms_list.get(currentRoomPos - 2).getRoomNo();
			room.setRoomNo(roomNum);
			TableManage tableManage = new TableManage();
			try {
				this.cmd = tableManage.getTableManagementReq(1, modifiedCamera, "camera");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			popupWindow = PopupWindowUtil.showProgressPopup(context,popupWindow);
			// Message 16 resends once after 1 s on UDP or 3 s otherwise; message 17 ends the wait
			// after 2 s or 5 s. Both are queued before the send so a fast reply can cancel them.
			handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
			handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
			int sendFlag = MinaService.send(cmd);
			// A non-zero return from send is treated as failure and answered with a single
			// immediate retry.
			if (sendFlag != 0) {
				MinaService.send(cmd);
			}
			break;
		}
	}

	/**
	 * Runs on the main thread: 16 resends, 17 ends the camera update, and 9 and 10 handle lost
	 * packets and a timeout when reading tables.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 16) {
				Log.w(TAG, "重新发送控制指令");
				// The resend runs on its own thread so the network call stays off the main thread;
				// like the first send, it retries once on a non-zero result.
				new Thread() {
					@Override
					public void run() {
						int sentRet = MinaService.send(cmd);
						if (sentRet != 0) {
							MinaService.send(cmd);
						}
					}
				}.start();
			} else if (msg.what == 17) {
				Log.e(TAG, "控制超时");
				// Clearing both messages stops a resend that has not yet run from going out after
				// the timeout.
				handler.removeMessages(16);
				handler.removeMessages(17);
				PopupWindowUtil.disPopup(popupWindow);
				ToastUtil.showToast(context, "添加摄像头超时");
			}else if (msg.what == 9) {
				Log.e(TAG, "检查包丢失");
				// Lost packets are re-read only while the read timeout (10) is still pending; once
				// it has fired, the read has already failed.
				if (handler.hasMessages(10)) {
					Log.e(TAG, "处理完发现有包丢失，进行丢包处理");
					ReadTableManage.reReadLosePacket(context, handler,tables_map, null, false);
				}
			}else if (msg.what == 10) {
				Log.e(TAG, "读表超时");
				// Removing 9 stops a later lost-packet check from reopening a read that has
				// already failed.
				handler.removeMessages(9);
				PopupWindowUtil.disPopup(popupWindow);
				ToastUtil.showToast(context, R.string.fail);
			}
		};
	};
	
	/**
	 * Handles replies broadcast on CAMERAMODIFY_ACTION. A reply counts only when bytes 4 and 5 are
	 * 't' and 'm'; byte 7 then holds the result, so the buffer must be at least 8 bytes long.
	 */
	private class CameraModifyReceiver extends BroadcastReceiver {
		private byte[] buf;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive()-修改camera接收到返回广播----------------");
			
			int flag = intent.getIntExtra("flag", -1);
			buf = intent.getByteArrayExtra("receData");
			if (flag == MinaService.RECEIVE_DATA && buf != null) {
				char first = (char) (buf[4] & 0xff);
				char second = (char) (buf[5] & 0xff);
				if (first == 't' && second == 'm') {
					int retResult = buf[7] & 0xff;
					Log.d(TAG, "返回tm结果[" + retResult + "]");
					System.out.println("检测是否有数据返回");
					// The progress popup is dismissed for any result; the resend and timeout
					// messages are cleared on success and on failure.
					PopupWindowUtil.disPopup(popupWindow);
					// 0 means success: the sent copy replaces currentCamera, is written to the
					// database, and the screen closes. 1 means failure. Any other value dismisses
					// the popup but leaves the resend and timeout queued.
					if (retResult == 0) {
						handler.removeMessages(16);
						handler.removeMessages(17);
						currentCamera = modifiedCamera;
						cameraDao.updCamera(currentCamera);
						ToastUtil.showToast(context,"摄像头修改成功");
						finish();
					}else if (retResult == 1) {
						handler.removeMessages(16);
						handler.removeMessages(17);
						ToastUtil.showToast(context,"摄像头修改失败");
					}
				}
			}
		}
	}
	
	/**
	 * Snaps the selection to the nearest slot once a drag ends. It returns false, so the scroll
	 * view still handles the touch itself.
	 */
	private class MoveSelectRooomListener implements OnTouchListener {
		@Override
		public boolean onTouch(final View view, final MotionEvent event) {
			// The event is recycled once this returns, so its action is read now.
			final int action = event.getAction();
			// The offset is read 70 ms after the event, so the position after the finger lifts is
			// used; events other than ACTION_UP are ignored.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (action == MotionEvent.ACTION_UP) {
						int scrollX = view.getScrollX();
						Log.d(TAG, "onTouch()-scrollX=" + scrollX
								+ ",roomWidth=" + roomWidth);
						// Rounds to the nearest slot. With roomWidth 143, scrollX 300 gives num 2
						// and remainder 14, so the position is 4 (room index 2). scrollX 360 gives
						// remainder 74, which is more than 71, so the position is 5.
						int num = scrollX / roomWidth;
						int temp = scrollX % roomWidth;
						if (temp == 0) {
							currentRoomPos = num + 2;
						} else if (temp > roomWidth / 2) {
							currentRoomPos = num + 3;
						} else {
							currentRoomPos = num + 2;
						}

						currentRoomNo = rooms_list.get(currentRoomPos - 2).getRoomNo();
						setRoomsView();
					}
				}
			}, 70);
			return false;
		}
	}
	
	private class SelectRoomListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag has the "roomNo|position" form set in setRoomsView; "5|3", for example,
			// selects room 5 at slot 3.
			String tag = (String) v.getTag();
			Log.d(TAG, "onClick()-选择房间-tag=" + tag);
			int splite = tag.indexOf("|");
			String roomNoStr = tag.substring(0, splite);
			currentRoomNo = Integer.valueOf(roomNoStr);
			currentRoomPos = Integer.valueOf(tag.substring(splite + 1));
			setRoomsView();
		}
	}
	
	private class PicOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Stores the list index of the matching room in currentRoomPos, the last match
			// winning; the row is not rebuilt.
			int roomNum = (Integer) v.getTag();
			for (int i = 0; i < rooms_list.size(); i++) {
				int id = rooms_list.get(i).getRoomNo();
				if (roomNum == id) {
					currentRoomPos = i;
				}
			}
		}
	}
	
	private class HorizontalScrollViewListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			System.out.println("触发滚动--------");
			// Never consumes the event, so the view's own touch handling goes on as usual.
			return false;
		}
	}
}
