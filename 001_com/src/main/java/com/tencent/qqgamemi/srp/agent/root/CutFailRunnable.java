/*
 * Posted by RecordAgentListener.setExtraInfo(). It reports a clip with an empty clip path, cut
 * time 0 and status -1 against the agent's last recorded file and game. It then shows a fixed
 * clip-failure dialog that has no button listener.
 */
package com.tencent.qqgamemi.srp.agent.root;

import com.tencent.record.client.RecordClientManager;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;

class CutFailRunnable implements Runnable {
	final RecordAgentListener listener;
	CutFailRunnable(RecordAgentListener listener2) {
		this.listener = listener2;
	}

	@Override
	public void run() {
		RecordClientManager.notifyClipFinish(listener.owner.context2, "", listener.owner.recordFilePath,
				listener.owner.lastGamePkgName, listener.owner.lastGameName,
				0, -1);
		
		SrpUiManager.getInstance().showDialog("剪辑失败",
				"视频剪辑失败了，您可以到我的英雄时刻中重新上传。",
				null);
	}
}
