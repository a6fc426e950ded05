/*
 * A ListView whose rows can be dragged sideways to reveal a per-row menu. When a menu creator is
 * set before setAdapter, the adapter is wrapped in a SwipeMenuAdapter, and the touch methods work
 * with rows that are SwipeMenuLayout views. onInterceptTouchEvent and onTouchEvent share the down
 * point, touchState, touchPosition and touchView: each gesture is classed as horizontal or
 * vertical once it passes a small threshold. Horizontal moves go to the row's swipe, and ListView
 * gets cancel events so it neither scrolls nor clicks. touchView stays set across gestures while
 * its menu is open, so the next touch can close it.
 */
package com.tencent.qqgamemi.srp.ui.component.listview.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.component.utils.log.Logger;

/**
 * List view with swipe menu.
 */
public class SwipeMenuListView extends ListView {
	public static String TAG = "SwipeMenuListView";
    /**
     * Both thresholds start as dp and are turned into pixels by init; at density 2.0 this gives
     * MAX_Y 10 px and MAX_X 6 px.
     */
    private int MAX_Y = 5;
    private int MAX_X = 3;
    private float mDownX;
    private float mDownY;
    /**
     * Handed to each row adopted on ACTION_DOWN in onTouchEvent; its meaning lies in
     * SwipeMenuLayout.
     */
    private int swipeDirection = 1;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private OnMenuStateChangeListener onMenuStateChangeListener;
    /**
     * The row receiving the current gesture. It is kept while its menu is open and cleared when a
     * swipe leaves it closed.
     */
    private SwipeMenuLayout touchView;
    private Interpolator closeInterpolator;
    private Interpolator openInterpolator;
    private int touchPosition;
    /**
     * Stays TOUCH_STATE_NONE until movement passes a threshold. It then becomes TOUCH_STATE_X,
     * where the row is dragged, or TOUCH_STATE_Y, where the list scrolls, for the rest of the
     * gesture.
     */
    private int touchState;
    private final static int TOUCH_STATE_NONE = 0;
    private final static int TOUCH_STATE_X = 1;
    private final static int TOUCH_STATE_Y = 2;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Converts the dp fields in place, so init must run only once per instance, as each
        // constructor does.
        MAX_X = dp2px(MAX_X);
        MAX_Y = dp2px(MAX_Y);
        touchState = TOUCH_STATE_NONE;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter is wrapped only when a creator is already set and the adapter is not marked
        // as swipe-aware. A creator set after setAdapter therefore has no effect until setAdapter
        // is called again.
        if (null == menuCreator || adapter instanceof SwipeAdapterMarker) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(new SwipeMenuAdapter(getContext(), adapter) {
                @Override
                public void createMenu(SwipeMenu menu) {
                    // menuCreator is read lazily here, so a creator replaced by setMenuCreator is
                    // picked up for menus built later.
                    if (null != menuCreator) {
                        menuCreator.create(menu);
                    }
                }

                @Override
                public void onMenuItemClick(SwipeMenuViewHolder holder, SwipeMenu
                        menu, int index) {
                    boolean result = false;
                    if (onMenuItemClickListener != null) {
                        result = onMenuItemClickListener.onMenuItemClick(holder.getPosition(), menu, index);
                    }
                    // A listener returning true keeps the menu open; otherwise the row is closed
                    // after the click.
                    if (null != touchView && !result) {
                        touchView.closeMenu();
                    }
                }
            });
        }
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        openInterpolator = interpolator;
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                handled = super.onInterceptTouchEvent(ev);

                touchState = TOUCH_STATE_NONE;
                touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // The child index is the adapter position minus the first visible position. For a
                // point on no row, the index falls out of range, getChildAt returns null and no
                // row is adopted.
                View view = getChildAt(touchPosition - getFirstVisiblePosition());
                // The touched row is adopted unless a row with an open menu is held. That held row
                // keeps receiving the gesture.
                if (touchView == null || !touchView.isOpen()) {
                    touchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
                }

                // A down on a different row while a menu is open is intercepted so that the open
                // menu closes instead of the other row reacting.
                if (touchView != null && touchView.isOpen() && view != touchView) {
                    handled = true;
                }

                if (touchView != null) {
                    if (handled) {
                        touchView.closeMenu();
                    } else {
                        touchView.swipe(ev);
                    }
                }

                if (touchView == null) {
                    Logger.debug(TAG, ("onInterceptTouchEvent ACTION_DOWN handled is " + handled));
                }else{
                    Logger.debug(TAG, ("onInterceptTouchEvent ACTION_DOWN mTouchView notNull handled is " + handled));
                }

                return handled;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs((ev.getY() - mDownY));
                float dx = Math.abs((ev.getX() - mDownX));
                // Once the finger passes either threshold, the gesture is taken from the children
                // so that onTouchEvent receives the moves.
                if (Math.abs(dy) > MAX_Y || Math.abs(dx) > MAX_X) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchView == null) {
            Logger.debug(TAG, ("onTouchEvent MotionEvent is " + ev.getAction()));
        } else {
            Logger.debug(TAG, ("onTouchEvent MotionEvent mTouchView notNull is " + ev
                    .getAction()));
        }

        // With no row being tracked, every event except a down goes to plain ListView handling.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && touchView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug(TAG, ("onTouchEvent MotionEvent ACTION_DOWN  "));
                int oldPos = touchPosition;
                mDownX = ev.getX();
                mDownY = ev.getY();
                touchState = TOUCH_STATE_NONE;

                touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

                // A new down on the same row whose menu is open counts as horizontal at once, so
                // the user can drag the menu shut.
                if (touchPosition == oldPos && touchView != null && touchView.isOpen()) {
                    touchState = TOUCH_STATE_X;
                    touchView.swipe(ev);
                    return true;
                }

                View view = getChildAt(touchPosition - getFirstVisiblePosition());

                // A down elsewhere while a menu is open only closes that menu and consumes the
                // down; it does not start a new swipe.
                if (touchView != null && touchView.isOpen()) {
                    touchView.closeMenu();
                    touchView = null;
                    // finish the current touch with a cancelled copy of the event
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    // touchView is null by now, so this re-entry takes the early branch and hands
                    // the cancel to ListView, ending its own gesture.
                    onTouchEvent(cancelEvent);
                    if (onMenuStateChangeListener != null) {
                        onMenuStateChangeListener.onMenuClose(oldPos);
                    }
                    return true;
                }
                if (view instanceof SwipeMenuLayout) {
                    touchView = (SwipeMenuLayout) view;
                    touchView.setSwipeDirection(swipeDirection);
                    Logger.debug(TAG, ("onTouchEvent MotionEvent setSwipe is " + swipeDirection));
                }
                if (touchView != null) {
                    touchView.swipe(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
                if (touchView != null) {
                    // Rows with swiping disabled fall through to normal list handling.
                    if (!touchView.getSwipEnable()) {
                        Log.i("SwipeMenuListView", "unable to swipe=====");
                        break;
                    }
                    float dy = Math.abs((ev.getY() - mDownY));
                    float dx = Math.abs((ev.getX() - mDownX));
                    if (touchState == TOUCH_STATE_X) {
                        touchView.swipe(ev);
                        // Clears the pressed highlight and sends ListView a cancel, changing ev in
                        // place, so the list does not scroll or fire a click while a row is
                        // dragged.
                        getSelector().setState(new int[]{0});
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return true;
                    } else if (touchState == TOUCH_STATE_NONE) {
                        // The vertical test runs first, so a move past both thresholds counts as a
                        // scroll. For example, with 10 px and 6 px thresholds, dx 8 and dy 12 give
                        // TOUCH_STATE_Y.
                        if (Math.abs(dy) > MAX_Y) {
                            touchState = TOUCH_STATE_Y;
                        } else if (dx > MAX_X) {
                            touchState = TOUCH_STATE_X;
                            if (onSwipeListener != null) {
                                onSwipeListener.onSwipeStart(touchPosition);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_X) {
                    if (touchView != null) {
                        // The row settles on release, and comparing its open state before and
                        // after tells whether the menu listener must hear of an open or a close.
                        boolean isBeforeOpen = touchView.isOpen();
                        touchView.swipe(ev);
                        boolean isAfterOpen = touchView.isOpen();
                        if (isBeforeOpen != isAfterOpen && onMenuStateChangeListener != null) {
                            if (isAfterOpen) {
                                onMenuStateChangeListener.onMenuOpen(touchPosition);
                            } else {
                                onMenuStateChangeListener.onMenuClose(touchPosition);
                            }
                        }
                        if (!isAfterOpen) {
                            // A closed row is dropped so that the next down adopts whichever row
                            // it lands on.
                            touchPosition = -1;
                            touchView = null;
                        }
                    }
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchPosition);
                    }
                    // ListView gets a cancel instead of the up, so ending a horizontal drag never
                    // counts as a row click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int dp2px(int dp) {
        // The result is truncated; 3 dp at density 1.5 gives 4.5, which becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext()
                .getResources().getDisplayMetrics());
    }

    /**
     * This must be called before setAdapter for rows to get menus.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener onMenuStateChangeListener) {
        this.onMenuStateChangeListener = onMenuStateChangeListener;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public static interface OnMenuItemClickListener {
        /**
         * Returning true keeps the menu open after the click; false lets the list close it.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public static interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public static interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }
}
