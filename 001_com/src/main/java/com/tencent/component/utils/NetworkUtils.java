package com.tencent.component.utils;

import android.content.Context;

/**
 * {@link NetworkUtil} under the name some callers use.
 */
public class NetworkUtils extends NetworkUtil {

    public static boolean isMobile(Context context) {
        return isMobileNetwork(context);
    }
}
