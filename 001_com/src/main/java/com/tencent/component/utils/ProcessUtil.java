package com.tencent.component.utils;

import android.content.Context;

/**
 * The process this code runs in, and whether it is the app's main process.
 */
public class ProcessUtil {

    public static String getProcessName(Context context) {
        return ProcessUtils.getProcessName(context);
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }
}
