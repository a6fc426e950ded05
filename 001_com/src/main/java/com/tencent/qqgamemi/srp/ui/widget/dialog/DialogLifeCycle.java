/*
 * Static registry of tracked dialogs, added to on show and removed from on dismiss, so dismissAll
 * can close every one at once; duplicates and null are not added.
 */
package com.tencent.qqgamemi.srp.ui.widget.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

public class DialogLifeCycle {
	public final static String INTENT_ACTION_CHAT_HIDE_DIALOG = "com.tencent.qqgame.chatgame.hide.action";

	private final static String TAG = "HideReceiver";

	private static List<Dialog> dialogs = new ArrayList<Dialog>();

	public static void onDialogShow(Dialog dialog) {
		if (!dialogs.contains(dialog) && dialog != null) {
			dialogs.add(dialog);
		}
	}

	public static void onDialogDismiss(Dialog dialog) {
		if (dialog != null) {
			dialogs.remove(dialog);
		}
	}

	public static void dismissAll() {
		// Iterates a copy because each CycleDialog.dismiss removes its dialog from dialogs during
		// the loop.
		List<Dialog> temp = new ArrayList<Dialog>(dialogs);
		Dialog dialog;
		for (int i = 0; i < temp.size(); i++) {
			dialog = temp.get(i);
			dialog.dismiss();
		}
		dialogs.clear();
	}
}
