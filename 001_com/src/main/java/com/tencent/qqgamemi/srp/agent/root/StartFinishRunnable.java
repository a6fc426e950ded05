/*
 * Updates the UI once the task start finishes. On failure it resets the root panel to state 0,
 * shows the start-failure toast and reports a finished recording with status -7. On success it
 * moves the panel to state 2.
 */
package com.tencent.qqgamemi.srp.agent.root;

import com.tencent.record.client.RecordClientManager;
import com.tencent.qqgamemi.GameRuntime;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;

class StartFinishRunnable implements Runnable {
	final boolean success;
	final StartFinishListener listener;
	StartFinishRunnable(StartFinishListener listener2, boolean success) {
		this.listener = listener2;
		this.success = success;
	}

	@Override
	public void run() {
		// Type 0 start failures are reported here, because registerPhoneStateReceiver reports only
		// the rejected record types itself.
		if (!success) {
			SrpUiManager.getInstance().getRootPanel().setRecordState(0);

			String errorInfo = listener.owner.context2.getResources().getString(R.string.tip_srp_record_start_fail_mes);
			SrpUiManager.getInstance().showToast(errorInfo);

			RecordClientManager.notifyRecordFinish(listener.owner.context2, "", 0,
					GameRuntime.getGamePackageName(), GameRuntime.getGameName(),
					-7);
		} else {
			SrpUiManager.getInstance().getRootPanel().setRecordState(2);
		}
	}
	
}
