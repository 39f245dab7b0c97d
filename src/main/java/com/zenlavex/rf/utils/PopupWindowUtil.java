package com.zenlavex.rf.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zenlavex.rf.activitys.R;

public class PopupWindowUtil {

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
	
	public static PopupWindow showProgressPopup(Context context,PopupWindow progress_popup){
        View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
        progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progress_popup.setOutsideTouchable(true);
        progress_popup.setTouchable(true);
        progress_popup.setFocusable(true);
        progress_view.setBackgroundResource(R.drawable.tra_bg);
        progress_view.setBackgroundResource(R.drawable.tra_bg);
        progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
        
        return progress_popup;
	}
	
}
