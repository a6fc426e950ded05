/*
 * Wraps StorageUtils for storage checks and paths, and copies asset or file streams to a
 * destination file. Both copy methods open the source and share copy, which creates the parent
 * dirs and streams the bytes. Any IOException becomes a false result.
 */
package com.tencent.component.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage paths and file copies: assets to files, files to files.
 */
public class AssetUtil {

    /**
     * Same check as isExternalStorageAvailable.
     */
    public static boolean isStorageAvailable() {
        return StorageUtils.isExternalAvailable();
    }

    public static boolean isExternalStorageAvailable() {
        return StorageUtils.isExternalAvailable();
    }

    /**
     * Same as getExternalPath: both pass true to StorageUtils.getExternalDir.
     */
    public static String getStoragePath(Context context, String name) {
        return StorageUtils.getExternalDir(context, name, true);
    }

    public static String getExternalPath(Context context, String name) {
        return StorageUtils.getExternalDir(context, name, true);
    }

    /**
     * Returns false when the asset cannot be opened as well as when the write fails.
     */
    public static boolean copyAssetToFile(Context context, String assetName, String destPath) {
        try {
            return copy(context.getAssets().open(assetName), new File(destPath));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(File src, File dest) {
        try {
            return copy(new FileInputStream(src), dest);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static void deleteFile(File file) {
        FileUtil.delete(file);
    }

    /**
     * The outer finally closes the input even if the output file cannot be created.
     */
    private static boolean copy(InputStream in, File dest) throws IOException {
        try {
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
            return true;
        } finally {
            in.close();
        }
    }
}
