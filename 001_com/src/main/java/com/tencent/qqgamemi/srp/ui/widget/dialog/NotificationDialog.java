/*
 * Single-button notice dialog: it inflates a failure layout, shows the given text in its title
 * view, and dismisses when the OK button is clicked.
 */
package com.tencent.qqgamemi.srp.ui.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class NotificationDialog extends BaseAlertDialog implements
		View.OnClickListener {

	private DisplayMetrics dm = new DisplayMetrics(); // 屏幕的分辨率
	private Button btn_send;
	private TextView mTv;
	private Context mContext;
	private String mTitle;

	/**
	 * 通知对话框
	 * 
	 * @param context
	 * @param title
	 *            对话框标题
	 */
	public NotificationDialog(Context context, String title) {
		super(context);
		setWindowAdjustResize(true);
		mContext = context;
		mTitle = title;
		init(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init(Context context) {
		setContentView(R.layout.chatplug_dialog_loading_failed);
		// Sets the window title from a fixed string resource; the caller's text goes to the
		// layout's title view instead.
		setTitle(mContext.getResources().getString(
				R.string.chatplug_groupchat_delete_quit));

		btn_send = (Button) findViewById(R.id.AlertButtonOKSubmit);
		btn_send.setOnClickListener(this);
		mTv = (TextView) findViewById(R.id.dialog_title);
		// A null or empty title keeps whatever text the layout already has.
		if (!TextUtils.isEmpty(mTitle)) {
			mTv.setText(mTitle);
		}

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// This is the mode left in force: the window is not resized for the keyboard, and the
		// keyboard is always hidden.
		setWindowAdjustResize(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.AlertButtonOKSubmit) {
			dismiss();
		}
	}
}
