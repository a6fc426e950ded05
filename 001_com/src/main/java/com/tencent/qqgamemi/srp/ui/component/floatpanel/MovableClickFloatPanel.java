/*
 * Adds drag-to-move and tap detection to the markable panel. A press records the raw pointer and
 * the window origin. Each move measures the total offset from that press, and once either axis
 * reaches 8 px the gesture stops counting as a click; unless moving is locked, the window then
 * follows the pointer, clamped inside the screen. A release that never crossed that threshold
 * calls the onPanelClick hook, which is empty here. setPosition separately places the panel by
 * screen fractions and hides it when a fraction falls outside 0..1.
 */
package com.tencent.qqgamemi.srp.ui.component.floatpanel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tencent.component.utils.log.LogUtil;

/**
 * 支持点击和移动
 */
public class MovableClickFloatPanel extends MarkableFloatPanel {

    private String TAG = "MovableClickFloatPanel";
    // 距离长短阈值,判断是否移动事件,不能太小,否则很容易误判成移动事件
    private static final int TOUCH_SLOP = 8;
    // 按下时panel的X轴坐标
    private float mTouchStartX;
    // 按下时panel的Y轴坐标
    private float mTouchStartY;
    /**
     * 上次ACTION_DOWN触发时的横坐标.
     */
    private float mLastRawX;

    /**
     * 上次ACTION_DOWN触发时的纵坐标.
     */
    private float mLastRawY;

    /**
     * 是否为一次点击
     */
    private boolean mClickable = true;

    /**
     * 锁定状态下，本panel不允许移动
     */
    private boolean isLockMove = false;

    /**
     * The screen size is read once in the constructor, and drag clamping uses these values instead
     * of fresh display metrics.
     */
    int mScreenWidth;
    int mScreenHeight;

    private DisplayMetrics mDisplayMetrics;

    public MovableClickFloatPanel(Context context) {
        super(context);
        unFocuseWindow();
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mScreenWidth = mDisplayMetrics.widthPixels;
        mScreenHeight = mDisplayMetrics.heightPixels;
    }

    /**
     * Always returns false. mClickable carries over between the events of one gesture, is cleared
     * by the first move past the slop, and is true again once the gesture ends.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取触摸动作
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                WindowManager.LayoutParams lp = getAttributes();
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                mTouchStartX = lp.x;
                mTouchStartY = lp.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the press point, not from the previous move, so the
                // target is the start origin plus the total offset. Example: press at raw
                // (500,300) with the window at (100,50), then move to (530,305); dx of 30 passes
                // the slop and the target is (130,55).
                float dx = event.getRawX() - mLastRawX;
                float dy = event.getRawY() - mLastRawY;

                // 此处取相对起点的位移值
                if (Math.abs(dx) >= TOUCH_SLOP || Math.abs(dy) >= TOUCH_SLOP) {
                    mClickable = false;

                    float x = mTouchStartX + dx;
                    float y = mTouchStartY + dy;

                    // While locked, crossing the slop still cancels the click even though the
                    // window stays put.
                    if (!isLockMove) {
                        updateViewPosition(x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both end the gesture. Only an UP that never moved 8px calls
                // onPanelClick. Otherwise the flag is reset for the next press.
                if (mClickable && action == MotionEvent.ACTION_UP) {
                    onPanelClick();
                } else {
                    mClickable = true;
                }
                break;
        }
        return false;
    }

    public void lockMove() {
        if (isLockMove) {
            return;
        }
        isLockMove = true;
    }

    public void unLockMove() {
        if (!isLockMove) {
            return;
        }
        isLockMove = false;
    }


    /**
     * 由于自身的高宽不一定一致，这就导致位置摆放的时候很难准确
     */
    public void setPosition(float x, float y) {
        WindowManager wm = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // For each axis, a negative value goes to 0, a value in 0..1 centres the panel on that
        // fraction (clamped at 0), and a value above 1 puts the panel's origin at the far screen
        // edge.
        if (x < 0) {
            lp.x = 0;
        } else if (x <= 1) {
            lp.x = (int) (dm.widthPixels * x - getViewContainer().getMeasuredWidth() / 2);
            if (lp.x < 0) {
                lp.x = 0;
            }
        } else {
            lp.x = dm.widthPixels;
        }
        if (y < 0) {
            lp.y = 0;
        } else if (y <= 1) {
            lp.y = (int) (dm.heightPixels * y - getViewContainer().getMeasuredHeight() / 2);
            if (lp.y < 0) {
                lp.y = 0;
            }
        } else {
            lp.y = dm.heightPixels;
        }

        try {
            getWindowManager().updateViewLayout(getViewContainer(), lp);
            // Any out-of-range fraction hides the panel after the layout update. If
            // updateViewLayout throws, the error is logged and visibility is left unchanged.
            if (x < 0 || y < 0 || x > 1 || y > 1) {
                this.hide();
            } else {
                this.show();
            }
        } catch (Exception e) {
            LogUtil.e(TAG + "[setPosition]", e.getMessage(), e);
        }
    }

    /**
     * @param x x坐标
     * @param y y坐标
     */
    private void updateViewPosition(float x, float y) {
        WindowManager.LayoutParams lp = getAttributes();
        int oldX = lp.x;
        int oldY = lp.y;
        // Negative lp sizes are layout constants such as MATCH_PARENT or WRAP_CONTENT, so the
        // view's laid-out size is used instead.
        int viewWidth = lp.width < 0 ? getViewContainer().getWidth() : lp.width;
        int biewHeight = lp.height < 0 ? getViewContainer().getHeight() : lp.height;

        // Clamps each axis into [0, screen - size]. Example: with a 1080 px screen and a 200 px
        // view, x = 950 gives 880.
        if (x < 0) {
            lp.x = 0;
        } else if (x > mScreenWidth - viewWidth) {
            lp.x = mScreenWidth - viewWidth;
        } else {
            lp.x = (int) x;
        }

        if (y < 0) {
            lp.y = 0;
        } else if (y > mScreenHeight - biewHeight) {
            lp.y = mScreenHeight - biewHeight;
        } else {
            lp.y = (int) y;
        }

        // Skips the window manager call when clamping left the position unchanged, for example
        // while dragging against an edge.
        if (lp.x != oldX || lp.y != oldY) {
            try {
                getWindowManager().updateViewLayout(getViewContainer(), lp);
            } catch (Exception e) {
                LogUtil.e(TAG + "[updateViewPosition]", e.getMessage(), e);
            }
        }
    }

    /**
     * 点击事件回调
     */
    protected void onPanelClick() {

    }
}
