/*
 * Collects a network camera's name, domain, IP, port, login and room, checks each field, and sends
 * an add request to the gateway through MinaService; the camera is written to the local CameraDao
 * only after the reply accepts it. Replies arrive as broadcasts handled by CameraModifyReceiver,
 * while Handler messages 16 and 17 drive one timed resend and a timeout for the add. A reply of
 * 250 starts a read of table 7; processReceData collects its packets, and messages 9 and 10 drive
 * the lost-packet check and the read timeout. Once the read is complete, the add is rebuilt and
 * sent again. Rooms are picked from a horizontal row with two invisible placeholders on each side,
 * so currentRoomPos is the rooms_list index plus 2 and is kept in step with currentRoomNo by
 * scrolling, arrow buttons and taps.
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
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zenlavex.rf.constat.Table;
import com.zenlavex.rf.core.CmdManage;
import com.zenlavex.rf.core.ReadTableManage;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.dao.VersionDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.StringUtil;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.utils.Tools;
import com.zenlavex.rf.view.RateHScrollView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class CameraAddActivity extends Activity {
	private String TAG = "CameraAddActivity";
	
	private RateHScrollView rooms_hs;
	private EditText camera_Name_et;
	private EditText domain_et;
	private EditText ip_et;
	private EditText port_et;
	private EditText userName_et;
	private EditText pwd_et;
	private LinearLayout cameras_ll;
	private LinearLayout room_ll;
	private Room room;
	private Context context;
	
	private HorizontalScrollViewListener scrollListener = null;
	private SelectRoomListener selectRoomListener = null;
	private List<Room> rooms_list = null;
	private List<Camera> cameras_list = null;
	private RoomDao roomDao;
	private CameraDao cameraDao;
	/**
	 * Slot in the room row, counting the two leading placeholders: the room at rooms_list index i
	 * sits at position i + 2, so 2 is the first room.
	 */
	private int currentRoomPos = 2;
	/**
	 * Room number of the selected room; it stays 0 until a scroll, arrow or tap picks one, and the
	 * add request is refused while it is 0.
	 */
	private int currentRoomNo;
	
	/**
	 * Width of one slot in the row, used both to size row items and to turn a scroll offset back
	 * into a position.
	 */
	private int roomWidth;
	private int roomHeight;
	
	private static final int SELECTEDCOLOR = 0xff0091ff;
	private static final int NORMALOLOR = 0xffc3c3de;
	private ImageView showLeft_ib;
	private ImageView showRight_ib;
	private PopupWindow popupWindow;
	/**
	 * Bytes of the add request, built in TopOnClick or after a table re-read and resent from a
	 * background thread on message 16.
	 */
	private byte[] cmd;
	/**
	 * Table number mapped to the packet numbers received so far; key 0 holds a placeholder and key
	 * -1 the number of the last packet.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> tables_map;
	private Camera currentCamera;
	private CameraModifyReceiver cameraModifyReceiver;
	private boolean cameraFlag = false;
	private PicOnClickListener picOnClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_add_update);
		initObject();
		// Registered here and unregistered in onDestroy, so gateway replies reach this screen only
		// while it exists.
		BroadcastUtil.recBroadcast(cameraModifyReceiver, context, Constat.CAMERAMODIFY_ACTION);
	}

	private void initObject() {
		context = this;
		// Both sizes scale with screen width: for example, on a 960 px wide screen the slot is 143
		// px wide and 75 px high.
		roomWidth = ScreenPixel.SCREEN_WIDTH*143/960;
		roomHeight = ScreenPixel.SCREEN_WIDTH*50/640;
		selectRoomListener = new SelectRoomListener();
		currentCamera = (Camera) getIntent().getSerializableExtra("camera");
		camera_Name_et = (EditText) findViewById(R.id.camera_name);
		domain_et = (EditText) findViewById(R.id.domain);
		ip_et = (EditText) findViewById(R.id.ip);
		port_et = (EditText) findViewById(R.id.port1);
		userName_et = (EditText) findViewById(R.id.username);
		pwd_et = (EditText) findViewById(R.id.pwd);
		cameras_ll = (LinearLayout) findViewById(R.id.rooms_ll);
		rooms_hs = (RateHScrollView) findViewById(R.id.camera_hs);
		rooms_hs.setOnTouchListener(new MoveSelectRooomListener());
		scrollListener = new HorizontalScrollViewListener();
		picOnClickListener = new PicOnClickListener();
		room_ll = (LinearLayout) findViewById(R.id.rooms_ll);
		cameraModifyReceiver = new CameraModifyReceiver();
		cameraDao = new CameraDao(context);
		roomDao = new RoomDao(context);
		// rooms_list must be loaded here before onResume calls setRoomsView, since the row and
		// every listener index into it.
		rooms_list = roomDao.selAllRoom();
		// The add always starts from a fresh Camera, whose fields TopOnClick fills.
		currentCamera = new Camera();
		for(int i=0; i<rooms_list.size(); i++){
			int roomNum = rooms_list.get(i).getRoomNo();
			// These items go into rooms_ll, the same layout room_ll points to, which setRoomsView
			// clears and rebuilds in onResume.
			cameras_ll.addView(getView(roomNum,false));
		}
	}
	
	/**
	 * 获得自定义View
	 */
	private View getView(int roomNum,boolean flag) {
		View view = LayoutInflater.from(context).inflate(R.layout.camera_room_item,null);
		// 房间项布局
			    int width = ScreenPixel.SCREEN_WIDTH*120/960;
			    int height = ScreenPixel.SCREEN_HEIGHT*62/640;
			    int leftMargin = ScreenPixel.SCREEN_WIDTH*28/960;
			    LinearLayout.LayoutParams p = 
			    		new LinearLayout.LayoutParams(width, height);
			    p.setMargins(leftMargin, 0, 0, 0);
				TextView room_tv =   
					(TextView) view.findViewById(R.id.room);
				room_tv.setLayoutParams(p);
				room_tv.setOnClickListener(picOnClickListener);
				// The Integer room number stored as the tag is read back by PicOnClickListener.
				room_tv.setTag(roomNum);
				if(flag){
					room_tv.requestFocus();
					room_tv.setTextColor(SELECTEDCOLOR);
				}else{
					room_tv.setTextColor(NORMALOLOR);
				}
				// The label comes from the room with this number; if no room matches, the text
				// stays as inflated.
				for(int i=0; i<rooms_list.size(); i++){
					int num = rooms_list.get(i).getRoomNo();
					if(roomNum == num){
						room_tv.setText(rooms_list.get(i).getName());
						break;
					}
				}
		return view;
	}
	
	private class PicOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the Integer set in getView; the matching list index is stored as is, and
			// later matches overwrite earlier ones.
			int roomNum = (Integer) (v.getTag());
			for(int i=0; i<rooms_list.size(); i++){
				int id = rooms_list.get(i).getRoomNo();
				if(roomNum == id){
					currentRoomPos = i; 
					cameraFlag = true;
				}
			}
		}

	}

	public void TopOnClick(View view) {
		System.out.println("返回和情景修改单击事件");
		switch (view.getId()) {
		case R.id.banner_back_bt:
			finish();
			break;
		// 添加按钮Click事件
		case R.id.addDevice_ib:	
			// Adding over a TCP connection is refused before any field is read.
			if(MinaService.getSocketType() == SocketType.TCP){
				ToastUtil.showToast(context, R.string.tcp_cannot_set);
				return;
			}
			String cameraName = camera_Name_et.getText().toString();//获取界面摄像头名称	
			
			if(cameraName == null || cameraName.equals("")){//判断摄像头名称是否为空
				Log.d(TAG,"情景名称不能为空");
				ToastUtil.showToast(context, "摄像头名称不能为空");
				return;
			}
			byte[] cameraNameArr = null;
			try {
				// GBK stores ASCII in 1 byte and Chinese characters in 2, so the 16-byte limit
				// allows 16 Latin letters or 8 Chinese characters.
				cameraNameArr = cameraName.getBytes("GBK");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			if(cameraNameArr.length > 16){//判断摄像头名称是否过长
				Log.d(TAG,"情景名称过长，大于16个字节");
				ToastUtil.showToast(context, "摄像头称过长，大于16个字节");
				return;
			}
			List<Integer> cameraNos = cameraDao.selAllCameraNos();
			// The new index is picked from the camera numbers already held in the local database.
			int cameraNo = Tools.getAvailableIndex(cameraNos);
			currentCamera.setIndex(cameraNo);
			String domain = domain_et.getText().toString().trim(); 
			int addNameLen = 0;
			try {
				// If GBK is unavailable, the platform default charset measures the length; the
				// length is taken before the empty check.
				addNameLen = domain.getBytes("GBK").length;
			} catch (Exception e) {
				addNameLen = domain.getBytes().length;
			}
			if ("".equals(domain)) {
				ToastUtil.showToast(context,
						R.string.domain_null_error);
				Log.e(TAG, "域名不能为空");
				return;
			}
			// The domain may take at most 50 GBK bytes.
			if (addNameLen > 50) {
				ToastUtil.showToast(context,
						R.string.domain_tooLong_error);
				Log.e(TAG, "confirmEvent()-添加摄像头-域名过长");
				return;
			}
			currentCamera.setUrl(domain);
			
			String ip = ip_et.getText().toString().trim();
			if ("".equals(ip)) {
				ToastUtil.showToast(context,
						R.string.ip_null_error);
				Log.e(TAG, "IP不能为空");
				return;
			}
			if (!Tools.isIPAddress(ip)) {
				ToastUtil.showToast(context, R.string.ip_form_error);
				Log.e(TAG, "IP格式错误");
				return;
			}
			currentCamera.setIp(ip);
			
			String portStr = port_et.getText().toString().trim();			
			if ("".equals(portStr)) {
				ToastUtil.showToast(context, R.string.port_null_error);
				Log.e(TAG, "PORT不能为空");
				return;
			}
			int port;
			try {
				port = Integer.valueOf(portStr);
			} catch (NumberFormatException e) {
				// More digits than an int holds: over the range as well.
				port = Integer.MAX_VALUE;
			}
			// Only the upper bound of the port is checked here.
			if (port > 65535) {
				ToastUtil.showToast(context, R.string.port_max_error);
				Log.e(TAG, "端口号不正确");
				return;
			}
			currentCamera.setPort(port);
			
			String user = userName_et.getText().toString().trim();
			try {
				addNameLen = user.getBytes("GBK").length;
			} catch (Exception e) {
				addNameLen = user.getBytes().length;
			}
			if ("".equals(user)) {
				ToastUtil.showToast(context,
						R.string.userName_null_error);
				Log.e(TAG, "用户名不能为空");
				return;
			}
			// User name and password are each limited to 20 GBK bytes.
			if (addNameLen > 20) {
				ToastUtil.showToast(context,
						R.string.userName_tooLong_error);
				Log.e(TAG, "confirmEvent()-添加摄像头用户名过长");
				return;
			}
			currentCamera.setUser(user);
			
			String pwd = pwd_et.getText().toString().trim();
			try {
				addNameLen = pwd.getBytes("GBK").length;
			} catch (Exception e) {
				addNameLen = pwd.getBytes().length;
			}
			if ("".equals(pwd)) {
				ToastUtil.showToast(context,
						R.string.password_null_error);
				Log.e(TAG, "密码不能为空");
				return;
			}
			if (addNameLen > 20) {
				ToastUtil.showToast(context,
						R.string.password_tooLong_error);
				Log.e(TAG, "confirmEvent()-添加摄像头密码过长");
				return;
			}
			currentCamera.setPassword(pwd);
			
			currentCamera.setType(0);
			currentCamera.setUid("");
			currentCamera.setName(cameraName);
			/*======判断是否已选择房间====*/
			if(currentRoomNo == 0){
				ToastUtil.showToast(context, "未选择房间");
				return;
			}
			// Taking away the two placeholders gives the list index, e.g. position 3 is rooms_list
			// index 1; the request itself carries currentRoomNo.
			Room room = rooms_list.get(currentRoomPos-2);
			if(room == null){
				ToastUtil.showToast(context, "未选择房间");//提示没有选择房间
				return;
			}
			/*一个房间只能有一个摄像头*/
			List<Camera> cameras = cameraDao.selCameraFromRoomNo(currentRoomNo);
			// A room may hold at most one camera, judged from the local database.
			if(cameras.size() != 0){
				ToastUtil.showToast(context, "此房间已经创建过摄像头");
				return;
			}
			currentCamera.setRoomNo(currentRoomNo);
			TableManage tableManage = new TableManage();
			try {
				cmd = tableManage.getTableManagementReq(0, currentCamera, "camera");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The progress popup stays up until a tm reply, the add timeout (17) or the read
			// timeout (10).
			popupWindow = PopupWindowUtil.showProgressPopup(context, popupWindow);
			// UDP resends at 1 s and gives up at 2 s, other sockets at 3 s and 5 s; each message
			// is posted once, so there is at most one timed resend.
			handler.sendEmptyMessageDelayed(16,MinaService.getSocketType() == SocketType.UDP? 1000 : 3000);
			handler.sendEmptyMessageDelayed(17,MinaService.getSocketType() == SocketType.UDP? 2000 : 5000);
			// A nonzero result counts as a failed send and is retried once at once.
			int sendFlag = MinaService.send(cmd);
			if (sendFlag != 0) {
				Log.e(TAG, "发送请求失败，准备重发命令，sendFlag=" + sendFlag);
				MinaService.send(cmd);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread: 16 resends the add, 17 ends it with a timeout, 9 checks the table
	 * read for lost packets, 10 ends the read with a timeout.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if(msgWhat == 16){
			Log.w(TAG, "重新发送控制指令");
			//发送控制请求
			new Thread(){
				@Override
				public void run() {
					int sentRet = MinaService.send(cmd);
					if (sentRet != 0) {
						MinaService.send(cmd);
					}
				}
			}.start();
			}
			else if(msgWhat == 17){
				Log.e(TAG, "控制超时");
				// Both add messages are cleared, so no resend can fire after the timeout has been
				// shown.
				handler.removeMessages(16);
				handler.removeMessages(17);
				PopupWindowUtil.disPopup(popupWindow);
				ToastUtil.showToast(context, "添加摄像头超时");
			}
			else if(msgWhat == 9){
				Log.e(TAG, "检查包丢失");
				// A pending 10 means the read window is still open; only then are lost packets
				// requested again, with tables_map telling ReadTableManage which ones arrived.
				boolean loseFlag = handler.hasMessages(10);
				if(loseFlag){
					Log.e(TAG, "处理完发现有包丢失，进行丢包处理");
					ReadTableManage.reReadLosePacket(context, handler, tables_map, null, false);
				}
			}
			else if(msgWhat == 10){
				Log.e(TAG, "读表超时");
				// The read timeout also cancels the pending loss check before the popup is closed.
				handler.removeMessages(9);
				PopupWindowUtil.disPopup(popupWindow);
				ToastUtil.showToast(context, R.string.fail);
			}
        };
	};
	
	
	/**
	 * 处理收到的信息，做为socket客户端
	 */
	private void processReceData(byte[] receData){
		Log.i(TAG, "start processReceData()");
		// Header fields are read at byte offsets 2 (length), 8 (table), 10 (packet number) and 12
		// (end flag).
		int packageLen = StringUtil.byte2Int(receData, 2);//数据包长度
		int tableNo = StringUtil.byte2Int2(receData, 8);//数据包表号
		int packetNum = StringUtil.byte2Int2(receData, 10);//数据包在表中的位置
		int endFlag = receData[12]&0xff;//是否又结束标志
		
		Log.i(TAG, "processReceData()-packageLen="+packageLen+",tableNo="+tableNo+",packetNum="+packetNum+",endFlag="+endFlag);
		// Packets already recorded for a table are dropped, so a resent packet is handled only
		// once.
		if(tableNo != 1){//不是第一个表时过滤重复数据包
			HashMap<Integer, Integer> map = tables_map.get(tableNo);
			if(map != null && map.containsKey(packetNum)){
				Log.e(TAG, tableNo+"表的第"+packetNum+"个包已经读取过！");
				return;
			}
		}
		else{
			handler.removeMessages(2);
		}
		//处理数据包
		switch(tableNo)
		{
		// Only table 7 has its rows stored, through ReadTableManage.dealCamera.
		case 7:
			ReadTableManage.dealCamera(receData, packageLen, context);
			break;
		}
	
		Log.e(TAG, "处理完"+packetNum+"个数据包,endFlag="+endFlag+",tableNo="+tableNo);
		// Table 1 and tables above 9 are not tracked for completion.
		if(tableNo == 1||tableNo>9){
			return;
		}
		HashMap<Integer, Integer> packets_map = tables_map.get(tableNo);//获取该表的数据包map
		try {
			packets_map.put(packetNum, packetNum);//保存当前包序列
			if(endFlag == 0){//此包是否是最后一个包
				// An end flag of 0 marks the last packet, whose number is kept under key -1.
				packets_map.put(-1, packetNum);
			}
			tables_map.put(tableNo, packets_map);//保存表和表包序列map
		} catch (Exception e) {
			Log.i(TAG, "processReceData()-packets_map="+packets_map+",tableNo="+tableNo+",tables_map.size()="+tables_map.size());
			e.printStackTrace();
		}
		
		/*判断该表是否读完*/
		boolean readFinish = false;
		if(packets_map.containsKey(-1)){
			// Example: with packets 1, 2 and 3 received and 3 flagged last, the map is {0:7, 1, 2,
			// 3, -1:3}, size 5, and 5 - 2 = 3 matches, so the table is complete.
			int packetsCount = packets_map.size() - 2;//除去表号和包为-1的两行
			if(packetsCount == packets_map.get(-1)){
				readFinish = true;
			}
		}
		
		if(readFinish){
			tables_map.remove(tableNo);
			Log.i(TAG, "读取完["+Table.getTableNameByTableNo(tableNo)+"]");
			// An empty map means every requested table has been read, so the read timers stop and
			// the add goes out again.
			if(tables_map.size() == 0){
				Log.e(TAG, "***************所有表数据包都处理完***************");
				handler.removeMessages(9);
				handler.removeMessages(10);
				//重新发送添加摄像头命令
				TableManage tableManage = new TableManage();
				/**获取可用的Index*/
				List<Integer> list = null;
				try {
					list = cameraDao.selAllCameraNos();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A new index is picked because the local camera table may have changed during the
				// read.
				int index = Tools.getAvailableIndex(list, false);
				currentCamera.setIndex(index);
				try {
					cmd = tableManage.getTableManagementReq(0, currentCamera, "camera");
					// The add timers restart here, since the 250 reply cancelled them.
					handler.sendEmptyMessageDelayed(16,MinaService.getSocketType() == SocketType.UDP? 1000 : 3000);
					handler.sendEmptyMessageDelayed(17,MinaService.getSocketType() == SocketType.UDP? 2000 : 5000);
					int flag = MinaService.send(cmd);
					if (flag != 0) {
						MinaService.send(cmd);
					}
					return;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return;
				}
			}
		}
		
		// Each packet pushes the loss check later, so it fires only after a quiet gap of 2 s on
		// UDP or 3 s otherwise.
		handler.removeMessages(9);
		//延时检查是否有包丢失
		handler.sendEmptyMessageDelayed(9, MinaService.getSocketType() == SocketType.UDP? 2000 : 3000);
	}
	
	/**
	 * 摄像头修改广播，主要是返回表修改成功后
	 * @see BroadcastReceiver
	 */
	private class CameraModifyReceiver extends BroadcastReceiver
	{
		private byte[] buf;
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i(TAG, "onReceive()-添加camera接收到返回广播----------------");
			// A missing flag reads as -1, and such intents are ignored.
			int flag = intent.getIntExtra("flag", -1);
			buf = intent.getByteArrayExtra("receData");
			if(flag == -1){
				return;
			}
			else if(flag == MinaService.RECEIVE_DATA && buf != null){
				// Bytes 4 and 5 hold two ASCII letters naming the reply type.
				char first= (char) (buf[4]&0xff); 
				char second = (char) (buf[5]&0xff);
				if(first=='t' && second=='m'){//tm返回
					// Byte 7 holds the result: 0 accepted, 1 failed, 250 camera table changed.
					int retResult = buf[7]&0xff;
					Log.d(TAG, "返回tm结果[" + retResult+"]");
					System.out.println("检测是否有数据返回");
					if(retResult == 0 ){
						handler.removeMessages(16);
						handler.removeMessages(17);
						try {
							// The camera is saved locally only after the gateway accepts it; if
							// the insert throws, the screen still closes.
							cameraDao.insCamera(currentCamera);
						} catch (Exception e) {
							e.printStackTrace();
						}
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, "添加摄像头成功");
						finish();//终止此Activity  
						
					}
					else if(retResult == 1){//表操作失败
						handler.removeMessages(16);
						handler.removeMessages(17);
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, "添加摄像头失败");
					}
					else if(retResult == 250){//摄像头表数据有修改
						// The add is sent again once the table is read, with timers of its own.
						handler.removeMessages(16);
						handler.removeMessages(17);
						// The read map is reset so that only table 7 is awaited.
						if(tables_map == null) {
							tables_map = new HashMap<Integer, HashMap<Integer,Integer>>();
						}
						else {
							tables_map.clear();
						}
						handler.removeMessages(9);
						handler.removeMessages(10);
						
						// These read timers are 1 s and 2 s whatever the socket type, and the
						// progress popup stays up through the read.
						handler.sendEmptyMessageDelayed(9, 1000);
						handler.sendEmptyMessageDelayed(10, 2000);
						HashMap<Integer, Integer> packets_map = new HashMap<Integer, Integer>();
						// The placeholder under key 0 is one of the two entries the completion
						// check subtracts.
						packets_map.put(0, 7);
						tables_map.put(7, packets_map);
						byte[] rtCmd = CmdManage.getReadTableCmd(0, 7, 0, 0, 0);
						int sendRet = MinaService.send(rtCmd);
						if (sendRet != 0) {
							sendRet = MinaService.send(rtCmd);
						}
						/*表有修改，将表版本号设为0*/
						if(sendRet  == 0){
							VersionDao versionDao = new VersionDao(context);
							versionDao.delTableAllDataByTableName(7);
						}
					}
				}
				else if(first=='r' && second=='t'){//表读取返回
					// Read replies are handled only while the read timeout is pending; any that
					// come later are dropped.
					boolean isTimeOut = handler.hasMessages(10);
					if(isTimeOut){//处理读表指令
						handler.removeMessages(9);
						byte[] bs = new byte[buf.length];
						bs = buf;
						processReceData(bs);
					}
				}
				else{//其他未知返回
					// Any other reply type is only logged.
					Log.e(TAG, "过了读表超时时间");
				}
			}
		}
	}
	
	private class HorizontalScrollViewListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			System.out.println("触发滚动--------");
			return false;
		}
	}
	
	/**
	 * 手指离开ScrollView时，根据滚动的位置来判断当前所在的房间位置
	 */
	private class MoveSelectRooomListener implements View.OnTouchListener {
		public boolean onTouch(final View view, final android.view.MotionEvent event) {
			// The event is recycled once this returns, so its action is read now.
			final int action = event.getAction();
			// The scroll position is read 70 ms after the event rather than during it.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (action == MotionEvent.ACTION_UP) {
			        	int scrollX = view.getScrollX();
			        	Log.d(TAG, "onTouch()-scrollX="+scrollX+",roomWidth="+roomWidth);
			        	// The offset snaps to the nearest slot: with a 143 px slot, scrollX 300
			        	// gives 2 remainder 14, so position 4, and scrollX 220 gives 1 remainder
			        	// 77 > 71, also position 4.
			        	int num = scrollX / roomWidth;
			        	int temp = scrollX % roomWidth;
			        	if(temp == 0){
			        		currentRoomPos = num+2;
			        	}
			        	else if(temp > roomWidth/2){
			        		currentRoomPos = num+3;
			        	}
			        	else{
			        		currentRoomPos = num+2;
			        	}
			        	// The position becomes a room number, and setRoomsView redraws the row and
			        	// scrolls to it.
			        	currentRoomNo = rooms_list.get(currentRoomPos-2).getRoomNo();
			        	setRoomsView();
			        }  
				}
			}, 70);
			// Returning false lets the scroll view go on handling the gesture.
			return false; 
		};
	}

	/**
	 * 房间选择事件监听器
	 */
	private class SelectRoomListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag has the form roomNo|position as built in setRoomsView; only real rooms get
			// this listener.
			String tag = (String) v.getTag();
			Log.d(TAG, "onClick()-选择房间-tag="+tag);
			int splite = tag.indexOf("|");
			String roomNoStr = tag.substring(0,splite);
			currentRoomNo = Integer.valueOf(roomNoStr);
			currentRoomPos = Integer.valueOf(tag.substring(splite+1));
			setRoomsView();
		}
	}

	/**
	 * 左右切换房间的单击事件
	 * @param v
	 */
	public void showHideRoom(View v) {
		Log.d(TAG, "showHideRoom()-currentRoomSelectedPos="+currentRoomPos+",rooms_list="+rooms_list);
		if (v.getId() == R.id.showLeftRoom_ib) {
			// Positions run from 2 (first room) to size + 1 (last room); with 3 rooms the arrows
			// move within 2, 3 and 4.
			if (currentRoomPos - 1 >= 2) {
				currentRoomPos = currentRoomPos - 1;
				currentRoomNo = rooms_list.get(currentRoomPos-2).getRoomNo();
				setRoomsView();
			}
		} else {
			int roomSize = rooms_list.size();
			if (currentRoomPos + 1 <= roomSize - 1 + 2) {
				currentRoomPos = currentRoomPos + 1;
				currentRoomNo = rooms_list.get(currentRoomPos-2).getRoomNo();
				setRoomsView();
			}
		}
		Log.d(TAG, "showHideRoom()-currentRoomNo="+currentRoomNo);
	}
	
	/**
	 * 设置中间的房间选择栏，左右各有两个占位的空项
	 */
	private void setRoomsView() {
		// The whole row is rebuilt on every call.
		room_ll.removeAllViews();
		
		View childView;
		//左边两个参数
		childView = getRoomView(null, null, null,false,false);
		room_ll.addView(childView);
		childView = getRoomView(null, null, null,false,false);
		room_ll.addView(childView);
		
		int roomSize = rooms_list.size();
		int position = 1;
		for (int i = 0; i < roomSize; i++) {
			position++;
			//房间位置数据
			Room room = rooms_list.get(i);
			int roomNo = room.getRoomNo();
			// currentRoomPos is taken again from currentRoomNo; if no room matches, as while it is
			// 0, the position stays unchanged.
			if(roomNo == currentRoomNo)currentRoomPos = position;
			childView = getRoomView(selectRoomListener, room.getName(), roomNo+"|"+position,true, currentRoomNo == roomNo);
			room_ll.addView(childView);
		}
		
		//右边两个参数
		childView = getRoomView(null, null, null,false,false);
		room_ll.addView(childView);
		childView = getRoomView(null, null, null,false,false);
		room_ll.addView(childView);
		// Scrolling by (position - 2) slots leaves the selected room two slot widths from the left
		// edge.
		handler.postDelayed(new Runnable() {
			public void run() {
				rooms_hs.smoothScrollTo(roomWidth*(currentRoomPos-2), 0);
			}
		}, 50);
	}

	/**
	 * 获取一个房间TextView
	 * @param selectRoomListener 房间选择监听器
	 * @param name 房间名称
	 * @param value 房间号和位置，格式为roomNo|position
	 * @param isRoom 是否为房间（否则为占位项）
	 * @param isSelected 是否被选择
	 * @return TextView
	 */
	private TextView getRoomView(SelectRoomListener selectRoomListener,
			String name, String value,boolean isRoom,boolean isSelected) {
		TextView roomTV = new TextView(getApplicationContext());
		roomTV.setLayoutParams(new RelativeLayout.LayoutParams(roomWidth, roomHeight));
		// Placeholders are invisible but keep their width, so the first and last rooms can reach
		// the same slot as the others.
		if(!isRoom && selectRoomListener == null){
			roomTV.setVisibility(View.INVISIBLE);
		}
		else{
			roomTV .setOnClickListener(selectRoomListener);
			roomTV.setBackgroundDrawable(null);
			roomTV.setTag(value);// 房间的位置和roomNo
			roomTV.setText(name);// 房间名称
			roomTV.setGravity(Gravity.CENTER);
		}
		// The selected room is drawn larger and in the highlight colour.
		if(isSelected){
			roomTV.setTextSize(18);
			roomTV.setTextColor(SELECTEDCOLOR);
		}
		else{
			roomTV.setTextSize(14);
			roomTV.setTextColor(NORMALOLOR);
		}
		return roomTV;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The row is rebuilt each time the screen returns, keeping the current selection.
		setRoomsView();
		ZenlavexApplication.getInstance().setActivityFlag(22);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		BroadcastUtil.unregisterBroadcast(cameraModifyReceiver, context);
	}

	
}
