package com.tencent.qqgamemi.srp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts for the video lists, the record button and the player: a recording's length and its date.
 */
public class DateUtil {

	/**
	 * Seconds as MM:SS, or HH:MM:SS from one hour up, e.g. 65 gives "01:05".
	 */
	public static String getVideoRecordDuration(int seconds) {
		return TimeFormatter.formatDuration(seconds);
	}

	/**
	 * A date in seconds (as VideoInfo.date holds it) as "yyyy-MM-dd HH:mm".
	 */
	public static String getDateFull(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000));
	}
}
