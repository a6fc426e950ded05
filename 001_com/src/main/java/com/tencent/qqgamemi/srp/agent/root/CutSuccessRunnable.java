/*
 * Carries the clip path from RecordAgentListener.setDescribe() through GameRuntime.post to the
 * agent's saveClipVideo, which reports the clip and queues the success dialog.
 */
package com.tencent.qqgamemi.srp.agent.root;

class CutSuccessRunnable implements Runnable {
	final RecordAgentListener listener;
	final String cutFilePath;
	CutSuccessRunnable(RecordAgentListener listener2, String filePath) {
		this.listener = listener2;
		this.cutFilePath = filePath;
		
	}

	@Override
	public void run() {
		listener.owner.saveClipVideo(cutFilePath);
	}
}
