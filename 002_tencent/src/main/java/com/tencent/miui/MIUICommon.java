/*
 * Helpers for MIUI's draw-over-other-apps permission. The code reads the MIUI version name from
 * the hidden android.os.SystemProperties class through reflection and opens the MIUI permission
 * editor for this package. It also checks whether an intent resolves to any activity and tests
 * whether the app may show overlay windows. On API 19 and above, the overlay test calls
 * AppOpsManager.checkOp reflectively with op 24; below that, it tests bit 27 of
 * ApplicationInfo.flags. Every failure is logged or printed and becomes a fallback value, either
 * "UNKNOW" or false, instead of an exception.
 */
package com.tencent.miui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MIUICommon {
	private final static String TAG = MIUICommon.class.getSimpleName();
	/**
	 * Op code passed to checkOp on API 19 and above.
	 */
	private static final int OP_SYSTEM_ALERT_WINDOW = 24;
	/**
	 * Bit position tested in ApplicationInfo.flags below API 19, i.e. the mask 1 << 27 =
	 * 134217728.
	 */
	private static final int SYSTEM_ALERT_WINDOW_FLAG = 27;
	public final static String MIUI_V5_NAME = "V5";
	public final static String MIUI_V6_NAME = "V6";
	private final static String MIUI_SYSTEM_TAG = "ro.miui.ui.version.name";

	//获取miui系统的版本号 返回V5 或者V6 或无法获取
	private static String getSystemRomProperty() {
		// Any reflection failure leaves this null, and the return below maps null to "UNKNOW".
		String systemName = null;
		try {
			Class<?> classType = Class.forName("android.os.SystemProperties");
			Method m = classType.getDeclaredMethod("get", new Class<?>[] {
					String.class, String.class });
			// SystemProperties.get is static, so the Class object passed as receiver is ignored;
			// the "" default is returned when the property is absent.
			systemName = (String) m.invoke(classType, new Object[] {
					MIUI_SYSTEM_TAG, "" });
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Null and empty both become "UNKNOW", which matches neither V5 nor V6 in
		// openMiuiPermissionActivity.
		return TextUtils.isEmpty(systemName) ? "UNKNOW" : systemName;
	}
	
	public static void openMiuiPermissionActivity(Context context) {    
		// For V5 and unknown versions, the intent keeps only this action with no component, so
		// isIntentAvailable alone decides whether anything is launched.
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		String systemName = getSystemRomProperty();
		if(MIUI_V5_NAME.equals(systemName)) {
			//miui 5 没有设置悬浮窗的activity
		}
		else if(MIUI_V6_NAME.equals(systemName)) {
			//miui 6
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
	        intent.putExtra("extra_pkgname", context.getPackageName());
		}
		// The editor is started only from an Activity, with request code 2; a non-Activity context
		// with a resolvable intent does nothing and logs nothing.
		if(isIntentAvailable(context, intent)) {
			if(context instanceof Activity) { 
				((Activity)context).startActivityForResult(intent, 2);
			}
		} else {
			LogUtil.e(TAG, "Intent is not available!");
		}
	}

    /**
     * Indicates whether the specified intent can be used. This method queries
     * the package manager for installed activities that can respond to the
     * intent. If no suitable activity is found, this method returns false.
     *
     * @param context The application's environment.
     * @param intent The Intent to check for availability.
     *
     * @return True if the Intent can be sent and responded to, false otherwise.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
    	if (intent == null) {
    		return false;
    	}
        
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // True as soon as one activity can handle the intent, e.g. the V6 security-center
        // component when it is installed.
        return list.size() > 0;
    }
    
    public static boolean isMiuiFloatWindowOpAllowed(Context context){
    	 // Both branches return true only when the overlay right is granted; failures in checkOp
    	 // also return false.
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
             return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
         }else{
             // Example: flags containing 0x08000000 give (flags & 0x08000000) == 0x08000000, so
             // true; any flags without that bit give false.
             return ((context.getApplicationInfo().flags & (1 << SYSTEM_ALERT_WINDOW_FLAG)) == (1 << SYSTEM_ALERT_WINDOW_FLAG));
         }
    }
    
    @SuppressLint("InlinedApi") 
    public static boolean checkOp(Context context, int op) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    		try {
    			Class<?>[] types = new Class[] { int.class, int.class, String.class };
    			// The three-argument checkOp(int, int, String) is looked up at runtime, so a ROM
    			// lacking it throws and ends in the catch below.
    			Method m = manager.getClass().getMethod("checkOp", types);
    			m.setAccessible(true);
    			// Outside a binder call, Binder.getCallingUid returns this process's own uid, so
    			// the op is checked for this app.
    			int result = (Integer) m.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
    			// Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all return
    			// false.
    			return result == AppOpsManager.MODE_ALLOWED;
    		} catch (Exception e) {
    			// Any failure, including a null result from the cast, is logged and falls through
    			// to return false.
    			LogUtil.e(TAG, e.getMessage());
    		}
    	} else {
    		LogUtil.e(TAG, "Below API 19 cannot invoke!");
    	}
    	return false;
    }
}
