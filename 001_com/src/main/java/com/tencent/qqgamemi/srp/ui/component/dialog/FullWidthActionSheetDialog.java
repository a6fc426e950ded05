/*
 * Action sheet dialog that, before the parent's init runs, makes its window a system alert with
 * the keyboard hidden and resizing, and widens it to the default display's full pixel width.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class FullWidthActionSheetDialog extends ActionSheetDialog {
    public FullWidthActionSheetDialog(Context context) {
        super(context);
    }
    
    @Override
    protected void init() {
        Window window = getWindow();
        // System alert windows can appear without an activity but need the system alert window
        // permission.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 软键盘不自动弹出
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);
        // lp is the window's own attributes object, edited in place; it is not passed to
        // setAttributes here.
        lp.width = outMetrics.widthPixels;
        super.init();
    }
}
