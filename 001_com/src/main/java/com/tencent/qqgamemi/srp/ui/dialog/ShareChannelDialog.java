/*
 * Shows a centred, touch-modal share dialog and reports at most one outcome to its listener.
 * Clicking a share item reports that item's channel id; the close button or back key reports a
 * cancel. Each path finishes the dialog, posts the callback to the main looper through a small
 * Runnable that keeps its own reference to the listener, and then nulls the field, so later clicks
 * or back presses send nothing more.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.SRPNotFullFloatPanel;
import com.tencent.qqgamemi.srp.ui.component.ShareView;
import com.tencent.qqgamemi.srp.ui.component.SmallVideoShareView;

public class ShareChannelDialog extends SRPNotFullFloatPanel implements View.OnClickListener {
	private ShareChannelListener listener;
	/**
	 * Callbacks posted here run on the main thread after the current click or back handling
	 * returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ShareChannelListener {
		void onShare(int id);
		void onCancel();
	}

	public ShareChannelDialog(Context context, ShareChannelListener l) {
		super(context);
		listener = l;
		// Centred, and touches outside do not reach the windows behind it.
		getAttributes().gravity = Gravity.CENTER;
		getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(getLayoutId());
		setBackgroundResource(R.drawable.qmi_dialog_bg);
		bindShareView();
	}

	protected int getLayoutId() {
		return R.layout.share_video_channel_layout;
	}

	private void bindShareView() {
		findViewById(R.id.btn_close).setOnClickListener(this);
		SmallVideoShareView shareView = (SmallVideoShareView) findViewById(R.id.share_view);
		shareView.initSingleShareViewWithLink();
		shareView.setOnShareClickListener(new ShareView.OnShareClickListener() {

			@Override
			public void onClick(final View view) {
				// The clicked view's id is the value passed to onShare as the channel.
				final int channel = view.getId();
				finish();
				if (listener != null) {
					handler.post(new ShareResultTask (listener, channel));
					listener = null;
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			if (listener != null) {
				handler.post(new CancelShareTask(listener));
				listener = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (listener != null) {
			handler.post(new CancelShareTask(listener));
			listener = null;
		}
	}

	/**
	 * It is static and holds the listener itself, because the dialog's field is nulled right after
	 * posting.
	 */
	private static class CancelShareTask implements Runnable {
		private ShareChannelListener listener;

		public CancelShareTask(ShareChannelListener l) {
			listener = l;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onCancel();
			}
		}

	}

	private static class ShareResultTask implements Runnable {
		private ShareChannelListener listener;
		private int shareId;

		public ShareResultTask(ShareChannelListener l, int id) {
			listener = l;
			shareId = id;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onShare(shareId);
			}
		}

	}
}
