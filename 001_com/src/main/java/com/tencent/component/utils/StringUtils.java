package com.tencent.component.utils;

/**
 * Hashes of strings (for cache keys and file names) and of files.
 */
public class StringUtils {

    /**
     * @return the lower-case hex MD5 of the string's UTF-8 bytes, or null for null
     */
    public static String hash(String s) {
        return s == null ? null : SecurityUtil.toHex(SecurityUtil.md5(toBytes(s)));
    }

    /**
     * @return the first 8 bytes of the string's MD5 as a long
     */
    public static long hashToLong(String s) {
        byte[] md5 = SecurityUtil.md5(toBytes(s == null ? "" : s));
        long h = 0;
        for (int i = 0; i < 8; i++) {
            h = (h << 8) | (md5[i] & 0xff);
        }
        return h;
    }

    /**
     * @return the first 8 bytes of the data's MD5 as a long
     */
    public static long hashToLong(byte[] data) {
        byte[] md5 = SecurityUtil.md5(data == null ? new byte[0] : data);
        long h = 0;
        for (int i = 0; i < 8; i++) {
            h = (h << 8) | (md5[i] & 0xff);
        }
        return h;
    }

    public static byte[] toBytes(String s) {
        return SecurityUtil.getBytes(s);
    }

    public static String getFileMd5(String filePath) {
        return SecurityUtil.encrypt(filePath);
    }
}
