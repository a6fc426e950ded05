package com.tencent.qqgamemi.srp.util;

/**
 * Transform elapsed milliseconds to Chinese minutes and seconds text
 * 
 */
public class DurationUtil {

	public static String formatMillis(long milliseconds) {
		// 125000 ms gives 125 s, shown as "2分5秒". Under 60 s only seconds are shown, and
		// remainders below 1000 ms are dropped.
		int seconds = (int) milliseconds / 1000;
		if (seconds < 60) {
			return seconds + "秒";
		}
		int minutes = seconds / 60;
		seconds %= 60;

		return minutes + "分" + seconds + "秒";
	}

}
