/*
 * Sizes the float window to its measured content instead of the whole screen, and lets touches
 * outside it pass to the windows behind.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 不占界面全部的面板，大小按内容测量
 *
 */
public class NotFullScreenFloatPanel extends FloatPanel {

	public NotFullScreenFloatPanel(Context context) {
		super(context);
		WindowManager.LayoutParams lp = getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

	}

	public NotFullScreenFloatPanel(Context context, int orientation) {
		super(context, orientation);
		WindowManager.LayoutParams lp = getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}

	@Override
	protected void onContentChange() {
		View view = mViewContainer.getWrappedChild();
		ViewGroup.LayoutParams lp = null;
		if (view != null) {
			lp = view.getLayoutParams();
		}
		// The screen size is the measuring bound: AT_MOST by default, EXACTLY on an axis where the
		// wrapped child asks for MATCH_PARENT; with no child or no layout params both axes stay
		// AT_MOST.
		int widthMode = View.MeasureSpec.AT_MOST;
		int heightMode = View.MeasureSpec.AT_MOST;
		if (lp != null) {
			if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				widthMode = View.MeasureSpec.EXACTLY;
			}
			if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				heightMode = View.MeasureSpec.EXACTLY;
			}
		}
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mScreenWidth, widthMode);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mScreenHeight, heightMode);
		mViewContainer.measure(widthMeasureSpec, heightMeasureSpec);
		WindowManager.LayoutParams params = getAttributes();
		// The window is then set to WRAP_CONTENT, so its size follows the measurement above.
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

}
