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

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }
}
