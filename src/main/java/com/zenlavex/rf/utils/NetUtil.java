/*
 * Reads connectivity from ConnectivityManager's active network and finds a non-loopback IPv4
 * address. checkNet and judgeNetConnect give the same code: -1 for none, 1 for Wi-Fi and 2 for any
 * other connected type.
 */
package com.zenlavex.rf.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetUtil {
	
	// 检测网络连接状态（-1无连接   1WiFi   2移动网络）
		public static int checkNet(Context context) {
			int netState = -1;
			ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo networkInfo = con.getActiveNetworkInfo();
			// Both available and connected are required; the unbraced if covers the whole inner
			// if/else.
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netState = 1;
				} else {
					netState = 2;
				}
			return netState;
		}
		
		public static int judgeNetConnect(Context context) {
			int netState = -1;
			ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo networkInfo = con.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netState = 1;
				} else {
					netState = 2;
				}
			return netState;
		}
		
		/**
		 * Returns the first non-loopback IPv4 address in the platform's interface order, so with
		 * both Wi-Fi and cellular up, whichever is listed first wins. It returns "" when none is
		 * found or any exception occurs.
		 */
		public static String getPsdnIp() {
			try {
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				while (en.hasMoreElements()) {
					NetworkInterface intf = en.nextElement(); 
					Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); 
					while (enumIpAddr.hasMoreElements()) {
						InetAddress inetAddress = enumIpAddr.nextElement(); 
						if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
							return (inetAddress).getHostAddress().toString();
						}
					}
				}
			} catch (Exception ex) {
			}
			return "";
		}

}
