package com.tencent.qqgamemi.srp.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;

/**
 * PullToRefreshBase for a list: pulls when the list is scrolled to an end, reports scroll state
 * changes through onScrollStateChangedInternal and holds the list's empty view beside the list.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements
		OnScrollListener {

	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		refreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, Mode mode) {
		super(context, mode);
		refreshableView.setOnScrollListener(this);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		onScrollStateChangedInternal(view, scrollState);
	}

	protected void onScrollStateChangedInternal(AbsListView view, int scrollState) {
	}

	/**
	 * Shows the view in place of the list while the list's adapter is empty. Null removes the
	 * current one.
	 */
	public void setEmptyView(View newEmptyView) {
		FrameLayout holder = getRefreshableViewHolder();
		if (mEmptyView != null) {
			holder.removeView(mEmptyView);
		}
		if (newEmptyView != null) {
			newEmptyView.setClickable(true);
			if (newEmptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) newEmptyView.getParent()).removeView(newEmptyView);
			}
			holder.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if (refreshableView instanceof RefreshableAdapterView) {
			((RefreshableAdapterView) refreshableView).setEmptyViewDirectly(newEmptyView);
		} else {
			refreshableView.setEmptyView(newEmptyView);
		}
		mEmptyView = newEmptyView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		if (refreshableView.getCount() == 0) {
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() == 0) {
			View first = refreshableView.getChildAt(0);
			return first != null && first.getTop() >= 0;
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		int count = refreshableView.getCount();
		if (count == 0) {
			return true;
		}
		if (refreshableView.getLastVisiblePosition() == count - 1) {
			View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
			return last != null && last.getBottom() <= refreshableView.getHeight();
		}
		return false;
	}
}
