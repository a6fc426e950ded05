/*
 * Posted by stopRecord, so stopRecordInner and its stopReason write run later through
 * GameRuntime.post with the reason given.
 */
package com.tencent.qqgamemi.srp.agent.root;

class StopRecordRunnable implements Runnable {
	final int stopReason;
	final RootRecordAgent2 owner;
	StopRecordRunnable(RootRecordAgent2 owner, int recordStopReason) {
		this.owner = owner;
		this.stopReason = recordStopReason;
	}
	@Override
	public void run() {
		owner.stopRecordInner(stopReason);
	}
}
