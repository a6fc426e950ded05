/*
 * Decides whether the host app is in the foreground by comparing the plugin context's package name
 * with the package or process name that ActivityManager reports as on top. Below API 21 it reads
 * the top activity of the most recent running task. From API 21 it reads the processState field by
 * reflection and picks a foreground-importance process whose state is 2. Failures on either path
 * end in null rather than an exception. The remaining flags return fixed values.
 */
package com.tencent.qqgamemi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.QMiCommon;

import java.lang.reflect.Field;
import java.util.List;

public class AppUtils
{
  private static String TAG = "Application";
  
  public static boolean isSylpSdkConfig()
  {
    // Both operands are fixed, different literals, so this evaluates to false on every call and
    // the null test can never fail.
    return "sylpsdk_conf_common" != null && "sylpsdk_conf_common".equalsIgnoreCase("sylpsdk_conf_tmgp_sgame");
  }
  
  public static boolean isDebugEnabled()
  {
    return false;
  }
  
  public static boolean isTestEnvironment()
  {
    return false;
  }

  public static String getPackageName()
  {
    return getAppPackageName();
  }
  
  public static String getAppPackageName()
  {
    // With no plugin context the package name is the empty string rather than null.
    if (QMiCommon.getPluginContext() == null) return "";
    else return QMiCommon.getPluginContext().getApplicationContext().getPackageName();
  }
 
  public static ComponentName getTopActivity(Context context)
  {
    ActivityManager am = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
    try
    {
      // Only the most recent task is requested, and its topActivity is the activity on screen. Any
      // exception from the service is logged and the method returns null.
      List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
      if (null != runningTaskInfos && runningTaskInfos.size() > 0)
      {
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
        if (null != runningTaskInfo) return runningTaskInfo.topActivity;
      }
    }
    catch (Exception e)
    {
      Logger.e(TAG, e.getMessage(), e);
    }
    return null;
  }
   
  public static String getForegroundProcessName(Context context)
  {
     ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
     Field processStateFiled = null;
     try
     {
        // The processState field is looked up by reflection before any process is scanned; if the
        // lookup throws, the method returns null at once.
        processStateFiled = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
     }
     catch (Exception ignored)
     {
        return null;
     }

     List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
     if (processes != null && !processes.isEmpty())
     {
        for (ActivityManager.RunningAppProcessInfo ai : processes)
        {
           if (ai != null)
           {
              // Only foreground-importance entries are read. The first whose processState equals 2
              // supplies the result, and a failed read of any entry ends the whole search with
              // null.
              if (ai.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
              {
                 // process status is foreground now.
                 Integer state = null;
                 try
                 {
                    state = processStateFiled.getInt(ai);
                 }
                 catch (Exception ignored)
                 {
                    return null;
                 }

                 if (state != null && state == 2)
                 {
                    // this is foreground process.
                    return ai.processName;
                 }
              }
           }
        }
     }
     return null;
  }
 
  /**
   *  获取前台进程的包名  
   */
  public static String getForegroundPackageName(Context context)
  {
      String fgPkgName = "";
      // Below API 21 the result is the top task's package, or empty when there is none. From 21 on
      // it is a process name, or null when no process matches.
      if (!isLollipopOrLater())
      {
          ComponentName componentName = getTopActivity(context);
          if (componentName != null)
          {
            fgPkgName = componentName.getPackageName();
          }
      }
      else
      {
          fgPkgName = getForegroundProcessName(context);
      }  

      return fgPkgName;
  }

  public static boolean isLollipopOrLater()
  {
      return Build.VERSION.SDK_INT >= 21;
  }

  /**
   * @return true则运行在前台
   */
  public static boolean isAppInForeground(Context context)
  {
      String fgPkgName = getForegroundPackageName(context);
      String appPkgName = getPackageName();
      // A null on either side gives false; otherwise the names match case-insensitively.
      return appPkgName != null && fgPkgName != null && fgPkgName.equalsIgnoreCase(appPkgName);
  }
}
