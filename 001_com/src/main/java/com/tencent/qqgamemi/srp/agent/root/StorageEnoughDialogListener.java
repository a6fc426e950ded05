/*
 * Click handler for the auto-saved dialog doRecordSuccess shows for stop reason 3. Any button
 * posts the held ShowRecordResultRunnable through GameRuntime, so the clip step waits for the
 * dialog.
 */
package com.tencent.qqgamemi.srp.agent.root;

import android.content.DialogInterface;

import com.tencent.qqgamemi.GameRuntime;

class StorageEnoughDialogListener implements
DialogInterface.OnClickListener {
	final Runnable action;
	final RootRecordAgent2 owner;
	StorageEnoughDialogListener(RootRecordAgent2 owner2, Runnable action2) {
		this.owner = owner2;
		this.action = action2;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameRuntime.post(action);
	}
}
