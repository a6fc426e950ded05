/*
 * Decides whether the app must ask for the floating-window permission. It checks only on MIUI 6 or
 * later, reading system properties through the getprop command and asking AppOpsManager through
 * reflection; other devices report that no request is needed.
 */
package com.tencent.qqgamemi.plugin.support.v6.utils;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 判断悬浮窗权限
 * 
 * 
 */
public class FloatPanelUtil {
	private static final String TAG = "FloatPanelUtil";

	/**
	 * 判断是否需要申请悬浮窗权限
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNeedPremissionPhone(Context context) {
		// Starts as allowed, so non-MIUI devices and older MIUI return false. Example: MIUI code 6
		// with checkOp giving 0 yields true, so false is returned; any other mode or a failed
		// check yields true.
		boolean value = true;
		if (isMIUIRom() && getMIUIVersionCode() >= 6) {
			value = getAppOps(context, 24);// 24代表OP_SYSTEM_ALERT_WINDOW
			LogUtil.i(TAG, "小米手机是否有OP_SYSTEM_ALERT_WINDOW悬浮窗权限" + value);
		}
		return !value;
	}

	private static boolean isFlyme() {
		return Build.MANUFACTURER.equals("Meizu");
	}

	private static boolean isMIUIRom() {
		String property = getSystemProperty("ro.miui.ui.version.name");
		return !TextUtils.isEmpty(property);
	}

	private static int getMIUIVersionCode() {
		String property = getSystemProperty("ro.miui.ui.version.code");
		return Integer.valueOf(property);
	}

	private static boolean isHuaWei() {
		String property = getSystemProperty("ro.build.version.emui");
		return !TextUtils.isEmpty(property);
	}

	/**
	 * 通过getprop命令读取系统属性
	 * 
	 * @return The content of the specified property or null when an
	 *         error occurred.
	 */
	private static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			// Runs getprop as a child process and keeps only the first line of its output; an
			// IOException makes the result null.
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream(), "utf-8"), 1024);
			line = input.readLine();
			if (input != null) {
				input.close();
			}
		} catch (IOException ex) {
			LogUtil.e(TAG, "Unable to read sysprop " + propName, ex);
			line = null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}
	
	
	private static boolean getAppOps(Context context, int type) {
		// AppOpsManager is only reached from API 19; below that, or when a reflective step throws
		// one of the caught exceptions, the op counts as not allowed.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			Object object = context.getSystemService(Context.APP_OPS_SERVICE);
			Class c = object.getClass();
			try {
				Class[] arrayOfClass = new Class[3];
				arrayOfClass[0] = Integer.TYPE;
				arrayOfClass[1] = Integer.TYPE;
				arrayOfClass[2] = String.class;
				// checkOp(int op, int uid, String package) is looked up on the service's runtime
				// class and called with this app's package name.
				Method method = c.getDeclaredMethod("checkOp", arrayOfClass);
				Object[] arrayOfObject = new Object[3];
				arrayOfObject[0] = Integer.valueOf(type);
				// Outside a binder transaction this is the calling process's own uid.
				arrayOfObject[1] = Binder.getCallingUid();
				arrayOfObject[2] = context.getApplicationContext().getPackageName();
				Integer result = (Integer) method.invoke(object, arrayOfObject);
				// 0代表MODE_ALLOWED
				return result == 0;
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
