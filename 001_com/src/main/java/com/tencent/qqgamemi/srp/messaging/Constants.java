/*
 * Holds the integers 1 through 7 in a public array nested under Sequence; the array itself is
 * mutable.
 */
package com.tencent.qqgamemi.srp.messaging;

public class Constants {
    public static final class Sequence {
        public static final int[] values = new int[]{
                1, 2, 3, 4, 5, 6, 7
        };
    }
}
