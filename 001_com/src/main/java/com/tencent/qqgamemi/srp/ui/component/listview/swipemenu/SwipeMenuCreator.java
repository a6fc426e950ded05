/*
 * Single-method callback interface whose create method receives a SwipeMenu.
 */
package com.tencent.qqgamemi.srp.ui.component.listview.swipemenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
