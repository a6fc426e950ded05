/*
 * Keeps the application Context in a static field; it is null until this package sets it.
 */
package com.tencent.qqgamemi.mgc.core;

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
