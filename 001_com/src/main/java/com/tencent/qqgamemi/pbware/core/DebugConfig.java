package com.tencent.qqgamemi.pbware.core;

import android.content.Context;

/**
 * The same settings as ServiceHelper, read by property name.
 */
public class DebugConfig extends ServiceHelper {
    public DebugConfig(Context context) {
        super(context);
    }

    public String getProperty(String key) {
        return getConfig(key);
    }
}
