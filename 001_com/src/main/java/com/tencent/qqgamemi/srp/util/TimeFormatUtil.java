/*
 * Formats a millisecond duration as seconds, or as minutes and seconds from 60 seconds up, so
 * 125000 gives 2分5秒.
 */
package com.tencent.qqgamemi.srp.util;

public class TimeFormatUtil {

    public static String formatDuration(long duration) {
        int second = (int) duration / 1000;
        if (second < 60) {
            return second + "秒";
        } else {
            return (second / 60) + "分" + (second % 60) + "秒";
        }
    }
}
