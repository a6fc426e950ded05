/*
 * A click listener that finishes the FloatPanel it was built with.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;

/**
 * Close button of a panel: finishes the panel.
 */
class CloseClickListener implements View.OnClickListener {

        /**
         * The panel must not be null, or onClick throws.
         */
        final FloatPanel panel;

        CloseClickListener(FloatPanel panel) {
                this.panel = panel;
        }

        @Override
        public void onClick(View v) {
                panel.finish();
        }
}
