package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size and dp conversion for the plug-in's views and the recorder's video size.
 */
public class DisplayUtil {

	/**
	 * Rounds to the nearest pixel, e.g. 5dp at density 1.5 gives 8.
	 */
	public static int dip2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * The screen's width and height in pixels.
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * The whole display's width and height in pixels, system bars included.
	 */
	public static Point getScreenRealMetrics(Context context) {
		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealSize(size);
		return size;
	}
}
