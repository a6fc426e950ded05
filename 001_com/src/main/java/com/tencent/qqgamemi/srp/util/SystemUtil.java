/*
 * Groups small helpers: a fixed watermark configuration string, external storage checks and
 * free-space figures in the nested StorageUtil, and methods that log array contents line by line.
 */
package com.tencent.qqgamemi.srp.util;

import android.os.Environment;
import android.os.StatFs;

import com.tencent.component.utils.logging.Logger;

import java.math.BigDecimal;

public class SystemUtil {

	/**
	 * get watermark configure json, include logo file path, left/top offset, etc...
	 *
	 * @return string format in json
	 */
	public static String getLogoConfigJson() {
		int XOffset = 1;
		int YOffset = 2;
		// The offsets go in as bare numbers, giving "nOffsetX":1,"nOffsetY":2 in the JSON text.
		return "{\"szFilepath\":\"/sdcard/mmcodec/gamejoy_logo.png\",\"nOffsetX\":" + String.valueOf(XOffset) + ",\"nOffsetY\":"
				+ String.valueOf(YOffset) + ",\"MovieType\":\".png\"}";
	}

	public static class StorageUtil {

		public static boolean isExternalStorageMounted() {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}

		/**
		 * Get storage available capacity in bytes, return <b>-1</b> if any
		 * exception occurred.
		 */
		public static long getAvailableStorageBytes() {
			long capacity = -1;
			try {
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// Free bytes are available blocks times block size, computed as a long. Any
				// exception leaves the result at -1.
				capacity = availableBlocks * blockSize;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return capacity;
		}

		public static double getAvailableStorageMb() {
			return bytesToMb(getAvailableStorageBytes());
		}

		public static double bytesToMb(long bytes) {
			// Divides by 1,048,576 and rounds half-up to two decimals. For example, 1,000,000
			// bytes gives 0.95, and the -1 failure value comes out as 0.0.
			return new BigDecimal(bytes / (1024d * 1024d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
	}

	/**
	 * 打印长整形数组
	 */
	public static void logLongArrayDistance(long[] oldStamps, long[] reverseOldStamps, String type) {
		if (oldStamps != null && reverseOldStamps != null) {
			// Only the first min(lengths) entries are paired. Each line logs both stamps and
			// reverse minus old, so 100 and 140 log a distance of 40.
			int length = Math.min(oldStamps.length, reverseOldStamps.length);

			if (length == 0) {
				Logger.i("Utility", type + ": length is 0!");
			}

			for (int i = 0; i < length; i++) {
				Logger.i("Utility", String.format("type:%s[%d,%d]distance[%d]", type, oldStamps[i], reverseOldStamps[i],
						reverseOldStamps[i] - oldStamps[i]));
			}
		} else {
			Logger.i("Utility", type + " is null");
		}
	}

	public static void logIntArray(int[] intArray, String type) {
		if (intArray != null) {
			int length = intArray.length;
			for (int i = 0; i < length; i++) {
				Logger.i("Utility", type + ":" + intArray[i]);
			}
		} else {
			// The null case prints to standard output instead of going through Logger.
			System.out.println(type + " is null");
		}
	}

	public static void logStringArray(String[] stringArray, String type) {
		if (stringArray != null) {
			int length = stringArray.length;
			for (int i = 0; i < length; i++) {
				Logger.i("Utility", type + ":" + stringArray[i]);
			}
		} else {
			Logger.i("Utility", type + " is null");
		}
	}
}
