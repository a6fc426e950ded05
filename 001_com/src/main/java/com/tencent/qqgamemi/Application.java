/*
 * Static helpers that describe the host app through QMiCommon's plugin context and work out which
 * app is in the foreground. Below API 21 the foreground is read from the running-tasks list, and
 * from API 21 on from each process's processState field, read by reflection. isOurGame joins the
 * two by comparing the foreground name with the host package name. No state is kept between calls.
 */
package com.tencent.qqgamemi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.tencent.component.utils.log.LogUtil;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class Application {
	private static final String SGAME_GAME_TAG = "sylpsdk_conf_tmgp_sgame";
	private static String TAG = "Application";

	
	public static String getCurGameName(){
		// Returns the app's user-visible label, resolved through its PackageManager.
		Context applicationContext = QMiCommon.getPluginContext().getApplicationContext();
		return applicationContext.getApplicationInfo().loadLabel(applicationContext.getPackageManager()).toString();
	}
	
	public static String getCurGamePkgName(){
		return getCurAppPkgName();
	}

	public static String getCurAppPkgName(){
		// Without a plugin context this returns the empty string rather than null.
		if (QMiCommon.getPluginContext() == null) {
			return "";
		}

		return QMiCommon.getPluginContext().getApplicationContext().getPackageName();
	}

	// Top activity of the foreground task, used below Android 5.0
		@SuppressWarnings("unused")
		public static ComponentName getTopActivity(Context context) {
			ComponentName componentInfo = null;
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		    try {
		        // Only the single most recent task is requested, and its top activity is taken as
		        // the foreground one; any exception is logged and null is returned.
		        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		        if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
		            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
		            if (null != runningTaskInfo) {
		                componentInfo = runningTaskInfo.topActivity;
		            }
		        }
		    } catch (Exception e) {
		        LogUtil.e(TAG, e.getMessage(), e);
		    }
		    
		    return componentInfo;
		    
		}

		// Foreground process name from Android 5.0 on; processState 2 marks the top app
		@SuppressWarnings("unused")
		public static String getTopActivityNameByNew(Context context) {
		    String topActivityName = null;
		    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		    Field field = null;
		    try {
		        // If the processState field cannot be found, null is returned before any process
		        // is examined.
		        field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
		    } catch (Exception e) {
		        return topActivityName;
		    }

		    List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		    if (processes == null || processes.isEmpty()) {
		        return topActivityName;
		    }

		    ActivityManager.RunningAppProcessInfo topAppProcess = null;
		    for (ActivityManager.RunningAppProcessInfo process : processes) {
		        // The first foreground-importance process whose processState equals 2 is chosen; a
		        // reflection failure on any process ends the search with null.
		        if (process != null && process.importance ==
		                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
		            Integer state = null;
		            try {
		                state = field.getInt(process);
		            } catch (Exception e) {
		                return topActivityName;
		            }

		            if (state != null && state == 2) {
		                topAppProcess = process;
		                break;
		            }
		        }
		    }

		    if (topAppProcess == null) {
		        return topActivityName;
		    }

		    // The result is a process name, not an activity name.
		    topActivityName = topAppProcess.processName;
		    return topActivityName;
		}

		public static boolean isLOLLIPOPAboveVersion() {
		    return Build.VERSION.SDK_INT >= 21;
		}

		public static String getTopActivityName(Context context) {
		    String topActivityName = null;
		    // Below API 21 a missing top activity gives the empty string; from 21 on the result
		    // may be null.
		    if (!isLOLLIPOPAboveVersion()) {
		        ComponentName componentName = getTopActivity(context);
		        if (componentName != null) {
		            topActivityName = componentName.getPackageName();
		        }
		        else {
		            topActivityName = "";
		        }
		    }
		    else {
		        topActivityName = getTopActivityNameByNew(context);
		    }
		    return topActivityName;
		}

		public static boolean isOurGame(Context context) {
			String topActivityName = Application.getTopActivityName(context);
			String gamePkgName = Application.getCurGamePkgName();
			// A null on either side gives false; otherwise the names are compared ignoring case.
			if (gamePkgName != null && topActivityName != null) {
				if (topActivityName.equalsIgnoreCase(gamePkgName)) {
					return true;
				}
			}
			return false;
		}

		public static boolean isCompoundVideoSmall() {
			// Always reports false.
			return false;
		}
}
