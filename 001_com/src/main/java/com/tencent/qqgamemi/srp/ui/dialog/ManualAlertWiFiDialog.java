/*
 * Shows a centred, touch-modal data-usage prompt with stop and continue choices, optionally
 * filling a size string into its message. The two listener constructors chain to the plain one,
 * which sets the layout and window flags, and then call init to set the text and click handlers.
 * Each handled click calls the AlterListener, if there is one, and then asks SrpUIController to
 * dismiss the dialog.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFullFloatPanel;

/**
 * 流量提醒
 * 
 */
public class ManualAlertWiFiDialog extends SRPNotFullFloatPanel implements View.OnClickListener {

    private Context mContext;
    private String  flowStr;
    private AlterListener mAlterListener;

    public ManualAlertWiFiDialog(Context context, AlterListener alterListener){
        this(context);
        mAlterListener = alterListener;
        init();
    }
    
    public ManualAlertWiFiDialog(Context context, AlterListener alterListener, String flowsize){
        this(context);
        flowStr = flowsize;
        mAlterListener = alterListener;
        init();
    }
    
    /**
     * This constructor does not call init, so an instance built with it alone has no click
     * handlers. Clearing FLAG_NOT_TOUCH_MODAL makes the window take touches outside its bounds as
     * well.
     */
    public ManualAlertWiFiDialog(Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.alter_wifi_layout);
        WindowManager.LayoutParams lp = getAttributes();
        lp.flags &= ~(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        lp.gravity = Gravity.CENTER;
    }

    private void init() {
		if (flowStr != null) {
			TextView txt = ((TextView) findViewById(R.id.txt_content));
			// flowStr is substituted into the resource's format string; when flowStr is null, the
			// layout's own text is kept.
			txt.setText(String.format(mContext.getResources().getString(R.string.upload_net_not_wifi_alert), flowStr));
		}
		findViewById(R.id.btn_stop).setOnClickListener(this);
		findViewById(R.id.btn_continue).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}
    
    public interface AlterListener {
        void onStop();

		void onContinue();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_stop:
            case R.id.btn_close_common: {
                if (mAlterListener != null) {
                    mAlterListener.onStop();
                }
                SrpUIController.getInstance().dismissManualAlterWiFiDialog();
            }
                break;
            case R.id.btn_continue: {
                if (mAlterListener != null) {
                    mAlterListener.onContinue();
                }
                SrpUIController.getInstance().dismissManualAlterWiFiDialog();
            }
                break;
            // The btn_close button that init registers lands here, because only btn_close_common
            // is listed above, so the dialog closes without calling the listener.
            default:
                SrpUIController.getInstance().dismissManualAlterWiFiDialog();
                break;
        }
    }
}
