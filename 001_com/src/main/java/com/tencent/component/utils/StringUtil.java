package com.tencent.component.utils;

/**
 * Turns a string into a fixed-length key: the hex MD5 of its UTF-8 bytes ({@link StringUtils#hash}).
 */
public class StringUtil {

    public static String convert(String s) {
        return StringUtils.hash(s);
    }
}
