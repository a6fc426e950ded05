package com.tencent.component.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * The current access point: "wifi", the mobile APN name (e.g. "cmwap"), or "none" without a
 * connection.
 */
public class APNUtils {

    private static final String APN_NONE = "none";
    private static final String APN_WIFI = "wifi";

    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static String getApnValue() {
        Context context = sContext;
        if (context == null) {
            return APN_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return APN_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return APN_WIFI;
        }
        String extra = info.getExtraInfo();
        return extra == null ? info.getTypeName().toLowerCase(Locale.US) : extra.toLowerCase(Locale.US);
    }

    /** A wap APN sends http through the operator's proxy. */
    public static boolean isWap() {
        return getApnValue().contains("wap");
    }
}
