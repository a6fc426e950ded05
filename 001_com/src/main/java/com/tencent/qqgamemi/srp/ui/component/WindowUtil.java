/*
 * Sets an Android Window's type according to the device's API level, doing nothing when the window
 * is null.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.view.Window;
import android.view.WindowManager;

public class WindowUtil {
    public static void setType(Window window){
        if(window == null){
            return;
        }

        int apiVersion = android.os.Build.VERSION.SDK_INT;
        // API 26 and newer get the application overlay type, API 25 only gets the phone type, and
        // every older level falls through to the toast type.
        if(apiVersion >= android.os.Build.VERSION_CODES.O){
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else if(apiVersion == android.os.Build.VERSION_CODES.N_MR1){
            window.setType(WindowManager.LayoutParams.TYPE_PHONE);
        }else {
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
    }
}
