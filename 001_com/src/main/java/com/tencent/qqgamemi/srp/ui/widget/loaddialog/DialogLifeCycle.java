/*
 * Static registry of live dialogs. show adds a dialog once, dismiss removes it, and dismissAll
 * closes every registered dialog and empties the list.
 */
package com.tencent.qqgamemi.srp.ui.widget.loaddialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

public class DialogLifeCycle {
	public static final String INTENT_ACTION_CHAT_HIDE_DIALOG = "com.tencent.qqgame.chatgame.hide.action";
	private static final String TAG = "HideReceiver";
	private static List<Dialog> dialogs = new ArrayList<Dialog>();
	public static void onDialogShow(Dialog dialog) {
		if (!dialogs.contains(dialog) && dialog != null) {
			dialogs.add(dialog);
		}
	}
	/**
	 * 注销Dialog
	 * @param dialog
	 */
	public static void onDialogDismiss(Dialog dialog) {
		if (dialog != null) {
			dialogs.remove(dialog);
		}
	}
	/**
	 * 取消掉所有已经登记的Dialog
	 */
	public static void dismissAll() {
		// The loop runs over a copy because each dismiss calls back into onDialogDismiss, which
		// removes that dialog from dialogs.
		List<Dialog> l = new ArrayList<Dialog>(dialogs);
		for (int i = 0; i < l.size(); i++) {
			l.get(i).dismiss();
		}
		dialogs.clear();
	}
	
}
