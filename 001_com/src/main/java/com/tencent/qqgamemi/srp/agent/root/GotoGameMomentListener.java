/*
 * Positive-button handler of the dialog built by ShowClipSuccessRunnable. A click reaches through
 * that runnable's owner to RootRecordAgent2.startGameMomentApp.
 */
package com.tencent.qqgamemi.srp.agent.root;

import android.content.DialogInterface;

class GotoGameMomentListener implements DialogInterface.OnClickListener {
	final ShowClipSuccessRunnable owner;
	GotoGameMomentListener(ShowClipSuccessRunnable owner2) {
		this.owner = owner2;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.startGameMomentApp();
	}
}
