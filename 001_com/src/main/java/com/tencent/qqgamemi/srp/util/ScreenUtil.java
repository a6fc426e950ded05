/*
 * Reads the default display's rotation and maps it to an ActivityInfo orientation constant.
 */
package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenUtil{
    public static int getRotation(Context context){
        Display localDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // 高版本可以使用localDisplay.getRotation()
        try {
            // Display.getRotation is called by reflection. Any exception, such as the method not
            // existing, falls through to ROTATION_0.
            return (Integer)localDisplay.getClass().getDeclaredMethod("getRotation").invoke(localDisplay);
        } catch (Exception e) {
            // 低版本可以使用 localDisplay.getOrientation()
        }
        return Surface.ROTATION_0;
    }
    
    /**
     * 获取应用内的屏幕方向
     */    
    public static int getScreenOrientation(Context context) {
        int rotation = getRotation(context);
        // ROTATION_0, and any value not matched below, yields landscape.
        int orientation =  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        switch (rotation) {
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                // Below SDK 8, ROTATION_180 keeps the landscape default.
                if (Build.VERSION.SDK_INT >= 8) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Surface.ROTATION_270:
                // Below SDK 8, ROTATION_270 maps to plain portrait.
                if (Build.VERSION.SDK_INT >= 8) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                break;
        }
        return orientation;
    }
}
