/*
 * Wraps LocalBroadcastManager so components inside the app exchange intents by action string.
 * recBroadcast registers a receiver for exactly one action, and the same receiver instance must
 * later go to unregisterBroadcast. The send methods carry int extras only.
 */
package com.zenlavex.rf.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastUtil {

	public static void recBroadcast(BroadcastReceiver mBroadcastReceiver,Context context,String action){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);  
		LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	public static void unregisterBroadcast(BroadcastReceiver mBroadcastReceiver,Context context){
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
	}
	
	public static void sendBroadcast(Context context,int flag,String action){
		Intent toService_intent = new Intent(action);
        toService_intent.putExtra("flag", flag);
		LocalBroadcastManager.getInstance(context).sendBroadcast(toService_intent);
	}
	
	/**
	 * The arguments land crosswise: sendBroadcast(ctx, 3, 7, action) sends "event"=3 and "flag"=7.
	 */
	public static void sendBroadcast(Context context,int flag,int flag2,String action){
		Intent toService_intent = new Intent(action);
        toService_intent.putExtra("flag", flag2);
        toService_intent.putExtra("event", flag);
		LocalBroadcastManager.getInstance(context).sendBroadcast(toService_intent);
	}
	
}
