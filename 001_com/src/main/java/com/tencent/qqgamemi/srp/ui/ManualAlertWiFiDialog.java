/*
 * Shows a centered alert panel before an upload on a network that is not WiFi, and reports the
 * user's choice to an AlterListener. The stop and close buttons call onStop, continue calls
 * onContinue, and every click then asks SrpUIController to dismiss the panel. The listener
 * constructors chain to the one-argument constructor, which sets the layout, and then call init to
 * fill in the text and wire the buttons.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class ManualAlertWiFiDialog extends SRPNotFullFloatPanel implements View.OnClickListener {
    
    public interface AlterListener{
        void onStop();
        void onContinue();
    }
    
    private Context mContext;
    private String flowStr;
    private AlterListener mAlterListener;
    
    public ManualAlertWiFiDialog(Context context, AlterListener alterListener) {
        this(context);
        mAlterListener = alterListener;

        init();
    }
    
    public ManualAlertWiFiDialog(Context context, AlterListener alterListener, String flowStr) {
        this(context);
        this.flowStr = flowStr;
        mAlterListener = alterListener;

        init();
    }
    
    /**
     * Sets the content view here so that init's findViewById calls find the views; used alone,
     * this constructor never calls init, so the buttons get no click listener.
     */
    public ManualAlertWiFiDialog(Context context) {
        super(context);
        mContext = context;
        
        setContentView(R.layout.manual_alter_wifi_layout);
        WindowManager.LayoutParams lp = getAttributes();
        lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.gravity = Gravity.CENTER;
    }
    
    private void init() {
        // Without flowStr the layout's own text stays; with it, flowStr is inserted into the alert
        // format string.
        if (flowStr != null) {
            TextView txt_content = (TextView)findViewById(R.id.txt_content);
            String format = mContext.getResources().getString(R.string.upload_net_not_wifi_alert);
            String content = String.format(format, flowStr);
            txt_content.setText(content);
        }
        
        findViewById(R.id.btn_stop).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_stop:
        case R.id.btn_close:
            if (mAlterListener != null)
                mAlterListener.onStop();
            break;
        case R.id.btn_continue:
            if (mAlterListener != null)
                mAlterListener.onContinue();
            break;
        }
        
        // Dismisses on any click, even when no listener was given.
        SrpUIController.getInstance().dismissManualAlterWiFiDialog();
    }

}
