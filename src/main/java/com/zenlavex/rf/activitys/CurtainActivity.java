/*
 * Shows the curtain-type devices of the selected room in a horizontally scrolled grid and sends
 * open, stop and close commands to the device in view. The room comes from Constat.ROOMNO, which
 * is set on create or by the room popup. setCurtainView reloads the devices from DeviceInfoDao and
 * rebuilds the grid, and curtainPos picks the current device; the arrow buttons and snapping after
 * a scroll both change it. ctrlCurtain sends a command over MinaService on a worker thread and
 * queues a resend (message 16) and a timeout (message 17) on the handler. CurtainReceiver takes
 * the reply, cancels both and records the action in status_map for the adapter.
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
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.rf.adapter.CurtainsAdapter;
import com.zenlavex.rf.adapter.SelectRoomAdapter;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.core.CmdManage;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.ClickUtil;
import com.zenlavex.rf.utils.NetUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CurtainActivity extends Activity {
	
	private static final String TAG = "CurtainActivity";
	
	private Context context;
	
	private PopupWindow popupWindow;
	private HorizontalScrollView curtains_hs;
	private CurtainsAdapter curtainsAdapter;
	private TextView curtainName_tv;
	private List<Room> rooms_list;
	private List<DeviceInfo> curtains_list, screens_list;
	/**
	 * curtainWidth is the width of one grid item, and the scroll snapping uses it as its step;
	 * curtainAction is the last action sent (1 on, 6 stop, 0 off) and picks the result toast.
	 * These fields are static, so they are shared by every instance of the activity.
	 */
	private static int curtainWidth, curtainAction;
	private static boolean isHasCurtains = false;
	/**
	 * Last command built by ctrlCurtain, kept so that the delayed resend in message 16 can send
	 * the same bytes again.
	 */
	private static byte[] ctrlCmd;
	private DeviceInfo curtain;
	private CurtainReceiver curtainReceiver;
	/**
	 * Maps a device number to the last action that was confirmed for it. A new device defaults to
	 * 0, and entries survive room changes because setCurtainView only adds missing keys.
	 */
	private Map<Integer, Integer> status_map;
	private static int curtainPos = 0;
	private Room room;
	
	/**
	 * Message 16 resends ctrlCmd and message 17 ends the wait with a failure toast. A pending 17
	 * is the marker CurtainReceiver checks to tell whether a reply still counts.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == 16) {
				Log.w(TAG, "重新发送控制指令");
				// Sends off the main thread; if the send returns nonzero it retries once, as the
				// first send does.
				new Thread() { // 为了不在主线程上执行数据包的发送
					@Override
					public void run() {
						if (MinaService.send(ctrlCmd) != 0) {
							// 发送失败则重新发送一次
							MinaService.send(ctrlCmd);
						}
					}
				}.start();
			} else if (msgWhat == 17) {
				Log.e(TAG, "控制超时");
				// The timeout clears any resend still queued, so nothing is sent after the failure
				// is shown.
				CurtainActivity.this.handler.removeMessages(16);
				CurtainActivity.this.handler.removeMessages(17);
				PopupWindowUtil.disPopup(popupWindow);
				
				int toast;
				if (curtainAction == 0) {
					toast = R.string.curtain_off_fail;
				} else if (curtainAction == 1) {
					toast = R.string.curtain_on_fail;
				} else {
					toast = R.string.curtain_stop_fail;
				}
				ToastUtil.showToast(context, toast);
			}
		}

	};
	private DeviceInfoDao deviceInfoDao;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.curtain);
        context = this;
        curtainReceiver = new CurtainReceiver();
        BroadcastUtil.recBroadcast(curtainReceiver, context, Constat.CURTAIN_ACTION);
        
        deviceInfoDao = new DeviceInfoDao(context);
        
        curtainName_tv = (TextView) findViewById(R.id.curtainName_tv);
        status_map = new HashMap<Integer, Integer>();
        curtainPos = 0;
        
        rooms_list = new RoomDao(context).selAllRoom();
        Log.d(TAG, "rooms_list=" + rooms_list + ",Constat.ROOMNO=" + Constat.ROOMNO);
        // With no room chosen yet (-1) and at least one room stored, the first room becomes
        // current and is written back to Constat.ROOMNO. Otherwise the stored number is matched
        // against the list, and room stays null if nothing matches.
        if (Constat.ROOMNO == -1 && rooms_list.size() > 0) {
        	this.room = rooms_list.get(0);
        	Constat.ROOMNO = rooms_list.get(0).getRoomNo();
        } else {
        	for (Room r : rooms_list) {
        		if (r.getRoomNo() == Constat.ROOMNO) {
        			this.room = r;
        			break;
        		}
        	}
        }
        // isHasCurtains here only reflects whether a room is set; setCurtainView replaces it with
        // whether the room has any devices.
        if (Constat.ROOMNO == -1) {
        	isHasCurtains = false;
		} else {
			isHasCurtains = true;
		}
        
        // Each grid item is 473/960 of the screen width, so on a 1920-pixel screen curtainWidth is
        // 946.
        curtainWidth = ScreenPixel.SCREEN_WIDTH * 473 / 960;
        curtains_hs = (HorizontalScrollView) findViewById(R.id.curtains_hs);
        curtains_hs.setOnTouchListener(new SelectCurtainListener());
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	ZenlavexApplication.getInstance().setActivityFlag(6);
    	// The device list is reloaded on every resume, so devices added or removed elsewhere show
    	// up here.
    	setCurtainView();
    }
    
    /**
	 * 当点击窗帘的开、停、关按钮时触发该方法
	 */
    public void ctrlCurtain(final View v) {
    	// The checks run in order: network, then a current device and no fast double click, then
    	// whether the room has devices. Only after all of them pass does the progress popup
    	// appear.
    	if (NetUtil.checkNet(context) == -1) {
			ToastUtil.showToast(context, R.string.net_error);
			Log.e(TAG, "无网络");
			return;
		}
    	if (curtain == null || ClickUtil.isFastDoubleClick()) {
    		return;
    	}
    	if (!isHasCurtains) {
			ToastUtil.showToast(context, R.string.noCurtain);
			return;
		}
    	popupWindow = PopupWindowUtil.showProgressPopup(context, popupWindow);
    	// Clears the resend and timeout of an earlier command so that they cannot fire against
    	// this one.
    	handler.removeMessages(16);
		handler.removeMessages(17);
		new Thread() {
            @Override
            public void run() {
                final int id = v.getId();
                if (id == R.id.curtainOn_btn) {
                    curtainAction = 1;
                } else if (id == R.id.curtainStop_btn) {
                    curtainAction = 6;
                } else if (id == R.id.curtainOff_btn) {
                    // An id that matches none of the three buttons leaves curtainAction at its
                    // previous value.
                    curtainAction = 0;
                }
                Log.d(TAG, "ctrlCurtain()-curtain=" + curtain + ",curtainAction=" + curtainAction);
                ctrlCmd = CmdManage.getCtrlCmd(curtainAction, curtain.getDeviceInfoNo());
                // The resend and timeout are queued before the send, so a fast reply still finds
                // message 17 pending and is accepted. UDP waits 1000/2000 ms and other socket
                // types wait 3000/5000 ms.
                handler.sendEmptyMessageDelayed(16, MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
                handler.sendEmptyMessageDelayed(17, MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
                if (MinaService.send(ctrlCmd) != 0) {
                    // 发送失败则重新发送一次
                    MinaService.send(ctrlCmd);
                }
            }
        }.start();
    }
    
    public void showHideCurtain(View v) {
    	// The previous button steps back down to index 0. Any other view steps forward, but never
    	// past the last device.
    	if (v.getId() == R.id.previouCurtain_iv) {
			if (curtainPos > 0) {
				curtainPos--;
				curtain = curtains_list.get(curtainPos);
				setCurtainView();
			}
		} else {
			int curtainSize = curtains_list.size();
			if (curtainSize > 0) {
				if (curtainPos + 1 < curtainSize) {
					curtainPos++;
					curtain = curtains_list.get(curtainPos);
					setCurtainView();
				}
			}
		}
    }
    
    /**
     * 弹出房间选择列表
     */
    public void selectRoom(View v) {
        if (rooms_list == null || rooms_list.size() == 0) {
        	ToastUtil.showToast(context, R.string.noRoom);
        	Log.e(TAG, "没有房间");
            return;
        }
        
        View view = LayoutInflater.from(context).inflate(R.layout.select_room_popup, null);
        ListView selectRoom_lv = (ListView) view.findViewById(R.id.selectRoom_lv);
        SelectRoomAdapter selectRoomAdapter = new SelectRoomAdapter(context, rooms_list);
        selectRoom_lv.setAdapter(selectRoomAdapter);
        
        // The popup's position and size scale a 960x640 layout to the screen. On a 1920x1280
        // screen this gives x 1384, y 132, width 508 and height 482.
        final int x = ScreenPixel.SCREEN_WIDTH * 692 / 960;
        final int y = ScreenPixel.SCREEN_HEIGHT * 66 / 640;
        final int width = ScreenPixel.SCREEN_WIDTH * 254 / 960;
        final int height = ScreenPixel.SCREEN_HEIGHT * 241 / 640;
        // The popupWindow field is also used for the progress popup, so this replaces that
        // reference; later dismiss calls act on this room list instead.
        popupWindow = null;
        popupWindow = new PopupWindow(view, width, height);
        PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.drawable.popup_bg));
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }
    
    /**
     * 当点击房间项时触发该方法
     */
    public void selRoom(View v) {
    	// The clicked item's tag is read as an index into rooms_list.
    	final int position = (Integer) v.getTag();
    	ToastUtil.showToast(context, position + "");
    	room = rooms_list.get(position);
    	// Writing the room number to Constat.ROOMNO makes the choice persist, and curtainPos
    	// restarts at the first device of the new room.
    	Constat.ROOMNO = room.getRoomNo();
    	curtainPos = 0;
    	setCurtainView();
    	PopupWindowUtil.disPopup(popupWindow);
    }
    
    /**
     * 当点击返回键时触发该方法
     */
    public void back(View v) {
    	onDestroy();
    	finish();
    }
    
    private void setCurtainView() {
    	// Devices of types 8 and 15 in the current room are merged into one list, and the grid
    	// shows them in that order.
    	curtains_list = deviceInfoDao.queryDeviceInfoByDeviceTypeAndRoomNo(8, Constat.ROOMNO);
    	screens_list = deviceInfoDao.queryDeviceInfoByDeviceTypeAndRoomNo(15, Constat.ROOMNO);
    	curtains_list.addAll(screens_list);
    	for (DeviceInfo deviceInfo : curtains_list) {
    		if (!status_map.containsKey(deviceInfo.getDeviceInfoNo())) {
				status_map.put(deviceInfo.getDeviceInfoNo(), 0);
			}
    	}
    	Log.d(TAG, "setCurtainView()-curtains_list=" + curtains_list);
        int curtainsCount = curtains_list.size();
        // Devices removed while the screen was away can leave the position past the list.
        if (curtainPos >= curtainsCount) {
        	curtainPos = 0;
        }
        if (curtainsCount == 0) {
        	ToastUtil.showToast(context, R.string.noCurtain);
			isHasCurtains = false;
		} else {
			isHasCurtains = true;
			Log.d(TAG, "curtainsCount=" + curtainsCount + ",curtainPos=" + curtainPos);
		    curtain = curtains_list.get(curtainPos);
		    curtainName_tv.setText(curtain.getDeviceName());
		    
		    // The grid is made wide enough for every device in a single row, so the
		    // HorizontalScrollView can scroll through them one curtainWidth at a time.
		    int allWidth = ScreenPixel.SCREEN_WIDTH * 473 * curtainsCount / 960;
		    int height = ScreenPixel.SCREEN_HEIGHT * 370 / 640;
		    Log.d(TAG, "curtainsCount=" + curtainsCount + ",allWidth=" + allWidth + ",curtainPos=" + curtainPos + ",curtainWidth=" + curtainWidth);
		    
		    curtainsAdapter = null;
		    curtainsAdapter = new CurtainsAdapter(context, curtains_list, status_map);
		    GridView curtains_gv = (GridView) findViewById(R.id.curtains_gv);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, height);
		    curtains_gv.setNumColumns(curtainsCount);
		    curtains_gv.setLayoutParams(params);
		    curtains_gv.setAdapter(curtainsAdapter);
		    
		    // Scrolls after a short delay instead of at once, letting the resized grid lay out
		    // before the current device is brought into view.
		    handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					curtains_hs.smoothScrollTo(curtainPos * curtainWidth, 0);
				}
			}, 70);
		}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	BroadcastUtil.unregisterBroadcast(curtainReceiver, context);
    	// Removes both the queued resend and timeout messages and the posted scroll runnables, so
    	// none of them run after the activity is destroyed.
    	handler.removeCallbacksAndMessages(null);
    	PopupWindowUtil.disPopup(popupWindow);
    }
    
    private final class CurtainReceiver extends BroadcastReceiver {
		private byte[] buf;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive()-接收到广播");
			int flag = intent.getIntExtra("flag", -1);
    		buf = intent.getByteArrayExtra("receData");
    		if (flag == MinaService.RECEIVE_DATA && buf != null) {
    			// Bytes 4 and 5 of the received data hold the command code. The characters 'd' and
    			// 'c' mark the reply to a control command.
    			final char cmd_char1 = (char) (buf[4] & 0xff);
    			final char cmd_char2 = (char) (buf[5] & 0xff);
    			if (cmd_char1 == 'd' && cmd_char2 == 'c') { // 控制指令回复
    				// A reply counts only while the timeout is still pending. After the timeout
    				// has fired, it is just logged.
    				if (handler.hasMessages(17)) {
    					handler.removeMessages(16);
            			handler.removeMessages(17);
            			PopupWindowUtil.disPopup(popupWindow);
            			
            			int toast;
            			// Byte 7 of the reply is the status, and 0 means success. The device's
            			// status is updated only on success and only when a device and an adapter
            			// exist.
            			int status = buf[7] & 0xff;
            			if (status == 0x00) { // 成功
            				if (curtain != null) {
								if (curtainsAdapter != null) {
									
									status_map.put(curtain.getDeviceInfoNo(), curtainAction);
									curtainsAdapter.setData(curtains_list, status_map);
									curtainsAdapter.notifyDataSetChanged();
								}
							}
            				
            				if (curtainAction == 0) {
            					toast = R.string.curtain_off_success;
            				} else if (curtainAction == 1) {
            					toast = R.string.curtain_on_success;
            				} else {
            					toast = R.string.curtain_stop_success;
            				}
            			} else { // 失败
            				if (curtainAction == 0) {
            					toast = R.string.curtain_off_fail;
            				} else if (curtainAction == 1) {
            					toast = R.string.curtain_on_fail;
            				} else {
            					toast = R.string.curtain_stop_fail;
            				}
            			}
            			ToastUtil.showToast(context, toast);
    				} else {
    					Log.e(TAG, "过了控制超时时间");
    				}
    			}
    		}
		}
	}
    
    private class SelectCurtainListener implements View.OnTouchListener {
    	@Override
    	public boolean onTouch(final View view, final MotionEvent event) {
    		// Returning false lets the HorizontalScrollView handle the touch and scroll normally.
    		// The snap runs 70 ms after the finger lifts, once the scroll position has been
    		// updated.
    		if (curtains_list.size() != 0) {
    			// The event is recycled once this returns, so its action is read now.
    			final int action = event.getAction();
    			handler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					if (action == MotionEvent.ACTION_UP) {
    						int scrollX = view.getScrollX();
    						// Snaps to the nearest item. With curtainWidth 473, scrollX 700 gives
    						// num 1 and temp 227, which is not over 236, so the position is 1. A
    						// scrollX of 720 gives temp 247, so the position is 2.
    						int num = scrollX / curtainWidth;
    						int temp = scrollX % curtainWidth;
    						if (temp == 0) {
    							curtainPos = num;
    						} else if (temp > curtainWidth / 2) {
    							curtainPos = num + 1;
    						} else {
    							curtainPos = num;
    						}
    						Log.d(TAG, "onTouch()-scrollX=" + scrollX + ",curtainWidth=" + curtainWidth + ",curtainPos=" + curtainPos + ",curtains_list.size()=" + curtains_list.size());
    						// Rounding up past the last item can give an index equal to the list
    						// size, and this check skips that case.
    						if (curtainPos < curtains_list.size()) {
    							curtain = curtains_list.get(curtainPos);
    							setCurtainView();
    						}
    					}
    				}
    			}, 70);
    		}
    		return false;
    	}
    }
    
}
