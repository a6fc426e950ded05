/*
 * Base adapter for swipe-menu lists; getSwipEnableByPosition allows swiping on every row unless
 * overridden.
 */
package com.tencent.qqgamemi.srp.ui.component.listview.swipemenu;

import android.widget.BaseAdapter;

/**
 * SwipListLayout适配器接口
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }

}
