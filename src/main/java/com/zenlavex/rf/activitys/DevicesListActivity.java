/*
 * Shows the devices of the selected room in a list and lets the user switch rooms, open a device
 * for editing, or delete a device by long press or by flinging its row. A delete sends a
 * table-management request through MinaService and arms a resend after 1 s and a timeout after 2 s
 * on the main handler. DeviceReceiver reads the "tm" reply and, on success, removes the device
 * from the database and the list. If the reply reports a missing index and the device still has
 * timer records, the device-info and timer tables are re-read instead. Their "rt" packets go
 * through processReceData, which tracks received packets per table in tables_map and reloads the
 * list once all tables are complete. The selected room lives in the global Constat.ROOMNO, which
 * other screens can also change.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.adapter.DevicesAdapter;
import com.zenlavex.rf.adapter.SelectRoomAdapter;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.Crontab;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.constat.Table;
import com.zenlavex.rf.core.CmdManage;
import com.zenlavex.rf.core.ReadTableManage;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.CrontabDao;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.DeviceInfraredDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.dao.VersionDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.StringUtil;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.view.FilpperListvew;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DevicesListActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String TAG = "DevicesListActivity";
    private Context context;

    private Button selectRoom_btn;

    private PopupWindow popupWindow;
    private List<Room> rooms_list;
    private SelectRoomAdapter selectRoomAdapter;

    private DeviceInfoDao deviceInfoDao;
    private DeviceInfraredDao deviceInfraredDao;
    private List<DeviceInfo> deviceInfos_list;
    private DevicesAdapter devicesAdapter;

    private RoomDao roomDao;
    private DeviceReceiver deviceReceiver;
    /**
     * Message code for resending a table-management request, posted 1 s after a send; TIMEOUT_WHAT
     * below is posted at 2 s. Codes 9 and 10 are used as literals for the table-read packet-loss
     * check and the table-read timeout.
     */
    private static final int RESENT_WHAT = 91;
    private static final int TIMEOUT_WHAT = 92;
    /**
     * Last delete request that was sent, kept so the RESENT_WHAT branch can send the same bytes
     * again.
     */
    private static byte[] cmd;
    /**
     * Row removed from deviceInfos_list when the success reply arrives; the list must not be
     * reordered between the send and the reply.
     */
    private int currentDelDeviceInfoIndex;
    private int currentDeviceInfoNo;
    private int currentDeviceType;
    private int deviceInfoNo;
    /**
     * Table number mapped to the packets received for that table, each stored as number to itself.
     * Key 0 holds the seeded table number and key -1 the number of the last packet, so the real
     * packet count is size minus 2.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> tables_map;
    /**
     * Written inside ProgressReadDataThread.run and busy-waited on by the receiver, so volatile
     * makes the new handler visible across threads.
     */
    private volatile Handler progressReadDataHandler;

    private static int typeflag = -1; // 1：删除设备，2：删除设备对应的所有红外学习码表
    private static byte[] delInfraredcmd;
    private static int width;

    /**
     * Created during field initialisation on the main thread, so every delayed message here runs
     * on the UI thread and may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            // Resends at most once per request, because this branch posts no further RESENT_WHAT.
            // If the first send returns nonzero, it tries one more time immediately.
            if (msgWhat == RESENT_WHAT) {
                Log.w(TAG, "重新发送房间管理指令");
                handler.removeMessages(RESENT_WHAT);
                int sendRet = MinaService.send(cmd);
                if (sendRet != 0) {
                    MinaService.send(cmd);
                }

            } else if (msgWhat == TIMEOUT_WHAT) {
                Log.e(TAG, "房间管理超时");
                PopupWindowUtil.disPopup(popupWindow);
                handler.removeMessages(RESENT_WHAT);
                handler.removeMessages(TIMEOUT_WHAT);
                ToastUtil.showToast(context, R.string.fail);

                // read data
            } else if (msgWhat == 9) {
                Log.e(TAG, "检查包丢失");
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
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices_manage);
        context = this;
        deviceReceiver = new DeviceReceiver();
        // Replies from MinaService reach this screen only through this receiver, so it is
        // registered before any request can be sent. The list is first filled in onResume.
        BroadcastUtil.recBroadcast(deviceReceiver, context, Constat.DEVICESLIST_ACTION);
        deviceInfoDao = new DeviceInfoDao(context);
        deviceInfraredDao = new DeviceInfraredDao(context);
        roomDao = new RoomDao(context);
        selectRoom_btn = (Button) findViewById(R.id.selectRoom_btn);
       
        Log.d(TAG, "onCreate()");
    }

    protected void onResume() {
        super.onResume();
        ZenlavexApplication.getInstance().setActivityFlag(10);
        // Reloaded on every resume so devices added or edited on other screens appear when the
        // user returns.
        setDevicesList();
        Log.d(TAG, "onResume()");
    }

    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        BroadcastUtil.unregisterBroadcast(deviceReceiver, context);
        // A table read still going ends with the screen, and its looper thread with it.
        if (progressReadDataHandler != null) {
            progressReadDataHandler.getLooper().quit();
        }

    }

    /**
     * Rooms are re-queried on each open so the popup reflects the current database.
     */
    public void selectRoom(View v) {
        if (rooms_list != null) {
            rooms_list.clear();
            rooms_list = null;
        }
        rooms_list = roomDao.selAllRoom();

        if (rooms_list.size() <= 0) {
            ToastUtil.showToast(context, R.string.noRoom);
            Log.e(TAG, "没有房间");
        } else {
            View roomView = LayoutInflater.from(context).inflate(R.layout.select_room_popup, null);

            // Size and position scale from a 960x640 reference layout; on a 1920x1280 screen this
            // gives w=508, h=484, x=670, y=144.
            int w = ScreenPixel.SCREEN_WIDTH * 254 / 960;
            int h = ScreenPixel.SCREEN_HEIGHT * 242 / 640;
            int x = ScreenPixel.SCREEN_WIDTH * 335 / 960;
            int y = ScreenPixel.SCREEN_HEIGHT * 72 / 640;

            popupWindow = new PopupWindow(roomView, w, h);

            PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(
                    R.drawable.select_popup_bg));
            popupWindow.showAtLocation(roomView, Gravity.NO_GRAVITY, x, y);

            selectRoomAdapter = null;
            selectRoomAdapter = new SelectRoomAdapter(context, rooms_list);
            ListView rooms_lv = (ListView) roomView.findViewById(R.id.selectRoom_lv);
            rooms_lv.setAdapter(selectRoomAdapter);
        }
    }

    public void selRoom(View v) {
        // The clicked view's tag is cast to an Integer and used as an index into the rooms_list
        // loaded by selectRoom.
        int position = (Integer) v.getTag();
        Room room = rooms_list.get(position);
        Log.d(TAG, "selRoom()-room=" + room);

        // Stored globally so setDevicesList, and later resumes, query this room.
        Constat.ROOMNO = room.getRoomNo();

        setDevicesList();
        PopupWindowUtil.disPopup(popupWindow);
    }

    public void addDevice(View v) {
        if (rooms_list != null) {
            rooms_list.clear();
            rooms_list = null;
        }
        rooms_list = roomDao.selAllRoom();

        // Adding a device requires at least one room; otherwise the user stays here with a toast.
        if (rooms_list.size() <= 0) {
            ToastUtil.showToast(context, R.string.noRoom);
            Log.e(TAG, "没有房间");
        } else {
            startActivity(new Intent(this, DeviceAddActivity.class));
        }

    }

    public void back(View v) {
        onDestroy();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick()-" + position);
        enterDevice(position);
    }

    // 长按删除设备信息
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemLongClick()-" + position);
        final int pos = position;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "onClick()-开始删除");
                        deleteDeviceInfo(pos);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setTitle("是否删除设备");
        builder.create().show();

        return true;
    }

    /**
     * Reads the packet header: the length from offset 2, the table number from 8, the packet
     * number from 10 and the end flag byte at 12, where 0 marks the table's last packet.
     */
    private void processReceData(byte[] receData) {
        Log.i(TAG, "start processReceData()");
        int packageLen = StringUtil.byte2Int(receData, 2);
        int tableNo = StringUtil.byte2Int2(receData, 8);
        int packetNum = StringUtil.byte2Int2(receData, 10);
        int endFlag = receData[12] & 0xff;
        Log.i(TAG, "processReceData()-packageLen=" + packageLen + ",tableNo=" + tableNo
                + ",packetNum=" + packetNum + ",endFlag=" + endFlag);

        // A re-requested packet can arrive twice. For tables other than 1, a packet number already
        // recorded is dropped before it is written to the database again.
        if (tableNo != 1) {
            HashMap<Integer, Integer> map = tables_map.get(tableNo);
            if (map != null && map.containsKey(packetNum)) {
                Log.e(TAG, tableNo + "表的第" + packetNum + "个包已经读取过！");
                return;
            }

        } else {
            handler.removeMessages(2);
        }

        // Table 2 is written as device info, 3 as rooms and 6 as timers; other table numbers are
        // only counted.
        switch (tableNo) {
            case 2:
                ReadTableManage.dealDeviceInfo(receData, packageLen, context);
                break;

            case 3:
                ReadTableManage.dealRoom(receData, packageLen, context);
                break;

            case 6:
                ReadTableManage.dealCrontab(receData, packageLen, context);
                break;

            default:
                break;
        }
        Log.e(TAG, "处理完第" + packetNum + "个数据包,endFlag=" + endFlag + ",tableNo=" + tableNo);
        // Bookkeeping covers tables 2 through 9 only.
        if (tableNo != 1 && tableNo <= 9) {
            HashMap<Integer, Integer> packets_map = tables_map.get(tableNo);
            try {
                packets_map.put(packetNum, packetNum);
                if (endFlag == 0) {
                    // The last packet's number is kept under key -1 and later compared with the
                    // count of received packets.
                    packets_map.put(-1, packetNum);
                }
                tables_map.put(tableNo, packets_map);
            } catch (Exception e1) {
                Log.i(TAG, "processReceData()-packets_map=" + packets_map + ",tableNo=" + tableNo
                        + ",tables_map.size()=" + tables_map.size());
                e1.printStackTrace();
            }

            if (packets_map.containsKey(-1)) {
                // Example: packets 1, 2 and 3 arrive and 3 has endFlag 0. The keys are {0, 1, 2,
                // 3, -1}, so size 5 minus 2 gives 3, which equals the value under -1 and the table
                // is done.
                int packetsCount = packets_map.size() - 2;
                if (packetsCount == packets_map.get(-1)) {
                    tables_map.remove(tableNo);
                    Log.i(TAG, "读取完[" + Table.getTableNameByTableNo(tableNo) + "]");

                    // All tables are complete, so both read timers are cancelled and the looper
                    // thread is stopped before the list is reloaded.
                    if (tables_map.size() == 0) {
                        Log.e(TAG, "***************所有表数据包都处理完***************");
                        handler.removeMessages(9);
                        handler.removeMessages(10);
                        if (progressReadDataHandler != null) {
                            progressReadDataHandler.getLooper().quit();
                            progressReadDataHandler = null;
                        }

                        setDevicesList();
                        DeviceInfo device = deviceInfoDao
                                .queryDeviceInfoByDeviceInfoNo(currentDeviceInfoNo);
                        // After the re-read, a missing device means it was deleted elsewhere. If
                        // the device is still present, the delete has failed and the user is told
                        // so.
                        if (device == null) {
                            Log.e(TAG, "其它客户端删除了[" + currentDeviceInfoNo + "]设备");
                            ToastUtil.showToast(context, R.string.deviceDeleted);
                            PopupWindowUtil.disPopup(popupWindow);
                        } else {
                            Log.e(TAG, "不知道为何返回index不存在");
                            ToastUtil.showToast(context, R.string.fail);
                            PopupWindowUtil.disPopup(popupWindow);
                        }
                        return;
                    }
                }
            }
            handler.removeMessages(9);
            // Re-arms the loss check after each packet, with 2 s over UDP and 3 s otherwise.
            handler.sendEmptyMessageDelayed(9, MinaService.getSocketType() == SocketType.UDP ? 2000
                    : 3000);
        }
    }

    private void setDevicesList() {
        if (rooms_list != null) {
            rooms_list.clear();
            rooms_list = null;
        }
        rooms_list = roomDao.selAllRoom();

        // With no room chosen yet (-1), the first room becomes the selection. If there are no
        // rooms, the device query below still runs with -1.
        if (Constat.ROOMNO != -1) {
            for (Room r : rooms_list) {
                if (r.getRoomNo() == Constat.ROOMNO) {
                    selectRoom_btn.setText(r.getName());
                    break;
                }
            }
        } else {
            if (rooms_list.size() <= 0) {
                ToastUtil.showToast(context, R.string.about);
                Log.w(TAG, "还没有设备");
            } else {
                Room room = rooms_list.get(0);
                Constat.ROOMNO = room.getRoomNo();
                selectRoom_btn.setText(room.getName());
            }
        }

        deviceInfos_list = deviceInfoDao.queryDeviceInfoByRoomNo(Constat.ROOMNO);
        Log.d(TAG, "deviceInfos_list=" + deviceInfos_list);

        if (deviceInfos_list.size() == 0) {
            ToastUtil.showToast(context, R.string.noDevice);
            Log.e(TAG, "没有设备");
        }

        // The adapter and the click, long-press and fling listeners are attached only once. Later
        // calls only swap the adapter's data and refresh it.
        if (devicesAdapter == null) {
            devicesAdapter = new DevicesAdapter(context, deviceInfos_list);
            ListView devices_lv = (ListView) findViewById(R.id.devices_lv);
            devices_lv.setOnItemClickListener(this);
            devices_lv.setOnItemLongClickListener(this);
            ((FilpperListvew) devices_lv).setFilpperDeleteListener(new DeleteDeviceInfoListener((FilpperListvew) devices_lv));

            devices_lv.setAdapter(devicesAdapter);
        } else {
            devicesAdapter.setData(deviceInfos_list);
            devicesAdapter.notifyDataSetChanged();
        }
    }



    private void enterDevice(int position) {
        Intent intent = new Intent();
        intent.setClass(this, DeviceModifyActivity.class);
        // Passing the object as an extra requires DeviceInfo to be Serializable or Parcelable; the
        // edit screen receives a copy.
        intent.putExtra("deviceInfo", deviceInfos_list.get(position));
        startActivity(intent);
    }

    /**
     * Clears any timers left from an earlier request first, so they cannot fire against this one.
     * Local data changes only when the receiver gets the reply, not here.
     */
    private void deleteDeviceInfo(int position) {
        handler.removeMessages(RESENT_WHAT);
        handler.removeMessages(TIMEOUT_WHAT);
        popupWindow = PopupWindowUtil.showProgressPopup(context, popupWindow);

        try {
            DeviceInfo deviceInfo = deviceInfos_list.get(position);
            currentDeviceInfoNo = deviceInfo.getDeviceInfoNo();
            currentDelDeviceInfoIndex = position;
            currentDeviceType = deviceInfo.getDeviceType();
            // The request is built for table 2 with the device number and the "deviceInfo" name. A
            // null result is treated as a system error.
            cmd = new TableManage().getTableManagementReq(2,
                    currentDeviceInfoNo, "deviceInfo");

            if (cmd == null) {
                Log.e(TAG, "系统错误，获取删除房间指令为空");
                PopupWindowUtil.disPopup(popupWindow);
            } else {
                // A nonzero return from send counts as failure, so the request is tried once more
                // at once before the user sees the popup close.
                int sentRet = MinaService.send(cmd);
                if (sentRet != 0) {
                    sentRet = MinaService.send(cmd);
                }

                if (sentRet != 0) {
                    Log.e(TAG, "发送删除设备[" + deviceInfo + "]请求失败");
                    PopupWindowUtil.disPopup(popupWindow);
                } else {
                    // typeflag tells the receiver which request this reply answers; it must be set
                    // before any reply can be handled.
                    typeflag = 1;
                    handler.sendEmptyMessageDelayed(RESENT_WHAT, 1000);
                    handler.sendEmptyMessageDelayed(TIMEOUT_WHAT, 2000);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same send, retry and timer sequence as deleteDeviceInfo, but for the "deviceInfrared" table
     * and with typeflag 2. The receiver's success branch acts only on typeflag 1.
     */
    private void deleteDeviceInfrared() {
        handler.removeMessages(RESENT_WHAT);
        handler.removeMessages(TIMEOUT_WHAT);
        PopupWindowUtil.showProgressPopup(context, popupWindow);
        popupWindow = PopupWindowUtil.showProgressPopup(context, popupWindow);

        try {
            delInfraredcmd = new TableManage().getTableManagementReq(2,
                            currentDeviceInfoNo, "deviceInfrared");

            // A null request is logged as the device having no learned infrared codes.
            if (delInfraredcmd == null) {
                Log.e(TAG, "该设备没有进行红外学习");
            } else {
                int sentRet = MinaService.send(delInfraredcmd);
                if (sentRet != 0) {
                    sentRet = MinaService.send(delInfraredcmd);
                }

                if (sentRet != 0) {
                    Log.e(TAG, "发送删除设备红外码表请求失败");
                    PopupWindowUtil.disPopup(popupWindow);
                } else {
                    Log.e(TAG, "发送删除设备红外码表请求成功");
                    typeflag = 2;
                    handler.sendEmptyMessageDelayed(RESENT_WHAT, 1000);
                    handler.sendEmptyMessageDelayed(TIMEOUT_WHAT, 2000);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a fling on the device list by sliding the touched row out and then deleting the
     * device at that position.
     */
    private class DeleteDeviceInfoListener implements FilpperListvew.FilpperDeleteListener {

        private FilpperListvew filpperListvew;

        public DeleteDeviceInfoListener(FilpperListvew filpperListvew) {
            this.filpperListvew = filpperListvew;
        }

        public void filpperDelete(float xPosition, float yPosition) {
            // An empty list has no row to animate, so the fling is ignored.
            if (filpperListvew.getChildCount() == 0) {
                return;
            }
            final int index = filpperListvew.pointToPosition((int) xPosition, (int) yPosition);
            int firstVisiblePostion = filpperListvew.getFirstVisiblePosition();

            // pointToPosition gives an adapter position, while getChildAt needs an index among
            // visible rows. For example, position 7 with first visible position 5 gives child 2.
            View view = filpperListvew.getChildAt(index - firstVisiblePostion);
            TranslateAnimation tranAnimation = new TranslateAnimation(0, width, 0, 0);

            tranAnimation.setDuration(500);
            // fillAfter keeps the row drawn at its slid-out position until the list refreshes
            // after the reply.
            tranAnimation.setFillAfter(true);
            view.startAnimation(tranAnimation);
            tranAnimation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    // The delete request starts only after the 500 ms slide has finished.
                    deleteDeviceInfo(index);
                }
            });
        }


    }

    /**
     * Receives MinaService data broadcasts and routes them by the two ASCII characters at offsets
     * 4 and 5: "tm" for table-management replies and "rt" for table-read packets.
     */
    private final class DeviceReceiver extends BroadcastReceiver {

        private byte[] buf;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive()-房间接收到广播");
            int flag = intent.getIntExtra("flag", -1);
            buf = intent.getByteArrayExtra("receData");
            if (flag == MinaService.RECEIVE_DATA && null != buf) {
                char clag1 = (char) (0xff & buf[4]);
                char clag2 = (char) (0xff & buf[5]);

                if (clag1 == 't' && clag2 == 'm') {
                    // The result code of a table-management reply is at offset 7, and 0 means
                    // success.
                    byte retResult = buf[7];
                    Log.d(TAG, "返回tm结果[" + retResult + "]");

                    // A reply counts only while its timeout is pending; a reply arriving after the
                    // timeout toast is logged and ignored.
                    if (handler.hasMessages(TIMEOUT_WHAT)) {
                        handler.removeMessages(TIMEOUT_WHAT);
                        handler.removeMessages(RESENT_WHAT);
                        if (retResult == 0) {
                            Log.e(TAG, "typeflag" + typeflag);
                            if (typeflag == 1) {
                                Log.d(TAG, " 删除成功,删除的设备编号为：" + currentDeviceInfoNo);
                                deviceInfoDao.delDeviceByDeviceNo(currentDeviceInfoNo);
                                deviceInfos_list.remove(currentDelDeviceInfoIndex);
                                devicesAdapter.notifyDataSetChanged();
                                PopupWindowUtil.disPopup(popupWindow);
                                ToastUtil.showToast(context, R.string.del_success);
                            }
                        } else if ((retResult & 0xff) == 250) {
                            Log.e(TAG, "不存在该Index，有可能是房间或设备不存在，重新读表时需要读取房间表，设备信息表和定时表");// 重新启动读表
                            List<Crontab> crontabs = new CrontabDao(context)
                                    .selCrontabByDeviceNo(currentDeviceInfoNo);

                            // The device has no timer records, so nothing else depends on it and
                            // it is removed locally without a table re-read.
                            if (crontabs == null || crontabs.size() == 0) {
                                // 数据库没有该设备对应的定时记录，直接删除该设备
                                Log.e(TAG, "数据库没有该设备对应的定时记录，直接删除该设备");
                                deviceInfoDao.delDeviceByDeviceNo(currentDeviceInfoNo);
                                deviceInfos_list.remove(currentDelDeviceInfoIndex);
                                devicesAdapter.notifyDataSetChanged();
                                PopupWindowUtil.disPopup(popupWindow);
                                ToastUtil.showToast(context, R.string.del_success);
                                return;

                            } else {
                                crontabs.clear();
                                // Any earlier reader thread is stopped before a new one is
                                // started, so only one handler receives "rt" packets.
                                if (progressReadDataHandler != null) {
                                    progressReadDataHandler.getLooper().quit();
                                    progressReadDataHandler = null;
                                }

                                // The new thread assigns progressReadDataHandler inside run();
                                // it is awaited so that no reply comes before it.
                                new ProgressReadDataThread().start();
                                while (progressReadDataHandler == null) {
                                    Thread.yield();
                                }
                                // The map is reset before either read starts, so the completion
                                // check counts only packets from this re-read.
                                if (tables_map == null) {
                                    tables_map = new HashMap<Integer, HashMap<Integer, Integer>>();
                                } else {
                                    tables_map.clear();
                                }
                                handler.removeMessages(9);
                                handler.removeMessages(10);
                                // Loss check after 1 s and the overall read deadline after 2 s;
                                // "rt" packets are accepted only while code 10 is pending.
                                handler.sendEmptyMessageDelayed(9, 1000);
                                handler.sendEmptyMessageDelayed(10, 2000);

                                HashMap<Integer, Integer> packets_map = new HashMap<Integer, Integer>();
                                // Seeding key 0 creates the table's entry, so processReceData
                                // finds a map for table 2. Key 0 is one of the two keys subtracted
                                // in the completion count.
                                packets_map.put(0, 2);
                                tables_map.put(2, packets_map);

                                byte[] rtCmd = CmdManage.getReadTableCmd(0,
                                        2, 0, 0, 0);
                                int sendRet = MinaService.send(rtCmd);
                                if (sendRet != 0) {
                                    sendRet = MinaService.send(rtCmd);
                                }
                                VersionDao versionDao = new VersionDao(context);
                                // Local table data is cleared only after a successful send, so a
                                // failed send leaves the old rows in place.
                                if (sendRet == 0) {
                                    versionDao.delTableAllDataByTableName(2);
                                }

                                packets_map = new HashMap<Integer, Integer>();
                                packets_map.put(0, 6);
                                tables_map.put(6, packets_map);

                                rtCmd = CmdManage.getReadTableCmd(0,
                                        6, 0, 0, 0);
                                sendRet = MinaService.send(rtCmd);
                                if (sendRet != 0) {
                                    sendRet = MinaService.send(rtCmd);
                                }
                                if (sendRet == 0) {
                                    versionDao.delTableAllDataByTableName(6);
                                }
                            }

                        } else {
                            // 未知错误，提示系统错误
                            ToastUtil.showToast(context, R.string.system_error);
                        }

                        // Reached by the success, re-read and unknown-error paths. The early
                        // return for the no-timer case has already closed the popup.
                        PopupWindowUtil.disPopup(popupWindow);

                    } else {
                        Log.e(TAG, "过了表管理tm超时时间");
                    }
                } else if (clag1 == 'r' && clag2 == 't') {
                    // Packets are processed only during a read. Removing code 9 stops the loss
                    // check from firing while a packet is in progress, and processReceData posts
                    // it again.
                    if (handler.hasMessages(10)) {
                        handler.removeMessages(9);
                        handler.removeMessages(8);
                        byte[] bs = new byte[buf.length];
                        byte[] buff = this.buf;
                        if (progressReadDataHandler != null) {
                            Message msg = progressReadDataHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putByteArray("receData", buff);
                            msg.setData(bundle);
                            // handleMessage is called directly rather than by sending the message,
                            // so processReceData runs at once inside onReceive on the receiver's
                            // thread.
                            progressReadDataHandler.handleMessage(msg);
                        } else {
                            Log.e(TAG, "没有启动处理读表数据线程");
                        }

                    } else {
                        Log.e(TAG, "过了读表超时时间");
                    }
                }
            }
        }
    }

    /**
     * Prepares a looper, publishes a handler bound to it through the volatile field, and loops
     * until quit() is called by onDestroy, by processReceData when all tables are read, or by the
     * receiver before a new read.
     */
    private class ProgressReadDataThread extends Thread {

        @Override
        public void run() {
            Looper.prepare();
            progressReadDataHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    Log.d(TAG, "接收到要处理的读表的数据");
                    byte[] buf = msg.getData().getByteArray("receData");
                    processReceData(buf);
                }
            };
            Looper.loop();
        }
    }

}
