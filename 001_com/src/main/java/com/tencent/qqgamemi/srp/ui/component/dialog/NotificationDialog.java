/*
 * A one-button notice dialog that is placed as a system-alert window so it can appear above other
 * apps. The constructor stores the context and the caller's text, then calls init to build the
 * view. init sets a fixed title string, wires the OK button to dismiss the dialog, puts the given
 * text in the dialog_title view and fills the display metrics. The resize flag is turned on before
 * init and off again at its end.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class NotificationDialog extends BaseAlertDialog implements View.OnClickListener {

	private TextView mTv;
	private Context mContext;
	private String mTitle;
	private Button btn_send;
	private DisplayMetrics dm = new DisplayMetrics();

	public NotificationDialog(Context context, String title) {
		super(context);
		setWindowAdjustResize(true);
		mContext = context;
		mTitle = title;
		// Must run after mContext and mTitle are assigned, because init reads both fields.
		init(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init(Context context) {

		setContentView(R.layout.chatplug_dialog_loading_failed);
		setTitle(mContext.getResources().getString(
				R.string.chatplug_groupchat_delete_quit));
		btn_send = (Button) findViewById(R.id.AlertButtonOKSubmit);
		btn_send.setOnClickListener(this);
		mTv = (TextView) findViewById(R.id.dialog_title);
		// A null or empty title leaves the layout's own text in that view.
		if (!TextUtils.isEmpty(mTitle)) {
			mTv.setText(mTitle);
		}

		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(dm);
		// Setting the window type to TYPE_SYSTEM_ALERT needs the overlay permission to show
		// outside an activity.
		getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
		setWindowAdjustResize(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// The OK button is the only click source registered, so any other view id is ignored.
		if (v.getId() == R.id.AlertButtonOKSubmit) {
			this.dismiss();
		}
	}

}
