/*
 * Keeps plugin-wide handles in static fields that init fills, so readers see nulls and zeros until
 * init has run. The PluginInfo is held weakly, so getPluginInfo can return null once nothing else
 * keeps it alive.
 */
package com.tencent.qqgamemi.plugin.support.v6.stats;

import android.content.Context;

import com.tencent.component.plugin.PluginHelper;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.plugin.PluginManager;
import com.tencent.qqgamemi.plugin.support.v6.app.SupportPlugin;

import java.lang.ref.WeakReference;

public class PluginState {
	public static Context hostContext;
	public static PluginHelper pluginHelper;
	public static PluginManager pluginManager;
	private static WeakReference<PluginInfo> pluginInfoRef;
	public static int basePlatformVersion;
	public static int pluginVersion;

	public static void init(SupportPlugin plugin, PluginInfo info) {
		pluginVersion = plugin.getPluginHelper().currentVersion();
		try {
			basePlatformVersion = PluginManager.getBasePlatformVersion();
		} catch (Throwable e) {
			basePlatformVersion = pluginVersion;
		}
		hostContext = plugin.getContext();
		pluginManager = plugin.getPluginManager();
		pluginHelper = plugin.getPluginHelper();
		pluginInfoRef = new WeakReference<PluginInfo>(info);
	}

	public static PluginInfo getPluginInfo() {
		if (pluginInfoRef != null) {
			return pluginInfoRef.get();
		}
		return null;
	}
}
