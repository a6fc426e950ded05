/*
 * A floating panel that, when it starts, places its window at a saved record-icon position, or at
 * a default offset worked out from the screen width when none is saved. Subclasses switch this
 * placement off through setRevertMark.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.qqgamemi.plugin.support.v6.app.NotFullScreenFloatPanel;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.util.Utility;

public class MovableMarkFloatPanel extends NotFullScreenFloatPanel {

	private String TAG = "MovableMarkFloatPanel";
	/**
	 * When false, onStart leaves the window coordinates as the base class set them.
	 */
	private boolean isRevertMark = true;
	private boolean isSaveMark = true;
	
	public MovableMarkFloatPanel(Context context) {
		super(context);
	}

	protected void setRevertMark(boolean isRevertMark) {
		this.isRevertMark = isRevertMark;
	}
	
	protected void setSaveMark(boolean isSaveMark) {
		this.isSaveMark = isSaveMark;
	}
	
	protected void onStart() {
		super.onStart();
		if (isRevertMark) {
			WindowManager wm = (WindowManager) getContext()
					.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams wparams = getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			Point mark = RecordSettings.getInstance().getRecordIconPosition();
			// A stored position of (-1, -1) means no icon position has been saved yet.
			if (mark.equals(-1, -1)) {
				// For example, a 1080-pixel-wide screen, a 200-pixel container and 100dp at 300
				// pixels give x = 580.
				wparams.x = dm.widthPixels  - getViewContainer().getMeasuredWidth() - Utility.getPixFromDip(100, getContext());
				wparams.y = 0;
			} else {
				wparams.x = mark.x;
				wparams.y = mark.y;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		boolean tag = isSaveMark;
	}
	
}
