/*
 * Singleton that listens for Android screen broadcasts through a ScreenStateReceiver and forwards
 * them to one ScreenStateCallback. start stores the callback, registers the receiver, then reports
 * the current screen state at once, so the callback learns the state before any broadcast arrives.
 * stop unregisters the receiver. The context is taken from SCRPlugin when the singleton is built;
 * if it is null, registration and the immediate report do nothing.
 */
package com.tencent.qqgamemi.srp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 安卓系统下的屏幕事件监听。
 * 
 */
class ScreenStateMonitor {

	private static ScreenStateMonitor instance = new ScreenStateMonitor();

	public static ScreenStateMonitor getInstance() {
		return instance;
	}

	private boolean registered = false;

	private Context context = SCRPlugin.getInstance().getContext();

	private ScreenStateReceiver receiver = new ScreenStateReceiver(this);

	/**
	 * Read directly by ScreenStateReceiver and replaced on each start call.
	 */
	ScreenStateCallback callback;

	public ScreenStateMonitor() {
	}

	public void start(ScreenStateCallback cb) {
		callback = cb;
		registerReceiver();
		notifyCurrentScreenState();
	}

	public void stop() {
		unregisterReceiver();
	}

	@SuppressLint("NewApi")
	private void notifyCurrentScreenState() {
		if (context == null)
			return;
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (pm.isScreenOn()) {
			if (callback != null)
				callback.onScreenOn();
		} else {
			if (callback != null)
				callback.onScreenOff();
		}
	}

	private void registerReceiver() {
		if (context == null)
			return;

		// The registered flag keeps repeated start calls from registering the receiver twice.
		if (!registered) {
			registered = true;

			IntentFilter f = new IntentFilter();
			f.addAction(Intent.ACTION_SCREEN_ON);
			f.addAction(Intent.ACTION_SCREEN_OFF);
			f.addAction(Intent.ACTION_USER_PRESENT);

			context.registerReceiver(receiver, f);
		}
	}

	private void unregisterReceiver() {
		if (registered) {
			registered = false;
			try {
				if (context != null)
					context.unregisterReceiver(receiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
