/*
 * Abstract base for non-full-screen float panels that only passes QMiConfig's supported
 * orientation to NotFullScreenFloatPanel.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;

import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.plugin.support.v6.app.NotFullScreenFloatPanel;

public abstract class SRPNotFullFloatPanel extends NotFullScreenFloatPanel {

    public static String TAG = SRPNotFullFloatPanel.class.getSimpleName();

    public SRPNotFullFloatPanel(Context context) {
        super(context, QMiConfig.getInstance().getSupportedOrientation());
    }

}
