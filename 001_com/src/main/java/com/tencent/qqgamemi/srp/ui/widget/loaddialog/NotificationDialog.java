/*
 * Message dialog with a single OK button that closes it. CustomProgressDialog opens one when its
 * loading timeout fires.
 */
package com.tencent.qqgamemi.srp.ui.widget.loaddialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.WindowUtil;

public class NotificationDialog extends BaseAlertDialog implements View.OnClickListener {
	
	private DisplayMetrics dm = new DisplayMetrics();
	private Context mContext;
	private String mTitle;
	private Button btn_send;
	private TextView mTv;

	public NotificationDialog(Context context, String title) {
		super(context);
		setWindowAdjustResize(true);
		mContext = context;
		mTitle = title;
		init(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The chatplug_dialog_loading_failed layout is inflated first, because the findViewById
	 * lookups below depend on it. A non-empty title replaces the text in dialog_title; otherwise
	 * the layout's own text stays. The window type is set again, and the soft-input mode ends up
	 * fixed rather than resizing.
	 */
	private void init(Context context) {

		setContentView(R.layout.chatplug_dialog_loading_failed);
		this.setTitle(mContext.getResources().getString(R.string.chatplug_groupchat_delete_quit));


		btn_send = (Button) findViewById(R.id.AlertButtonOKSubmit);
		btn_send.setOnClickListener(this);
		mTv = (TextView) findViewById(R.id.dialog_title);
		if (!TextUtils.isEmpty(mTitle)) {
			mTv.setText(mTitle);
		}
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		WindowUtil.setType(this.getWindow());
		setWindowAdjustResize(false);

	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	// 点击监听
	@Override
	public void onClick(View v) {

		// Only a click from the OK button's id closes the dialog.
		if (v.getId() == R.id.AlertButtonOKSubmit) {
			dismiss();
		}
	}
}
