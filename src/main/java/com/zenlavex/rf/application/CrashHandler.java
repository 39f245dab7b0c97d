/*
 * Installs itself as the process-wide default uncaught exception handler. For each crash it logs
 * the exception and appends the time, thread name and stack trace to crash.log in the app's files
 * directory. It then passes the exception to whichever handler was installed before it.
 * setCustomCrashHanler must have run before a crash for the file to be written.
 */
package com.zenlavex.rf.application;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 未捕获异常处理:记录日志并保存到应用files目录下的crash.log,再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void setCustomCrashHanler(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second call would store this handler as its own predecessor, and
		// uncaughtException would then call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaughtException()-" + thread.getName(), ex);
		try {
			// The file is opened in append mode, so crashes build up in one file. A null context
			// or an I/O error lands in the catch and is only logged.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(new File(context.getFilesDir(), "crash.log"), true), "UTF-8"));
			writer.println(new Date() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e(TAG, "保存异常信息失败", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
