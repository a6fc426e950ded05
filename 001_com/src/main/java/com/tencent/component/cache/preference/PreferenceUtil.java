package com.tencent.component.cache.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default shared preferences (the file Android's preference screens use).
 */
public class PreferenceUtil {

    public static SharedPreferences getDefaultPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
