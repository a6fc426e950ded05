/*
 * Carries the recorded file path from the success callback, posted at once or parked in
 * delayedRunnable, to RootRecordAgent2.doRecordSuccess.
 */
package com.tencent.qqgamemi.srp.agent.root;

class SaveRecordRunnable implements Runnable {
	final RecordAgentListener listener;
	final String recordFilePath ;
	SaveRecordRunnable(RecordAgentListener listener2, String path) {
		this.listener = listener2;
		this.recordFilePath = path;
	}

	@Override
	public void run() {
		listener.owner.doRecordSuccess(recordFilePath);
	}
	
}
