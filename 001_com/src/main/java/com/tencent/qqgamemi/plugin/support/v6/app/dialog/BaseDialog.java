/*
 * Dialog base class whose only constructor passes a null Context to Dialog.
 */
package com.tencent.qqgamemi.plugin.support.v6.app.dialog;

import android.app.Dialog;

public class BaseDialog extends Dialog {

    protected BaseDialog() {
        super(null);
    }
}
