package com.tencent.qqgamemi.srp.util;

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
}
