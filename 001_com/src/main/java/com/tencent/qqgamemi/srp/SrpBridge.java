/*
 * SrpTarget implementation that only stores the GameInfo passed to its constructor.
 */
package com.tencent.qqgamemi.srp;

import com.tencent.qqgamemi.QMiCommon.GameInfo;

public class SrpBridge implements SrpTarget
{
	private GameInfo plugin;

	public SrpBridge(GameInfo plugin)
	{
		this.plugin = plugin;
	}

}
