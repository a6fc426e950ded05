/*
 * Dialog whose setTitle(int) writes into the alert_dialog_title view, so content containing that
 * id must be set before the title.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class TitledDialog extends Dialog {

    protected TitledDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(int titleId) {
        TextView titleView = (TextView)this.findViewById(R.id.alert_dialog_title);
        titleView.setText(titleId);
    }
}
