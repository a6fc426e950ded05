package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Intent;

/**
 * The intent that starts a FloatPanel through FloatViewManager: its component names the panel
 * class, and its launch mode says how FloatViewStack places it (1 standard, 2 single top,
 * 3 single task).
 */
public class FloatViewIntent extends Intent {

	private int mLaunchMode = 1;

	public int getLaunchMode() {
		return mLaunchMode;
	}
}
