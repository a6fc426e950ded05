package com.tencent.qqgamemi.srp.ui.component.listview.swipemenu;

import android.graphics.drawable.Drawable;

/**
 * One cell of a swipe menu: width, background, icon and title.
 */
public class SwipeMenuItem {

    private int mWidth;
    private Drawable mBackground;
    private Drawable mIcon;
    private String mTitle;
    private int mTitleSize;
    private int mTitleColor;

    public int getWidth() {
        return mWidth;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public int getTitleColor() {
        return mTitleColor;
    }
}
