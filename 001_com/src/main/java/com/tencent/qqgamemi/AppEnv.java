/*
 * Reads facts about the running app: its label and package name through the plugin context, the
 * top activity, and the current process name. getProcessName picks one of two lookups by Android
 * version, and isMainProcess compares its result with the package name.
 */
package com.tencent.qqgamemi;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.component.utils.log.Logger;


import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class AppEnv {
	private static String TAG = "Application";

	public static boolean isDebugBuild() {
		return false;
	}

	public static String getAppLabel() {
		final Context context = QMiCommon.getPluginContext().getApplicationContext();
		final ApplicationInfo appInfo = context.getApplicationInfo();
		final PackageManager pm = context.getPackageManager();
		return appInfo.loadLabel(pm).toString();
	}

	public static String  getPackageName() {
		return getAppPackageName();
	}
	
	public static String getAppPackageName() {
		// Returns an empty string, not null, when no plugin context is set.
		return QMiCommon.getPluginContext() == null?"":QMiCommon.getPluginContext().getApplicationContext().getPackageName();
	}


	@SuppressWarnings("deprecation")
	public static ComponentName getTopActivity(Context appOrActivity) {
		ActivityManager am = (ActivityManager) appOrActivity.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			// Asks only for the single most recent task. Any exception is logged and null is
			// returned.
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
			if (taskList != null && taskList.size() > 0) {
				RunningTaskInfo task = taskList.get(0);
				if (task != null) {
					return task.topActivity;
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage(), e);
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public static String getCurrentProcessName(Context cxt) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		String pkNm = null;

		Field fFrameState = null;

		try {
			// processState is read by reflection; if this platform has no such field, the method
			// returns null at once.
			fFrameState = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
		} catch (Exception e) {
			return pkNm;
		}

		List processes = am.getRunningAppProcesses();
		if (processes != null && !processes.isEmpty()) {

			Iterator iterator = processes.iterator();

			// 仅在找到前台且 processState 为 2 的进程时返回其名称
			RunningAppProcessInfo found = null;
			while (iterator.hasNext()) {
				RunningAppProcessInfo info = (RunningAppProcessInfo) iterator.next();
				if (info == null)
					continue;

				// 100 is the value of RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so only
				// foreground processes are checked further.
				if (info.importance == 100) {
					int procState = -1;
					try {
						Integer integerVal = fFrameState.getInt(info);
						if (integerVal != null)
							procState = integerVal.intValue();
					} catch (Exception e) {
						// A failure to read the field for any process ends the search with null,
						// even if a later process would have matched.
						return pkNm;
					}

					if (procState == 2) {
						found = info;
						break;
					}

				}
			}

			// The first match wins; with no match the result stays null.
			if (found != null)
				pkNm = found.processName;
		}

		return pkNm;
	}

	@SuppressWarnings("deprecation")
	public static String getProcessName(Context cxt) {
		String processName = "";
		// Before Lollipop the top activity's package name is used as the process name, and an
		// unknown top activity gives "". From Lollipop on the result may be null.
		if (!isLollipopOrLater()) {
			ComponentName topActivity = getTopActivity(cxt);
			processName = topActivity != null ? topActivity.getPackageName() : "";
		} else {
			processName = getCurrentProcessName(cxt);
		}
		return processName;
	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isMainProcess(Context cxt) {
		String processName = getProcessName(cxt);
		String appPkgName = getPackageName();
		// A null name on either side gives false. Otherwise the names match regardless of case, so
		// "Com.Example" equals "com.example".
		if (null == appPkgName || null == processName) {
			return false;
		}

		return processName.equalsIgnoreCase(appPkgName);
	}
}
