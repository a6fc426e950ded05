/*
 * Turns screen events into plugin state. Screen-on and user-present both set mIsScreenOn and start
 * the RecordPluginMorThread instance. Screen-off clears the flag, stops that thread and calls
 * onEnterBackground. The class implements both ScreenStateCallback and
 * ScreenObserver.ScreenStateListener, so either event source drives the same handling.
 */
package com.tencent.qqgamemi.srp;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.RecordPluginMorThread;
import com.tencent.qqgamemi.observer.ScreenObserver;

/**
 * SCRPlugin中的ScreenEvent处理
 */
class ScreenEventHandler implements ScreenStateCallback, ScreenObserver.ScreenStateListener
{
	final SCRPlugin plugin;

	ScreenEventHandler(SCRPlugin scrPlugin)
	{
		this.plugin = scrPlugin;
	}

	@Override
	public void onScreenOn()
	{
		LogUtil.i("SCRPlugin|Qmi", "onScreenOn===");
		plugin.mIsScreenOn = true;
		RecordPluginMorThread.getInstance(plugin.getContext()).startThread();
	}

	@Override
	public void onScreenOff()
	{
		// The monitor thread stops before the plugin enters background.
		LogUtil.i("SCRPlugin|Qmi", "onScreenOff===");
		plugin.mIsScreenOn = false;
		RecordPluginMorThread.getInstance(plugin.getContext()).stopThread();
		plugin.onEnterBackground();
	}

	@Override
	public void onUserPresent()
	{
		LogUtil.i("SCRPlugin|Qmi", "onUserPresent===");
		plugin.mIsScreenOn = true;
		RecordPluginMorThread.getInstance(plugin.getContext()).startThread();
	}
}
