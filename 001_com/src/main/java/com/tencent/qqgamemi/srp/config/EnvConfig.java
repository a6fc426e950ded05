/*
 * Reports a debug environment when a DebugConfig built from the given Context holds an access_host
 * property; that DebugConfig is created on the first call with a non-null context and then kept in
 * a static field.
 */
package com.tencent.qqgamemi.srp.config;

import android.content.Context;

import com.tencent.qqgamemi.pbware.core.DebugConfig;

/**
 * <p/>
 * 注意，此类只用来管理生产环境，开发环境判断
 */
public class EnvConfig {

    private static DebugConfig debugConfig = null;

    public static boolean isDebugEnv(Context context) {
        if (context == null) {
            return false;
        }

        if (debugConfig == null) {
            debugConfig = new DebugConfig(context);
        }

        if (debugConfig.getProperty("access_host") != null) {
            return true;
        } else {
            return false;
        }
    }
}
