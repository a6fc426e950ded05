/*
 * Posted by RecordAgentListener.start() through GameRuntime.post. It shows the
 * tip_srp_record_audio_fail toast, then reports a finished recording with an empty path, length 0,
 * the current game's package and name, and status -4.
 */
package com.tencent.qqgamemi.srp.agent.root;

import com.tencent.record.client.RecordClientManager;
import com.tencent.qqgamemi.GameRuntime;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;

class AudioFailRunnable implements Runnable {
	final RecordAgentListener listener;
	AudioFailRunnable(RecordAgentListener listener2) {
		this.listener = listener2;
	}

	@Override
	public void run() {
		SrpUiManager.getInstance().showToast(
				listener.owner.context2.getResources().getString(R.string.tip_srp_record_audio_fail));

		RecordClientManager.notifyRecordFinish(listener.owner.context2, "", 0,
				GameRuntime.getGamePackageName(), GameRuntime.getGameName(),
				-4);
	}
}
