/*
 * Captures the display size once, when the class is first loaded, for the adapters' size scaling.
 */
package com.zenlavex.rf.constat;

import android.content.res.Resources;

/**
 * 屏幕分辨率,各界面按960x640的设计尺寸等比缩放
 */
public class ScreenPixel {
	public static int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
}
