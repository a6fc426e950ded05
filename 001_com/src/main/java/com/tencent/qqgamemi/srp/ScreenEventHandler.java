package com.tencent.qqgamemi.srp;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameChecker;

/**
 * SCRPlugin中的ScreenEvent处理
 */
class ScreenEventHandler implements ScreenStateCallback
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
		GameChecker.from(plugin.getContext()).onScreenOn();
	}

	@Override
	public void onScreenOff()
	{
		// GameChecker is told about screen off before the plugin enters background.
		LogUtil.i("SCRPlugin|Qmi", "onScreenOff===");
		plugin.mIsScreenOn = false;
		GameChecker.from(plugin.getContext()).onScreenOff();
		plugin.onEnterBackground();
	}

	@Override
	public void onUserPresent()
	{
		LogUtil.i("SCRPlugin|Qmi", "onUserPresent===");
		plugin.mIsScreenOn = true;
		GameChecker.from(plugin.getContext()).onScreenOn();
	}
}
