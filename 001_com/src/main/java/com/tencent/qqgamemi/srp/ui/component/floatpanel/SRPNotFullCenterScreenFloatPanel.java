/*
 * A panel centred on screen: the constructor sets the window gravity to centre, and onCreate only
 * defers to the parent.
 */
package com.tencent.qqgamemi.srp.ui.component.floatpanel;

import android.content.Context;
import android.view.Gravity;

import com.tencent.qqgamemi.srp.ui.SRPNotFullFloatPanel;

public class SRPNotFullCenterScreenFloatPanel extends SRPNotFullFloatPanel {

    public SRPNotFullCenterScreenFloatPanel(Context context) {
        super(context);
        getAttributes().gravity = Gravity.CENTER;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

}
