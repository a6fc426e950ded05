/*
 * Remembers a non-fullscreen floating panel's window position in the global cache preferences so
 * the panel reappears where it was last left. The position is stored as raw window x/y pixels
 * under two int keys, with -1 meaning nothing has been stored. When the revert flag is on, onStart
 * restores the stored point, or else uses x just 100dip short of the right edge and y 0. When the
 * save flag is on, onDestroy writes the current window x/y. initPosition and the centre getters
 * convert between fractions of the default display and window pixels.
 */
package com.tencent.qqgamemi.srp.ui.component.floatpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.tencent.component.cache.sp.PreferenceUtil;
import com.tencent.qqgamemi.plugin.support.v6.app.NotFullScreenFloatPanel;
import com.tencent.qqgamemi.srp.util.DisplayUtil;

/**
 * 需要标记缓存位置的FloatPanel
 */
public class MarkableFloatPanel extends NotFullScreenFloatPanel {

    private String TAG = "MarkableFloatPanel";
    private final  String KEY_RECORD_ICON_POSITION_X = "record_icon_position_x";
    private final  String KEY_RECORD_ICON_POSITION_Y = "record_icon_position_y";
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    /**
     * Both flags default to true. The protected setters can turn off restoring in onStart or
     * saving in onDestroy.
     */
    private boolean isRevertMark = true;
    private boolean isSaveMark = true;

    public MarkableFloatPanel(Context context) {
        super(context);
        this.mContext = context;
        mSharedPreferences = PreferenceUtil.getGlobalCachePreference(context);
    }

    protected void setRevertMark(boolean isRevertMark) {
        this.isRevertMark = isRevertMark;
    }

    protected void setSaveMark(boolean isSaveMark) {
        this.isSaveMark = isSaveMark;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (this.isRevertMark) {
            WindowManager wm = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams lp = getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            Point recordPoint = getRecordIconPositionByPreF();
            // Both keys missing gives (-1,-1). Example: on a 1080 px wide screen, with a measured
            // width of 200 and dip2px giving 300, x = 1080 - 200 - 300 = 580.
            if (recordPoint.x == -1 && recordPoint.y == -1) {
                // 默认最右上角偏移一个图标栏的位置 ： 100dip
                lp.x = dm.widthPixels - getViewContainer().getMeasuredWidth() - DisplayUtil.dip2px(mContext, 100f);
                lp.y = 0;
            } else {
                lp.x = recordPoint.x;
                lp.y = recordPoint.y;
            }
        }
    }

    /**
     * 根据屏幕位置，定位图标位置,上一次缓存的放在第一位
     * x 为百分比X轴 y 为百分比Y轴
     */
    protected void initPosition(float x, float y) {
        WindowManager wm = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        Point recordPoint = getRecordIconPositionByPreF();
        // A stored point overrides the arguments only when neither coordinate is -1; otherwise
        // each axis is resolved from the given values.
        if (recordPoint.x != -1 && recordPoint.y != -1) {
            if (recordPoint.x == 0 && recordPoint.y == 0) {
                lp.x = 0;
                lp.y = 0;
            } else {
                lp.x = recordPoint.x;
                lp.y = recordPoint.y;
            }
        } else {
            // For each axis, a negative value pins the panel to the start edge, a value in 0..1 is
            // a fraction that centres the panel on that point, and a value above 1 is taken as
            // absolute pixels. Example: x = 0.5 on 1080 px with a width of 200 gives 540 - 100 =
            // 440.
            if (x < 0.0f) {
                lp.x = 0;
            } else if (x <= 1.0f) {
                lp.x = (int) (dm.widthPixels * x - getViewContainer().getMeasuredWidth() / 2);

                if (lp.x < 0) {
                    lp.x = 0;
                }
            } else {
                lp.x = (int) x;
            }

            // Unlike x, a negative y docks the panel against the bottom edge. Example: y = 0.05 on
            // 1920 px with a height of 300 gives 96 - 150 = -54, which is clamped to 0.
            if (y < 0.0f) {
                lp.y = dm.heightPixels - getViewContainer().getMeasuredHeight();
            } else if (y <= 1.0f) {
                lp.y = (int) (dm.heightPixels * y - getViewContainer().getMeasuredHeight() / 2);
                if (lp.y < 0) {
                    lp.y = 0;
                }
            } else {
                lp.y = (int) y;
            }
        }
    }

    /**
     * 获取当前中心位置
     */
    public Point getCurCenterPosition() {
        WindowManager.LayoutParams lp = getAttributes();
        // The half sizes use integer division, so an odd width of 201 adds 100.
        int x = lp.x + getViewContainer().getMeasuredWidth() / 2;
        int y = lp.y + getViewContainer().getMeasuredHeight() / 2;
        return new Point(x, y);
    }

    /**
     * 获取当前中心位置百分比
     *
     * @return x,y 都在[0~1]之间
     */
    public PointF getCurCenterPositionPercent() {
        PointF p = null;
        WindowManager wm = (WindowManager) this.getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Point pos = getCurCenterPosition();
        // A zero display dimension yields 0 instead of a division by zero. Example: a centre x of
        // 540 on a 1080 px screen gives 0.5.
        float x = width != 0 ? pos.x / (float) width : 0;
        float y = height != 0 ? pos.y / (float) height : 0;
        p = new PointF(x, y);
        return p;
    }

    protected void setRecordIconPositionToPreF(int x, int y) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt(KEY_RECORD_ICON_POSITION_X, x);
        edit.putInt(KEY_RECORD_ICON_POSITION_Y, y);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        edit.commit();
    }

    /**
     * 返回当前标记的位置
     */
    protected Point getRecordIconPositionByPreF() {
        int x, y;
        // -1 is the not-recorded default that onStart and initPosition test for.
        x = mSharedPreferences.getInt(KEY_RECORD_ICON_POSITION_X, -1);
        y = mSharedPreferences.getInt(KEY_RECORD_ICON_POSITION_Y, -1);
        return new Point(x, y);
    }

    /**
     * 记录当前位置，此处缓存在 preference里
     */
    protected void saveMarkPosition() {
        if (isSaveMark) {
            WindowManager.LayoutParams lp = getAttributes();

            // Raw window pixels are stored, not fractions, so onStart and initPosition reapply
            // them unchanged.
            int x = lp.x;
            int y = lp.y;
            Log.i(TAG, "saveMarkPosition x,y:" + x + ":" + y);
            setRecordIconPositionToPreF(x, y);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, so the latest position overwrites any earlier record.
        saveMarkPosition();
    }

}
