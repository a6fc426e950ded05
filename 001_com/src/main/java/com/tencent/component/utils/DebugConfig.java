package com.tencent.component.utils;

/**
 * Whether the app runs as a debuggable build ({@link DebugUtil}).
 */
public class DebugConfig {

    public static boolean isDebuggable() {
        return DebugUtil.isDebuggable();
    }
}
