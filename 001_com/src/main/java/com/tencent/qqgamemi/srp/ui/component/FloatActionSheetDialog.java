/*
 * An action sheet shown as a system alert window, so it can appear without an activity, stretched
 * to the full display width. The init() override adjusts the window before the base class looks up
 * its views.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class FloatActionSheetDialog extends ActionSheetDialog {

	public FloatActionSheetDialog(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		
	    Window dialogWindow = getWindow();
        // TYPE_SYSTEM_ALERT needs the app to hold the system alert window permission.
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(d);
        // Width is set to the display width in pixels, such as 1080 on a 1080 px wide screen.
        lp.width = d.widthPixels;
		// The base lookup runs last, after the window is set up.
		super.init();
	}
}
