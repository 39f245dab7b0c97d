/*
 * Configures and shows PopupWindows. The common setup makes a popup focusable and touchable, lets
 * an outside touch close it, and applies the shared animation; the file also provides a
 * full-screen progress overlay and a room picker sized and placed as fractions of the screen. The
 * show methods return the new popup, which callers keep and later pass to disPopup.
 */
package com.zenlavex.rf.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.adapter.SelectRoomAdapter;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.ScreenPixel;

import java.util.List;

public class PopupWindowUtil {

	/**
	 * A null background leaves the popup's current background unchanged.
	 */
	public static void initPopup(PopupWindow popup,Drawable popup_bg){
		if(popup_bg!=null)
			popup.setBackgroundDrawable(popup_bg);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.popup_anim);
		popup.setTouchable(true);
		popup.setFocusable(true);	
	}
	
	public static void initPopup(PopupWindow popup,Context context){
		popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg));
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.popup_anim);
		popup.setTouchable(true);
		popup.setFocusable(true);	
	}
	
	public static void disPopup(PopupWindow popup){
		if(popup!=null&&popup.isShowing())
			popup.dismiss();
	}
	
	/**
	 * The passed popup is overwritten and never dismissed, so callers must store the return value.
	 * The context must be an Activity because of the cast below.
	 */
	public static PopupWindow showProgressPopup(Context context,PopupWindow progress_popup){
        View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
        progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progress_popup.setOutsideTouchable(true);
        progress_popup.setTouchable(true);
        progress_popup.setFocusable(true);
        progress_view.setBackgroundResource(R.drawable.tra_bg);
        progress_view.setBackgroundResource(R.drawable.tra_bg);
        // The screen's own window is the anchor: progress_view is not shown yet and has no window token.
        progress_popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        
        return progress_popup;
	}
	
	/**
	 * 弹出房间选择列表,房间项的点击由界面的selRoom处理
	 */
	public static PopupWindow showRoomPopup(Context context, List<Room> rooms_list) {
		View view = LayoutInflater.from(context).inflate(R.layout.select_room_popup, null);
		ListView selectRoom_lv = (ListView) view.findViewById(R.id.selectRoom_lv);
		selectRoom_lv.setAdapter(new SelectRoomAdapter(context, rooms_list));
		// Integer fractions of the screen: on 1920×1280 the popup is 508×482 and sits at x=1384,
		// y=132 from the top-left (NO_GRAVITY). ScreenPixel must hold the screen size before this
		// call.
		PopupWindow popup = new PopupWindow(view, ScreenPixel.SCREEN_WIDTH * 254 / 960,
				ScreenPixel.SCREEN_HEIGHT * 241 / 640);
		initPopup(popup, context.getResources().getDrawable(R.drawable.popup_bg));
		popup.showAtLocation(view, Gravity.NO_GRAVITY, ScreenPixel.SCREEN_WIDTH * 692 / 960,
				ScreenPixel.SCREEN_HEIGHT * 66 / 640);
		return popup;
	}

}
