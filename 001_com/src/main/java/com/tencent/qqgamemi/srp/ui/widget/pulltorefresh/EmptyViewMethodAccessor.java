package com.tencent.qqgamemi.srp.ui.widget.pulltorefresh;

import android.view.View;

/**
 * Two setters for the same empty view. The implementing class decides how they differ.
 */
public interface EmptyViewMethodAccessor {

    /**
     * @param newEmptyView - Empty View to be used.
     */
    public void setEmptyView(View newEmptyView);

    /**
     * @param newEmptyView - Empty View to be used.
     */
    public void setEmptyViewInternal(View newEmptyView);
}
