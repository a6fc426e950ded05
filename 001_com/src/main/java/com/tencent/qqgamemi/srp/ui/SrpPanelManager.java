package com.tencent.qqgamemi.srp.ui;

/**
 * Keeps whether the settings panel is showing.
 */
public class SrpPanelManager {

	private static SrpPanelManager instance;

	private boolean settingShowing;

	public static synchronized SrpPanelManager getInstance() {
		if (instance == null) {
			instance = new SrpPanelManager();
		}
		return instance;
	}

	public void setSettingShowing(boolean showing) {
		this.settingShowing = showing;
	}

	public void onSettingClosed() {
		setSettingShowing(false);
	}
}
