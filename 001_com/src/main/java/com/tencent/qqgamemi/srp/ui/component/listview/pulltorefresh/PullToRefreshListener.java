/*
 * Callback with a single method, called with the view being refreshed.
 */
package com.tencent.qqgamemi.srp.ui.component.listview.pulltorefresh;

import android.view.View;

public interface PullToRefreshListener {

    void onRefresh(View refreshView);

}
