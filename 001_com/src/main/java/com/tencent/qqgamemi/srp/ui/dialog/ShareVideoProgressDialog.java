/*
 * Builds a closable progress dialog on top of WarnDialog. Builder inflates the progress layout,
 * then either swaps a caller's view in for the text and progress widgets or shows a message, and
 * wires up the close button. A CloseListener hears about close-button taps and every dismiss that
 * actually runs, which happens only while the inherited dismissible flag is set.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.dialog.WarnDialog;

public class ShareVideoProgressDialog extends WarnDialog {
	private CloseListener closeListener;
	
	public ShareVideoProgressDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private String message;
		private Context context;
		private CloseListener closeListener;
		private ViewGroup contentView;
		private int layoutType = -1;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCloseListener(CloseListener listener) {
			this.closeListener = listener;
			return this;
		}


		public ShareVideoProgressDialog build() {
			final ShareVideoProgressDialog dialog = new ShareVideoProgressDialog(
					context);

			dialog.setContentLayout(R.layout.share_video_progress_layout);
			View layout = dialog.getContentView();

			// set the content message
			if (layoutType != -1) {
				
			}
			
			// A supplied view wins over the message: the text and progress widgets are hidden, so
			// the added view is the only content.
			if (contentView != null) {
				layout.findViewById(R.id.txt_content).setVisibility(View.GONE);
				layout.findViewById(R.id.progress).setVisibility(View.GONE);
				((LinearLayout) layout.findViewById(R.id.content_bar))
						.addView(contentView);
			} else if (!TextUtils.isEmpty(message)) {
				((TextView) layout.findViewById(R.id.txt_content))
						.setText(message);
			}
			// The dialog gets the same listener too, so its dismiss() can notify it.
			dialog.setCloseListener(closeListener);
			
			((Button) layout.findViewById(R.id.btn_close))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(closeListener != null){
						closeListener.onClose();
					}
					if (dialog != null) {
						dialog.cancel();
					}
				}
			});

			return dialog;
		}
	}

	public void setCloseListener(CloseListener listener) {
		this.closeListener = listener;
	}

	@Override
	public void dismiss() {
		// When dismissible is false the call is ignored: the dialog stays open and the listener is
		// not called.
		if (dismissible) {
			if (closeListener != null) {
				closeListener.onClose();
			}
			super.dismiss();
		}
	}

	public interface CloseListener {
		public void onClose();
	}
}
