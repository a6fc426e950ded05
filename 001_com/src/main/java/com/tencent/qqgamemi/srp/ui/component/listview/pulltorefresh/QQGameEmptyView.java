/*
 * Shows a placeholder with an icon and a message, inflated once from a layout and hidden at
 * creation. When auto-switch is on and a content view has been set, each setVisibility call shows
 * this view or the content view but not both. wrapView puts a new instance into the content view's
 * parent with the same layout params, so the two views share the same space and one is swapped for
 * the other.
 */
package com.tencent.qqgamemi.srp.ui.component.listview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class QQGameEmptyView extends FrameLayout {

	private ImageView iconView;
	private TextView messageView;
	private View contentView;

	/**
	 * When true, visibility changes on this view are mirrored in reverse onto contentView.
	 */
	private boolean autoSwitch = true;

	public QQGameEmptyView(Context context) {
		super(context);
		initViews();
	}

	public QQGameEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * The inflated layout fills this frame and is centred horizontally. The final
	 * setVisibility(GONE) runs the override below, but contentView is still null at that point, so
	 * nothing else changes.
	 */
	private void initViews() {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		View view = inflate(getContext(), R.layout.widget_default_empty_view, null);
		addView(view, lp);
		iconView = (ImageView) findViewById(R.id.empty_icon);
		messageView = (TextView) findViewById(R.id.empty_msg);
		setVisibility(View.GONE);
	}

	/**
	 * Only stores the reference; the content view's visibility changes on the next setVisibility
	 * call, not here.
	 */
	public void setContentView(View view) {
		this.contentView = view;
	}

	public void setIcon(int icon) {
		iconView.setImageResource(icon);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setAutoSwitch(boolean autoSwitch) {
		this.autoSwitch = autoSwitch;
	}

	public boolean isAutoSwitch() {
		return this.autoSwitch;
	}

	@Override
	public void setVisibility(int visibility) {
		// VISIBLE hides the content view; GONE and INVISIBLE both bring it back, so the two views
		// switch places.
		super.setVisibility(visibility);
		if (View.VISIBLE == visibility) {
			if (isAutoSwitch() && contentView != null) {
				contentView.setVisibility(View.GONE);
			}
		} else {
			if (isAutoSwitch() && contentView != null) {
				contentView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns null if there is no content view or its parent is not a ViewGroup.
	 */
	public static QQGameEmptyView wrapView(View contentView) {
		if (contentView == null) {
			return null;
		}
		ViewParent parent = contentView.getParent();
		if (parent == null || !(parent instanceof ViewGroup)) {
			return null;
		}
		QQGameEmptyView emptyView = new QQGameEmptyView(contentView.getContext());
		ViewGroup p = (ViewGroup) parent;
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		// lp is the content view's own params object, so the content view is also set to fill its
		// parent, and the same object is then passed to addView.
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.FILL_PARENT;
		p.addView(emptyView, lp);
		emptyView.setContentView(contentView);
		return emptyView;
	}

}
