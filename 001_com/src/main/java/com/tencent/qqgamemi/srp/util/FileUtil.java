/*
 * Helpers for dp conversion, external storage state and free space, recursive delete and copy,
 * picking a storage directory, and a device and game info string. A copy goes from copyFile to
 * copyFileWithFilter to copyFileWithChecker, which walks directories and mirrors names under dest.
 * Each regular file then goes to copyFileInternal, which applies the filter and checker, clears an
 * old dest, creates parent folders and moves the bytes through FileChannels. Per-file results are
 * ANDed, so any skipped or failed file makes the whole copy return false while the other files are
 * still copied.
 */
package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.component.utils.PlatformUtil;
import com.tencent.qqgamemi.plugin.api.QMiApi;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;

public class FileUtil {
	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	/**
	 * 讲dp值转换为屏幕像素
	 * @param dp
	 * @param context
	 */
	public static final int dpToPx(float dp, Context context) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context
	            .getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    display.getMetrics(metrics);
	    // The cast truncates: density 1.5 and dp 10.5 give 15.75, which becomes 15.
	    return (int) (metrics.density * dp);
	}
	
	public static boolean isExternalStorageMounted(){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			return true;
		}else{
			return false;
		}	
	}
	
	/**
	 * 用来获取外部存储空间的可用空间
	 * @return -1,代表exception
	 */
	public static long getAvailableExternalStorageBytes() {
		try {
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long block = statFs.getAvailableBlocks();
			// block is a long, so the product is computed in long and large volumes do not
			// overflow int.
			return block * statFs.getBlockSize();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 获取可用空间，单位是M，保留两位小数
	 */
	public static double getAvailableExternalStorageMb() {
		long byteSize = getAvailableExternalStorageBytes();
		// A failure (-1 bytes) comes out as 0.0 here, because -1/1048576 rounds to 0.00.
		return bytesToMb(byteSize);
	}
	
	/**
	 * 工具函数，将字节转换为M为单位,并保留两位小数
	 * @param bytes
	 */
	public static double bytesToMb(long bytes){
		long d2 = 1024*1024;
		double d1 = bytes/(double)d2;
        BigDecimal bg = new BigDecimal(d1);
        // For example, 5,000,000 bytes / 1,048,576 = 4.768..., and HALF_UP to two places gives
        // 4.77.
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//保留两位小数	
	}
		
	/**
	 * 递归删除该文件夹下所有文件和文件夹
	 * @param targetFile
	 */
	public static void deleteFile(File targetFile){
		deleteRecursively(targetFile, false);
	}
	
	/**
	 * removeOnShutdown 为true的时候，只删除目录下的内容，不会删除targetFile本身
	 * @param targetFile
	 * @param removeOnShutdown
	 */
	public static void deleteRecursively(File targetFile, boolean removeOnShutdown) {
        // A null or missing target is a no-op.
        if (targetFile == null || !targetFile.exists()) {
			return;
		}
        if (targetFile.isFile()) {
        	targetFile.delete();
            return;
        }
        // If listFiles returns null, nothing inside is removed and the directory itself is kept,
        // whatever the flag.
        File fileArr[] = targetFile.listFiles();
        if (fileArr != null) {
	        for (File file : fileArr) {
        		deleteRecursively(file, removeOnShutdown);
	        }
	        // When the flag is false, the now-emptied directory itself is deleted after its
	        // children.
	        if (!removeOnShutdown) {
	        	targetFile.delete();
	        }
        }
	}
	
	/**
	 * 拷贝文件
	 * @param src
	 * @param dest
	 * @return 是否成功,copy时如果忽略了某些文件，则返回false
	 */
	public static boolean copyFile(File src, File dest) {
		// A null filter accepts every file; existing destinations are handled by the shared
		// copyChecker.
		return copyFileWithFilter(src, dest, null);
	}
	
	/**
	 * 拷贝文件, 可以用filter选择哪些文件才被copy
	 * @param src
	 * @param dest
	 * @param filter
	 * @return 是否成功,copy时如果忽略了某些文件，则返回false
	 */
	public static boolean copyFileWithFilter(File src, File dest, FileFilter filter) {
		return copyFileWithChecker(src, dest, filter, copyChecker);
	}
	
	/**
	 * 默认的拷贝方式
	 */
	public static final FileCopyChecker copyChecker = new DefaultFileCopyChecker();
	
	/**
	 * 拷贝文件, 可以用filter选择哪些文件才被copy, 自己判断是否需要拷贝
	 * @param src
	 * @param dest
	 * @param filter
	 * @return 是否成功,copy时如果忽略了某些文件，则返回false
	 */
	public static boolean copyFileWithChecker(File src, File dest, FileFilter filter, FileCopyChecker checker){
		// A null argument or missing source gives false with nothing copied.
		if (src == null || dest == null || !src.exists()) {
			return false;
		}
		if (src.isFile()) {
			return copyFileInternal(src, dest, filter, checker);
        }
		// Destination directories are not created here; they appear only when a file inside them
		// is copied, through mkdirs in copyFileInternal. An empty source directory therefore
		// returns true and creates nothing.
		boolean succ = true;
        File fileArr[] = src.listFiles();
        if (fileArr == null) {
        	return false;
        }
        for (File file : fileArr) {
    		File destFile = new File(dest, file.getName());
    		// The loop does not stop on a failure, so later siblings are still copied.
    		if (!copyFileWithChecker(file, destFile, filter, checker)) {
    			succ = false;
    		}
        }
		return succ;
	}
	
	private static boolean copyFileInternal(File src, File dest, FileFilter filter, FileCopyChecker checker) {
		if (src == null || dest == null) {
			return false;
		}
		// A file rejected by the filter counts as a failure, which is why a filtered copy reports
		// false.
		if (filter != null && !filter.accept(src)) {
			return false;
		}

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            if (!src.exists() || !src.isFile()) {
                return false;
            }

            if (dest.exists()) {
                // With a null checker an existing dest is always replaced. When the checker
                // declines, the old file is kept and this counts as success.
                if (checker != null && !checker.shouldCopy(src, dest)) {
                	return true;
                } else {
                	deleteFile(dest);
                }
            }

            //check dest folder
            File parentFolder = dest.getParentFile();
            // A regular file sitting where the parent directory should be is removed so mkdirs can
            // create the directory.
            if (parentFolder.isFile()) {
                deleteFile(parentFolder);
            }

            //make sure dest folder exists
            if (!(parentFolder.exists() || parentFolder.mkdirs())) {
                return false;
            }

            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            // One transferFrom call, starting at position 0, for the source's full size.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
			return true;
        } catch (Throwable e) {
            e.printStackTrace();
            // A partially written dest is removed after any error, and the method then falls
            // through to return false.
            deleteFile(dest);
        } finally {
        	// Closing each channel also closes its stream. Errors while closing are ignored.
        	try {
	            if (inChannel != null) {
                    inChannel.close();
                }
	            if (outChannel != null) {
                    outChannel.close();
	            }
        	} catch (Throwable t) {
        	}
        }
		return false;
	}
	
	/**
	 * 判断外部存储是否可用
	 * @param customPath
	 * @return 如果外部存储可用则返回外部存储目录,否则返回内部存储目录
	 */
	public static String getStoragePath(Context context, String customPath) {

		String path = null;

		// External storage is used only when it is mounted and its root is writable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite()) {

		String rPath = Environment.getExternalStorageDirectory().getPath();

		// customPath is joined by plain concatenation, so it needs a leading slash. For example,
		// "/cache" gives "<external root>/cache/".
		File file = new File(rPath + customPath);

		if (!file.exists()) {
			// The mkdirs result is not checked; the path is returned either way.
			file.mkdirs();
		}

		path = file.getAbsolutePath();
		if (!path.endsWith("/")) {
			path = path + "/";

		}
		} else {
		// In the internal fallback customPath is ignored and the app's files directory is
		// returned. Both branches end the path with "/".
		path = context.getFilesDir().getAbsolutePath();
		if (!path.endsWith("/")) {
			path = path + "/";
			}
		}

		return path;
	}
	
	public static String buildInfoString(QMiApi mGameInfo, int pluginPlatformVersion, boolean isEmbedSdk) {
		StringBuilder sb = new StringBuilder();
        sb.append("[");
		sb.append("pluginPlatformVersion:").append(pluginPlatformVersion+"\r\n");
		sb.append("| currentGame:").append(mGameInfo.getCurrentPackageName()+"\r\n");
		sb.append("| currentGameName:").append(mGameInfo.getCurrentGameName()+"\r\n");
		sb.append("| isEmbedSdk:").append(isEmbedSdk+"\r\n");
		// The game engine line is added only when pluginPlatformVersion is 9 or higher.
		if(pluginPlatformVersion>=9) {
			sb.append("| gameEnigneName:").append(QMiApi.getGameEngineType()+"\r\n");
		}
		sb.append("| androidVersion:").append(PlatformUtil.version()+"\r\n");
		sb.append("| mau:").append(Build.MANUFACTURER+"\r\n");
		sb.append("| phoneModel:").append(Build.MODEL+"\r\n");
		// The result has the form "[key:value\r\n| key:value\r\n...]".
		sb.append("]");
		return sb.toString();
	}
	
}
