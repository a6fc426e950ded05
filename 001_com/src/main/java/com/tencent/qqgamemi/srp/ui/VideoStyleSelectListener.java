package com.tencent.qqgamemi.srp.ui;

import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.ui.component.SwitchToggleButton;

/**
 * Stores the video style picked on VideoSettingDialog's toggle (0 or 1).
 */
class VideoStyleSelectListener implements SwitchToggleButton.SlideSelect {

	final VideoSettingDialog dialog;

	VideoStyleSelectListener(VideoSettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onSelect(int index) {
		RecordSettings.getInstance().setVideoStyle(index);
	}
}
