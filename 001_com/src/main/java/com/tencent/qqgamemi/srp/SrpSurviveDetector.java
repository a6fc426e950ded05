/*
 * Plugin survive detector whose isSurvivable check always returns true.
 */
package com.tencent.qqgamemi.srp;

import com.tencent.component.plugin.PluginSurviveDetector;

public class SrpSurviveDetector extends PluginSurviveDetector
{
	@Override
	public boolean isSurvivable()
	{
		return true;
	}

}
