/*
 * Decides foreground state by comparing the wanted package with the top activity name reported by
 * QMiCommon, ignoring case. mLastTopActivityPkgName holds the last non-matching top name, so
 * repeated polls with the same result log only once, and a match clears it. It never asks
 * monitoring to stop.
 */
package com.tencent.qqgamemi.appmonitor;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;

public class NormalMonitor implements IAppMonitor {

    private static final String TAG    = "NormalMonitor|Qmi";

    private Context             mContext;
    private String              mLastTopActivityPkgName = "";

    public NormalMonitor(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForegroundApp(String foregroundPkgName) {
        final String topActivityPkgName = QMiCommon.Application.getTopActivityName(mContext);
        // A null wanted name never matches, so it always falls through to the logging branch.
        if (foregroundPkgName != null && foregroundPkgName.equalsIgnoreCase(topActivityPkgName)) {
            mLastTopActivityPkgName = "";
            return true;
        } else {
            // Logs only when the top name differs from the last one seen; for example, polls
            // seeing a, a, b log twice. Because the field starts as "", an empty top name logs
            // nothing until some other name has been seen.
            if (!mLastTopActivityPkgName.equalsIgnoreCase(topActivityPkgName)) {
                LogUtil.i(TAG, "topActivityPkgName:" + topActivityPkgName + ",curGameName:" + foregroundPkgName);
                if (TextUtils.isEmpty(topActivityPkgName)) {
                    mLastTopActivityPkgName = "";
                } else {
                    mLastTopActivityPkgName = topActivityPkgName;
                }
            }

        }
        return false;
    }

    @Override
    public boolean isShouldStopMonitor() {
        return false;
    }
}
