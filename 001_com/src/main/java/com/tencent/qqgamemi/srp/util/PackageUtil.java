/*
 * Looks up an installed package's PackageInfo through the context's PackageManager, and
 * getVersionName reads the version name from it, giving null whenever the lookup returns nothing.
 */
package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    public static String getVersionName(Context context, String packageName) {
        PackageInfo pckInfo = getPackageInfo(context, packageName);
        return pckInfo != null ? pckInfo.versionName : null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo pckInfo = null;
        if (context != null) {

            PackageManager pm = context.getPackageManager();

            /** 判断此应用程序是否安装 */
            try {
                // Flag 0 requests no optional details. A package that is not installed throws
                // NameNotFoundException, which is logged, so null is returned, just as for a null
                // context.
                pckInfo = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pckInfo;
    }
}
