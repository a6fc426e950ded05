/*
 * A custom-styled Android dialog placed in a toast-type window, plus a Builder that collects
 * title, message, button texts, listeners and cancel settings before create inflates dialog_alert
 * and wires everything in. Each button click first runs the caller's listener with the matching
 * DialogInterface button constant, then dismisses the dialog if it is still showing. Anything the
 * caller never set is hidden instead of shown empty: no title hides the title view, and no button
 * text hides that button. The setMessage and setTitle methods on the dialog look up views in the
 * content view, so they only work after create has set the layout.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class SRPAlertDialog extends Dialog {
	
	public SRPAlertDialog(Context context) {
		super(context, R.style.AlertDialog);
		
		Window win = getWindow();  
        // TYPE_TOAST lets the window be added without an activity token.
        win.setType(WindowManager.LayoutParams.TYPE_TOAST);

		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//打开软键盘会将布局顶上去
		
		WindowManager.LayoutParams params = win.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// The width is the screen width minus 6.5 dp, truncated; e.g. 1080 px at density 3 gives
		// 1080 - (int)19.5 = 1061 px. The attributes object is changed in place rather than passed
		// back through setAttributes.
		params.width = dm.widthPixels - (int)(6.5 * dm.density);
	}
	
	/**
	 * @param stringId 字符串id
	 */
	public void setMessage(int stringId) {
		((TextView) findViewById(R.id.alert_dialog_content)).setText(stringId);
	}
	
	/**
	 * findViewById returns null before a content view containing alert_dialog_content is set, so
	 * calling this too early throws.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.alert_dialog_content)).setText(message);
	}
	
	/**
	 * Overrides Dialog.setTitle so the text goes into the layout's own title view instead of the
	 * window title.
	 */
	@Override
	public void setTitle(int stringId) {
		((TextView) findViewById(R.id.alert_dialog_title)).setText(stringId);
	}
	
	public void setTitle(String title) {
		
		((TextView) findViewById(R.id.alert_dialog_title)).setText(title);
	}

	/**
	 * Builder
	 *
	 */
	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private String mMessage;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private DialogInterface.OnCancelListener mCancelListener;
		private View mContentView;
		/**
		 * Dialogs are cancelable unless the caller turns this off.
		 */
		private boolean mCancelable =true;
		
		public Builder(Context context) {
			this.mContext = context;
		}
		
		/**
		 * Returns void, unlike the other setters, so it cannot be chained.
		 */
		public void setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
		}
		
		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}
		
		public Builder setMessage(int message) {
			// The resource text is turned into a plain String, which drops any styling spans.
			this.mMessage = mContext.getText(message).toString();
			return this;
		}
		
		public Builder setTitle(int title) {
			this.mTitle = mContext.getText(title).toString();
			return this;
		}
		
		public Builder setTitle(CharSequence title) {
			this.mTitle = title;
			return this;
		}
				
		public Builder setPositiveButton(int text, OnClickListener listener) {
			this.mPositiveButtonText = mContext.getText(text).toString();
			this.positiveButtonClickListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(String text, OnClickListener listener) {
			this.mPositiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(int text, OnClickListener listener) {
			this.mNegativeButtonText = mContext.getText(text).toString();
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(String text, OnClickListener listener) {
			this.mNegativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		/**
		 * A new dialog is built on each call, so calling create twice gives two independent
		 * dialogs that share the same listeners.
		 */
		public SRPAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(mContext);
			SRPAlertDialog dialog = new SRPAlertDialog(mContext);
			View layout = inflater.inflate(R.layout.dialog_alert, null);
			dialog.setContentView(layout);
			
			// TextUtils.isEmpty treats both null and "" as missing, so either one hides the title.
			if (!TextUtils.isEmpty(mTitle)) {
				TextView title = (TextView) layout.findViewById(R.id.alert_dialog_title);
				title.getPaint().setFakeBoldText(true);
				((TextView) layout.findViewById(R.id.alert_dialog_title)).setText(mTitle);
			} else {
				layout.findViewById(R.id.alert_dialog_title).setVisibility(View.GONE);
			}
			
			// Only null hides the button; an empty string still shows a button with no text.
			if (mPositiveButtonText != null) {
				((TextView) layout.findViewById(R.id.alert_dialog_positive_button)).setText(mPositiveButtonText);
				layout.findViewById(R.id.alert_dialog_positive_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Even with no listener, a click still closes the dialog.
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			} else {
				layout.findViewById(R.id.alert_dialog_positive_button).setVisibility(View.GONE);
			}
			
			if (mNegativeButtonText != null) {
				((TextView) layout.findViewById(R.id.alert_dialog_negative_button)).setText(mNegativeButtonText);
				layout.findViewById(R.id.alert_dialog_negative_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			} else {
				layout.findViewById(R.id.alert_dialog_negative_button).setVisibility(View.GONE);
			}
			
			// A null message leaves the content view's layout text as it is; the scrolling
			// movement method lets a long message scroll inside the view.
			if (mMessage != null) {
				TextView msgView = (TextView) layout.findViewById(R.id.alert_dialog_content);
		        msgView.setMovementMethod(ScrollingMovementMethod.getInstance()); 
				msgView.setText(mMessage);
			}
			
			// If no cancel listener was given, any one already on the new dialog is left in place.
			if (mCancelListener != null) {
				dialog.setOnCancelListener(mCancelListener);
			}
			dialog.setCancelable(mCancelable);
			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Same as create followed by show, and returns the dialog so the caller can dismiss it
		 * later.
		 */
		public SRPAlertDialog show() {
			SRPAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			this.mCancelListener = onCancelListener;
			return this;
		}
	}
}
