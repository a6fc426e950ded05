/*
 * A centered, modal confirmation panel built through the nested Builder. The Builder collects a
 * message or custom content, button texts, listeners and visibility. create() fills
 * alter_wifi_layout in a new WarnDialog and wires each button to run its listener, if any, and
 * then finish the dialog; show() is create() followed by showing it. setId attaches a caller's
 * tag, and setBackPressed(false) makes the back key do nothing.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class WarnDialog extends SRPNotFullFloatPanel {
	/**
	 * A tag for callers only; the dialog never reads it.
	 */
	private Object id;

	/**
	 * When false, onBackPressed skips the base handling, so the back key cannot close the dialog.
	 */
	protected boolean isBackPressed = true;

	public WarnDialog(Context context) {
		super(context);

		WindowManager.LayoutParams lp = this.getAttributes();
		// Without FLAG_NOT_TOUCH_MODAL the window takes touches outside its bounds too, instead of
		// passing them to windows behind, which makes the dialog modal.
		lp.flags &= ~(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		lp.gravity = Gravity.CENTER;

	}

	public void setId(Object object) {
		id = object;
	}

	public Object getId() {
		return id;
	}

	public void setBackPressed(boolean isValid) {
		isBackPressed = isValid;
	}

	@Override
	public void onBackPressed() {
		if (isBackPressed) {
			super.onBackPressed();
		}
	}

	public interface PositiveListener {
		public void onClick();
	}

	public interface NagetiveListener {
		public void onClick();
	}

	public static class Builder {
		private Context mContext;
		private String mMessage;
		private ViewGroup contentLayout;
		private String mPositiveName;
		private String mNegativeName;
		private PositiveListener mPositiveListener;
		private NagetiveListener mNagetiveListener;
		private int titleDrawableResId = -1;
		/**
		 * Visibility is applied last in create(), after the texts, so hiding a button here wins
		 * even when it was given a name.
		 */
		private int positiveButtonVisibility = View.VISIBLE;
		private int nagetiveButtonVisibility = View.VISIBLE;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitleDrawable(int resId) {
			titleDrawableResId = resId;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setMessage(int message) {
			// Resource ids are resolved to text at once through the builder's context; whichever
			// setter runs last sets the message.
			mMessage = mContext.getText(message).toString();
			return this;
		}

		public Builder setContentLayout(ViewGroup layout) {
			contentLayout = layout;
			return this;
		}

		public Builder setPositiveButton(String positive,
				PositiveListener positiveListener) {
			mPositiveName = positive;
			mPositiveListener = positiveListener;
			return this;
		}

		public Builder setPositiveButton(int positive,
				PositiveListener positiveListener) {
			mPositiveName = mContext.getText(positive).toString();
			mPositiveListener = positiveListener;
			return this;
		}

		public Builder setNagetiveButton(String negative,
				NagetiveListener nagetiveListener) {
			mNegativeName = negative;
			mNagetiveListener = nagetiveListener;
			return this;
		}

		public Builder setNagetiveButton(int negative,
				NagetiveListener nagetiveListener) {
			mNegativeName = mContext.getText(negative).toString();
			mNagetiveListener = nagetiveListener;
			return this;
		}

		public Builder setPositiveButtonVisibility(int visiblity) {
			positiveButtonVisibility = visiblity;
			return this;
		}

		public Builder setNagetiveButtonVisibility(int visibility) {
			nagetiveButtonVisibility = visibility;
			return this;
		}

		public WarnDialog create() {
			final WarnDialog dialog = new WarnDialog(mContext);
			dialog.setContentView(R.layout.alter_wifi_layout);
			View layout = dialog.getViewContainer();

			if (titleDrawableResId != -1) {
			}

			// Custom content takes priority: the text view is hidden, the layout goes into
			// content_bar and any message is ignored. With neither, the layout's own text stays.
			if (contentLayout != null) {
				((TextView) layout.findViewById(R.id.txt_content))
						.setVisibility(View.GONE);
				((FrameLayout) layout.findViewById(R.id.content_bar))
						.addView(contentLayout);
			} else if (!TextUtils.isEmpty(mMessage)) {
				((TextView) layout.findViewById(R.id.txt_content))
						.setText(mMessage);
			}

			// With an empty or null name the button keeps the layout's text and gets no click
			// listener from here.
			if (!TextUtils.isEmpty(mPositiveName)) {
				((Button) layout.findViewById(R.id.btn_continue))
						.setText(mPositiveName);
				((Button) layout.findViewById(R.id.btn_continue))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The listener runs before finish(), so it still sees the dialog
								// open.
								if (mPositiveListener != null) {
									mPositiveListener.onClick();
								}
								if (dialog != null) {
									dialog.finish();
								}
							}
						});
			}

			if (!TextUtils.isEmpty(mNegativeName)) {
				((Button) layout.findViewById(R.id.btn_stop))
						.setText(mNegativeName);
				((Button) layout.findViewById(R.id.btn_stop))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mNagetiveListener != null) {
									mNagetiveListener.onClick();
								}
								if (dialog != null) {
									dialog.finish();
								}
							}
						});
			}

			// The close button is always wired, and it acts like the negative button: it calls the
			// negative listener even when no negative name was set.
			layout.findViewById(R.id.btn_close).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mNagetiveListener != null) {
								mNagetiveListener.onClick();
							}
							if (dialog != null) {
								dialog.finish();
							}
						}
					});

			layout.findViewById(R.id.btn_continue).setVisibility(
					positiveButtonVisibility);
			layout.findViewById(R.id.btn_stop).setVisibility(
					nagetiveButtonVisibility);

			return dialog;
		}

		public WarnDialog show() {
			WarnDialog warnDialog = create();
			warnDialog.show();
			return warnDialog;
		}
	}
}
