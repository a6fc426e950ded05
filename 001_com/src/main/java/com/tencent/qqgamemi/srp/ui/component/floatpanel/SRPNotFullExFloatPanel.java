/*
 * Abstract base for panels that are either a wrapped window or, in cover mode, a full-screen
 * window with the dialog background. onCreateContent applies the background, inflates the subclass
 * layout and adds it with params from createLayoutParams. setPosition turns screen ratios into
 * pixel offsets. In cover mode it writes them to the content's margins, otherwise to the window's
 * x and y, and it moves the panel at once only while it is showing. Subclasses steer this by
 * overriding isCoverMode, isCentered and getBackgroundRes.
 */
package com.tencent.qqgamemi.srp.ui.component.floatpanel;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.NotFullScreenExFloatPanel;

public abstract class SRPNotFullExFloatPanel extends NotFullScreenExFloatPanel {
	protected abstract int getLayoutId();

	private View contentView;

	public SRPNotFullExFloatPanel(Context context) {
		super(context, PluginConfig.getInstance().getPanelType());
	}

	/**
	 * 将浮窗作为遮罩层处理
	 */
	protected boolean isCoverMode() {
		return false;
	}

	protected boolean isCentered() {
		return false;
	}


	@Override
	protected void onCreateContent() {
		super.onCreateContent();

		// The root view must be a ViewGroup, or this cast throws.
		ViewGroup rootView = (ViewGroup) getRootView();
		applyWrapContent();
		View content = LayoutInflater.from(getContext()).inflate(getLayoutId(), rootView, false);

		contentView = content;
		this.addContentView(content, createLayoutParams(content));
	}

	protected FrameLayout.LayoutParams createLayoutParams(View contentView) {
		// Only width and height are copied, so margins from the layout are dropped; a null view or
		// missing params gives wrap content.
		ViewGroup.LayoutParams lpSettings = contentView != null ? contentView.getLayoutParams() : null;
		FrameLayout.LayoutParams lp = null;
		if (lpSettings != null) {
			lp = new FrameLayout.LayoutParams(lpSettings.width, lpSettings.height);
		} else {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Gravity stays unset unless a subclass makes isCentered return true.
		if(isCentered()){
			lp.gravity = Gravity.CENTER;
		}
		return lp;
	}

	private void applyWrapContent() {
		int bgRes = getBackgroundRes();
		// Non-cover mode returns -1, so no background is set; any positive resource, such as one a
		// subclass returns, is applied.
		if (bgRes > 0) {
			setBackgroundRes(bgRes);
		}
	}

	protected int getBackgroundRes() {
		if (isCoverMode()) {
			return getDefaultBackground();
		} else {
			return -1;
		}
	}

	protected final int getDefaultBackground() {
		return R.drawable.qmi_dialog_bg;
	}

	@Override
	protected void setWrapContent(android.view.WindowManager.LayoutParams lp) {
		// Cover mode makes the window match the parent in both directions instead of using the
		// base sizing.
		if (isCoverMode()) {//全屏
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {//窗口
			super.setWrapContent(lp);
		}
	}

	private WindowManager.LayoutParams getWindowParams() {
		return getLayoutParams();
	}

	protected void setPosition(float xRatio, float yRatio) {
		// Does nothing until onCreateContent has created the content view.
		if (null != contentView) {
			int sWidth = getScreenWidth();
			int sHeight = getScreenHeight();
			int x = 0;
			int y = 0;
			Logger.d("SRPNotFullExFloatPanel", "screenWidth : " + sWidth + ",screenWidth：" + sHeight);
			if (xRatio < 0) {// 最左边
				x = 0;
			} else if (xRatio <= 1.0) {
				// Centers the content on the ratio line: width 1080, ratio 0.5 and measured width
				// 200 give 540 - 100 = 440. Before measurement the width reads 0, so the left edge
				// lands on the line. A ratio of exactly 1.0 also takes this branch.
				x = (int) ((float) (sWidth * xRatio) - contentView.getMeasuredWidth() / 2);
			} else {// 最右边
				x = sWidth - contentView.getMeasuredWidth();
			}
			// Negative results, from ratios near 0, clamp to the left edge.
			if (x < 0) {
				x = 0;
			}

			if (yRatio < 0) {// 最上边
				y = 0;
			} else if (yRatio <= 1.0) {
				// Orientation 0 puts the content's bottom on the ratio line, any other its top:
				// height 1920, ratio 0.5 and measured height 300 give 660 or 960.
				if (PluginConfig.getInstance().getOrientation() == 0) {
					y = (int) (sHeight * yRatio - contentView.getMeasuredHeight());
				} else {
					y = (int) (sHeight * yRatio);
				}

			} else {// 最下边
				y = sHeight - contentView.getMeasuredHeight();
			}
			if (y < 0) {
				y = 0;
			}
			Logger.d("SRPNotFullExFloatPanel", "PosXY is " + x + ":" + y + ":" + xRatio + ":" + yRatio);

			// In cover mode the window fills the screen, so the offset becomes the content's left
			// and top margins; this takes effect only with margin params, which FrameLayout params
			// are.
			if (isCoverMode()) {
				ViewGroup.LayoutParams params = contentView.getLayoutParams();
				if (params instanceof ViewGroup.MarginLayoutParams) {
					((ViewGroup.MarginLayoutParams) params).leftMargin = x;
					((ViewGroup.MarginLayoutParams) params).topMargin = y;
				}
			} else {
				// Otherwise the offset is written straight into the window params.
				WindowManager.LayoutParams lp = getWindowParams();
				lp.x = x;
				lp.y = y;
			}
			// While hidden, only the params change; moveTo with left-top gravity repositions a
			// visible panel at once.
			if (isShowing) {
				moveTo(Gravity.LEFT | Gravity.TOP, x, y);
			}
		}
	}
}
