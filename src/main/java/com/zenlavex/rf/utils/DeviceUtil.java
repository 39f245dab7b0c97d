/*
 * Translates numeric device type codes into a list icon id, a detail drawable and a fixed Chinese
 * name. Codes 0 and 1 share an icon.
 */
package com.zenlavex.rf.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenlavex.rf.activitys.R;

public class DeviceUtil {
	
	/**
	 * Any code outside the listed ones returns -1, and that includes 15 in this overload.
	 */
	public static int getDevicePicIdByDeviceType(int deviceType){
		int devicePicId = -1;
		if(deviceType==0)
			devicePicId = R.drawable.light_n;
		else if(deviceType==1)
			devicePicId = R.drawable.light_n;
		else if(deviceType==4)
			devicePicId = R.drawable.socket_n;
		else if(deviceType==5)
			devicePicId = R.drawable.air_n;
		else if(deviceType==6)
			devicePicId = R.drawable.tv_n;
		else if(deviceType==8)
			devicePicId = R.drawable.curtain_n;
		else if(deviceType==13)
			devicePicId = R.drawable.scene_n;
		else if(deviceType==14)
			devicePicId = R.drawable.camera_n;
		
		return devicePicId;
	}
	
	/**
	 * Callers must pass a listed code, since any other value sends -1 into getDrawable. Code 13
	 * uses the same scene_n image as the list icon.
	 */
	public static Drawable getDevicePicIdByDeviceType(Context context,int deviceType){
		int devicePicId = -1;
		Log.d("DeviceUtil", "deviceType="+deviceType);
		if(deviceType==0)
			devicePicId = R.drawable.d_light_n;
		else if(deviceType==1)
			devicePicId = R.drawable.d_light_n;
		else if(deviceType==4)
			devicePicId = R.drawable.d_socket_n;
		else if(deviceType==5)
			devicePicId = R.drawable.d_air_n;
		else if(deviceType==6)
			devicePicId = R.drawable.d_tv_n;
		else if(deviceType==8)
			devicePicId = R.drawable.d_curtain_n;
		else if(deviceType==13)
			devicePicId = R.drawable.scene_n;
		else if(deviceType==14)
			devicePicId = R.drawable.d_camera_n;
		else if(deviceType==15)
			devicePicId = R.drawable.d_screen_n;
		
		return context.getResources().getDrawable(devicePicId);
	}
	
	public static String getDeviceTypeName(int deviceType){
		String deviceTypeName = null;
		
		// Unlisted codes return null.
		switch (deviceType) {
		case 0:
			deviceTypeName = "调光灯";
			break;

		case 1:
			deviceTypeName = "普通灯光";
			break;
			
		case 4:
			deviceTypeName = "插座";
			break;
			
		case 5:
			deviceTypeName = "空调";
			break;
			
		case 6:
			deviceTypeName = "电视";
			break;
			
		case 8:
			deviceTypeName = "窗帘";
			break;
			
		case 13:
			deviceTypeName = "情景模式";
			break;
			
		case 14:
			deviceTypeName = "摄像头";
			break;
			
		case 15:
			deviceTypeName = "幕布";
			break;
			
		default:
			break;
		}
		
		return deviceTypeName;
	}

}
