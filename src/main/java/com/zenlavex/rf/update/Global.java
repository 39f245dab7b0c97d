package com.zenlavex.rf.update;

/**
 * 版本更新的全局信息
 */
public class Global {
	/** 本地版本号 */
	public static int localVersion = 0;
	/** 服务器上的版本号 */
	public static int serverVersion = 0;
	/** 下载的安装包保存路径 */
	public static String saveFileName;
}
