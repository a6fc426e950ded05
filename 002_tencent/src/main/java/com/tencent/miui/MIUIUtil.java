/*
 * Detects MIUI V5, V6 or V7 by reading ro.miui.ui.version.name through reflection, and records the
 * result in static flags. The code then uses that result to decide whether to show the
 * overlay-permission reminder. isMIUIV6ABOVE only reads the flags, so it reports false until
 * isMIUIV5V6V7 has run at least once. notifyDialog shows SDKMiuiNotifyDialog only on those
 * versions, and only when the overlay op is not allowed and the stored reminder schedule says to
 * show it.
 */
package com.tencent.miui;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MIUIUtil {

    /**
     * These flags are only ever set to true and are never reset, so they keep the first match for
     * the life of the process.
     */
    private static boolean isMIUIV5 = false;
    private static boolean isMIUIV6 = false;
    private static boolean isMIUIV7 = false;
    private final static String MIUI_V5_NAME = "V5";
    private final static String MIUI_V6_NAME = "V6";
    private final static String MIUI_V7_NAME = "V7";

    public final static int MSG_MIUI6_NOTIFY_FINISHED = 1;

    private static final String MIUI_SYSTEM_TAG = "ro.miui.ui.version.name";
    public static int QmiPluginType = -1;

    public static boolean isMIUIV6ABOVE() {
        return isMIUIV6 || isMIUIV7;
    }

    /**
     * Checks whether the ROM is MIUI V5, V6 or V7 and records which one.
     */
    public static boolean isMIUIV5V6V7() {
        String systemName = null;
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method m = classType.getDeclaredMethod("get", new Class<?>[] {
                    String.class, String.class});
            systemName = (String) m.invoke(classType, new Object[] {
                    MIUI_SYSTEM_TAG, ""});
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
        Log.d("MiuiUtil", "systemName:" + systemName);
        // systemName is null when reflection failed and "" when the property is missing; neither
        // matches a version, so both return false.
        if (systemName != null) {
            if (systemName.equals(MIUI_V5_NAME) || systemName.equals(MIUI_V6_NAME) || systemName.equals(MIUI_V7_NAME)) {
                if (systemName.equals(MIUI_V6_NAME)) {
                    isMIUIV6 = true;
                }
                if (systemName.equals(MIUI_V5_NAME)) {
                    isMIUIV5 = true;
                }
                if (systemName.equals(MIUI_V7_NAME)) {
                    isMIUIV7 = true;
                }
                // Exactly one flag is set per call, matching the name read, and any of the three
                // names returns true.
                return true;
            }
        }
        return false;
    }

    public static void notifyDialog(Context context) {
        if (isMIUIV5V6V7()) { // miui V5、V6、V7

            // The permission check runs first, so the shared-preference schedule is read only when
            // the overlay right is missing.
            if (!MIUICommon.isMiuiFloatWindowOpAllowed(context) && SDKMiuiNotifyDialog.Builder.isShowNotifyDialog()) {
                // A null handler means no finish message is sent when this dialog is dismissed;
                // outside touches are turned off so only the buttons close it.
                SDKMiuiNotifyDialog.Builder builder = new SDKMiuiNotifyDialog.Builder(context, null);
                builder.setcanceledOnTouchOutside(false);
                SDKMiuiNotifyDialog dialog = builder.create();
                dialog.show();
            }


        }
    }

}
