package com.tencent.component.utils;

import android.content.Context;

import com.tencent.qqgamemi.srp.util.ProcessUtil;

/**
 * The component name of {@link ProcessUtil}: the name of the process this code runs in.
 */
public class ProcessUtils {

    public static String getProcessName(Context context) {
        return ProcessUtil.getProcessName(context);
    }

    public static String myProcessName(Context context) {
        return ProcessUtil.getProcessName(context);
    }
}
