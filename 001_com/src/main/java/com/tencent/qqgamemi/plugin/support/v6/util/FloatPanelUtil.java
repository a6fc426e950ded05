/*
 * Handles two platform tasks for floating panels: deciding whether overlay permission must be
 * requested, and reading or writing system UI visibility flags for a game screen. The permission
 * check applies only on MIUI with version code 6 or above, read through getprop, and asks the
 * app-ops service by reflection. The visibility helpers start at the activity's decor view and
 * walk the view tree depth first, treating any UnityPlayer view as the one whose flags matter.
 */
package com.tencent.qqgamemi.plugin.support.v6.util;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.component.utils.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 与UI相关的操作类
 * 
 */
public class FloatPanelUtil {
	/**
	 * 是否需要申请OverlayPermission权限
	 * @param context
	 * @return true代表需要，false代表不需要
	 */
	public static boolean needOverlayPermission(Context context) {
		// Other devices always report no need; MIUI is detected by a non-empty version name
		// property.
		if (isMiui() && getMiuiVersionCode() >= 6) {
			boolean result = checkAppOp(context, 24);
			Logger.i("FloatPanelUtil", "小米手机是否有OP_SYSTEM_ALERT_WINDOW悬浮窗权限" + result);
			// checkAppOp returns false both when the op is refused and when it cannot be checked,
			// so both cases report that permission is needed.
			return !result;
		}
		return false;
	}
	
	private static boolean isMiui(){
		return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}
	
	private static int getMiuiVersionCode(){
		return Integer.valueOf(getSystemProperty("ro.miui.ui.version.code"));
	}
	
	private static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			// Runs the getprop command and keeps only its first output line; an IOException yields
			// null, and empty output also gives null from readLine.
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream(), "utf-8"), 1024);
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
	
	private static boolean checkAppOp(Context context, int op) {
		// Below API 19 there is no app-ops check, so the method returns false.
		if (Build.VERSION.SDK_INT >= 19) {
			Object object = context.getSystemService("appops");
			Class<? extends Object> c = object.getClass();
			try {
				Class<?>[] cArg = new Class[3];
				cArg[0] = Integer.TYPE;
				cArg[1] = Integer.TYPE;
				cArg[2] = String.class;
				// checkOp(int, int, String) is looked up by reflection and called with the op, the
				// calling uid and the package name; only a returned mode of 0 counts as granted,
				// and any reflection failure falls through to false.
				Method lMethod = c.getDeclaredMethod("checkOp", cArg);
				return (Integer)lMethod.invoke(object, op, Binder.getCallingUid(), context.getApplicationContext()
						.getPackageName()) == 0;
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
	
	public static int getUiVisibility(Activity activity) {
		ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
		// Starts from the decor view's flags and lets a UnityPlayer view found in the tree
		// override them.
		int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
		Log.i("FloatPanelUtil", "systemUiVisibility:" + visibility);
		return findUnityUiVisibility(viewGroup, visibility);
	}

	public static int findUnityUiVisibility(View view, int currentVisibility) {
		if(view == null) {
			return currentVisibility;
		}
		if((view instanceof ViewGroup) == false){
			return currentVisibility;
		}
		ViewGroup parent = (ViewGroup) view;
		for (int i = 0; i < parent.getChildCount(); ++i) {
			View child = parent.getChildAt(i);
			try{
				// The class is looked up by name, so when it is not on the class path the
				// exception handler ends the search and returns currentVisibility.
				if (Class.forName("com.unity3d.player.UnityPlayer").isInstance(child)) {
					if (Build.VERSION.SDK_INT >= 16) {
						// On API 16 and above the window-wide flags win when they are nonzero and
						// differ from currentVisibility; otherwise the view's own flags are
						// returned, even if zero.
						int versionUnityVisibilit = child.getWindowSystemUiVisibility();
						if (versionUnityVisibilit != 0 && versionUnityVisibilit != currentVisibility) {
							return versionUnityVisibilit;
						}
					}
					return child.getSystemUiVisibility();
				}
			} catch(Exception e){
				Logger.e("FloatPanelUtil", "getUnityPlayerSystemUiVisibility Exception:" + e.getMessage());
				return currentVisibility;
			}
			int uiVisibility = findUnityUiVisibility(child, currentVisibility);
			// A subtree result counts only if it is nonzero and different; for example, with
			// currentVisibility 4, a child result of 0 or 4 lets the loop try the next sibling.
			if(uiVisibility != 0 && uiVisibility != currentVisibility){
				return uiVisibility;
			}
		}
		return currentVisibility;
	}

	public static void setUiVisibility(Activity activity, int currentVisibility) {
		ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
		// The decor view is set first, then the same flags are pushed down to a UnityPlayer view.
		activity.getWindow().getDecorView().setSystemUiVisibility(currentVisibility);
		applyUiVisibility(viewGroup, currentVisibility);
	}
	
	public static void applyUiVisibility(View view, int currentVisibility) {
		if(view == null) {
			return ;
		}
		if((view instanceof ViewGroup) == false){
			return ;
		}
		ViewGroup parent = (ViewGroup) view;
		for (int i = 0; i < parent.getChildCount(); ++i) {
			View child = parent.getChildAt(i);
			try{
				if (Class.forName("com.unity3d.player.UnityPlayer").isInstance(child)) {
					child.setSystemUiVisibility(currentVisibility);
					// This return ends only the current group's loop; ancestors keep walking their
					// remaining children, so Unity views in separate subtrees are each set.
					return ;
				}
			} catch(Exception e){
				e.printStackTrace();
				return ;
			}
			applyUiVisibility(child, currentVisibility);
		}
	}
}
