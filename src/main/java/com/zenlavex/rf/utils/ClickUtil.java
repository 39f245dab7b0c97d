/*
 * Rejects repeated clicks by comparing the current time with the last recorded click, held in one
 * static field shared by both overloads.
 */
package com.zenlavex.rf.utils;

public class ClickUtil {
	
	private static long lastClickTime;


	public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (0 < timeD && timeD < 500) {   
            return true;  
        }   
           
        return false;  
    }  

	/**
	 * The time is recorded only when a click is accepted. With s=1000, clicks at 0, 400 and 1100
	 * ms give false, true and false, because 1100 is measured from 0.
	 */
	public static boolean isFastDoubleClick(int s) {
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < s) {  
            return true;  
        }  
        lastClickTime = time;   
        return false;
    }  
}
