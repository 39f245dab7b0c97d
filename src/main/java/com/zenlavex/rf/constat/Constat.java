/*
 * Holds the selected room shared across the app and the broadcast action strings that each screen
 * listens on for gateway responses. ROOMNO is a plain mutable static, so every screen reads and
 * writes the same value.
 */
package com.zenlavex.rf.constat;

/**
 * 全局常量:当前选择的房间及各界面接收网关回应的广播action
 */
public class Constat {
	/** 当前选择的房间号,-1表示还没有选择 */
	public static int ROOMNO = -1;

	/**
	 * Each action string must stay distinct, so that a broadcast reaches only receivers registered
	 * for that screen's action. A new screen needs a new, different string.
	 */
	public static final String TV_ACTION = "com.zenlavex.rf.TV_ACTION";
	public static final String AIR_ACTION = "com.zenlavex.rf.AIR_ACTION";
	public static final String CURTAIN_ACTION = "com.zenlavex.rf.CURTAIN_ACTION";
	public static final String CAMERA_ACTION = "com.zenlavex.rf.CAMERA_ACTION";
	public static final String DEVICESLIST_ACTION = "com.zenlavex.rf.DEVICESLIST_ACTION";
	public static final String ROOMSLIST_ACTION = "com.zenlavex.rf.ROOMSLIST_ACTION";
	public static final String SCENE_ACTION = "com.zenlavex.rf.SCENE_ACTION";
	public static final String SECURITY_ACTION = "com.zenlavex.rf.SECURITY_ACTION";
	public static final String TIMINGSLIST_ACTION = "com.zenlavex.rf.TIMINGSLIST_ACTION";
	public static final String SCENEMODIFY_ACTION = "com.zenlavex.rf.SCENEMODIFY_ACTION";
	public static final String CAMERAMODIFY_ACTION = "com.zenlavex.rf.CAMERAMODIFY_ACTION";
	public static final String MAIN_ACTION = "com.zenlavex.rf.MAIN_ACTION";
	public static final String LIGHT_ACTION = "com.zenlavex.rf.LIGHT_ACTION";
	public static final String DEVICEADD_ACTION = "com.zenlavex.rf.DEVICEADD_ACTION";
	public static final String ROOM_ACTION = "com.zenlavex.rf.ROOM_ACTION";
	public static final String CRONTAB_ACTION = "com.zenlavex.rf.CRONTAB_ACTION";
}
