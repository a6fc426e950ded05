/*
 * Abstract base for the plugin's full float panels: the constructor passes QMiConfig's supported
 * orientation to FloatPanel, and onCreate installs the subclass's layout with the shared dialog
 * background.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;

import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;

public abstract class SRPFloatPanel extends FloatPanel {

    public static String TAG = SRPFloatPanel.class.getSimpleName();

    /** Module name that page reports of the panels carry. */
    public static final String MODULE_NAME = "srp";

    public SRPFloatPanel(Context context) {
        super(context, QMiConfig.getInstance().getSupportedOrientation());
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The layout id comes from the subclass and is read during onCreate.
        setContentView(getLayoutId());
        setBackgroundResource(R.drawable.qmi_dialog_bg);
    }

    /**
     * 得到想要显示的layout id
     */
    protected abstract int getLayoutId();

}
