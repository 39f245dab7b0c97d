/*
 * Maps device type display names from the device_type string array to the sparse numeric codes 0,
 * 1, 4, 5, 6, 8, 13, 14 and 15 that DeviceUtil also uses. getAllDeviceType returns a new list in
 * resource order.
 */
package com.zenlavex.rf.utils;

import android.content.Context;

import com.zenlavex.rf.activitys.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeUtil {
	
	public static List<String> getAllDeviceType(Context context){
		List<String> deviceType_list = new ArrayList<String>();
		
		String[] deviceTypeArr = context.getResources().getStringArray(R.array.device_type);
		for (String deviceTypeName : deviceTypeArr) {
			deviceType_list.add(deviceTypeName);
		}
		
		return deviceType_list;
	}
	
	public static int getDeviceTypeByDeviceTypeName(String deviceTypeName,Context context){
		int deviceType = -1;
		
		String[] deviceTypeArr = context.getResources().getStringArray(R.array.device_type);
		
		// The position in the array decides the code: index 2 gives 4 and index 8 gives 15. A null
		// name, or a name that matches no entry, gives -1; the array must have entries up to each
		// index that is reached.
		if(deviceTypeName!=null&&deviceTypeArr[0].equals(deviceTypeName))
			deviceType = 0;
		else if(deviceTypeName!=null&&deviceTypeArr[1].equals(deviceTypeName))
			deviceType = 1;
		else if(deviceTypeName!=null&&deviceTypeArr[2].equals(deviceTypeName))
			deviceType = 4;
		else if(deviceTypeName!=null&&deviceTypeArr[3].equals(deviceTypeName))
			deviceType = 5;
		else if(deviceTypeName!=null&&deviceTypeArr[4].equals(deviceTypeName))
			deviceType = 6;
		else if(deviceTypeName!=null&&deviceTypeArr[5].equals(deviceTypeName))
			deviceType = 8;
		else if(deviceTypeName!=null&&deviceTypeArr[6].equals(deviceTypeName))
			deviceType = 13;
		else if(deviceTypeName!=null&&deviceTypeArr[7].equals(deviceTypeName))
			deviceType = 14;
		else if(deviceTypeName!=null&&deviceTypeArr[8].equals(deviceTypeName))
			deviceType = 15;
		
		return deviceType;		
	}
}
