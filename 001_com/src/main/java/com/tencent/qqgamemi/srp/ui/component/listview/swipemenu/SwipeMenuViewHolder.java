package com.tencent.qqgamemi.srp.ui.component.listview.swipemenu;

/**
 * The list position of the row whose menu was clicked.
 */
public class SwipeMenuViewHolder {

    private final int mPosition;

    SwipeMenuViewHolder(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
