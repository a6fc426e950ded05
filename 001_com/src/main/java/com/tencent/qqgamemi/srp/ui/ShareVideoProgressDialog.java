/*
 * A progress dialog for sharing a video that tells a listener when the user closes it, built
 * through a nested Builder. The Builder collects an optional message, custom content view and
 * close listener, and create() applies them to the share_video_progress_layout view. Closing can
 * come from two places: the close button, which calls the listener and then finishes the dialog,
 * and the back key, which calls the listener only when the inherited isBackPressed flag allows it.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class ShareVideoProgressDialog extends WarnDialog {
	/**
	 * Set by the Builder in create(); while it is null, closing the dialog notifies no one.
	 */
	private ShareVideoProgressDialog.ClosedListener onClosedCallback;
	
	public interface ClosedListener{
		public void onClose();
	}
	
	public ShareVideoProgressDialog(Context context) {
		super(context);
	}

	public void setClosedCallback(ShareVideoProgressDialog.ClosedListener callback){
		onClosedCallback = callback;
	}
	
	@Override
	public void onBackPressed(){
		// back键时，通知ShareVideo取消分享
		if (isBackPressed == false){
			return ;
		}
		
		if (onClosedCallback != null){
			onClosedCallback.onClose();
		}
		
		super.onBackPressed();
	}
	
	public static class Builder {
		/**
		 * -1 means no title icon was chosen.
		 */
		private int titleDrawableResId = -1;
		private String mMessage;
		private Context mContext;
		private ViewGroup contentLayout;
		private ClosedListener onClosedCallback;
		
		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setTitleDrawable(int resId){
			titleDrawableResId = resId;
			
			return this;
		}
		
		public Builder setMessage(String message) {
			this.mMessage = message;
			
			return this;
		}

		public Builder setMessage(int messageID) {
			// The resource is resolved through the builder's context when this is called, so the
			// context must already be non-null.
			this.mMessage = mContext.getText(messageID).toString();
			
			return this;
		}
		
		public Builder setContentLayout(ViewGroup viewGroup){
			contentLayout = viewGroup;
			
			return this;
		}
		
		public Builder setClosedCallback(ClosedListener callback){
			this.onClosedCallback = callback;
			
			return this;
		}
		
		public ShareVideoProgressDialog create() {
			final ShareVideoProgressDialog dialog = new ShareVideoProgressDialog(mContext);
			
			dialog.setContentView(R.layout.share_video_progress_layout);
			View layout = dialog.getViewContainer();
			
			// 显示中间标题图标
			if (titleDrawableResId != -1){

			}
				
			// A custom content view takes precedence over the message: the text and progress views
			// are hidden and the view is appended to content_bar, and any message set is ignored.
			if (contentLayout != null){
				// 显示自定义UI
				layout.findViewById(R.id.txt_content).setVisibility(View.GONE);
				layout.findViewById(R.id.progress).setVisibility(View.GONE);
				((LinearLayout)layout.findViewById(R.id.content_bar)).addView(contentLayout);
			} else if (!TextUtils.isEmpty(mMessage)){
				// 分享进度文本框
				((TextView)layout.findViewById(R.id.txt_content)).setText(mMessage);
			}
			
			dialog.setClosedCallback(onClosedCallback);

			// Unlike the back key, the close button is not gated by isBackPressed; it always
			// notifies the listener first and then finishes the dialog.
			layout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClosedCallback != null){
						onClosedCallback.onClose();
					}
					
					if (dialog != null){
						dialog.finish();
					}
				}
			});
			
			return dialog;
		}

		public ShareVideoProgressDialog show(){
			// Each call builds a new dialog, so calling show twice gives two separate dialogs.
			ShareVideoProgressDialog warnDialog = create();
			
			warnDialog.show();
			
			return warnDialog;
		}

	}
}
