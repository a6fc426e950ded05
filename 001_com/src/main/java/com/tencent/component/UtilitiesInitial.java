package com.tencent.component;

import android.content.Context;

/**
 * Sets up the component utilities with the context they work in.
 */
public class UtilitiesInitial {

    public static void init(Context context) {
        ComponentContext.init(context);
    }
}
