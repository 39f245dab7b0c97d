/*
 * Returns a new list of the two fixed main-menu labels, home management first and system settings
 * second.
 */
package com.zenlavex.rf.utils;

import java.util.ArrayList;
import java.util.List;

public class MenuData {
	
	public static List<String> menuData(){
		
		List<String> names_list = new ArrayList<String>();
		
		names_list.add("家居管理");
		names_list.add("系统设置");
		
		return names_list;
	}

}
