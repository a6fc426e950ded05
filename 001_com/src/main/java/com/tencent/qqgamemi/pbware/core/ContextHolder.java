/*
 * Static holder for the application Context, which stays null until CoreInitTask sets it through
 * the package-private setter.
 */
package com.tencent.qqgamemi.pbware.core;

import android.content.Context;

/**
 * 全局应用 Context 持有者
 */


public class ContextHolder {

    private static Context context;

    static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

}
