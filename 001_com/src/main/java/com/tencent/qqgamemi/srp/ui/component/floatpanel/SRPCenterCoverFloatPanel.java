/*
 * Abstract floating panel whose window and content both sit at the screen center. The constructor
 * centers the window. onCreateContent sets the dialog background, inflates the layout a subclass
 * names through getLayoutId, and adds it centered at the layout's own size, or at wrap content
 * when the layout gives none.
 */
package com.tencent.qqgamemi.srp.ui.component.floatpanel;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.BaseFloatPanel;

public abstract class SRPCenterCoverFloatPanel extends BaseFloatPanel {
    protected abstract int getLayoutId();

    private View contentView = null;

    public SRPCenterCoverFloatPanel(Context context) {
        // The panel type comes from the shared PluginConfig instance.
        super(context , PluginConfig.getInstance().getPanelType() );
        WindowManager.LayoutParams lp = this.getLayoutParams();
        lp.gravity = Gravity.CENTER;
    }

    protected void applyBackground() {
        setBackgroundRes(R.drawable.qmi_dialog_bg);
    }

    @Override
    protected void onCreateContent() {
        super.onCreateContent();

        // The root view must be a ViewGroup, or this cast throws.
        ViewGroup rootView = (ViewGroup) getRootView();
        applyBackground();
        // Inflating against the root without attaching it keeps the layout's own width and height
        // as params.
        View content = LayoutInflater.from(getContext()).inflate(getLayoutId(), rootView, false);
        ViewGroup.LayoutParams lpSettings = content.getLayoutParams();
        FrameLayout.LayoutParams lp = null;
        if (lpSettings != null) {
            // Copies the inflated width and height; gravity is then forced to center in both
            // branches.
            lp = new FrameLayout.LayoutParams(lpSettings);
        } else {
            lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.gravity = Gravity.CENTER;
        contentView = content;
        this.addContentView(contentView, lp);
    }
}
