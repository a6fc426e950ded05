/*
 * Groups small helpers: a fixed logo-settings JSON string, Logger dumps of arrays, a dash-free
 * random UUID, and external storage checks. StorageInfo reads free space on the external storage
 * directory as bytes and converts it to megabytes rounded to two decimals.
 */
package com.tencent.qqgamemi.srp.util;

import android.os.Environment;
import android.os.StatFs;

import com.tencent.component.utils.log.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

public class MiscUtil {

	/**
	 * 组装Logo配置
	 */
	public static String buildLogoConfigJson() {
		// Builds the JSON by string concatenation with fixed path, offsets and type.
		return "{\"szFilepath\":" + "\"/sdcard/mmcodec/gamejoy_logo.png\""
				+ ",\"nOffsetX\":" + String.valueOf(1) + ",\"nOffsetY\":"
				+ String.valueOf(2) + ",\"MovieType\":\".png\"}";

	}

	public static void logLongDistances(long[] a, long[] b, String type) {
		if (a == null || b == null) {
			Logger.info("Utility", type + " is null");
		} else {
			// Pairs only up to the shorter array; extra entries in the longer one are not logged.
			int length = Math.min(a.length, b.length);
			if (length == 0) {
				Logger.info("Utility", type + ": length is 0!");
			}
			for (int i = 0; i < length; i++) {
				// Distance is b minus a, so it is negative when b[i] is smaller.
				Logger.info("Utility", String.format(
						"type:%s[%d,%d]distance[%d]", type, a[i], b[i], b[i]
								- a[i]));
			}
		}
	}

	public static void logIntArray(int[] a, String title) {
		if (a == null) {
			// The null case prints to standard output, while entries go through Logger.
			System.out.println(title + " is null");
		} else {
			int length = a.length;
			for (int i = 0; i < length; i++) {
				Logger.info("Utility", title + ":" + a[i]);
			}
		}
	}

	public static void logStringArray(String[] a, String title) {
		if (a == null) {
			Logger.info("Utility", title + " is null");
		} else {
			int length = a.length;
			for (int i = 0; i < length; i++) {
				Logger.info("Utility", title + ":" + a[i]);
			}
		}
	}

	public static String generateUuid() {
		// Removing the four dashes leaves the 32 hex digits of a random UUID.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	public static class StorageInfo {

		public static boolean isSdCardMounted() {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * 获取SD卡可用容量，单位为byte
		 */
		public static long getAvailableBytes() {
			// Stays -1 if StatFs or its queries throw.
			long ts = -1; // byte
			try {
				StatFs sdStatFs = new StatFs(Environment
						.getExternalStorageDirectory().getPath());
				long blockSize = sdStatFs.getBlockSize();
				long availBlocks = sdStatFs.getAvailableBlocks();
				// Free bytes are block size times available blocks, e.g. 4096 times 1000 gives
				// 4096000.
				ts = blockSize * availBlocks;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ts;
		}

		public static double getAvailableMegabytes() {
			long ts = getAvailableBytes();
			// A -1 failure from getAvailableBytes rounds to zero megabytes here.
			return bytesToMegabytes(ts);
		}

		/**
		 * bytes->M
		 */
		public static double bytesToMegabytes(long bytes) {
			// E.g. 1572864 bytes divided by 1048576 gives 1.5, and rounding to two places with
			// HALF_UP keeps 1.5.
			BigDecimal ts = new BigDecimal(bytes / (1024d * 1024d));
			return ts.setScale(2, RoundingMode.HALF_UP).doubleValue();
		}
	}

}
