/*
 * Builds a centered dialog that shows a caller-supplied message and one button that dismisses it.
 * Builder.create inflates the layout, lets init fill in the text and wire the button, then creates
 * the themed dialog, applies the outside-touch setting, and fixes the window height and gravity.
 * When the context is not an Activity, the window becomes a system alert window. The button
 * listener reads the builder's dialog field, so it can dismiss only after create has assigned that
 * field.
 */
package com.tencent.miui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.component.utils.ResourceUtil;
import com.tencent.qqgamemi.srp.util.Utility;

public class FloatWindowAlterDialog extends Dialog {

	public FloatWindowAlterDialog(Context context) {
		super(context);
	}

	public FloatWindowAlterDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private FloatWindowAlterDialog dialog = null;

		/**
		 * Read only inside create, so setcanceledOnTouchOutside must be called before create to
		 * have any effect.
		 */
		private boolean canceledOnTouchOutside = true;

		private View goButton = null;

		private String content = null;
		private TextView contentTextView;

		public Builder(Context context, String string) {
			this.context = context;
			this.content = string;
		}

		/**
		 * Create the custom dialog
		 */
		public FloatWindowAlterDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService("layout_inflater");
			View layout = inflater.inflate(
					ResourceUtil.getLayoutId("float_window_notify_dialog"),
					null);
			// init runs before the dialog exists, so the button listener cannot capture the dialog
			// directly and reads the field at click time instead.
			init(layout);

			// instantiate the dialog with the custom Theme
			dialog = new FloatWindowAlterDialog(context,
					ResourceUtil.getStyleId("Qmi_Close_Dialog"));

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout);

			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

			// A non-Activity context has no window token of its own, so the window type is
			// switched to a system alert to let it show outside an Activity.
			if (!(context instanceof Activity)) {
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The height comes from Utility.getPixFromDip with 200, so it stays fixed whatever
			// the message length; the width is left as the theme sets it.
			lp.height = Utility.getPixFromDip(200, context);
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);
			return dialog;
		}

		private void init(View layout) {
			contentTextView = (TextView) layout
					.findViewById(ResourceUtil
							.getId("notify_dialog_context"));
			contentTextView.setText(content);
			goButton = layout.findViewById(ResourceUtil
					.getId("notify_dialog_btn_go"));
			goButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The null check covers a click arriving before create has stored the dialog.
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}

		public void setcanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
		}

		/**
		 * Does nothing; the content view is always the inflated layout.
		 */
		public Builder setContentView(View v) {
			return this;
		}

	}

}
