/*
 * Shows a short toast from a string resource id or from plain text.
 */
package com.zenlavex.rf.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context context, int strId) {
		Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
}
