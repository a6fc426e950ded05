/*
 * Shows a floating alert with stop, close and continue buttons, reports the user's choice to an
 * AlterListener and then has SrpUIController dismiss it. The constructors that take a listener
 * first run the one-argument constructor, which sets the layout and window params. They then call
 * init, which fills in the message when a flow string is given and wires the three buttons.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class AlertWiFiDialog extends SRPNotFullFloatPanel implements
		View.OnClickListener {

	private AlterListener mAlterListener;
	private Context mContext;
	private String flowStr;

	public interface AlterListener {
		void onStop();

		void onContinue();
	}

	public AlertWiFiDialog(Context context, AlterListener listener) {
		this(context);
		this.mAlterListener = listener;
		init();
	}
	
	public AlertWiFiDialog(Context context, AlterListener listener, String flow) {
        this(context);
        flowStr = flow;
        this.mAlterListener = listener;
        init();
    }

	public AlertWiFiDialog(Context context) {
		super(context);
		mContext= context;
		setContentView(R.layout.alter_wifi_layout);
		final WindowManager.LayoutParams lp = getAttributes();
	    // Clearing FLAG_NOT_TOUCH_MODAL makes the window take touches outside its own bounds as
	    // well, so nothing behind it gets them while the alert is up.
	    lp.flags  = lp.flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	    lp.gravity = Gravity.CENTER;
	}

	private void init() {
		// With no flow string the layout's own text stays; with one, it is put into the format's
		// placeholder by String.format.
		if(null != flowStr) {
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
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_continue:
				if (null != mAlterListener) {
					mAlterListener.onContinue();
				}
				break;
			case R.id.btn_stop:
			// Close acts exactly like stop, so dismissing by either button reports onStop.
			case R.id.btn_close:
				if (null != mAlterListener) {
					mAlterListener.onStop();
				}
				break;
			default:
				break;
			}
		}
		
		// Runs after every click, even a null view or an unknown id, so the dialog is closed once
		// any listener callback has returned.
		SrpUIController.getInstance().dismissAlterWiFiDialog();
	}
}
