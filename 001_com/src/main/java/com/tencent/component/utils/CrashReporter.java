package com.tencent.component.utils;

import android.content.Context;

import com.tencent.component.utils.log.LogUtil;

/**
 * Reports an error that was caught and handled, so it is not lost: it goes to the log.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    public static void report(Context context, Throwable e) {
        if (e != null) {
            LogUtil.e(TAG, "caught: " + e, e);
        }
    }
}
