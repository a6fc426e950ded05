/*
 * Dialog that adds itself to DialogRegistry before showing and removes itself before dismissing;
 * errors from the platform dismiss are printed rather than thrown.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 记录Dialog对象
 */
public class TrackedDialog extends Dialog {

    public TrackedDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        DialogRegistry.register(TrackedDialog.this);
        super.show();
    }

    @Override
    public void dismiss() {
        DialogRegistry.unregister(TrackedDialog.this);
        try {
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
