/*
 * Finds the current process name by matching the pid among running app processes, and caches it in
 * a volatile static using double-checked locking.
 */
package com.tencent.qqgamemi.srp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtil {

    private static volatile String processName;

    public static String getProcessName(Context context) {
        String name = processName;
        if (name != null) {
            return name;
        }

        // The second check inside the lock lets only one thread run the lookup. A null result
        // leaves the cache null, so the next call repeats the search.
        synchronized (ProcessUtil.class) {
            name = processName;
            if (name != null) {
                return name;
            }
            processName = name = findProcessName(context);
        }
        return name;
    }

    private static String findProcessName(Context context) {
        String name = null;
        final int pid = Process.myPid();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null or lack our pid, and in both cases null is returned.
        final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null && appProcesses.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess != null && appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return name;
    }

    private ProcessUtil() {
    }
}
