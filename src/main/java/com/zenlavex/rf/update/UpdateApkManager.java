/*
 * Checks a remote XML version descriptor against the installed package's version code and, when
 * the server's number is higher, offers an update dialog. checkVersionUpdate drives the flow.
 * First, checkVersion fills the shared static mHashMap and the Global version fields. Then the
 * dialog text is picked from that map by UI language, and the stored download state in the
 * "setting" preferences decides whether showDialog runs. Choosing the positive button starts a
 * ThreadDownLoad, and both buttons dismiss the dialog. checkVersion connects and reads on the
 * calling thread, so the caller decides which thread that is.
 */
package com.zenlavex.rf.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.zenlavex.rf.activitys.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class UpdateApkManager {
	
	private Context context;
	private static String TAG = "UpdateApkManager";
	/**
	 * Static, so every instance sees the map from the most recent successful parse. The keys read
	 * here are "message", "message_en" and "version".
	 */
	static HashMap<String, String> mHashMap;
	/**
	 * Built in checkVersionUpdate; until then showDialog does nothing because of its null check.
	 */
	Dialog updatedialog;
	private Resources resources;
	
	public UpdateApkManager(Context context) {	
		this.context = context;
		resources = context.getResources();
	}

	/**
	 * 从服务器获取版本信息并进行比较
	 */
	public void checkVersionUpdate() {
		
		if (checkVersion()) {
			
			
			Log.e(TAG, "checkVersionUpdate()");
			String message = null;
			// A build whose en string resource is "cn" shows the Chinese text; any other build
			// uses message_en and falls back to message when message_en is missing or empty.
			if(context.getString(R.string.en).equals("cn")){
				message = mHashMap.get("message");
			}else{
				message = mHashMap.get("message_en");
				if(message==null||message.length()==0){
					message = mHashMap.get("message");
				}
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			
			dialog.setTitle(resources.getString(R.string.version_update)).setMessage(message).setPositiveButton(resources.getString(R.string.update_now), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ThreadDownLoad td = new ThreadDownLoad(context);
					td.start();
					dialog.dismiss();
				}
			}).setNegativeButton(resources.getString(R.string.latter_update), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			updatedialog = dialog.create();
			try {
				//根据下载状态和上次下载时间决定是否弹出对话框
				if (context.getSharedPreferences("setting", Context.MODE_PRIVATE).contains("downloadFlag")) {
					int flag = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("downloadFlag", -1);
					long crnttime = System.currentTimeMillis();
					if ((crnttime - context.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("downloadtime", -1) > 10 * 1000) && (crnttime - context.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("downloadtime", -1) < 1 * 60 * 60 * 1000)) {
						showDialog();
					} else if (flag == 2) {
						if (updatedialog != null && updatedialog.isShowing()) {
							updatedialog.cancel();
						}
					} else {
						showDialog();
					}
				} else {
					showDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showDialog();
			}
		}
	
	}

	public boolean checkVersion() {
		
		boolean isNeedUpdate = false;
		// Refreshes Global.localVersion first so the comparison below uses the installed version
		// code.
		getVersionName(context);
		HttpURLConnection conn = null;
		try {
			String path ="https://updates.example/software/android/smarthome.xml";
			
			URL myurl = new URL(path);
			conn = (HttpURLConnection) myurl.openConnection();
			
			conn.setRequestProperty("contentType", "GBK");
			conn.setDoInput(true);
			conn.connect();
			InputStream inStream = conn.getInputStream();
			
			ParseXmlService service = new ParseXmlService();
			mHashMap = service.parseXml(inStream);

			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any connection or parse failure no update is reported, and mHashMap is not
			// reassigned.
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		if (null != mHashMap) {
			// Precondition: "version" must be a decimal integer string. This line is outside the
			// try, so a missing or non-numeric value throws out of checkVersion.
			Global.serverVersion = Integer.valueOf(mHashMap.get("version"));		
			Log.d("DEBUG", "版本号" + Global.serverVersion + "|" + Global.localVersion);
			// Strictly less than: local 12 and server 12 gives false, while server 13 gives true.
			if (Global.localVersion < Global.serverVersion) {
				isNeedUpdate = true;
			} else {
				isNeedUpdate = false;
			}		
		}
		
		return isNeedUpdate;
	}
	
	/**
	 * 显示更新对话框，失败时重试
	 */
	private void showDialog() {	
		Log.e(TAG, "showDialog()");
		// Tries show() up to 5 times, pausing 200 ms after each failure and stopping at the first
		// success; a dialog already showing is left alone.
		if (updatedialog != null && !updatedialog.isShowing()) {	
			Log.e(TAG, "updatedialog != null && !updatedialog.isShowing()");
			for (int i = 0; i < 5; i++)
				try {
					updatedialog.show();
					break;
				} catch (Exception e) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
					}
					e.printStackTrace();
				}
		}
	}

	/**
	 * 检查是否需要更新
	 * @return
	 */
	private boolean isNeedUpdate() {	
		getVersionName(context);
		return checkVersion();	
	}

	/**
	 * 获取当前应用程序的版本号
	 * @param context
	 * @return
	 */
	private String getVersionName(Context context) {
		String versionName = "";
		try {
			// The version code goes only into Global.localVersion; if the package is not found,
			// the previous value stays.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.zenlavex.rf.activitys", 0);
			Global.localVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private void installApk() {
		
		File apkfile = new File(Global.saveFileName);
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			context.startActivity(i);
		}
	}
	
}
