/*
 * Resets the plugin's record panel only after a screen orientation change. The reset runs at once
 * when the RecordPluginMorThread instance reports isOurGame. Otherwise it sets
 * mPendingResetRecordPanel so the reset waits. An unchanged orientation only logs.
 */
package com.tencent.qqgamemi.srp;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.RecordPluginMorThread;

/**
 * SCRPlugin中ResetRecordRunnable
 */
class ResetRecordRunnable implements Runnable
{
	final SCRPlugin plugin;

	ResetRecordRunnable(SCRPlugin scrPlugin)
	{
		this.plugin = scrPlugin;
	}

	@Override
	public void run()
	{
		if (plugin.isScreenOrientationChange())
		{
			LogUtil.i("SCRPlugin|Qmi", "resetRecordBtn=====");
			if (RecordPluginMorThread.getInstance(plugin.getContext()).isOurGame())
			{
				plugin.doResetRecordPanel();
			}
			else
			{
				plugin.mPendingResetRecordPanel = true;
				LogUtil.w("SCRPlugin|Qmi", "isOurGame false");
			}
		}
		else
		{
			LogUtil.i("SCRPlugin|Qmi", "No resetRecordBtn=====");
		}
	}
}
