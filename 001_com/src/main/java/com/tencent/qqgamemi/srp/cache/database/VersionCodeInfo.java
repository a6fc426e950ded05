/*
 * Holds database version numbers and a TEA key string as constants, plus the mutable
 * currentVersion.
 */
package com.tencent.qqgamemi.srp.cache.database;

public class VersionCodeInfo {
	public static final int DB_COMMON_REPORTDATA_VERSION = 3;

	public static final int DB_VERSION = 2;

	/**
	 * QMiEntityManagerFactory reads this to choose the factory call. It stays 0 until some code
	 * assigns it.
	 */
	public static int currentVersion;

	public static final int DB_COMMON_DESCRIBE_VERSION = 2;

	public static final int DB_COMMON_ENCRYPTION_VERSION = 1;

	public static final int DB_COMMON_VIDEOINFO_VERSION = 1;

	public static final int DB_COMMON_VIDEOUPLOADERTASK_VERSION = 1;

	public static final String TEA_KEY = "YOUR_TEA_KEY_16B";

}
