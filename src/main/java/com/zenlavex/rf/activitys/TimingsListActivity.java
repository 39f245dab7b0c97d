/*
 * Shows the timers stored through CrontabDao in a list, opens one for editing on tap, starts
 * adding one from the banner, and deletes one on long press by sending a table-management command
 * through MinaService. Replies come back as broadcasts to CrontabReceiver. A 'tm' reply cancels
 * the resend and timeout messages on the main handler and, on success, drops the row locally and
 * refreshes the adapter; result code 250 also starts a re-read of table 6. 'rt' replies go to
 * processReceData, which records each table's packet numbers in tables_map, while delayed messages
 * 9 and 10 detect lost packets and the read timeout.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.adapter.CrontabAdapter;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.Crontab;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.constat.Table;
import com.zenlavex.rf.core.CmdManage;
import com.zenlavex.rf.core.ReadTableManage;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.CrontabDao;
import com.zenlavex.rf.dao.VersionDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.StringUtil;
import com.zenlavex.rf.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class TimingsListActivity extends Activity {
	private static final String TAG = "TimingsManageActivity";
	private Context context;
	private Button banner_back_bt;
	private TextView banner_title_tv;
	private ImageButton banner_add_ib;
	private ListView crontab_lv;
	private CrontabDao crontabDao;
	private CrontabAdapter crontabAdapter;
	private List<Crontab> crontab_list;
	private CrontabReceiver crontabReceiver;
	private BannerOnClick bannerOnClick;
	private PopupWindow popupWindow;

	private int crontabNo;
	private int currentCrontabNo;
	private static int width;
	/** 定时的table操作指令 */
	private static byte[] cmd;
	/** 处理重发、超时和丢包检查的Handler */
	private Handler handler = new Handler() {
		// Message codes: 16 resends the static cmd once and does not reschedule itself, 17 reports
		// the delete as failed, 9 is the quiet-gap loss check, and 10 is the overall read timeout.
		public void handleMessage(android.os.Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == 16) {
				// 如果没有收到回应,则重新发送删除指令
				Log.w(TAG, "重新发送房间管理指令");
				handler.removeMessages(16);
				int sendFlag = MinaService.send(cmd);
				// MinaService.send returns 0 on success, as the check in CrontabReceiver also
				// assumes, so a non-zero result gets exactly one more immediate attempt.
				if (sendFlag != 0) {
					MinaService.send(cmd);
				}
			} else if (msgWhat == 17) {
				Log.e(TAG, "房间管理超时");
				ToastUtil.showToast(context, R.string.fail);
			} else if (msgWhat == 9) {
				// 处理一个表完成后便发送一次检查,等会检查是否有包丢失,此后2秒没有表数据包处理完,则认为有包丢失
				Log.e(TAG, "检查包丢失");
				// Message 10 still pending means the read has not timed out, so the gap since the
				// last packet is treated as loss and the packets recorded in tables_map are used
				// to ask for the missing ones.
				if (handler.hasMessages(10)) {
					Log.e(TAG, "处理完发现有包丢失，进行丢包处理");
					// 进行丢包检查
					ReadTableManage.reReadLosePacket(context, handler,
							tables_map, null, false);
				}
			} else if (msgWhat == 10) {
				Log.e(TAG, "读表超时");
				// 如果此后没有处理完的包,则认为读表超时
				handler.removeMessages(9);
				ToastUtil.showToast(context, R.string.fail);
				PopupWindowUtil.disPopup(popupWindow);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_manage);
		context = this;
		banner_back_bt = (Button) this.findViewById(R.id.banner_back_bt);
		banner_title_tv = (TextView) this.findViewById(R.id.banner_title_tv);
		String timgString = context.getResources().getString(R.string.timing);
		banner_title_tv.setText(timgString);
		banner_add_ib = (ImageButton) this.findViewById(R.id.banner_add_ib);
		bannerOnClick = new BannerOnClick();

		banner_back_bt.setOnClickListener(bannerOnClick);
		banner_add_ib.setOnClickListener(bannerOnClick);

		crontabReceiver = new CrontabReceiver();
		BroadcastUtil.recBroadcast(crontabReceiver, context,
				Constat.TIMINGSLIST_ACTION);
		crontabDao = new CrontabDao(context);
		crontab_lv = (ListView) this.findViewById(R.id.crontab_lv);
		crontab_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				Intent intent = new Intent(context,
						CrontabModifyActivity.class);
				// The Crontab at the tapped position is passed whole under the extra key
				// "crontab", so the list order must match crontab_list.
				Crontab crontab = crontab_list.get(postion);
				intent.putExtra("crontab", crontab);
				startActivity(intent);
			}
		});
		crontab_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int postion, long id) {

				// Kept in a field rather than passed along, because CrontabReceiver reads it later
				// to know which row to delete when the reply arrives.
				deleteCrontab = crontab_list.get(postion);
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setPositiveButton("删除",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										deleteCrontab(deleteCrontab);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).setTitle(R.string.delete_crontab_title);
				builder.create().show();
				return true;
			}
		});
		Log.d(TAG, "onCreate()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZenlavexApplication.getInstance().setActivityFlag(18);
		// Reloads from CrontabDao on every resume, so the list reflects the store each time this
		// screen comes back to the front.
		setCrontabsList();
		Log.d(TAG, "onResume()");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(crontabReceiver, context);
		// A table read still going ends with the screen, and its looper thread with it.
		if (progressReadDataHandler != null) {
			progressReadDataHandler.getLooper().quit();
		}
	}

	public void addDevice(View v) {
		startActivity(new Intent(TimingsListActivity.this,
				DeviceAddActivity.class));
	}

	public void back(View v) {
		onDestroy();
		this.finish();
	}

	/** 要删除的定时 */
	private Crontab deleteCrontab;

	/**
	 * Builds the request with operation 2 and the timer's number, then arms two messages before
	 * sending. On UDP, 16 resends at 1000 ms and 17 reports failure at 2000 ms; on other sockets
	 * these are 3000 and 5000 ms. A 'tm' reply removes both.
	 */
	private void deleteCrontab(Crontab deleteCrontab) {
		TableManage tableManage = new TableManage();
		try {
			cmd = tableManage.getTableManagementReq(
					2, deleteCrontab.getCrontabNo(), "crontab");
			handler.sendEmptyMessageDelayed(16,
					MinaService.getSocketType() == SocketType.UDP ? 1000 : 3000);
			handler.sendEmptyMessageDelayed(17,
					MinaService.getSocketType() == SocketType.UDP ? 2000 : 5000);
			int sendFlag = MinaService.send(cmd);
			if (sendFlag != 0) {
				MinaService.send(cmd);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** 表编号,包编号 */
	private HashMap<Integer, HashMap<Integer, Integer>> tables_map;
	/** 处理读表返回数据 */
	private volatile Handler progressReadDataHandler;

	/**
	 * 处理接收到的回应的定时表数据
	 * 
	 * @param receData
	 *            回应数据
	 */
	private void processReceData(byte[] receData) {
		// Runs once per 'rt' packet. It skips packets already recorded for a table other than 1,
		// passes the packet to the handler for its table type, records the packet, and either
		// finishes the read or re-arms the loss check.
		Log.i(TAG, "start processReceData()");
		// 数据长度在原始回应的2-3位
		int packageLen = StringUtil.byte2Int(receData, 2);
		// table编号在匹配回应的8-9位
		int tableNo = StringUtil.byte2Int2(receData, 8);
		// 包编号在匹配回应的10-11位
		int packetNum = StringUtil.byte2Int2(receData, 10);
		// 结束标志,为0时是最后一包
		int endFlag = receData[12] & 0xff;
		Log.i(TAG, "processReceData()-packageLen=" + packageLen + ",tableNo="
				+ tableNo + ",packetNum=" + packetNum + ",endFlag=" + endFlag);
		if (tableNo != 1) {
			// A table number with no entry in tables_map gives null here, so that packet is not
			// treated as a duplicate.
			HashMap<Integer, Integer> map = tables_map.get(tableNo);
			if (map != null && map.containsKey(packetNum)) {
				Log.e(TAG, tableNo + "表的第" + packetNum + "个包已经读取过！");
				return;
			}
		} else {
			// Table 1 packets bypass duplicate tracking and only cancel message 2.
			handler.removeMessages(2);
		}
		switch (tableNo) {// 根据table类型
		case 2:
			ReadTableManage.dealDeviceInfo(receData, packageLen, context);
			break;
		case 3:// room表
			ReadTableManage.dealRoom(receData, packageLen, context);
			break;
		case 6:// crontab表
			ReadTableManage.dealCrontab(receData, packageLen, context);
			break;
		}
		Log.e(TAG, "处理完第" + packetNum + "个数据包,endFlag=" + endFlag + ",tableNo="
				+ tableNo);
		// 处理完执行此操作
		if (tableNo != 1) {
			/** 可能有多个包的读表 */
			if (tableNo <= 9) {// 每次延迟两秒后,如果没有包进来,则认为有丢包
				// The entry must already exist: CrontabReceiver seeds table 6 with key 0 before
				// sending the read command.
				HashMap<Integer, Integer> packets_map = tables_map
						.get(tableNo);
				try {
					packets_map.put(packetNum, packetNum);
					if (endFlag == 0) {
						packets_map.put(-1, packetNum);
					}
					tables_map.put(tableNo, packets_map);
				} catch (Exception e) {
					Log.i(TAG, "processReceData()-packets_map=" + packets_map
							+ ",tableNo=" + tableNo + ",tables_map.size()="
							+ tables_map.size());
					e.printStackTrace();
				}

				if (packets_map.containsKey(-1)) {
					// 包含有最后一包,接下来判断是否所有包都处理完,是哪张表处理完已经知道
					// 如果总包数减2(又编号和最后一包)等于包个数,则认为是读完该种类型的表了
					int packetsCount = packets_map.size() - 2;
					if (packetsCount == packets_map.get(-1)) {
						tables_map.remove(tableNo);
						Log.i(TAG, "读取完[" + Table.getTableNameByTableNo(tableNo)
								+ "]");
						// 如果全部表都读表完成,便退出循环表处理
						if (tables_map.size() == 0) {
							// With every table finished, both read messages are cancelled and the
							// looper thread is stopped. Nulling the handler lets a later read
							// start a fresh thread, and the return skips re-arming 9.
							Log.e(TAG, "***************所有表数据包都处理完***************");
							handler.removeMessages(9);
							handler.removeMessages(10);
							if (progressReadDataHandler != null) {
								progressReadDataHandler.getLooper().quit();
								progressReadDataHandler = null;
							}
							return;
						}
					}
				}
				// Re-armed after each packet, so 9 fires only after 2000 ms (UDP) or 3000 ms with
				// no new packet arriving.
				handler.removeMessages(9);
				handler.sendEmptyMessageDelayed(9,
						MinaService.getSocketType() == SocketType.UDP ? 2000
								: 3000);
			}
		}
	}

	/**
	 * When the store has no rows, a toast is shown and no new adapter is built, so the ListView
	 * gets whichever adapter was built last, or null on the first load.
	 */
	private void setCrontabsList() {
		// 如果不为空,清除后重新赋值,防止重复
		if (crontab_list != null) {
			crontab_list.clear();
			crontab_list = null;
		}
		crontab_list = crontabDao.selAllCrontab();
		if (crontab_list.size() <= 0) {
			ToastUtil.showToast(context, R.string.no_crontab);
			Log.w(TAG, "无定时项");
		}
		if (crontab_list.size() > 0) {
			crontabAdapter = new CrontabAdapter(crontab_list, context);
		}
		crontab_lv.setAdapter(crontabAdapter);
	}

	class BannerOnClick implements View.OnClickListener {
		/**
		 * One Intent is reused across clicks; only its target class is set before each start.
		 */
		private Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.banner_back_bt:
				TimingsListActivity.this.finish();
				break;
			case R.id.banner_add_ib:
				intent.setClass(TimingsListActivity.this,
						CrontabAddActivity.class);
				TimingsListActivity.this.startActivity(intent);
				break;
			}

		}

	}

	/**
	 * 删除定时结果
	 * 
	 */
	private final class CrontabReceiver extends BroadcastReceiver {

		private byte[] buf;

		/**
		 * Acts only on RECEIVE_DATA broadcasts that carry a payload. Bytes 4 and 5, read as
		 * characters, pick the reply kind, and for 'tm' byte 7 is the result code.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive()-房间接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			buf = intent.getByteArrayExtra("receData");
			if (flag == MinaService.RECEIVE_DATA && buf != null) {
				char first = (char) (buf[4] & 0XFF);
				char second = (char) (buf[5] & 0XFF);
				if (first == 't' && second == 'm') {// 删除定时
					byte retResult = buf[7];
					Log.d(TAG, "返回tm结果[" + retResult + "]");
					System.out
							.println("删除定时-----------------------------------");
					handler.removeMessages(16); // 清除重新发送
					handler.removeMessages(17); // 清除删除超时
					if (retResult == 0) {// 00表示删除成功
						Log.d(TAG, "删除定时成功");
						// 数据库删除
						crontabDao.delCrontabByCrontabNo(deleteCrontab
								.getCrontabNo());

						crontab_list = crontabDao.selAllCrontab();// 重新读数据库
						crontabAdapter.setData(crontab_list);
						crontabAdapter.notifyDataSetChanged();
						ToastUtil.showToast(context,
								R.string.delete_crontab_success);
					} else if ((retResult & 0xff) == 250) {
						crontabDao.delCrontabByCrontabNo(deleteCrontab
								.getCrontabNo());

						crontab_list = crontabDao.selAllCrontab();// 重新读数据库
						crontabAdapter.setData(crontab_list);
						crontabAdapter.notifyDataSetChanged();
						ToastUtil.showToast(context,
								R.string.delete_crontab_success);
						// 读表
						new ProgressReadDataThread().start();
						// 等待读表线程建好progressReadDataHandler,回应才不会丢失
						while (progressReadDataHandler == null) {
							Thread.yield();
						}
						if (tables_map == null) {
							tables_map = new HashMap<Integer, HashMap<Integer, Integer>>();
						} else {
							tables_map.clear();
						}
						handler.removeMessages(9);
						handler.removeMessages(10);
						// 发送指令后,1s后检查丢包,2s后读表超时
						handler.sendEmptyMessageDelayed(9, 1000);
						handler.sendEmptyMessageDelayed(10, 2000);
						// Seeds table 6 with key 0 so processReceData finds an entry to record
						// packets in and its size-minus-two count holds.
						HashMap<Integer, Integer> packets_map = new HashMap<Integer, Integer>();
						packets_map.put(0, 6);
						tables_map.put(6, packets_map);
						byte[] rtCmd = CmdManage.getReadTableCmd(0,
								6, 0, 0, 0);
						int sendFlag = MinaService.send(rtCmd);
						if (sendFlag != 0) {
							sendFlag = MinaService.send(rtCmd);
						}
						// 如果发送指令成功,更新数据库,删除这张表(可能有丢包)
						if (sendFlag == 0) {
							VersionDao versionDao = new VersionDao(context);
							versionDao
									.delTableAllDataByTableName(6);
						}
					} else if (retResult == 1) {
						Log.d(TAG, "删除定时失败");
						ToastUtil.showToast(context,
								R.string.delete_crontab_fail);
					}
				} else if (first == 'r' && second == 't') {// 读表指令的回应
					// An 'rt' reply is accepted only while timeout 10 is still pending; once that
					// has fired, late packets are only logged.
					if (handler.hasMessages(10)) {
						handler.removeMessages(9);
						handler.removeMessages(8);
						byte[] bs = new byte[buf.length];
						byte[] buff = buf;
						// 传入读表处理handler处理
						if (progressReadDataHandler != null) {
							Message msg = progressReadDataHandler
									.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putByteArray("receData", buff);
							msg.setData(bundle);
							// handleMessage is called directly instead of posting the message, so
							// processReceData runs right away on the thread running this receiver,
							// not on the looper thread.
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

	// 处理读数据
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
				};
			};
			Looper.loop();
		}
	}
}
