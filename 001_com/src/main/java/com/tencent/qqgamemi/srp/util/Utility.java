/*
 * Static helpers: one closes a stream without throwing, one reads a stored WeChat app id from the
 * private "shareAuth" preferences, two format thread info and a fixed watermark JSON string, one
 * converts dp to pixels, three log array contents, and the nested Space class measures free
 * external storage. The methods share no state and need no call order. Space's KB, MB and GB
 * readings all start from getExternalAvailableSpaceInBytes, divide by its size constants and round
 * to two decimals.
 */
package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.component.utils.log.LogUtil;

import java.io.Closeable;
import java.math.BigDecimal;

public class Utility
{
	public static final String WX_APP_ID = "WX_APP_ID"; //微信appid
	
	private static final String TAG = "Utility";
	
	/**
	 * Returns true only when close() completes; a null argument or any Throwable thrown by close()
	 * gives false, and the Throwable is swallowed.
	 */
	public static boolean closeQuietly(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
				return true;
			}
			catch (Throwable e)
			{
			}
		}
		return false;
	}

	/**
	 * 获取微信的AppID
	 */
	public static String getWX_APPID(Context mContext)
	{
		// Gives null when nothing has been stored under WX_APP_ID; the literal key matches the
		// WX_APP_ID constant.
		SharedPreferences preference = mContext.getSharedPreferences("shareAuth", Context.MODE_PRIVATE);
		return preference.getString("WX_APP_ID", null);
	}
	
		/**
	 * 获取线程信息，ID、名字
	 * @return 线程信息
	 */
	public static String getThreadInfo()
	{
		StringBuffer mSbBuffer = new StringBuffer("Thread：");

		// myTid() is the kernel thread id, not Thread.getId(), so output looks like
		// "Thread：<tid>name:main:".
		mSbBuffer.append(android.os.Process.myTid());
		mSbBuffer.append("name:");
		mSbBuffer.append(Thread.currentThread().getName() + ":");
		return mSbBuffer.toString();
	}
	
	

	/**
	 * 获取需要添加水印的位置，硬编码
	 */
	public static String getWaterConfig()
	{
		int nOffsetX = 1;
		int nOffsetY = 2;
		String szFilepath = "/sdcard/mmcodec/gamejoy_logo.png";
		// Builds
		// {"szFilepath":"/sdcard/mmcodec/gamejoy_logo.png","nOffsetX":1,"nOffsetY":2,"MovieType":".png"}
		// by plain string concatenation, with no JSON library involved.
		return "{\"szFilepath\":\"" + szFilepath + "\",\"nOffsetX\":" + String.valueOf(nOffsetX)
				+ ",\"nOffsetY\":" + String.valueOf(nOffsetY) + ",\"MovieType\":\".png\"}";
	}
	
	public static class Space
	{
		public static final double SIZE_KB = 1024;
		public static final double SIZE_MB = 1024 * 1024;
		public static final double SIZE_GB = 1024 * 1024 * 1024;

		public static boolean isExternalAvailable()
		{
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}

		public static long getExternalAvailableSpaceInBytes()
		{
			// -1 is returned when StatFs throws, for example when the path cannot be read.
			long availableSpace = -1L;
			try
			{
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				// Both int factors are widened first, so the product of block count and block size
				// cannot overflow int once free space passes 2 GB.
				availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return availableSpace;
		}

		public static double getExternalAvailableSpaceInKB()
		{
			// A -1 failure becomes about -0.00098 KB, which rounds to 0.0, so the KB, MB and GB
			// forms report 0.0 rather than -1 on failure.
			BigDecimal bd = new BigDecimal(getExternalAvailableSpaceInBytes() / SIZE_KB);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.doubleValue();
		}

		public static double getExternalAvailableSpaceInMB()
		{
			return getFileSize(getExternalAvailableSpaceInBytes());
		}

		public static double getExternalAvailableSpaceInGB()
		{
			BigDecimal bd = new BigDecimal(getExternalAvailableSpaceInBytes() / SIZE_GB);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.doubleValue();
		}

		public static long getExternalStorageAvailableBlocks()
		{
			long availableSpace = -1L;
			try
			{
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				availableSpace = stat.getAvailableBlocks();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return availableSpace;
		}

		public static double getFileSize(long size)
		{
			// Example: 1,500,000 bytes / 1,048,576 = 1.4305…, rounded HALF_UP to 1.43.
			BigDecimal bd = new BigDecimal(size / SIZE_MB);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.doubleValue();
		}
	}
	

	
	/**
	 * dp to pixels on this display, rounded: 290 dp at density 2 gives 580.
	 */
	public static int getPixFromDip(float dip, Context context) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Logs one line per element as "type:value", or a single "type is null" line.
	 */
	public static void printLongArray(long[] object, String type){
		if(object!=null){
			for(long i : object){
				LogUtil.i(TAG, type + ":"+ i);
			}
		}else{
			LogUtil.i(TAG, type + " is null");
		}
	}
	
	public static void printIntArray(int[] object, String type){
		if(object!=null){
			for(int i : object){
				LogUtil.i(TAG, type + ":"+ i);
			}
		}else{
			System.out.println(type + " is null");
		}
	}

	public static void printStringArray(String[] object, String type){
		if(object!=null){
			for(String i : object){
				LogUtil.i(TAG, type + ":"+ i);
			}
		}else{
			LogUtil.i(TAG, type + " is null");
		}
	}

}
