/*
 * Static holder for a Context that only same-package code can set; the getter returns null until
 * it has been set.
 */
package com.tencent.qqgamemi.pbware.core;

import android.content.Context;

public class AppContextHolder {
    private static Context sContext;

    public static Context getAppContext() {
        return sContext;
    }

    static void setAppContext(Context context) {
        sContext = context;
    }
}
