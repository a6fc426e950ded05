package com.tencent.qqgamemi.srp.ui.widget.pulltorefresh;

import android.view.View;

/**
 * A list inside a PullToRefreshAdapterViewBase: its own setEmptyView goes through the outer view,
 * which places the empty view and then hands it on here.
 */
public interface RefreshableAdapterView {

	void setEmptyViewDirectly(View emptyView);
}
