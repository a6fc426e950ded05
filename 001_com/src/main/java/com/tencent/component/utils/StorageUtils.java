package com.tencent.component.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the component keeps its files: the app's external files dir when external storage is
 * mounted, else its internal dirs.
 */
public class StorageUtils {

    public static boolean isExternalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReady() {
        return isExternalAvailable();
    }

    /**
     * @return the path of name under the app's external files dir, created if asked; null when
     *         there is none
     */
    public static String getExternalDir(Context context, String name, boolean create) {
        if (context == null || !isExternalAvailable()) {
            return null;
        }
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            return null;
        }
        File dir = new File(root, name);
        if (create && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static String getDirPath(Context context, String name) {
        String path = getExternalDir(context, name, true);
        if (path == null && context != null) {
            File dir = new File(context.getFilesDir(), name);
            dir.mkdirs();
            path = dir.getAbsolutePath();
        }
        return path;
    }

    public static boolean isExternal(Context context) {
        return context != null && isExternalAvailable() && context.getExternalCacheDir() != null;
    }

    public static String getCachePath(Context context) {
        File dir = isExternal(context) ? context.getExternalCacheDir() : context.getCacheDir();
        return dir.getAbsolutePath();
    }
}
