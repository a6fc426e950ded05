/*
 * Shows a short message, with an optional icon, in a dialog whose window is typed as a toast, and
 * dismisses it after a delay. makeText builds the dialog through Builder and stores the delay in a
 * static field shared by every instance. The latest makeText call therefore sets the delay that
 * any later show() uses. show() posts message 0 to a main-looper handler, and that handler
 * dismisses the dialog.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class ResultToast extends Dialog {
	
	private static int duration = 1000;
	
	/**
	 * Bound to the main looper, so the dismiss runs on the UI thread whichever thread called
	 * show().
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ResultToast.this.dismiss();
				break;
			}
		}
	};

	public ResultToast(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void show() {
		super.show();
		// e.g. makeText(ctx, "Saved", 2000) followed by show() dismisses the dialog about 2000 ms
		// later.
		handler.sendEmptyMessageDelayed(0, duration);
	}
	
	private static void setDisplayDuration(int d) {
		duration = d;
	}

	public static class Builder {
		
		private TextView messageView;
		private ImageView iconView;
		private String message = "";
		private ResultToast toast = null;
		private Context context;
		private int iconRes;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public Builder setIcon(int res) {
			iconRes = res;
			return this;
		}

		public ResultToast build() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.result_toast, null);
			bindView(layout);
			toast = new ResultToast(context, R.style.Qmi_Toast);
			toast.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			toast.setContentView(layout);
			Window w = toast.getWindow();
			w.setType(WindowManager.LayoutParams.TYPE_TOAST);
			// The window is neither touchable nor focusable, so touches and keys go to the windows
			// beneath it.
			w.setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			return toast;
		}
		
		private void bindView(View v) {
			messageView = (TextView)v.findViewById(R.id.message);
			iconView = (ImageView)v.findViewById(R.id.icon);
			messageView.setText(message);
			// An icon id of 0, which the three-argument makeText passes, hides the icon view.
			if (iconRes != 0) {
				iconView.setImageResource(iconRes);
			} else {
				iconView.setVisibility(View.GONE);
			}
		}
	}
	
	public static ResultToast makeText(Context context, String message, int duration) {
		return makeText(context, message, 0, duration);
	}
	
	public static ResultToast makeText(Context context, String message, int iconRes, int duration) {
		ResultToast toast = new ResultToast.Builder(context)
				.setMessage(message)
				.setIcon(iconRes).build();
		// The delay is stored after build, into the static field that every instance's show()
		// reads.
		setDisplayDuration(duration);
		return toast;
	}
}
