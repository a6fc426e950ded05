package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The plug-in's toasts; the duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
public class ToastUtil {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}
}
