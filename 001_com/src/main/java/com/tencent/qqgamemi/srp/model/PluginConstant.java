/*
 * Holds plugin-wide settings: a mutable database version and a platform API reference set at
 * runtime, plus fixed database and table version numbers such as the one VideoDescribeInfo's
 * @Table uses.
 */
package com.tencent.qqgamemi.srp.model;

public class PluginConstant
{
	// 当前数据库版本
	public static int currentVersion = 0;

	// 平台接口，SCRPlugin.onStart 设置
	public static com.tencent.qqgamemi.srp.IPlatformApi platformApi;

	// 加密常量
	public static final String TEA_KEY = "TEA_KEY_16_BYTES";
	
	// 数据库版本
	public static final int DB_VERSION = 2;
	
	// 公共数据库版本
	public static final int DB_COMMON_ENCRYPTION_VERSION = 1; // 收录的加密字符串
	public static final int DB_COMMON_VIDEOINFO_VERSION = 1; // 视频放置情况
	public static final int DB_COMMON_DESCRIBE_VERSION = 2; // 视频描述
	public static final int DB_COMMON_REPORTDATA_VERSION = 3; // 问题上报
}
