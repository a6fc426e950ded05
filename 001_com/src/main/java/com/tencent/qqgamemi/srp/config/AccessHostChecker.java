package com.tencent.qqgamemi.srp.config;

import android.content.Context;

import com.tencent.qqgamemi.pbware.core.ServiceHelper;

public class AccessHostChecker {
	private static ServiceHelper configManager;
	
	/**
	 * Returns true only when the context is non-null and an "access_host" config exists. The
	 * ServiceHelper is built from the first non-null context and reused.
	 */
	public static boolean hasAccessHost(Context context) {
		if(context != null) {
			if(configManager == null) {
				configManager=new ServiceHelper(context);
			}
			if(configManager.getConfig("access_host") != null) {
				return true;
			}
		}
		return false;
	}
}
