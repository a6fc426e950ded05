package com.tencent.component.cache.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shared preferences the component's callers keep app-wide cached values in.
 */
public class PreferenceUtil {

    static final String GLOBAL_CACHE_NAME = "global_cache";

    public static SharedPreferences getGlobalCachePreference(Context context) {
        return context.getSharedPreferences(GLOBAL_CACHE_NAME, Context.MODE_PRIVATE);
    }
}
