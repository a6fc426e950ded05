/*
 * A warning panel built on SRPNotFullFloatPanel, made modal and centred, with a Builder that fills
 * the alter_wifi_layout template. create either swaps the text view for a caller-supplied layout
 * or shows a message, sets names and listeners on the continue and stop buttons, and makes the
 * close button act like stop. Every handler runs its listener first and then calls finish on the
 * panel. Button visibility is applied last, so it overrides whatever the name settings did. The
 * back key can be disabled through setBackPressed.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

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
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFullFloatPanel;

public class WarnDialog extends SRPNotFullFloatPanel {
	protected boolean isBackPressed = true;
	/**
	 * An opaque tag the caller attaches through setId and reads back through getId; the panel
	 * itself never reads it.
	 */
	private Object id;

	public WarnDialog(Context context) {
		super(context);
		WindowManager.LayoutParams lp = this.getAttributes();
		// Clearing FLAG_NOT_TOUCH_MODAL makes the window take all touches, including ones outside
		// its bounds, instead of passing them to windows behind it.
		lp.flags = lp.flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		lp.gravity = Gravity.CENTER;
	}
	
	public void setId(Object id){
		this.id = id;
	}
	
	public Object getId(){
		return id;
	}
	
	public void setBackPressed(boolean isBack){
		this.isBackPressed = isBack;
	}
	
	public static class Builder {
		private Context mContext;
		/**
		 * -1 marks that no title drawable was chosen.
		 */
		private int titleDrawableResId = -1;
		private String mMessage;
		private ViewGroup contentLayout;
		private String mPositiveName;
		private PositiveListener mPositiveListener;
		private String mNegativeName;
		private NagetiveListener mNagetiveListener;
		/**
		 * Both buttons start visible.
		 */
		private int positiveButtonVisibility = View.VISIBLE;
		private int nagetiveButtonVisibility = View.VISIBLE;

		public Builder(Context context) {
			this.mContext = context;
		}
		public Builder setTitleDrawable(int resId){
			this.titleDrawableResId = resId;
			return this;
		}

		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.mMessage = mContext.getText(message).toString();
			return this;
		}
		
		public Builder setContentLayout(ViewGroup content){
			contentLayout = content;
			return this;
		}

		public Builder setPositiveButton(String name, PositiveListener listener) {
			mPositiveName = name;
			this.mPositiveListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(int strId, PositiveListener listener) {
			mPositiveName =mContext.getText(strId).toString();
			this.mPositiveListener = listener;
			return this;
		}

		public Builder setNagetiveButton(String name, NagetiveListener listener) {
			mNegativeName = name;
			mNagetiveListener = listener;
			return this;
		}

		public Builder setNagetiveButton(int strId, NagetiveListener listener) {
			mNegativeName = mContext.getText(strId).toString();
			mNagetiveListener = listener;
			return this;
		}
		
		public Builder setPositiveButtonVisibility(int visibility){
			positiveButtonVisibility = visibility;
			return this;
		}
		
		public Builder setNagetiveButtonVisibility(int visibility){
			nagetiveButtonVisibility = visibility;
			return this;
		}

		public WarnDialog create() {
			
			final WarnDialog dialog = new WarnDialog(mContext);
			dialog.setContentView(R.layout.alter_wifi_layout);
			View content = dialog.getViewContainer();
			// A custom layout wins over a message: if both are set, the text view is hidden and
			// the message is ignored.
			if (contentLayout != null) {
				TextView txtCont = (TextView) content.findViewById(R.id.txt_content);
				txtCont.setVisibility(View.GONE);
				FrameLayout contentBar = (FrameLayout) content.findViewById(R.id.content_bar);
				contentBar.addView(contentLayout);
			} else if (!TextUtils.isEmpty(mMessage)){
				TextView txtCont = (TextView) content.findViewById(R.id.txt_content);
				txtCont.setText(mMessage);
			}
			
			// A null or empty name leaves the button with its layout text and no click handler,
			// but it stays visible unless its visibility is changed.
			if (!TextUtils.isEmpty(mPositiveName)) {
				((Button) content.findViewById(R.id.btn_continue)).setText(mPositiveName);
				content.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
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
				((Button) content.findViewById(R.id.btn_stop)).setText(mNegativeName);
				content.findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {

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
			// The close button is always wired and calls the negative listener, so closing counts
			// as choosing stop.
			content.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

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
			// Runs after the name checks, so GONE here hides a button even when it has a name and
			// listener.
			content.findViewById(R.id.btn_continue).setVisibility(positiveButtonVisibility);
			content.findViewById(R.id.btn_stop).setVisibility(nagetiveButtonVisibility);
			return dialog;
		}

		/**
		 * Builds the panel with create, shows it and returns it.
		 */
		public WarnDialog show() {
			WarnDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}

	@Override
	public void onBackPressed() {
		// When the flag is false, the back key is swallowed and the panel stays open.
		if(!isBackPressed){
			return;
		}
		super.onBackPressed();
	}
	
	/**
	 * A click callback with no arguments; the panel finishes right after it returns.
	 */
	public interface PositiveListener {
		public void onClick();
	}

	public interface NagetiveListener {
		public void onClick();
	}
}
