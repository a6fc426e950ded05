/*
 * Receives screen-on, screen-off and user-present events from ScreenStateReceiver and
 * ScreenStateMonitor.
 */
package com.tencent.qqgamemi.srp;

// screen state


interface ScreenStateCallback 
{
	void onScreenOn();
	
	void onScreenOff();
	
	void onUserPresent();
}
