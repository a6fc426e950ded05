/*
 * Static holder for plugin-wide values, filled by init from SupportPlugin.onCreate so they can be
 * read without a plugin reference.
 */
package com.tencent.qqgamemi.plugin.support.v6.utils;

import android.content.Context;

import com.tencent.component.plugin.PluginHelper;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.plugin.PluginManager;
import com.tencent.qqgamemi.plugin.support.v6.app.SupportPlugin;

import java.lang.ref.WeakReference;

public class SupportUtil {
	private static WeakReference<PluginInfo> pluginInfoWeakReference;
	public static int currentVersion;
	public static int currentBasePlatformVersion;
	public static Context pluginContext;
	public static PluginManager pluginManager;
	public static PluginHelper pluginHelper;

	public static void init(SupportPlugin plugin, PluginInfo pluginInfo) {
		currentVersion = plugin.getPluginHelper().currentVersion();
		// Throwable is caught so a platform lacking getBasePlatformVersion, which raises an Error
		// rather than an Exception, falls back to the plugin's own version.
		try {
			// 部分版本可能没有这个方法
			currentBasePlatformVersion = PluginManager.getBasePlatformVersion();
		} catch (Throwable e) {
			currentBasePlatformVersion = currentVersion;
		}
		pluginContext = plugin.getContext();
		pluginManager = plugin.getPluginManager();
		pluginHelper = plugin.getPluginHelper();
		// Only weakly held, so getPluginInfo returns null before init or once the PluginInfo has
		// been collected.
		pluginInfoWeakReference = new WeakReference<PluginInfo>(pluginInfo);
	}

	public static PluginInfo getPluginInfo() {
		return pluginInfoWeakReference != null ? pluginInfoWeakReference.get() : null;
	}
}
