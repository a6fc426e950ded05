/*
 * Builds a pull-to-refresh list on top of a SwipeMenuListView, with extra header and footer
 * loading layouts placed inside the list itself as well as the ones the base class owns.
 * createRefreshableView makes both in-list layouts hidden, adds the header at once, and leaves the
 * footer in footerContainer until the first setAdapter call. Each label, drawable and text setter
 * passes the value to the base class and then to whichever in-list layouts the mode allows. When
 * refreshing with show-view-while-refreshing on and a non-empty adapter, onRefreshing and
 * setRefreshingInternal swap which loading layout is visible and move the list to the refreshing
 * edge.
 */
package com.tencent.qqgamemi.srp.ui.widget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.component.utils.PlatformUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.listview.swipemenu.SwipeMenuListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	/**
	 * In-list loading layouts, kept apart from those returned by getHeaderLayout and
	 * getFooterLayout; null until createRefreshableView runs.
	 */
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;

	private FrameLayout footerContainer;
	/**
	 * Stored so createRefreshableView can hand it to the list; setOnListViewScrollChangeListener
	 * also passes it straight to the list if one exists.
	 */
	private OnListViewScrollListener scrollListener;

	public PullToRefreshListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(false);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Works because InternalListView overrides this method as public.
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		super.setLastUpdatedLabel(label);
		if (headerLayout != null) {
			headerLayout.setSubHeaderText(label);
		}
		if (footerLayout != null) {
			footerLayout.setSubHeaderText(label);
		}
	}

	@Override
	public void setPullLabel(String pullLabel, Mode mode) {
		super.setPullLabel(pullLabel, mode);
		// canPullDown decides for the header and canPullUp for the footer, so a mode that allows
		// both sets both.
		if (headerLayout != null && mode.canPullDown()) {
			headerLayout.setPullLabel(pullLabel);
		}
		if (footerLayout != null && mode.canPullUp()) {
			footerLayout.setPullLabel(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(String refreshingLabel, Mode mode) {
		super.setRefreshingLabel(refreshingLabel, mode);
		if (headerLayout != null && mode.canPullDown()) {
			headerLayout.setRefreshingLabel(refreshingLabel);
		}
		if (footerLayout != null && mode.canPullUp()) {
			footerLayout.setRefreshingLabel(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(String releaseLabel, Mode mode) {
		super.setReleaseLabel(releaseLabel, mode);
		if (headerLayout != null && mode.canPullDown()) {
			headerLayout.setReleaseLabel(releaseLabel);
		}
		if (footerLayout != null && mode.canPullUp()) {
			footerLayout.setReleaseLabel(releaseLabel);
		}
	}

	@Override
	public void setPullBackgroundDrawable(Drawable drawable, Mode mode) {
		super.setPullBackgroundDrawable(drawable, mode);
		if (headerLayout != null && mode.canPullDown()) {
			headerLayout.setBackgroundDrawable(drawable);
		}
		if (footerLayout != null && mode.canPullUp()) {
			footerLayout.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable, Mode mode) {
		super.setLoadingDrawable(imageDrawable, mode);
		if (headerLayout != null && mode.canPullDown()) {
			headerLayout.setLoadingDrawable(imageDrawable);
		}
		if (footerLayout != null && mode.canPullUp()) {
			footerLayout.setLoadingDrawable(imageDrawable);
		}
	}

	@Override
	public void setTextSize(float fontSize, TextType textType, Mode mode) {
		super.setTextSize(fontSize, textType, mode);
		if (headerLayout != null && mode.canPullDown()) {
			// Sub-header text sizes are handled by the else branch; a type that is neither header
			// nor sub-header text changes nothing here.
			if (textType.isHeaderText())
				headerLayout.setTextSize(fontSize);
			else if(textType.isSubHeaderText())
				headerLayout.setSubTextSize(fontSize);
		}
		if (footerLayout != null && mode.canPullUp()) {
			if (textType.isHeaderText())
				footerLayout.setTextSize(fontSize);
			else if(textType.isSubHeaderText())
				footerLayout.setSubTextSize(fontSize);
		}
	}
	
	@Override
	public void setTextColor(ColorStateList textColor, TextType textType, Mode mode) {
		super.setTextColor(textColor, textType, mode);
		if (headerLayout != null && mode.canPullDown()) {
			if (textType.isHeaderText())
				headerLayout.setTextColor(textColor);
			else if (textType.isSubHeaderText())
				headerLayout.setSubTextColor(textColor);
		}
		if (footerLayout != null && mode.canPullUp()) {
			if (textType.isHeaderText())
				footerLayout.setTextColor(textColor);
			else if (textType.isSubHeaderText())
				footerLayout.setSubTextColor(textColor);
		}
	}
	
	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	@SuppressLint("InlinedApi")
	protected final SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		// Runs once to build the list; the fields set here are null before that.
		SwipeMenuListView lv = new InternalListView(context, attrs);

		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.chatplug_PullToRefresh);
		FrameLayout headerFrameLayout = new FrameLayout(context);
		headerLayout = new LoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, styledAttrs);
		if (PlatformUtil.getSdkVersion() >= 8) {
		}
		// -1 and -2 are the platform constants for match-parent width and wrap-content height.
		headerFrameLayout.addView(headerLayout, -1, -2);
		headerLayout.setVisibility(View.GONE);
		headerLayout.setPosition(0);
		// Added as a header that cannot be selected, so it never counts as a selectable list item.
		lv.addHeaderView(headerFrameLayout, null, false);

		footerContainer = new FrameLayout(context);
		footerLayout = new LoadingLayout(context, Mode.PULL_UP_TO_REFRESH, styledAttrs);
		if (PlatformUtil.getSdkVersion() >= 8) {
		}
		footerContainer.addView(footerLayout, -1, -2);
		footerLayout.setVisibility(View.GONE);
		footerLayout.setPosition(1);
		// Recycled only after both LoadingLayouts are built, since each reads its styling from
		// styledAttrs.
		styledAttrs.recycle();
		((InternalListView) lv).setScrollListener(scrollListener);
		lv.setId(android.R.id.list);
		return lv;
	}

	/**
	 * Does the swap only when show-view-while-refreshing is on and the adapter has items;
	 * otherwise it just calls the base class.
	 */
	@Override
	protected void onRefreshing() {
		ListAdapter adapter = refreshableView.getAdapter();
		int scrollValue = 0;
		int selectionPosition = 0;
		boolean selection = false;
		LoadingLayout loadingLayout, originalLoadingLayout;
		if (getShowViewWhileRefreshing() && adapter != null && !adapter.isEmpty()) {
			switch (getCurrentMode()) {
			case PULL_UP_TO_REFRESH:
				loadingLayout = getFooterLayout();
				originalLoadingLayout = footerLayout;
				selectionPosition = refreshableView.getCount() - 1;
				// Moves the selection and scroll only if the edge item can already be seen, e.g.
				// count 20 and last visible position 19 gives selectionPosition 19 and selection
				// true.
				selection = selectionPosition == refreshableView.getLastVisiblePosition();
				// The scroll is positive by the header height for pull-up and negative by it for
				// pull-down.
				scrollValue = getHeaderHeight() * 1;
				break;

			case PULL_DOWN_TO_REFRESH:
			default:
				loadingLayout = getHeaderLayout();
				originalLoadingLayout = headerLayout;
				selectionPosition = 0;
				selection = refreshableView.getFirstVisiblePosition() == 0;
				scrollValue = getHeaderHeight() * -1;
				break;
			}
			loadingLayout.setVisibility(View.VISIBLE);
			if (selection) {
				// Reset the selection to the refreshing edge
				// (current selection may add more items above the view,
				// meaning that it loses its position)
				refreshableView.setSelection(selectionPosition);

				// Set the Header's scroll to the pull value
				setHeaderScroll(scrollValue);
			}
			// Shows the base class's layout and hides the in-list layout before the base refresh
			// starts.
			originalLoadingLayout.setVisibility(View.GONE);
			super.onRefreshing();
		} else {
			super.onRefreshing();
		}
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		ListAdapter adapter = refreshableView.getAdapter();
		if (!getShowViewWhileRefreshing() || adapter == null || adapter.isEmpty()) {
			super.setRefreshingInternal(doScroll);
			return;
		}
		// The base class is always told not to scroll here; any scrolling is done below, and only
		// when doScroll is set.
		super.setRefreshingInternal(false);
		LoadingLayout originalLoadingLayout, loadingLayout;
		int selection;
		int scrollToY;
		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			originalLoadingLayout = getFooterLayout();
			loadingLayout = footerLayout;
			selection = refreshableView.getCount() - 1;
			// With scrollY 0 and a header height of 100, this gives -100 for pull-up and +100 for
			// pull-down.
			scrollToY = getScrollY() - getHeaderHeight();
			break;

		case PULL_DOWN_TO_REFRESH:
		default:
			originalLoadingLayout = getHeaderLayout();
			loadingLayout = headerLayout;
			selection = 0;
			scrollToY = getScrollY() + getHeaderHeight();
			break;
		}
		if (doScroll) {
			setHeaderScroll(scrollToY);
		}
		// This is the opposite swap to onRefreshing: the base class's layout becomes invisible and
		// the in-list layout shows the refreshing state.
		originalLoadingLayout.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.refreshing();
		if (doScroll) {
			// Jumps to the edge item and then scrolls the whole view back to 0, so the in-list
			// layout is what is seen.
			refreshableView.setSelection(selection);
			smoothScrollTo(0);
		}
	}

	public void setOnListViewScrollChangeListener(OnListViewScrollListener onScrollListener) {
		ListView listView = getRefreshableView();
		if (listView != null) {
			((InternalListView) getRefreshableView()).setScrollListener(onScrollListener);
		}
		// Also stored in the field so a list created later gets the same listener.
		this.scrollListener = onScrollListener;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	class InternalListView extends SwipeMenuListView implements RefreshableAdapterView {

		/**
		 * Makes sure footerContainer is added only once, even if setAdapter is called more than
		 * once.
		 */
		private boolean footerAdded = false;
		private OnListViewScrollListener scrollListener;

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void draw(Canvas canvas) {
			// Any exception thrown while drawing is printed and swallowed, so that frame may be
			// drawn only in part.
			try {
				super.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// Add the footer view at the last possible moment
			if (!footerAdded) {
				// Added before super.setAdapter so the footer is in place when the list takes the
				// adapter.
				addFooterView(footerContainer, null, false);
				footerAdded = true;
			}

			super.setAdapter(adapter);
		}

		@Override
		public void setEmptyView(View v) {
			// Goes through the outer view, which may then come back by calling
			// setEmptyViewDirectly.
			PullToRefreshListView.this.setEmptyView(v);
		}

		@Override
		public void setEmptyViewDirectly(View v) {
			// The ListView's own empty-view handling, called without the outer view in between.
			super.setEmptyView(v);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (scrollListener != null) {
				// Called after the superclass updates; left, top and their old values are passed
				// through as they are.
				scrollListener.onScroll((ListView) this, l, t, oldl, oldt);
			}
		}

		public void setScrollListener(OnListViewScrollListener scrollListener) {
			this.scrollListener = scrollListener;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			try {
				super.onLayout(changed, l, t, r, b);
			} catch (IllegalStateException e) {
				// Throws again with the context and adapter added to the message, keeping the
				// first exception as the cause.
				IllegalStateException ex = new IllegalStateException("exception occurs when layout, context:" + getContext() + ", adapter:" + getAdapter());
				ex.initCause(e);
				throw ex;
			}
		}
	}

	/**
	 * Gets raw scroll offset changes of the inner list, not adapter item positions.
	 */
	public interface OnListViewScrollListener {
		public void onScroll(ListView view, int left, int top, int oldLeft, int oldTop);
	}

}
