/*
 * Start callback for the pre-Lollipop task path. It drops any parked success result, then posts
 * StartFinishRunnable with only the success flag; the task type and error code are logged nowhere.
 */
package com.tencent.qqgamemi.srp.agent.root;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameRuntime;
import com.tencent.qqgamemi.srp.agent.RecordStartCallback;

class StartFinishListener implements RecordStartCallback {
	final RootRecordAgent2 owner;
	StartFinishListener(RootRecordAgent2 owner2) {
		this.owner = owner2;
	}

	@Override
	public void onStartFinished(int taskType, int errorCode, boolean success) {
		LogUtil.i(owner.logTag2, "onStartFinish, success: " + success);
		owner.delayedRunnable = null;
		GameRuntime.post(new StartFinishRunnable(this,success));
	}

}
