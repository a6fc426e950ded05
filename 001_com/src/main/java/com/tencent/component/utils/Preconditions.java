package com.tencent.component.utils;

/**
 * Checks of a caller's arguments and assumptions.
 */
public class Preconditions {

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void assertTrue(boolean condition) {
        AssertUtil.assertTrue(condition);
    }
}
