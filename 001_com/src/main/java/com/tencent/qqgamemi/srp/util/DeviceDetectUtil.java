package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.os.Build;

/**
 * What the plug-in knows about the device: the GPU and CPU names the game reports with
 * qmi.getCpuGpuInfo, and whether the device can record at all (encoding the screen through a GL
 * surface needs Android 4.3, API 18).
 */
public class DeviceDetectUtil {

    public static String gpu_info = "";
    public static String cpu_info = "";

    public static String getGpuInfo() {
        return gpu_info;
    }

    public static String getCpuInfo() {
        return cpu_info;
    }

    public static boolean isDeviceEnable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
