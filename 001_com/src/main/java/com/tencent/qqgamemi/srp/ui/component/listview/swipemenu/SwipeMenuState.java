package com.tencent.qqgamemi.srp.ui.component.listview.swipemenu;

/**
 * Whether a row's menu takes clicks: only while the row is swiped open.
 */
public class SwipeMenuState {

    private boolean mEnabled;

    void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
