package com.tencent.qqgamemi.srp.ui.component.listview.swipemenu;

/**
 * An adapter that SwipeMenuListView.setAdapter takes as it is, without wrapping its rows in
 * swipe menus.
 */
public interface SwipeAdapterMarker {
}
