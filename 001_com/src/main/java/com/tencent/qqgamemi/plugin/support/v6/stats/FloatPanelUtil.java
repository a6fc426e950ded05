/*
 * Reports whether an overlay window permission is missing. It reads system properties through the
 * getprop command and, on a matching system, queries AppOpsManager.checkOp by reflection. The app
 * op is checked only when ro.miui.ui.version.name is non-empty and ro.miui.ui.version.code is 6 or
 * more; every other device is reported as not missing.
 */
package com.tencent.qqgamemi.plugin.support.v6.stats;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.component.utils.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FloatPanelUtil {
	/**
	 * The log line labels op 24 as OP_SYSTEM_ALERT_WINDOW; a version code of "7" passes the >= 6
	 * test, while "5" leaves hasPermission true.
	 */
	public static boolean isOverlayPermissionMissing(Context context) {
		boolean hasPermission = true;
		if (isMiui()) {
			if (getMiuiVersionCode() >= 6) {
				hasPermission = checkAppOp(context, 24);
				Logger.i("FloatPanelUtil", "小米手机是否有OP_SYSTEM_ALERT_WINDOW悬浮窗权限"
						+ hasPermission);
			}
		}
		return !hasPermission;
	}

	private static boolean isMiui() {
		return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}

	private static int getMiuiVersionCode() {
		String versionCode = getSystemProperty("ro.miui.ui.version.code");
		return Integer.valueOf(versionCode);
	}

	/**
	 * Runs getprop in a child process and returns its first output line, which is null when
	 * nothing is printed; an IOException is logged and yields null.
	 */
	private static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(
					p.getInputStream(), "utf-8"), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Logger.e("FloatPanelUtil", "Unable to read sysprop " + propName, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Logger.e("FloatPanelUtil", "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}

	/**
	 * Below API 19, or when any reflection step throws, this returns false, which the caller
	 * treats as a missing permission. Only MODE_ALLOWED for the calling Binder uid and the app's
	 * package name counts as granted.
	 */
	private static boolean checkAppOp(Context context, int op) {
		if (Build.VERSION.SDK_INT >= 19) {
			Object manager = context.getSystemService(Context.APP_OPS_SERVICE);
			Class<?> mClass = manager.getClass();
			try {
				Method method = mClass.getDeclaredMethod("checkOp", int.class, int.class, String.class);
				int result = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
				return result == AppOpsManager.MODE_ALLOWED;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
