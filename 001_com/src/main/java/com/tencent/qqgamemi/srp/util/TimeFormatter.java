/*
 * Formats times as strings: formatMinutesSeconds takes milliseconds, while formatSeconds and
 * formatDuration take second counts. formatSeconds writes through one static Formatter into a
 * shared static StringBuilder, which it clears before each use.
 */
package com.tencent.qqgamemi.srp.util;

import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式封装Utils
 */
public class TimeFormatter {
	
	/**
	 * Month-day pattern, for example "03-07".
	 */
	public final static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
	
	private static StringBuilder builder = new StringBuilder();
	
	private static Formatter formatter = new Formatter(builder, Locale.getDefault());
	/**
     * 格式化毫秒为分秒
     */
    public static String formatMinutesSeconds(long time) {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
    	// GMT keeps the local zone offset out of the result. 125000 ms gives "02:05"; 3,725,000 ms
    	// also gives "02:05", because mm shows only minutes within the hour.
    	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    	return dateFormat.format(time);
    }
    
    
    /**
     * 格式化秒数，mode为2时格式为MM:SS，mode为3时格式为HH:MM:SS
     * time < 0 或 mode 为其他值时，返回：未知
     */
    public static String formatSeconds(int time, int mode){
		if(time < 0)
			return "未知";
		
    	int seconds = time%60;
    	int minutes=(time/60)%60;
    	// Hours are not wrapped: 90000 gives 25, which formats as "25:00:00".
    	int hours=time/3600;
		// The shared builder is cleared, or the new text would be appended after the previous
		// result.
		builder.setLength(0);
    	if(mode == 2){ //格式：MM:SS
    		// For example, 3725 gives "02:05" in mode 2 (the hour is dropped) and "01:02:05" in
    		// mode 3.
    		return formatter.format("%02d:%02d", minutes,seconds).toString();
    	}else if(mode == 3){//格式：HH:MM:SS
    		return formatter.format("%02d:%02d:%02d", hours, minutes,seconds).toString();
    	}else{		
    		return "未知";
    	}	
    }
    
    /**
     * 将秒数格式化成形如00:00或者00:00:00
     */
    public static String formatDuration(int secondCount){
    	if(secondCount < 0){
    		return "未知";
    	}
    	
    	// Counts of 3600 or more use HH:MM:SS; smaller counts use MM:SS.
    	if(secondCount/3600 >0){
    		return formatSeconds(secondCount, 3);
    	}    	
    		return formatSeconds(secondCount, 2);
    }
    
    
}
