/*
 * Cover-mode variant of the non-full-screen panel. Because isCoverMode returns true, the base
 * fills the screen, applies the dialog background and places content through margins.
 */
package com.tencent.qqgamemi.srp.ui.component.floatpanel;

import android.content.Context;

/**
 * 全屏遮罩类浮窗
 */
public abstract class SRPNotFullCoverFloatPanel extends SRPNotFullExFloatPanel {
	public SRPNotFullCoverFloatPanel(Context context) {
		super(context);
	}


	@Override
	protected void onCreateContent() {
		super.onCreateContent();
	}

	/**
	 * 将浮窗作为遮罩层处理
	 */
	@Override
	protected boolean isCoverMode() {
		return true;
	}

}
