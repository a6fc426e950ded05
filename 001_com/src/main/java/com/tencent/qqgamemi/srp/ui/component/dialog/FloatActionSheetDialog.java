/*
 * An action sheet shown in a system alert window that resizes for the soft keyboard.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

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
        // Runs from the superclass constructor in place of its init. The window setup comes first
        // and super.init's view lookup last. The layout width field is set to the screen width in
        // pixels.
        Window dialogWindow = getWindow();
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        m.getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
        lp.width = d.widthPixels; // 宽度为屏幕的宽度

        super.init();
    }
}
