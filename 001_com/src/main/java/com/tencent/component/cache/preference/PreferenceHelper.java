package com.tencent.component.cache.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * {@link PreferenceUtil}'s default preferences under the name some callers use.
 */
public class PreferenceHelper {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceUtil.getDefaultPreferences(context);
    }
}
