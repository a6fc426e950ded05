package com.tencent.component.utils;

import android.os.Build;

/**
 * The Android API level the code runs on.
 */
public class PlatformUtil {

    public static int version() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
