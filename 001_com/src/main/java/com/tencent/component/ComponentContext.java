package com.tencent.component;

import android.content.Context;

/**
 * Holds the application context that the component utilities work with.
 */
public class ComponentContext {

    private static volatile Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
