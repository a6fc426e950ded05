package com.tencent.qqgamemi.srp.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * File helpers of the recording side.
 */
public class IOUtils {

    /**
     * Turns a video's path into the key of its record: the MD5 of the path (32 lower-case hex
     * digits). It needs no file, so a record can still be found after its file was deleted.
     * Returns null for a null or empty path.
     */
    public static String getVideoChanceToMD5(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest(filePath.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the text into the app's private file of that name, replacing what it held; returns
     * false when it can't.
     */
    public static boolean saveFile(Context context, String fileName, String content) {
        if (context == null || fileName == null || content == null) {
            return false;
        }
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
