/*
 * Each call opens the preferences file afresh and either writes a single key or reads a single
 * key. Saves use a synchronous commit, and reads return null when the key was never written. The
 * gateway id and the UDP IP are stored independently, so either one can be set without the other.
 */
package com.zenlavex.rf.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Static helpers that keep the gateway id and UDP IP in the private "ZENLAVEX" preferences file,
 * under the keys GATEWAYID and UDPIP.
 */
public class UserStorage {
	
	private static final String TAG = UserStorage.class.getSimpleName();
	
	public static void saveGatewayId(Context context,String gatewayId){
		Log.d(TAG, "saveGatewayId()-gatewayId="+gatewayId);
		SharedPreferences sp=context.getSharedPreferences("ZENLAVEX",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("GATEWAYID", gatewayId);
		// commit writes synchronously and returns whether it succeeded; that result is only
		// logged, and the method returns nothing.
		Log.d(TAG, "是否保存成功："+editor.commit());
	}
	
	public static String getGatewayId(Context context)
	{
		Log.e(TAG, "getGatewayId()-context="+context);
		SharedPreferences sp=context.getSharedPreferences("ZENLAVEX",Context.MODE_PRIVATE);
		Log.e(TAG, "getGatewayId()-sp="+sp);
		// A key that was never saved yields the default null.
		return sp!=null?sp.getString("GATEWAYID", null):null;
	}

	/**保存udpIp
	 */
	public static void saveUdpIp(Context context,String udpIp){
		Log.d(TAG, "saveUdpIp()-udpIp="+udpIp);
		SharedPreferences sp=context.getSharedPreferences("ZENLAVEX",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("UDPIP", udpIp);
		Log.d(TAG, "是否保存成功："+editor.commit());
	}
	
	/**获取udpIp
	 */
	public static String getUdpIp(Context context)
	{
		Log.e(TAG, "getUdpIp()-context="+context);
		// Starts as null so that a failure to open the file falls through to a null result instead
		// of an exception.
		SharedPreferences sp = null;
		try {
			sp = context.getSharedPreferences("ZENLAVEX",Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(TAG, "getUdpIp()-sp="+sp);
		// Returns null if opening failed or if the key has never been saved.
		return sp!=null?sp.getString("UDPIP", null):null;
	}

}
