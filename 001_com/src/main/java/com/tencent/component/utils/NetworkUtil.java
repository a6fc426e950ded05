/*
 * Answers connectivity questions from the active network reported by ConnectivityManager. Every
 * public check funnels into activeNetwork, and the typed checks also go through isConnectedVia, so
 * each alias gives the same answer as the method it delegates to. A null context, a missing
 * service or no active network all yield false rather than an exception.
 */
package com.tencent.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network connection: connected at all, over Wi-Fi, or over mobile data.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isConnectedVia(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    public static boolean isWifiNetwork(Context context) {
        return isWifiConnected(context);
    }

    public static boolean isMobileNetwork(Context context) {
        return isConnectedVia(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isViaMobile(Context context) {
        return isMobileNetwork(context);
    }

    public static boolean isMobileConnected(Context context) {
        return isMobileNetwork(context);
    }

    /**
     * True only when the active network is connected and is of the given type, so a Wi-Fi link
     * that is still connecting gives false for both Wi-Fi and mobile.
     */
    private static boolean isConnectedVia(Context context, int type) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == type;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
