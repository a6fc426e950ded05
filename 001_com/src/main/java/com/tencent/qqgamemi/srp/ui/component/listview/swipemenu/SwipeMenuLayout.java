package com.tencent.qqgamemi.srp.ui.component.listview.swipemenu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row: the adapter's view with its SwipeMenuView beside it, off screen. A horizontal swipe
 * scrolls the menu in; released past half its width it stays open, else it closes. Swipe direction
 * 1 keeps the menu on the right, -1 on the left.
 */
public class SwipeMenuLayout extends FrameLayout {

    private final View mContentView;
    private final SwipeMenuView mMenuView;
    private final SwipeMenuState mState = new SwipeMenuState();
    private int mSwipeDirection = 1;
    private boolean mSwipEnable = true;
    private boolean mOpen;
    private float mDownX;
    private int mDownScroll;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(contentView.getContext());
        mContentView = contentView;
        mMenuView = menuView;
        mMenuView.setLayout(mState);
        addView(contentView);
        addView(menuView);
    }

    public View getContentView() {
        return mContentView;
    }

    public SwipeMenuView getMenuView() {
        return mMenuView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mContentView.measure(widthMeasureSpec, heightMeasureSpec);
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(mContentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        setMeasuredDimension(mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = mContentView.getMeasuredWidth();
        int h = mContentView.getMeasuredHeight();
        int menuW = mMenuView.getMeasuredWidth();
        mContentView.layout(0, 0, w, h);
        if (mSwipeDirection == 1) {
            mMenuView.layout(w, 0, w + menuW, h);
        } else {
            mMenuView.layout(-menuW, 0, 0, h);
        }
    }

    public boolean swipe(MotionEvent event) {
        int menuW = mMenuView.getMeasuredWidth();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownScroll = getScrollX();
            break;
        case MotionEvent.ACTION_MOVE:
            int x = mDownScroll + (int) (mDownX - event.getX());
            x = mSwipeDirection == 1 ? Math.max(0, Math.min(x, menuW)) : Math.min(0, Math.max(x, -menuW));
            scrollTo(x, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (Math.abs(getScrollX()) > menuW / 2) {
                openMenu();
            } else {
                closeMenu();
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void openMenu() {
        mOpen = true;
        mState.setEnabled(true);
        scrollTo(mSwipeDirection * mMenuView.getMeasuredWidth(), 0);
    }

    public void closeMenu() {
        mOpen = false;
        mState.setEnabled(false);
        scrollTo(0, 0);
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setSwipeDirection(int swipeDirection) {
        mSwipeDirection = swipeDirection;
        requestLayout();
    }

    public void setSwipEnable(boolean enable) {
        mSwipEnable = enable;
    }

    public boolean getSwipEnable() {
        return mSwipEnable;
    }
}
