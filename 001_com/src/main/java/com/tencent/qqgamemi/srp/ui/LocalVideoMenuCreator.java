/*
 * A swipe menu creator that adds one item to each row's menu: an 80 dp wide red delete button with
 * a white 16-size title.
 */
package com.tencent.qqgamemi.srp.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.tencent.qqgamemi.srp.ui.component.listview.swipemenu.SwipeMenu;
import com.tencent.qqgamemi.srp.ui.component.listview.swipemenu.SwipeMenuCreator;
import com.tencent.qqgamemi.srp.ui.component.listview.swipemenu.SwipeMenuItem;

/**
 * Gives each local video row one swipe menu cell: a red "delete" (index 0).
 */
class LocalVideoMenuCreator implements SwipeMenuCreator {

	final LocalVideoListLayout layout;

	LocalVideoMenuCreator(LocalVideoListLayout layout) {
		this.layout = layout;
	}

	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem delete = new SwipeMenuItem();
		// 80 dp is converted to pixels with the screen density. For example, a density of 2.0
		// gives 160 px.
		delete.setWidth((int) (80 * layout.getResources().getDisplayMetrics().density));
		delete.setBackground(new ColorDrawable(Color.rgb(0xE0, 0x3C, 0x3C)));
		delete.setTitle("删除");
		delete.setTitleSize(16);
		delete.setTitleColor(Color.WHITE);
		// The delete item is added first, so it takes index 0 in the menu.
		menu.getMenuItems().add(delete);
	}
}
