/*
 * Broadcast receiver that maps the screen-on, screen-off and user-present actions to the matching
 * method of its monitor's current callback and ignores any other action. The most recent action is
 * kept in lastAction.
 */
package com.tencent.qqgamemi.srp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 安卓系统下的屏幕事件监听
 */
class ScreenStateReceiver extends BroadcastReceiver {

	final ScreenStateMonitor manager;

	private String lastAction = null;

	ScreenStateReceiver(ScreenStateMonitor m) {
		super();
		this.manager = m;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		lastAction = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
			manager.callback.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
			manager.callback.onScreenOff();
		} else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
			manager.callback.onUserPresent();
		}
	}
}
