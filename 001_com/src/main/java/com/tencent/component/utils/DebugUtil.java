/*
 * Tells whether the app was built debuggable by reading the FLAG_DEBUGGABLE bit of the application
 * info.
 */
package com.tencent.component.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.tencent.component.ComponentContext;

/**
 * Whether the app runs as a debuggable build.
 */
public class DebugUtil {

    /**
     * A null context counts as not debuggable.
     */
    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Uses the component's global context.
     */
    public static boolean isDebuggable() {
        return isDebuggable(ComponentContext.getContext());
    }
}
