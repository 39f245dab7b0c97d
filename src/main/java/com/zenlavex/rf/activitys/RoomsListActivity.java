/*
 * Lists the rooms stored by RoomDao and lets the user open one, add one, or delete one by
 * long-press dialog or by swiping a row. A delete first refuses rooms that still have devices or
 * cameras, then sends a table-management command through MinaService and queues a resend at 1 s
 * and a timeout at 2 s on the main handler. RoomListReceiver treats a queued timeout as the sign
 * that a delete is pending and matches the "tm" reply to it. A zero result deletes the room
 * locally. Result 0xfa deletes it locally if no devices remain, and otherwise reads tables 2, 3
 * and 6 with ReadTableManage on a separate looper thread.
 */
package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlavex.rf.adapter.RoomsAdapter;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.core.ReadTableManage;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.view.FilpperListvew;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * 房间显示列表
 */
public class RoomsListActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private static final String TAG = "RoomsListActivity";
	
	/**
	 * Fires 1 s after a send to resend the same command once.
	 */
	private static final int RESENT_WHAT = 91;
	
	/**
	 * While this message is queued a delete is pending; the receiver ignores replies that arrive
	 * after it fires or is removed.
	 */
	private static final int TIMEOUT_WHAT = 92;
	
	private Context context;
	
	private RoomsAdapter roomsAdapter;
	
	private List<Room> rooms_list;
	
	private RoomDao roomDao;
	
	private Room deleteRoom;
	
	/**
	 * Set by deleteRoom and read by the receiver when the reply comes, so it must still name the
	 * room being deleted.
	 */
	private int currentRoomNo;
	
	/**
	 * Static so the handler can resend exactly the bytes deleteRoom sent.
	 */
	private static byte[] cmd;
	
	private PopupWindow progress_popup;
	
	private RoomListReceiver roomListReceiver;
	
	/**
	 * Passed unchanged to every ReadTableManage call in this class.
	 */
	private HashMap<Integer,HashMap<Integer,Integer>> tables_map;
	
	/**
	 * Slide distance for the swipe animation: 874/960 of the screen width, e.g. a 1080 px screen
	 * gives 1080*874/960 = 983 px after integer division.
	 */
	private static int width;
	
	private int roomNo;
	
	/**
	 * Handler of the current ProgressReadDataThread; it is replaced each time a table read starts.
	 */
	private Handler progressReadDataHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rooms_manage);
		context = this;
		roomListReceiver = new RoomListReceiver();
		// Registered before any command can be sent, so no reply is missed; onDestroy unregisters
		// it.
		BroadcastUtil.recBroadcast(roomListReceiver, context, Constat.ROOMSLIST_ACTION);
		roomDao = new RoomDao(context);
		width = ScreenPixel.SCREEN_WIDTH*874/960;
		setRoomsList();
		Log.d(TAG, "onCreate()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ZenlavexApplication.getInstance().setActivityFlag(13);
		// Reloads on every resume so rooms added or edited in RoomActivity show up; the first
		// call, from onCreate, builds the adapter.
		setRoomsList();
		Log.d(TAG, "onResume()");
	}
	
	
	public void addRoom(View v){
		startActivity(new Intent(this, RoomActivity.class));
	}
	
	public void back(View v) {
		backToSetting();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		enterRoom(arg2);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			final int pos, long arg3) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteRoom(pos);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setTitle("是否删除房间");
		AlertDialog dialog = builder.create();
		dialog.show();
		// Returning true consumes the long press, so onItemClick does not also open the room.
		return true;
	}
	
	/**
	 * Creates the adapter and attaches all listeners only on the first call; later calls just swap
	 * the data into the existing adapter.
	 */
	private void setRoomsList() {
		rooms_list = roomDao.selAllRoom();
		Log.d(TAG, "rooms_list=" + rooms_list);
		if(roomsAdapter == null){
			roomsAdapter= new RoomsAdapter(context, rooms_list);
			ListView rooms_lv = (ListView)findViewById(R.id.rooms_lv);
			rooms_lv.setAdapter(roomsAdapter);
			rooms_lv.setOnItemLongClickListener(this);
			rooms_lv.setOnItemClickListener(this);
			((FilpperListvew) rooms_lv).setFilpperDeleteListener(new DeleteRoomListener((FilpperListvew) rooms_lv));
		}else{
			roomsAdapter.setData(rooms_list);
			roomsAdapter.notifyDataSetChanged();
		}
	}

	private void deleteRoom(int position) {
		// Clears timers from an earlier attempt so they cannot resend or time out against this
		// one.
		handler.removeMessages(RESENT_WHAT);
		handler.removeMessages(TIMEOUT_WHAT);
		try{
			Room room = rooms_list.get(position);
			currentRoomNo = room.getRoomNo();
			DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
			List<DeviceInfo> deviceInfos = deviceInfoDao.queryDeviceInfoByRoomNo(currentRoomNo);
			// A room that still owns devices is refused locally and no command is sent.
			if (deviceInfos.size()>0) {
				ToastUtil.showToast(context,R.string.delete_error_room_has_devices);
				return ;
			}
			CameraDao cameraDao = new CameraDao(context);
			if (cameraDao.selCameraFromRoomNo(currentRoomNo).size()>0) {
				ToastUtil.showToast(context,R.string.delete_error_room_has_devices);
				return;
			}
			// The popup is shown before the command is built, and each early return below
			// dismisses it.
			progress_popup = PopupWindowUtil.showProgressPopup(context, progress_popup);
			// 2 = delete action on the room table
			cmd = new TableManage().getTableManagementReq(2, currentRoomNo, "room");
			if (cmd == null) {
				Log.e(TAG,"系统错误，获取删除房间指令为空");
				PopupWindowUtil.disPopup(progress_popup);
				return;
			}
			// A nonzero result counts as a failed send; one immediate retry follows before giving
			// up.
			int sentRet = MinaService.send(cmd);
			if(sentRet != 0){
				sentRet = MinaService.send(cmd);
			}
			if(sentRet != 0){
				Log.e(TAG,"发送删除房间["+room+"]请求失败");
				PopupWindowUtil.disPopup(progress_popup);
				return;
			}
			// The resend fires once at 1 s; if no reply arrives by 2 s the timeout dismisses the
			// popup and reports failure.
			handler.sendEmptyMessageDelayed(RESENT_WHAT, 1000);
			handler.sendEmptyMessageDelayed(TIMEOUT_WHAT, 2000);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}

	private void backToSetting() {
		onDestroy();
		finish();
	}

	/**
	 * 进入房间
	 */
	private void enterRoom(int arg2) {
		Intent intent = new Intent();
		intent.setClass(this, RoomActivity.class);
		// The Room travels as an extra, so RoomActivity can tell that it is editing this room
		// rather than adding a new one.
		intent.putExtra("room", rooms_list.get(arg2));
		startActivity(intent);
	}
	
	/**
	 * Created on the UI thread, so all four message codes, including timeouts posted by
	 * ReadTableManage, are handled there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == RESENT_WHAT) {
				Log.w(TAG,"重新发送房间管理指令");
				// Only one resend is made per attempt; nothing queues another.
				handler.removeMessages(RESENT_WHAT);
				int sendRet = MinaService.send(cmd);
				if(sendRet != 0){
					MinaService.send(cmd);
				}
			}else if(msgWhat == TIMEOUT_WHAT){
				Log.e(TAG,"房间管理超时");
				PopupWindowUtil.disPopup(progress_popup);
				handler.removeMessages(RESENT_WHAT);
				handler.removeMessages(TIMEOUT_WHAT);
				ToastUtil.showToast(context,R.string.fail);
			}else if(msgWhat == 9){
				// 9: check for lost packets, 10: table read timeout
				Log.e(TAG,"检查包丢失");
				// The lost-packet check acts only while the read timeout is still queued, which
				// means the read is still in progress.
				if(handler.hasMessages(10)){
					Log.e(TAG,"处理完发现有包丢失，进行丢包处理");
					ReadTableManage.reReadLosePacket(context, handler, tables_map, null,false);
				}
			}else if(msgWhat == 10){
				Log.e(TAG,"读表超时");
				// After a read timeout the pending lost-packet check is dropped, so it cannot
				// start a reread.
				handler.removeMessages(9);
				PopupWindowUtil.disPopup(progress_popup);
				ToastUtil.showToast(context, R.string.fail);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(roomListReceiver, context);
		// A table read still going ends with the screen, and its looper thread with it.
		if (progressReadDataHandler != null) {
			// Quitting the looper makes Looper.loop() in ProgressReadDataThread return, so the
			// thread ends.
			progressReadDataHandler.getLooper().quit();
		}
	}
	
	private final class RoomListReceiver extends BroadcastReceiver {
		private byte[] buf;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"onReceive()-房间接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			buf = intent.getByteArrayExtra("receData");
			if (flag == MinaService.RECEIVE_DATA && buf != null) {
				// Bytes 4 and 5 carry the reply's command letters and byte 7 its result code; only
				// "tm" replies are handled here.
				char cmd1 = (char) (buf[4] & 0xff);
				char cmd2 = (char) (buf[5] & 0xff);
				if (cmd1 == 't' && cmd2 == 'm') {
					int retResult = buf[7]&0xff;
					Log.d(TAG,"返回tm结果["+retResult+"]");
					// Removing both messages first makes a second reply for the same attempt fall
					// into the "too late" branch.
					if (handler.hasMessages(TIMEOUT_WHAT)) {
						handler.removeMessages(TIMEOUT_WHAT);
						handler.removeMessages(RESENT_WHAT);
						// On success the local row is deleted and the list is reloaded from the
						// database, not edited in place.
						if(retResult == 0){
							roomDao.delRoom(currentRoomNo);
							rooms_list = roomDao.selAllRoom();
							roomsAdapter.setData(rooms_list);
							roomsAdapter.notifyDataSetChanged();
							PopupWindowUtil.disPopup(progress_popup);
							ToastUtil.showToast(context,R.string.delete_room_success);
						} else if(retResult == 0xfa){
							// 不存在该index
							Log.e(TAG,"不存在该index");
							List<DeviceInfo> deviceInfos = new DeviceInfoDao(context).queryDeviceInfoByRoomNo(currentRoomNo);
							// With no local devices left in the room, nothing needs to be read
							// back, so the room is deleted locally as on success.
							if(deviceInfos == null || deviceInfos.size() == 0){
								Log.d(TAG,"如果没有与该房间相应的设备则直接删除它");
								roomDao.delRoom(currentRoomNo);
								rooms_list = roomDao.selAllRoom();
								roomsAdapter.setData(rooms_list);
								roomsAdapter.notifyDataSetChanged();
								PopupWindowUtil.disPopup(progress_popup);
								ToastUtil.showToast(context,R.string.delete_room_success);
								return;
							}
							// Quits any earlier reader thread's looper so that only one reader
							// thread is left running.
							if(progressReadDataHandler != null){
								progressReadDataHandler.getLooper().quit();
								progressReadDataHandler = null;
							}
							// The thread sets progressReadDataHandler itself once it runs, so the
							// field may still be null just after start().
							new ProgressReadDataThread().start();
							int[] tableNos = {2, 3, 6};
							ReadTableManage.readTables(context, handler, tables_map, tableNos);
						}else{
							PopupWindowUtil.disPopup(progress_popup);
							ToastUtil.showToast(context,R.string.system_error);
						}
					}else{
						Log.e(TAG,"过了表管理tm超时时间");
					}
				}
			}
		}
	}
	
	private class DeleteRoomListener implements FilpperListvew.FilpperDeleteListener{
		private FilpperListvew filpperListvew;

		public DeleteRoomListener(FilpperListvew filpperListvew) {
			this.filpperListvew = filpperListvew;
		}

		@Override
		public void filpperDelete(float xPosition, float yPosition) {
			// An empty list has no row under the swipe.
			if(filpperListvew.getChildCount() == 0){
				return ;
			}
			final int index = filpperListvew.pointToPosition((int)xPosition, (int)yPosition);
			int firstVisiblePostion = filpperListvew.getFirstVisiblePosition();
			// getChildAt takes an index among the visible children, so the first visible position
			// is subtracted from the adapter position.
			final View view = filpperListvew.getChildAt(index - firstVisiblePostion);
			TranslateAnimation tranAnimation = new TranslateAnimation(0, width, 0, 0);
			tranAnimation.setDuration(200);
			// Fill-after keeps the row at its slid-out position after the animation ends.
			tranAnimation.setFillAfter(true);
			view.startAnimation(tranAnimation);
			tranAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The delete starts only after the 200 ms slide finishes.
					deleteRoom(index);
				}
			});
		}

	}
	
	/**
	 *  读取进度处理
	 */
	private class ProgressReadDataThread extends Thread{
		@Override
		public void run() {
			// 初始化该线程的looper
			Looper.prepare();

			progressReadDataHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Log.d(TAG,"接收到要处理的读表的数据");
					Bundle bundle = msg.getData();
					// Expects the raw table data under "receData" in the message bundle.
					byte[] buf = bundle.getByteArray("receData");

					// 读表超时等消息由主线程的handler处理
					ReadTableManage.processReceData(context, handler, tables_map, null, null, buf, null);
				}
				
			};
			// Blocks and handles messages until onDestroy or the next table read quits this
			// looper.
			Looper.loop();
		}
	}
}
