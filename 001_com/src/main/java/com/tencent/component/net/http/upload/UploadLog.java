/*
 * Sends upload messages to android.util.Log at info and warning levels.
 */
package com.tencent.component.net.http.upload;

import android.util.Log;

/**
 * Log of the upload package.
 */
class UploadLog {
    static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
