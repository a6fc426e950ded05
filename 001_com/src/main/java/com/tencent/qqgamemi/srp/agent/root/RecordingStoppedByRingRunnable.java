/*
 * Posted on each success callback from RecordAgentListener.setFileName and sets the root panel to
 * record state 4.
 */
package com.tencent.qqgamemi.srp.agent.root;

import com.tencent.qqgamemi.srp.ui.SrpUiManager;

class RecordingStoppedByRingRunnable implements Runnable {
	final RecordAgentListener listener;
	RecordingStoppedByRingRunnable(RecordAgentListener listener2) {
		this.listener = listener2;
	}
	@Override
	public void run() {
		SrpUiManager.getInstance().getRootPanel().setRecordState(4);
	}
}
