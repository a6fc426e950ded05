package com.tencent.component.utils;

/**
 * Stops with an AssertionError when a condition the caller relies on does not hold.
 */
public class AssertUtil {

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }
}
