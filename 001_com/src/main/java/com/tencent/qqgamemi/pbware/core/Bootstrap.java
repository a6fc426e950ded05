/*
 * Creates a fresh MGCContext singleton and immediately runs its initialization chain.
 */
package com.tencent.qqgamemi.pbware.core;

import android.content.Context;

public class Bootstrap {

    public static void start(Context context) {
        MGCContext.createInstance(context).init();
    }

}
