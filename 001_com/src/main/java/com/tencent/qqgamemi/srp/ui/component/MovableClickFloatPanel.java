/*
 * Makes a floating window panel that can be dragged by touch, tapped, or placed at fractions of
 * the screen. On ACTION_DOWN, onTouchEvent records the finger's raw point and the window's
 * lp.x/lp.y. Each MOVE more than 8px from that point, on either axis, marks the gesture as a drag;
 * unless lockMove was called, it adds the finger offset to the start position and passes the
 * result to updateViewPosition, which clamps it to the screen, then calls onPanelMove. An UP with
 * no drag calls onPanelClick, and setPosition maps fractions to pixels and sets the container's
 * visibility.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.component.utils.log.LogUtil;

public class MovableClickFloatPanel extends MarkableFloatPanel {

    /**
     * Measured from the DOWN point, not from the previous MOVE; e.g. 5px right and 7px down still
     * counts as a click.
     */
    private static final int TOUCH_SLOP = 8;

    /**
     * Cleared by the first MOVE past the slop and reset to true at the end of a dragged or
     * cancelled gesture; read on UP to decide whether to click.
     */
    protected boolean mClickable = true;
    /**
     * Raw screen point of ACTION_DOWN; MOVE never updates it, so every offset is taken from the
     * start of the gesture.
     */
    private float mLastRawX;
    private float mLastRawY;
    /**
     * Window position at ACTION_DOWN; the finger offset is added to it to get the new window
     * position.
     */
    private float mTouchStartX;
    private float mTouchStartY;

    // 需要锁定位置，不能移动,可用于某些操作屏蔽
    private boolean isLockMove = false;

    public MovableClickFloatPanel(Context context) {
        super(context);
        WindowManager.LayoutParams lp = getAttributes();
        // A non-focusable window does not take key input focus from the window below it.
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = false;

        // While the inherited isNeedPremissionPhone is set, touches are ignored and reported as
        // unhandled.
        if (isNeedPremissionPhone) {
            return ret;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                WindowManager.LayoutParams lp = getAttributes();
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                mTouchStartX = lp.x;
                mTouchStartY = lp.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // E.g. DOWN at raw x 100 with lp.x 300, then MOVE at raw x 140, gives offset 40
                // and target x 340.
                float xoffset = event.getRawX() - mLastRawX;
                float yoffset = event.getRawY() - mLastRawY;

                if (Math.abs(xoffset) >= TOUCH_SLOP || Math.abs(yoffset) >= TOUCH_SLOP) {
                    mClickable = false;

                    xoffset += mTouchStartX;
                    yoffset += mTouchStartY;

                    // With the lock set the gesture still becomes a drag, so UP will not click,
                    // but the panel stays put.
                    if (false == isLockMove) // 允许移动
                    {
                        updateViewPosition(xoffset, yoffset);
                        onPanelMove();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an UP that never moved 8px fires onPanelClick. A drag or a CANCEL returns
                // true and resets mClickable for the next gesture.
                if (mClickable && event.getAction() == MotionEvent.ACTION_UP) {
                    onPanelClick();
                } else {
                    ret = true;
                    mClickable = true;
                }
                break;
            default:
                break;
        }
        // True only for a dragged UP or any CANCEL; DOWN, MOVE and a clicking UP return false.
        return ret;
    }

    /**
     * Subclass hook, called from onTouchEvent on an UP that followed no drag.
     */
    protected void onPanelClick() {
    }

    /** Called after each drag step that moved the panel. */
    protected void onPanelMove() {
    }

    /**
     * Only blocks drag moves; setPosition still moves the panel.
     */
    public void lockMove() {
        if (false == isLockMove) {
            this.isLockMove = true;
        }
    }

    public void unLockMove() {
        if (true == isLockMove) {
            this.isLockMove = false;
        }
    }

    /**
     * nX and nY are fractions of screen width and height for the panel's centre; values in 0..1
     * centre the measured container there, clamped at 0, below 0 gives 0 and above 1 gives the
     * screen edge. E.g. nX 0.5 on a 1080px screen with a 200px view gives x = 540 - 100 = 440.
     */
    public void setPosition(float nX, float nY) {
        WindowManager.LayoutParams sLayoutParams = getAttributes();

        if (nX < 0) {
            sLayoutParams.x = 0;
        } else if (nX <= 1) {
            sLayoutParams.x = (int) (getScreenWidth() * nX - getViewContainer().getMeasuredWidth() / 2);
            if (sLayoutParams.x < 0) {
                sLayoutParams.x = 0;
            }
        } else {
            sLayoutParams.x = getScreenWidth();
        }

        if (nY < 0) {
            sLayoutParams.y = 0;
        } else if (nY <= 1) {
            sLayoutParams.y = (int) (getScreenHeight() * nY - getViewContainer().getMeasuredHeight() / 2);
            if (sLayoutParams.y < 0) {
                sLayoutParams.y = 0;
            }
        } else {
            sLayoutParams.y = getScreenHeight();
        }

        try {
            // The new lp values are stored either way; only the window update depends on the flag.
            if (!isNeedPremissionPhone) {
                getWindowManager().updateViewLayout(getViewContainer(), sLayoutParams);
            }

            // A GONE container stays GONE and saveMarkPosition is called; otherwise an
            // out-of-range fraction makes it INVISIBLE and an in-range one VISIBLE.
            if (getViewContainer().getVisibility() == View.GONE) {
                LogUtil.i("MovableClickFloatPanel", "visiable is gone!");

                saveMarkPosition();
            } else if (nX < 0 || nY < 0 || nX > 1 || nY > 1) {
                getViewContainer().setVisibility(View.INVISIBLE);
            } else {
                getViewContainer().setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            LogUtil.e("MovableClickFloatPanel[setPosition]", e.getMessage(), e);
        }

    }

    /**
     * Clamps the panel so its box (the measured view where lp wraps it) stays within the screen. The window is
     * only updated when the position actually changed.
     */
    private void updateViewPosition(float xOffset, float yOffset) {
        WindowManager.LayoutParams lp = getAttributes();
        int oldx = lp.x;
        int oldy = lp.y;
        // A negative lp size is the MATCH_PARENT or WRAP_CONTENT constant, not a pixel count, so
        // the laid-out size is used instead.
        int toolbarWidth = lp.width < 0 ? getViewContainer().getWidth() : lp.width;
        int toolbarHeight = lp.height < 0 ? getViewContainer().getHeight() : lp.height;

        if (xOffset < 0) {
            lp.x = 0;
        } else if (xOffset > getScreenWidth() - toolbarWidth) {
            lp.x = getScreenWidth() - toolbarWidth;
        } else {
            lp.x = (int) xOffset;
        }

        if (yOffset < 0) {
            lp.y = 0;
        } else if (yOffset > getScreenHeight() - toolbarHeight) {
            lp.y = getScreenHeight() - toolbarHeight;
        } else {
            lp.y = (int) yOffset;
        }

        if (lp.x != oldx || lp.y != oldy) {
            try {
                getWindowManager().updateViewLayout(getViewContainer(), lp);
            } catch (Exception e) {
                LogUtil.e("MovableClickFloatPanel[updateViewPosition]", e.getMessage(), e);
            }
        }
    }

}
