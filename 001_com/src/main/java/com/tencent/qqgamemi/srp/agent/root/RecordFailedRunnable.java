/*
 * Posted by RecordAgentListener.stop(error). It resets the root panel to state 0 and shows the
 * failure message with the error code formatted in. It then reports a finished recording with
 * status -3 and finally reports the raw error code on its own.
 */
package com.tencent.qqgamemi.srp.agent.root;

import com.tencent.record.client.RecordClientManager;
import com.tencent.qqgamemi.GameRuntime;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;

class RecordFailedRunnable implements Runnable {
	final RecordAgentListener listener;
	final int errorCode;
	
	RecordFailedRunnable(RecordAgentListener listener2, int error) {
		this.listener = listener2;
		this.errorCode = error;
	}

	@Override
	public void run() {
		SrpUiManager.getInstance().getRootPanel().setRecordState(0);
		// The resource text is the String.format pattern and the error code is its only argument.
		// For example, error 7 fills the pattern's placeholder with 7; a pattern without a
		// placeholder ignores the extra argument.
		String errorInfo = String.format(
				listener.owner.context2.getResources().getString(R.string.tip_srp_record_fail_mes), errorCode);

		SrpUiManager.getInstance().showToast(errorInfo);
		RecordClientManager.notifyRecordFinish(listener.owner.context2, "", 0,
				GameRuntime.getGamePackageName(), GameRuntime.getGameName(),
				-3);
		
		RecordClientManager.reportRootRecordErrorCode(errorCode);
	}
	
}
