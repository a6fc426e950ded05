/*
 * Dialog base that registers with DialogLifeCycle before each show and unregisters before each
 * dismiss. Any exception from the platform dismiss is caught and printed.
 */
package com.tencent.qqgamemi.srp.ui.widget.loaddialog;

import android.app.Dialog;
import android.content.Context;

// 显示时登记到DialogLifeCycle，关闭时注销
public class CycleDialog extends Dialog {

	public CycleDialog(Context context) {
		super(context);
	}
	public CycleDialog(Context context, int theme) {
		super(context, theme);
	}
	public void show() {
		DialogLifeCycle.onDialogShow(this);
		super.show();
	}
	public void dismiss() {
		DialogLifeCycle.onDialogDismiss(this);
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
