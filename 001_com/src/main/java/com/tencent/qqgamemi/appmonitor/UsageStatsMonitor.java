/*
 * Finds the foreground package from UsageStatsManager events of the last ten seconds and compares
 * it with the requested package, ignoring case. The constructor takes a first reading into
 * mLastPkgName. Each check falls back to the last non-empty name when the window holds no
 * foreground event, so a game that stays in front without new events still counts as foreground.
 * It never asks monitoring to stop.
 */
package com.tencent.qqgamemi.appmonitor;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;

public class UsageStatsMonitor implements IAppMonitor {

    private static final String TAG = "UsageStatsMonitor|Qmi";

    private String mLastPkgName;
    private Context mContext;
    private UsageStatsManager mUsageStatsManager;

    public UsageStatsMonitor(Context context) {
        mContext = context;
        mLastPkgName = getTopActivityPkgNameByStatsUsage(mContext);
        LogUtil.i(TAG, "UsageStatsMonitor:" + mLastPkgName);
    }

    @Override
    public boolean isForegroundApp(String foregroundPkgName) {
        if (TextUtils.isEmpty(foregroundPkgName)) {
            return false;
        }

        String curPkgName = getTopActivityPkgNameByStatsUsage(mContext);
        LogUtil.d(TAG, "isForegroundApp, curPkgName:" + curPkgName);
        LogUtil.d(TAG, "mLastPkgName:" + mLastPkgName);
        // An empty result means no foreground event occurred in the window, so the previous answer
        // is reused and mLastPkgName is only updated by real readings.
        if (TextUtils.isEmpty(curPkgName)) {
            curPkgName = mLastPkgName;
        }
        else {
            mLastPkgName = curPkgName;
        }

        if (foregroundPkgName.equalsIgnoreCase(curPkgName)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isShouldStopMonitor() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getTopActivityPkgNameByStatsUsage(Context context) {
        long ts = System.currentTimeMillis();
        // A ten-second window: with ts = 100000 the query covers 90000 to 100000.
        long period = 10000;
        long ts_min_value = ts - period;

        if (mUsageStatsManager == null) {
            // Fetched lazily once and reused on later calls.
            mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }

        try {
            UsageEvents uEvents = mUsageStatsManager.queryEvents(ts_min_value, ts);
            UsageEvents.Event event = new UsageEvents.Event();
            String resultStr = "";
            // A later foreground event overwrites an earlier one, so the last MOVE_TO_FOREGROUND
            // event iterated wins.
            while (uEvents.hasNextEvent()) {
                uEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    resultStr = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(resultStr)) {
                return resultStr;
            }
        } catch (Exception e) {
            // Any exception yields an empty name, which the caller replaces with mLastPkgName.
            return "";
        }
        return "";
    }
}
