/*
 * Vibrates the device for 100 ms as feedback for a key press.
 */
package com.zenlavex.rf.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	/** 按键震动 */
	public static void setVirbrator(Activity activity) {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}
}
