/*
 * A content-sized float window that the user can drag and tap. Touch-down records the finger and
 * window positions, moves past the slop shift the window by the total finger offset, and up calls
 * onPanelClick only when no drag happened; mClickable carries that decision from the move events
 * to the up event.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tencent.component.utils.log.LogUtil;

/**
 * 可移动浮动面板，在NotFullScreenFloatPanel的基础上，通过拖拽view位置，并提供panel点击事件回调
 * 
 */
public class MovableFloatPanel extends NotFullScreenFloatPanel {

	/**
	 * Cleared by the first move past the slop and set back on up or cancel, so each gesture is
	 * judged on its own.
	 */
	private boolean mClickable = true;

	/**
	 * Pixels the finger must travel on either axis before the gesture counts as a drag.
	 */
	private static final int TOUCH_SLOP = 8;

	/**
	 * Raw screen touch point at down; it is not updated while moving, so each move delta is the
	 * total offset from the down point.
	 */
	private float mLastRawX;
	private float mLastRawY;

	private float mTouchStartX;
	private float mTouchStartY;

	public MovableFloatPanel(Context context) {
		super(context);
		WindowManager.LayoutParams lp = getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 将toolbar视图设置成不能聚焦的
	}

	public MovableFloatPanel(Context context, int orientation) {
		super(context, orientation);
		WindowManager.LayoutParams lp = getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 将toolbar视图设置成不能聚焦的
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			Log.i("MovableFloatPanel", "ACTION_DOWN=====");
			WindowManager.LayoutParams params = getAttributes();
			mLastRawX = ev.getRawX();
			mLastRawY = ev.getRawY();

			mTouchStartX = params.x;
			mTouchStartY = params.y;
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			Log.i("MovableFloatPanel", "ACTION_UP=====");
			if (mClickable) {
				onPanelClick();
			} else {
				mClickable = true; // 复位
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			Log.i("MovableFloatPanel", "ACTION_MOVE=====");
			// Example: down at (100,200) with the window at (50,60), then a move to (105,230)
			// gives dx 5 and dy 30, which passes the slop, so the window goes to (55,90).
			float deltaX = ev.getRawX() - mLastRawX;
			float deltaY = ev.getRawY() - mLastRawY;
			if (Math.abs(deltaX) >= TOUCH_SLOP || Math.abs(deltaY) >= TOUCH_SLOP) {
				mClickable = false;
				float newX = mTouchStartX + deltaX;
				float newY = mTouchStartY + deltaY;
				// 移动位置
				updateViewPosition(newX, newY);
			}
			break;
		}
		}
		// Every event is consumed, including actions this switch ignores.
		return true;

	}

	/**
	 * 浮动面板点击事件，子类override该方法
	 */
	protected void onPanelClick() {

	}

	/**
	 * 更新view的位置，需要控制在屏幕内
	 * 
	 * @param newX
	 * @param newY
	 */
	private void updateViewPosition(float newX, float newY) {
		WindowManager.LayoutParams params = getAttributes();
		int oldx = params.x;
		int oldy = params.y;
		// A negative size is a MATCH_PARENT or WRAP_CONTENT constant, so the container's laid-out
		// size is used instead.
		int width = params.width < 0 ? mViewContainer.getWidth() : params.width;
		int height = params.height < 0 ? mViewContainer.getHeight() : params.height;

		// Clamps into 0 to screen size minus panel size: with screen width 1080 and width 200,
		// newX 950 gives 880.
		if (newX < 0) {
			params.x = 0;
		} else if (newX > mScreenWidth - width) {
			params.x = mScreenWidth - width;
		} else {
			params.x = (int) newX;
		}
		if (newY < 0) {
			params.y = 0;
		} else if (newY > mScreenHeight - height) {
			params.y = mScreenHeight - height;
		} else {
			params.y = (int) newY;
		}
		// The window manager is only called when the clamped position changed, so moves pinned at
		// an edge make no layout call.
		if (params.x != oldx || params.y != oldy) {
			try {
				mWindowManager.updateViewLayout(mViewContainer, params);
			} catch (Exception ex) {
				LogUtil.e("MovableBase", ex.getMessage(), ex);
			}
		}
	}
}
