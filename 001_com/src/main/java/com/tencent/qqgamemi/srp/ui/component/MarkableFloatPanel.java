/*
 * A float panel that remembers where it was left. Its window x,y is saved as two ints in a global
 * preference on onStop, hide and onDestroy, and restored in onStart, with -1 meaning nothing
 * saved. initPosition picks a starting spot, as a fraction, in pixels or a default, only when
 * nothing is saved. The revert and save flags let subclasses turn restoring or saving off.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.WindowManager;

import com.tencent.component.cache.sp.PreferenceUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.ui.SRPNotFullFloatPanel;

public class MarkableFloatPanel extends SRPNotFullFloatPanel {
	
	private String TAG = "MarkableFloatPanel";
	private Context mContext;
	private SharedPreferences mSharedPreferences;

	private boolean isRevertMark = true;
	private boolean isSaveMark = true;
	/**
	 * The keys are fixed and the preference is global, so every instance of this class and its
	 * subclasses shares one saved position.
	 */
	private static final String KEY_RECORD_ICON_POSITION_X = "record_icon_position_x";
	private static final String KEY_RECORD_ICON_POSITION_Y = "record_icon_position_y";
	
	public MarkableFloatPanel(Context context) {
		super(context);
		mContext = context;
		mSharedPreferences = PreferenceUtil.getGlobalCachePreference(mContext);
	}
	
	protected void setRevertMark(boolean isRevertMark)  {
		this.isRevertMark = isRevertMark;
	}
	
	protected void setSaveMark(boolean isSaveMark) {
		this.isSaveMark = isSaveMark;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (isRevertMark) {
		    WindowManager.LayoutParams l = getAttributes();
		    Point point = getRecordIconPositionByPreF();
	        // (-1,-1) is what a missing record reads as; the current x,y then stay as they are.
	        if (!point.equals(-1, -1)) {
	            l.x = point.x;
	            l.y = point.y;
	        }
	        if (isNeedPremissionPhone) {
	        	// Only when the inherited isNeedPremissionPhone is set is the position also
	        	// applied through setGravity, anchored at top-left.
	        	setGravity(Gravity.LEFT|Gravity.TOP, l.x, l.y);
	        }
		}
	}
	
	/** 
	 * x,y取值如果为
	 * [0,1]之间,优先使用记录中保留的值,如果没有,以百分比的方式设置初始位置,
	 * 大于1时,优先使用记录中保留的值,如果没有,则以像素的方式设置初始位置
	 * < 0 时,设置默认的值
	 * 比如值为0.5,表示初始位置为"水平中间", < 0 时x为0, y为底部
	 * @param x
	 * @param y
	 */
	protected void initPosition(float x, float y) {
		WindowManager.LayoutParams l = getAttributes();
		
		Point point = getRecordIconPositionByPreF();
		// A missing value for either coordinate counts as nothing saved.
		if (point.x == -1 || point.y == -1) {
			if (x < 0) {
				l.x = 0;
			} else if (x <= 1) {
				// Centers the panel on the fraction. For example, width 1080, x 0.5 and measured
				// width 200 give 540 − 100 = 440; a negative result is clamped to 0. It relies on
				// the container already being measured.
				l.x = (int) (getScreenWidth() * x - getViewContainer().getMeasuredWidth()/2);
				if (l.x < 0)
					l.x = 0;
			} else {
				l.x = (int)x;
			}
			if (y < 0) {
				// Puts the bottom edge at the bottom of the screen: height 1920 and measured
				// height 300 give 1620.
				l.y = getScreenHeight() - getViewContainer().getMeasuredHeight();
			} else if (y <= 1) {
				l.y = (int) (getScreenHeight() * y - getViewContainer().getMeasuredHeight()/2);
				if (l.y < 0)
					l.y = 0;
			} else {
				l.y = (int) y;
			}
		} else {
			if (point.equals(0, 0)) {
				l.x = 0;
				l.y = 0;
			} else {
				l.x = point.x;
				l.y = point.y;
			}
			
		}
	}
	
	public Point getCurCenterPosition() {
		WindowManager.LayoutParams l = getAttributes();
		// The center is the top-left corner plus half of the measured size.
		int x = l.x + getViewContainer().getMeasuredWidth()/2;
		int y = l.y + getViewContainer().getMeasuredHeight()/2;
		return new Point(x, y);
	}

	public PointF getCurCenterPositionPercent() {
		int screenW = getScreenWidth();
		int screenH = getScreenHeight();
		Point recordPosition = getCurCenterPosition();
		float xPrecent = 0, yPrecent = 0;
		// A zero screen size gives 0 instead of a division by zero. For example, center (540,960)
		// on a 1080×1920 screen gives (0.5, 0.5).
		if (screenW != 0)
			xPrecent = ((float)recordPosition.x)/screenW;
		if (screenH != 0)
			yPrecent = ((float)recordPosition.y)/screenH;
		return new PointF(xPrecent, yPrecent);
	}
	
	protected void setRecordIconPositionToPreF(int x, int y) {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putInt(KEY_RECORD_ICON_POSITION_X, x);
		edit.putInt(KEY_RECORD_ICON_POSITION_Y, y);
		// commit() writes synchronously, so the caller waits until the values are stored.
		edit.commit();
	}
	
	protected Point getRecordIconPositionByPreF() {
		int x = mSharedPreferences.getInt(KEY_RECORD_ICON_POSITION_X, -1);
		int y = mSharedPreferences.getInt(KEY_RECORD_ICON_POSITION_Y, -1);
		return new Point(x, y);
	}

	protected void saveMarkPosition() {
		if (isSaveMark) {
			WindowManager.LayoutParams l = getAttributes();
			int x = l.x;
			int y = l.y;
			LogUtil.i(TAG, "saveMarkPosition x,y:"+x+":"+y);
			setRecordIconPositionToPreF(x, y);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The position is saved on stop, hide and destroy alike, so whichever runs last leaves the
		// stored value.
		saveMarkPosition();
	}

	@Override
	public void hide() {
		super.hide();
		saveMarkPosition();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveMarkPosition();
	}

}
