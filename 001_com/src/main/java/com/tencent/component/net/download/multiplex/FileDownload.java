package com.tencent.component.net.download.multiplex;

import android.content.Context;

/**
 * Entry of the shared (multiplexed) file download component. init keeps the application context
 * the downloads run with; the first call wins.
 */
public class FileDownload {

    private static volatile Context sContext;

    public static void init(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
