/*
 * Holds a fixed array of fourteen game package names, and reports whether the running app is built
 * debuggable, caching that answer in a static.
 */
package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class GameAppChecker {
	public static String[] GAME_PACKAGE_NAMES = { "com.tencent.game.SSGame",
			"com.tencent.peng",
			"com.qqgame.happymj",
			"com.tencent.game.rhythmmaster",
			"com.king.candycrushsaga",
			"com.tencent.game.VXDGame",
			"com.tencent.tmgp.ttlz",
			"com.tencent.qqgame.qqTexaswvga",
			"com.tencent.tmgp.vdefense",
			"com.tencent.tmgp.hsxy",
			
			"com.tencent.fruitninja",
			"com.tencent.tmgp.zhanxian",
			"com.tencent.kittypong",
			"com.tencent.Alice"
		};
	
	/**
	 * null means the flag has not been computed yet.
	 */
	private static Boolean debuggable = null;
	
	public static boolean isDebuggable(Context context) {
    	// Only the first call's context is read; later calls return the cached value.
    	if (debuggable == null) {
	    	ApplicationInfo appInfo = context.getApplicationInfo();
	    	// A null ApplicationInfo counts as not debuggable.
	    	debuggable = (appInfo != null && ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
    	}
    	return debuggable;
    }
}
