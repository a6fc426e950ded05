/*
 * Dialog that keeps DialogLifeCycle's registry in step with its visibility. It registers before
 * showing and unregisters before dismissing, and any exception from the platform dismiss is
 * printed and swallowed.
 */
package com.tencent.qqgamemi.srp.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public class CycleDialog extends Dialog{

	public CycleDialog(Context context) {
		super(context);
	}

	public CycleDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void show() {
		DialogLifeCycle.onDialogShow(this);
		super.show();
	}


	@Override
	public void dismiss() {
		DialogLifeCycle.onDialogDismiss(this);
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
