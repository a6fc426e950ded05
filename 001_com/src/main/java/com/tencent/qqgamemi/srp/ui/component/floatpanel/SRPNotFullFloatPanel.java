/*
 * Base for non-fullscreen SRP-style panels. It builds the window with the orientation supported by
 * the QMiConfig singleton, then calls focuseWindow, and declares no abstract methods.
 */
package com.tencent.qqgamemi.srp.ui.component.floatpanel;

import android.content.Context;

import com.tencent.qqgamemi.plugin.QMiConfig;
import com.tencent.qqgamemi.plugin.support.v6.app.NotFullScreenFloatPanel;

/**
 * 比较方便的创建一个SRP风格的浮层
 */
public abstract class SRPNotFullFloatPanel extends NotFullScreenFloatPanel {

    public static String TAG = "SRPNotFullFloatPanel";

    public SRPNotFullFloatPanel(Context context) {
        super(context, QMiConfig.getInstance().getSupportedOrientation());
        focuseWindow();
    }

}
