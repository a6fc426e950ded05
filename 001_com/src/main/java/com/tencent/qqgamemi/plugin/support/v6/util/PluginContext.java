/*
 * Static holder for one plugin's context, manager, helper, versions and info, filled by init from
 * a SupportPlugin; until init runs, the references stay null and the versions 0.
 */
package com.tencent.qqgamemi.plugin.support.v6.util;

import android.content.Context;

import com.tencent.component.plugin.PluginHelper;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.plugin.PluginManager;
import com.tencent.qqgamemi.plugin.support.v6.app.SupportPlugin;

import java.lang.ref.WeakReference;

/**
 * 用于方便插件的实现和调用的辅助类。
 * 通过PluginContext类可获得插件的Context、PluginManager和plugin版本等内容。
 */
public class PluginContext {
	private static WeakReference<PluginInfo> pluginInfoRef = null;
	
	public static Context appContext = null;
	
	public static PluginManager pluginManager = null;
	
	public static PluginHelper pluginHelper = null;
	
	public static int pluginVersion;
	
	public static int basePlatformVersion;
	
	/**
	 * 初始化PluginContext。
	 */
	public static void init(SupportPlugin plugin, PluginInfo info) {
		pluginVersion = plugin.getPluginHelper().currentVersion();
		try {
			// Any Throwable from this lookup falls back to the plugin's own version.
			basePlatformVersion = PluginManager.getBasePlatformVersion();
		} catch (Throwable e) {
			basePlatformVersion = pluginVersion;
		}
		appContext = plugin.getContext();
		pluginManager = plugin.getPluginManager();
		pluginHelper = plugin.getPluginHelper();
		// Held weakly, so getPluginInfo returns null before init or once the info has been
		// collected.
		pluginInfoRef = new WeakReference<PluginInfo>(info);
	}
	
	/**
	 * 获取初始化时传入的插件信息。
	 */
	public static PluginInfo getPluginInfo() {
		return pluginInfoRef != null ? pluginInfoRef.get() : null;
	}
}
