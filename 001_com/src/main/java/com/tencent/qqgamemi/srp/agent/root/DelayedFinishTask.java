/*
 * Runnable that, when run, passes the captured file path to the listener's agent as a successful
 * recording.
 */
package com.tencent.qqgamemi.srp.agent.root;

class DelayedFinishTask implements Runnable  {
	final RecordStopListener listener;
	final String filePath;
	DelayedFinishTask(RecordStopListener listener, String filePath ) {
		this.listener = listener	;
		this.filePath = filePath;
	}
	@Override
	public void run() {
		listener.agent.doRecordSuccess(filePath);
	}
}
