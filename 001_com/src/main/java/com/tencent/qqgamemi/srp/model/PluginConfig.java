/*
 * Static fields shared across the plugin.
 */
package com.tencent.qqgamemi.srp.model;

import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.SrpTarget;
import com.tencent.qqgamemi.srp.util.FileUtil;

public class PluginConfig {
	
	public static SrpTarget listener;
	
	public static int count = 0;
	
	/**
	 * Computed when the class loads, so the plugin context must exist before PluginConfig is first
	 * used.
	 */
	public static final String commonPath =FileUtil.getStoragePath(SCRPlugin.getInstance().getContext(), "/Tencent/shouyoubao/common");
}
