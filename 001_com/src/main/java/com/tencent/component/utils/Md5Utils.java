package com.tencent.component.utils;

/**
 * MD5 of a file's content ({@link SecurityUtil#encrypt}).
 */
public class Md5Utils {

    public static String getFileMd5(String filePath) {
        return SecurityUtil.encrypt(filePath);
    }
}
