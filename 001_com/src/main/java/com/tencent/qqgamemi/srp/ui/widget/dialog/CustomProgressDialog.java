/*
 * Loading dialog with an optional timeout: each show can schedule a timer task that, after 15
 * seconds, posts to the main thread. There it shows a NotificationDialog with the stored title and
 * then dismisses the progress dialog. Whether the timeout applies is a static flag set by
 * createDialog, which also keeps the newest instance in a static field returned by the setters.
 */
package com.tencent.qqgamemi.srp.ui.widget.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomProgressDialog extends BaseAlertDialog {

	public static CustomProgressDialog customProgressDialog = null;
	/**
	 * Static, so the last createDialog call decides the timeout for every instance, including ones
	 * already showing.
	 */
	static boolean bNeedOvertime = true;
	public Handler handler = new Handler(Looper.getMainLooper());
	Timer timer;
	ImageView imageView;
	String title;

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
	}

	public static CustomProgressDialog createDialog(Context context,
			boolean needOvertime) {
		bNeedOvertime = needOvertime;
		customProgressDialog = new CustomProgressDialog(context);
		customProgressDialog.setContentView(R.layout.customprogressdialog);

		return customProgressDialog;
	}

	@Override
	public void show() {
		show(getContext().getResources().getString(R.string.chatplug_outtime));
	}

	public void show(String outTimeStr) {
		super.show();
		// Only fills an unset title; a title set earlier by setTitle or setTitile is kept.
		if (title == null) {
			title = outTimeStr;
		}
		if (bNeedOvertime) {
			if (timer == null) {
				timer = new Timer();
			}
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Checked again on the main thread because a later createDialog may
							// have changed the flag during the wait.
							if (bNeedOvertime)// 表示可以超时
							{
								NotificationDialog prompt = new NotificationDialog(
										getContext(), title);
								prompt.show();
							}

							CustomProgressDialog.this.dismiss();
						}
					});

				}
			};
			// Delay is 15 * 1000 = 15000 ms; dismiss cancels the task if it runs first.
			timer.schedule(timerTask, 15 * 1000);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		imageView = (ImageView) findViewById(R.id.loadingImageView);
		if (imageView != null) {
			// Runs on every focus change, gained or lost; the cast assumes the image background is
			// an AnimationDrawable.
			AnimationDrawable anim = (AnimationDrawable) imageView
					.getBackground();
			anim.start();
		}
	}

	public CustomProgressDialog setTitile(String strTitle) {
		title = strTitle;
		return customProgressDialog;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(strMessage)) {
				tvMsg.setText(strMessage);
			}
		}

		return customProgressDialog;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void dismiss() {
		if (timer != null) {
			timer.cancel();
			// a cancelled Timer cannot schedule again; create a new one on the next show
			timer = null;
		}
		if (imageView != null) {
			imageView.clearAnimation();
		}

		super.dismiss();
	}

}
