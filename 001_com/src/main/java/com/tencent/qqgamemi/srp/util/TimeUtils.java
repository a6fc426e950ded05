package com.tencent.qqgamemi.srp.util;

import java.util.TimeZone;

/**
 * Time helpers: a clip's length as text, and whole local days for day-based timers.
 */
public class TimeUtils {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Milliseconds as MM:SS (HH:MM:SS from one hour up), e.g. 65000 gives "01:05".
	 */
	public static String formatDuring(long millis) {
		return TimeFormatter.formatDuration((int) (millis / 1000));
	}

	/**
	 * The local day number of a time in milliseconds, so two times on the same calendar day give
	 * the same number.
	 */
	public static long toDay(long millis) {
		return (millis + TimeZone.getDefault().getOffset(millis)) / DAY_MILLIS;
	}
}
