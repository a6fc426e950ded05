/*
 * Abstract base for SRP-style panels. On creation it runs the parent setup, sets the content to
 * the layout id each subclass supplies, then applies the shared dialog background drawable.
 */
package com.tencent.qqgamemi.srp.ui.component.floatpanel;

import android.content.Context;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;

/**
 * 使用SRP风格的FloatPanel
 */
public abstract class SRPFloatPanel extends FloatPanel {

    public static String TAG = "SRPFloatPanel";

    public SRPFloatPanel(Context context) {
        super(context);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(getLayoutId());
        SRPFloatPanel.this.setBackgroundResource(R.drawable.qmi_dialog_bg);
    }
}
