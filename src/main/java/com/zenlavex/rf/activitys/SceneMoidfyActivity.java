/*
 * Lets the user change a scene's name and picture and confirms the change with the remote side. A
 * strip of eight pictures can be picked by tap, by arrow buttons or by a swipe that snaps, and
 * each keeps currentPicId and currentPicPos in step before setPicsView redraws the strip. Saving
 * checks the name, sends a table-management request for a copy of the scene, and queues one resend
 * at 1 s and a failure toast at 2 s. SceneModifyReceiver cancels both on a "tm" reply; on success
 * it stores the copy in the database and closes the screen.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.Scene;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.SceneDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.SceneUtil;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.view.RateHScrollView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SceneMoidfyActivity extends Activity {
	private String TAG = "SceneMoidfyActivity";
	private Context context;
	private ImageView showLeft_ib, showRight_ib;
	private Scene currentSecene;
	/** The scene with the name and picture sent; it becomes currentSecene on success. */
	private Scene modifiedScene;
	private RateHScrollView rateHScrollView;
	private LinearLayout scenes_ll;
	/**
	 * Static, so position and picture id are shared by every instance and outlive the activity.
	 * Position p shows picture p - 1, while positions 0, 1, 10 and 11 are blank spacers.
	 */
	private static int currentPicPos = 2;
	private static int currentPicId;
	private PicOnClickListener picOnClickListener;
	private SceneModifyReceiver sceneModifyReceiver;
	private EditText scene_Name_et;
	private SceneDao sceneDao;
	private List<Integer> scenePicId_list;
	private String sceneName;
	private List<Scene> scenes_list;
	private boolean sceneFlag = false;
	/** 重新发送房间管理指令判断 */
	private static final int TM_RESENT_WHAT = 91;
	/** 发送房间管理指令超时 */
	private static final int TM_TIMEOUT_WHAT = 92;
	/** 发送房间管理指令 */
	private byte[] cmd;

	/**
	 * Pixel size of one strip item; on a 960-pixel-wide screen width is 120 and height 180.
	 */
	private int width, height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_modify);
		width = ScreenPixel.SCREEN_WIDTH * 120 / 960;
		height = ScreenPixel.SCREEN_WIDTH * 120 / 640;
		initObject();
		// Registered here and unregistered in onDestroy, so replies are handled only while this
		// screen exists.
		BroadcastUtil.recBroadcast(sceneModifyReceiver, context, Constat.SCENEMODIFY_ACTION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZenlavexApplication.getInstance().setActivityFlag(20);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(sceneModifyReceiver, context);
	}

	private void initObject() {
		context = this;
		currentSecene = (Scene) getIntent().getSerializableExtra("scene");
		// The intent must carry a Scene under "scene"; its picture decides which item starts
		// highlighted.
		currentPicId = currentSecene.getPicId();
		scene_Name_et = (EditText) findViewById(R.id.scene_name);
		scene_Name_et.setText(currentSecene.getSceneName());
		showLeft_ib = (ImageView) findViewById(R.id.showLeftScene_ib);
		showRight_ib = (ImageView) findViewById(R.id.showRightScene_ib);
		scenes_ll = (LinearLayout) findViewById(R.id.scenes_ll);
		rateHScrollView = (RateHScrollView) findViewById(R.id.scene_hs);
		picOnClickListener = new PicOnClickListener();
		rateHScrollView.setOnTouchListener(new MoveSelectRooomListener());
		sceneModifyReceiver = new SceneModifyReceiver();
		sceneDao = new SceneDao(context);
		scenes_list = sceneDao.selAllScene();
		scenePicId_list = new ArrayList<Integer>();
		setPicsView();
	}
	private void setPicsView() {
		scenes_ll.removeAllViews();
		scenes_ll.addView(getView(-1, false));
		scenes_ll.addView(getView(-1, false));

		// i starts at 1 and is raised before use, so picture p lands at position p + 1 after the
		// two spacers; if currentPicId is outside 1 to 8, no item matches and currentPicPos keeps
		// its earlier value.
		int i = 1;
		Log.d(TAG, "setPicsView currentPicPos=" + currentPicPos);
		for (int picId = 1; picId <= 8; picId++) {
		    i++;
		    if(picId == currentPicId){
		        currentPicPos = i;
		        scenes_ll.addView(getView(picId, true));
		    }else{
		        scenes_ll.addView(getView(picId, false));
		    }
		}
		Log.d(TAG, "setPicsView currentPicPos=" + currentPicPos);
		scenes_ll.addView(getView(-1, false));
		scenes_ll.addView(getView(-1, false));

		// Posted 50 ms later so the scroll acts on the views just added. Scrolling (pos - 2)
		// widths leaves two items left of the selected one: for pos 4 it scrolls 2 widths and
		// picture 3 sits third from the left.
		handler.postDelayed(new Runnable() {
			public void run() {
				rateHScrollView.smoothScrollTo((currentPicPos-2) * width, 0);
			};
		}, 50);

	}

	/**
	 * 封装view
	 * @param picId
	 * 			情景图片标号[1~8]
	 * @param isSelected
	 * 			图片是否被选中
	 * @return
	 */
	private View getView(int picId, boolean isSelected) {
		View view = LayoutInflater.from(context).inflate(R.layout.scene_pic, null);
		int padding = ScreenPixel.SCREEN_WIDTH * 28 / 960;
		view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		// -1 makes an invisible spacer with no listener or tag; any other id outside 1 to 8 is
		// drawn as picture 1.
		if (-1 == picId) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setOnClickListener(picOnClickListener);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			if(1 > picId || picId > 8){
				picId = 1;
			}
			view.setTag(picId);
			imageView.setImageResource(SceneUtil.getSceneSelectorIdByScenePicId(picId, isSelected));
		}
		return view;
	}

	/**
	 * 情景图片点击监听器
	 */
	private class PicOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			currentPicId = (Integer) v.getTag();
			// Same mapping as setPicsView: picture 5 sits at position 6.
			currentPicPos =  currentPicId + 1;
			setPicsView();
			Log.d(TAG, "修改图片 picId=" + currentPicId);
		}
	}


	public void TopOnClick(View view) {
		System.out.println("返回和情景修改单击事件");
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.addScene_ib:
			sceneName = scene_Name_et.getText().toString();
			
			// A non-empty name must fit in 16 GBK bytes, where each Chinese character takes two,
			// so eight such characters at most; saving the same name and picture is refused.
			if(sceneName!=null &&!sceneName.equals("")){
				byte[] buf = null;
				try {
					buf = sceneName.getBytes("GBK");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if(buf.length>16){
					Log.d(TAG, "情景名称过长，大于16个字节");
					ToastUtil.showToast(context, "情景名称过长，大于16个字节");
					return;
				}
				if(sceneName.equals(currentSecene.getSceneName())
						&&currentSecene.getPicId()==currentPicId){
					Log.d(TAG, "情景名和情景图片标识未改变");
					ToastUtil.showToast(context, "情景名和情景图片标识未改变");
					return;
				}
			}else{
				Log.d(TAG, "情景名称不能为空");
				ToastUtil.showToast(context, "情景名称不能为空");
				return;
			}
			
			// The new name and picture go into a copy. The success reply makes it the current scene
			// and writes it to the database; until then a retry is compared with the old values.
			modifiedScene = new Scene();
			modifiedScene.setSceneNo(currentSecene.getSceneNo());
			modifiedScene.setSceneName(sceneName);
			modifiedScene.setPicId(currentPicId);
			TableManage tm = new TableManage();
			try {
				cmd = tm.getTableManagementReq(1, modifiedScene, "scene");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Both timers are queued before sending; the resend fires at 1 s and the failure toast
			// at 2 s unless a reply removes them first.
			handler.sendEmptyMessageDelayed(TM_RESENT_WHAT, 1000);
			handler.sendEmptyMessageDelayed(TM_TIMEOUT_WHAT, 2000);
			// A non-zero return from send gets one immediate second attempt.
			int sendFlag = MinaService.send(cmd);
			if(sendFlag!=0){
				MinaService.send(cmd);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 房间管理指令Hander处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Nothing queues this message again, so one save sends the command at most four times,
			// counting the immediate retries.
			case TM_RESENT_WHAT:
				Log.w(TAG, "重新发送房间管理指令");
				handler.removeMessages(TM_RESENT_WHAT);
				int sendRet = MinaService.send(cmd);
				if (sendRet != 0) {
					MinaService.send(cmd);
				}
				break;
			// Only reports failure; the screen stays open and a later success reply is still
			// applied.
			case TM_TIMEOUT_WHAT:
				Log.e(TAG, "房间管理超时");
				ToastUtil.showToast(context, R.string.fail);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 情景修改接收广播
	 */
	private class SceneModifyReceiver extends BroadcastReceiver{
		private byte[] buf;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive()-添加情景修改接收到广播----------------");
			int flag = intent.getIntExtra("flag", -1);
			buf = intent.getByteArrayExtra("receData");
			if (flag == MinaService.RECEIVE_DATA) {
				if (buf != null) {
					// Bytes 4 and 5 hold the reply type; a result other than 0 or 1 leaves both
					// timers running.
					char type1 = (char) (buf[4] & 0xFF);
					char type2 = (char) (buf[5] & 0xFF);
					if (type1 == 't' && type2 == 'm') {
						int result = (buf[7] & 0xFF);//0成功，1失败
						Log.d(TAG, "返回tm结果[" + result + "]");
						System.out.println("检测是否有数据返回");
						if(result == 0){
							handler.removeMessages(TM_RESENT_WHAT);// 关闭重发
							handler.removeMessages(TM_TIMEOUT_WHAT);
							currentSecene = modifiedScene;
							sceneDao.updScene(currentSecene.getSceneNo(), currentSecene.getSceneName(), currentSecene.getPicId());
							ToastUtil.showToast(context, "情景修改成功 ");
							finish();
						}else if(result == 1){
							handler.removeMessages(TM_RESENT_WHAT);
							handler.removeMessages(TM_TIMEOUT_WHAT);
							ToastUtil.showToast(context, "情景修改失败");
						}
					}
				}
			}
		}
		
	};
	
	
	private class MoveSelectRooomListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(final View view, final MotionEvent event) {
			// Snaps to the nearest picture after the finger lifts. If the remainder is more than
			// half an item width, it moves one item further. With width 120 and scrollX 250: num =
			// 2 and temp = 10, so pos = 4 and picture 3 is selected.
			// The event is recycled once this returns, so its action is read now.
			final int action = event.getAction();
			// Runs 70 ms after every touch event, but only ACTION_UP leads to a snap.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 手指离开屏幕时
					if (action == MotionEvent.ACTION_UP) {
						int scrollX = view.getScrollX();
						Log.d(TAG, "onTouch()-scrollX=" + scrollX +",width="+ width);
						int num = scrollX / width;// 滚动了几个条目
						int temp = scrollX % width;
						if(temp == 0){
							currentPicPos = num + 2;
						}else if (temp > width / 2) {
							currentPicPos = num + 3;
						} else {
							currentPicPos = num + 2;
						}
						// Same mapping as setPicsView; a position outside 2 to 9 gives an id that
						// highlights no picture.
						currentPicId = currentPicPos - 1;
						setPicsView();
					}
				}
			}, 70);
			// Returning false lets the scroll view keep handling the drag itself.
			return false;
		}
	}

	
	/**
	 * Arrows move one picture, stopping at position 2 (picture 1) and position 9 (picture 8); at
	 * position 9 the right arrow does nothing.
	 */
	public void showHidePic(View v) {
		if (v.getId() == R.id.showLeftScene_ib) {
			if ((currentPicPos - 1) >= 2) {
				currentPicPos--;
				currentPicId=currentPicPos-1;
				setPicsView();
			}
		} else {
			if ((currentPicPos + 1) <= 9) {
				currentPicPos++;
				currentPicId=currentPicPos-1;
				setPicsView();
			}
		}
	}

	private class HorizontalScrollViewListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			System.out.println("触发滚动--------");
			return false;
		}
	}
}
