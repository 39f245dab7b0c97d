/*
 * Downloads the installer from the url in UpdateApkManager.mHashMap to Global.saveFileName on a
 * background thread, recording its progress in the "setting" preferences. When it finishes, it
 * posts a toast to the main thread.
 */
package com.zenlavex.rf.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载smarthome.xml中url指向的安装包,保存到Global.saveFileName。
 * 下载状态保存在"setting"中:downloadFlag 1下载中、2下载成功、3下载失败,downloadtime为开始下载的时间
 */
public class ThreadDownLoad extends Thread {
	private static final String TAG = "ThreadDownLoad";
	private Context context;

	public ThreadDownLoad(Context context) {
		this.context = context;
		// The path is set once, in the app's external files directory, and later downloads reuse
		// it.
		if (Global.saveFileName == null) {
			Global.saveFileName = new File(context.getExternalFilesDir(null), "smarthome.apk").getPath();
		}
	}

	@Override
	public void run() {
		SharedPreferences setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// commit writes synchronously, so the "downloading" state is stored before any network
		// access starts.
		setting.edit().putInt("downloadFlag", 1).putLong("downloadtime", System.currentTimeMillis()).commit();
		// The flag starts at the failure value. Only a complete copy reaches the line that sets
		// success, so any exception leaves 3.
		int flag = 3;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UpdateApkManager.mHashMap.get("url")).openConnection();
			InputStream in = conn.getInputStream();
			File apkFile = new File(Global.saveFileName);
			// Creates the directory if it is missing, so that FileOutputStream can create the
			// file.
			apkFile.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			for (int len = in.read(buf); len != -1; len = in.read(buf)) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			flag = 2;
		} catch (Exception e) {
			Log.e(TAG, "下载失败", e);
		}
		setting.edit().putInt("downloadFlag", flag).commit();
		final int toastId = flag == 2 ? R.string.download_success : R.string.download_fail;
		// A toast needs a looper thread, and this download thread has none, so the toast is posted
		// to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(context, toastId);
			}
		});
	}
}
