package com.tencent.component;

import android.content.Context;

/**
 * {@link ComponentContext}'s context under the name some callers use.
 */
public class AppContext {

    public static Context getContext() {
        return ComponentContext.getContext();
    }
}
