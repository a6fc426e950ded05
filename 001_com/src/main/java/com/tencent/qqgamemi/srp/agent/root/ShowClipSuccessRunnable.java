/*
 * Posted by saveClipVideo. It shows a two-button clip-success dialog: the go-to button starts the
 * external video app through GotoGameMomentListener, and the cancel button has no listener.
 */
package com.tencent.qqgamemi.srp.agent.root;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;

class ShowClipSuccessRunnable implements Runnable {
	final RootRecordAgent2 owner;
	ShowClipSuccessRunnable(RootRecordAgent2 owner2) {
		this.owner = owner2;
	}
	@Override
	public void run() {
		SrpUiManager.getInstance().showDialogWithButtons(
				"剪辑成功",
				"视频上传中，您可以到我的游戏时刻中查看。",
				R.string.video_clip_success_goto_gamemoment,
				new GotoGameMomentListener(this),
				R.string.cancel, null);
	}
}
