package com.tencent.qqgamemi.pbware.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the service settings (hosts and switches) from the "mgc_config" preferences. A run or a
 * test points the hosts at a server by writing them there, e.g. auth_hosts = "127.0.0.1:8000".
 */
public class ServiceHelper {
    public static final String PREFERENCES = "mgc_config";
    private final SharedPreferences preferences;

    public ServiceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Returns null when the setting is absent. */
    public String getConfig(String key) {
        return preferences.getString(key, null);
    }
}
