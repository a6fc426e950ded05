package com.tencent.component.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * File checks, copies, renames and deletes.
 */
public class FileUtil {

    /**
     * @return whether the path names an existing, non-empty file
     */
    public static boolean isLegalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    public static boolean isExistFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return isExistFile(path);
    }

    public static String getParentFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(path).getParent();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    public static boolean copyFiles(File src, File dest) {
        return AssetUtil.copyFile(src, dest);
    }

    public static boolean copyAssets(Context context, String assetName, String destPath) {
        return AssetUtil.copyAssetToFile(context, assetName, destPath);
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static void delete(File file) {
        delete(file, false);
    }

    /**
     * Deletes a file, or a directory with all it holds; with keepDir a directory itself stays,
     * emptied.
     */
    public static void delete(File file, boolean keepDir) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, false);
            }
        }
        if (!(keepDir && file.isDirectory())) {
            file.delete();
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }
}
