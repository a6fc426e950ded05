package com.tencent.qqgamemi.srp.ui;

import android.view.View;

import com.tencent.qqgamemi.srp.agent.RecorderManager;

/**
 * The record button of the empty local video list: starts a manual recording.
 */
class RecordClickListener implements View.OnClickListener {

	final LocalVideoListLayout layout;

	RecordClickListener(LocalVideoListLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		RecorderManager.getInstance().startManualRecord();
	}
}
