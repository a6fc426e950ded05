package com.tencent.qqgamemi.srp.reflect;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Maps the current display rotation to an ActivityInfo screen orientation constant.
 */
public class ReflectOrientationUtil {

	/**
	 * @see android.view.Display#getRotation
	 * */
	public static int getScreenRotation(Context mContext) {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int rotation = 0;
		try {
			// Display.getRotation, >= api8
			Method method = display.getClass().getDeclaredMethod("getRotation");
			rotation = (Integer) method.invoke(display);
		} catch (Exception e) {
		}
		// Stays 0 when the reflective call fails, which getScreenOrientation then reports as
		// portrait.
		return rotation;
	}

	/**
	 * @see ActivityInfo
	 */
	public static int getScreenOrientation(Context mContext) {
		// ROTATION_0, and any value not listed below, keeps portrait.
		int result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		int rot = getScreenRotation(mContext);
		switch (rot) {
		case Surface.ROTATION_90:
			result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case Surface.ROTATION_180:
			// Below API 8 a 180 rotation stays portrait.
			if (Build.VERSION.SDK_INT >= 8)
				result = 9; // SCREEN_ORIENTATION_REVERSE_PORTRAIT
			break;
		case Surface.ROTATION_270:
			result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			// Below API 8 a 270 rotation stays portrait.
			if (Build.VERSION.SDK_INT >= 8)
				result = 8; // SCREEN_ORIENTATION_REVERSE_LANDSCAPE
			break;
		}
		return result;
	}

}
