/*
 * Centered float panel warning that an upload is running on a non-Wi-Fi network. The base
 * constructor inflates the layout, centers the window and clears FLAG_NOT_TOUCH_MODAL so touches
 * outside the panel are not passed through. The two listener constructors then store the listener
 * and call init, which wires the buttons. Stop and close both report onStop, continue reports
 * onContinue, and every click ends with the controller dismissing the dialog.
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
 *
 *         desc 提示Wifi消耗流量弹出框
 *
 */
public class AlertWiFiDialog extends SRPNotFullFloatPanel implements View.OnClickListener {

	private Context mContext;
	private String flowStr;
	private AlterListener mAlterListener;

	public AlertWiFiDialog(Context context) {
		super(context);

		mContext = context;
		setContentView(R.layout.alter_wifi_layout);
		WindowManager.LayoutParams params = getAttributes();
		params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.CENTER;

	}

	/**
	 * The context-only constructor never calls init, so buttons get handlers only through these
	 * two constructors.
	 */
	public AlertWiFiDialog(Context context, AlterListener listener) {
		this(context);
		mAlterListener = listener;
		init();
	}

	public AlertWiFiDialog(Context context, AlterListener listener, String flowStr) {
		this(context);

		this.flowStr = flowStr;
		mAlterListener = listener;
		init();
	}

	/**
	 * flowStr fills the format placeholder of the alert string; when it is null, the layout's own
	 * text stays.
	 */
	private void init() {
		if (flowStr != null) {
			TextView content = (TextView) findViewById(R.id.txt_content);
			String str = mContext.getResources().getString(R.string.upload_net_not_wifi_alert);
			content.setText(String.format(str, flowStr));
		}

		findViewById(R.id.btn_stop).setOnClickListener(this);
		findViewById(R.id.btn_continue).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.btn_stop || id == R.id.btn_close) {
				if (mAlterListener != null) {
					mAlterListener.onStop();
				}
			} else if (id == R.id.btn_continue) {
				if (mAlterListener != null) {
					mAlterListener.onContinue();
				}
			}
		}

		// Runs after any click, even a null view, so every button closes the dialog after the
		// listener has been called.
		SrpUIController.getInstance().dismissAlterWiFiDialog();

	}

	public interface AlterListener {
		void onStop();
		void onContinue();
	}
}
