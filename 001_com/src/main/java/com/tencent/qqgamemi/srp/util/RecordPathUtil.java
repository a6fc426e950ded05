/*
 * Builds and caches the folder and file paths on external storage for screen recordings, their
 * screenshots and a default share picture. Every folder starts from getRootPath. The three
 * record-folder getters each add a fixed subfolder, cache the result in a static field and create
 * the directory on first use, clearing the cache when creation fails so that a later call retries.
 * File-path getters stamp names with the current time to the second. Screenshot and split-segment
 * names are built from those names by string rules that getPathType, getVideoPathFromImage and
 * isSmallVideo read back.
 */
package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.utils.AssetUtil;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.srp.media.video.VideoTimeStamps;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordPathUtil {

    /**
     * Cached base folder, ending in a slash. getRootPath sets it and resets it to null when the
     * directory cannot be created.
     */
    private static String VIDEO_ROOT_PATH = null;
    private static String TAG = "PathUtil";
    /**
     * Cached folders for automatic, manual and judgement recordings. Each is set by its getter and
     * reset to null when mkdirs fails.
     */
    private static String VIDEO_AUTO_PATH = null;
    private static String VIDEO_MANUAL_PATH = null;
    private static String VIDEO_JUDGEMENT_PATH = null;
    /**
     * Built once by getDefaultSharePicPath and never cleared.
     */
    private static String defaultSharePicPath = null;

    /**
     * Folder for automatic recordings. Under isSylpSdkConfig all packages share one folder;
     * otherwise a subfolder named by getPackageName is added.
     */
    public static String getScreenRecordPath() {
        String path = VIDEO_AUTO_PATH;
        if (TextUtils.isEmpty(VIDEO_AUTO_PATH)) {
            if (AppUtils.isSylpSdkConfig())
                path = getRootPath() + "ScreenRecord";
            else
                path = getRootPath() + "ScreenRecord" + File.separator + AppUtils.getPackageName();
            VIDEO_AUTO_PATH = path;
            File videoDir = new File(path);
            // When mkdirs fails the cache is cleared, so the next call tries again, but this call
            // still returns the path that was not created.
            if (!videoDir.exists() && !videoDir.mkdirs()) {
                VIDEO_AUTO_PATH = null;
                Logger.e(TAG, "create video file path failed:" + path);
            }
        }

        return path;
    }

    public static String getRootPath() {
        String rootPath = VIDEO_ROOT_PATH;
        if (TextUtils.isEmpty(VIDEO_ROOT_PATH)) {
            String parentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String folder = "Tencent";
            // Prefers the lowercase spelling of the folder when a directory with that spelling
            // already exists, otherwise uses the mixed-case literal. The trailing slash on the
            // result lets callers append subfolder names directly.
            File file = new File(parentPath + File.separator + folder.toLowerCase());
            folder = file.exists() ? file.getName() : folder;
            rootPath = parentPath + File.separator + folder + "/shouyoubao/";
            VIDEO_ROOT_PATH = rootPath;

            File rootDir = new File(rootPath);
            if (!rootDir.exists() && !rootDir.mkdirs()) {
                VIDEO_ROOT_PATH = null;
                Logger.e(TAG, "create video root path failed :" + rootPath);
            }
        }
        return rootPath;
    }

    public static String getManualRecordPath() {
        String path = VIDEO_MANUAL_PATH;
        if (TextUtils.isEmpty(VIDEO_MANUAL_PATH)) {
            if (AppUtils.isSylpSdkConfig())
                path = getRootPath() + "ManualScreenRecord";
            else
                path = getRootPath() + "ManualScreenRecord" + File.separator + AppUtils.getPackageName();
            VIDEO_MANUAL_PATH = path;
            File videoDir = new File(path);
            if (!videoDir.exists() && !videoDir.mkdirs()) {
                VIDEO_MANUAL_PATH = null;
                Logger.e(TAG, "create source video file path fail : " + path);
            }
            // Logs the cached value, which is null at this point if creation failed.
            Logger.i(TAG, "VIDEO_MANUAL_PATH:" + VIDEO_MANUAL_PATH);
        }

        return path;
    }

    /**
     * Unlike the other record folders, this one always gets the getPackageName subfolder,
     * whatever isSylpSdkConfig says.
     */
    public static String getJudgementRecordPath() {
        String path = VIDEO_JUDGEMENT_PATH;
        if (TextUtils.isEmpty(VIDEO_JUDGEMENT_PATH)) {
            path = getRootPath() + "JudgementScreenRecord" + File.separator + AppUtils.getPackageName();
            VIDEO_JUDGEMENT_PATH = path;
            File videoDir = new File(path);
            if (!videoDir.exists() && !videoDir.mkdirs()) {
                VIDEO_JUDGEMENT_PATH = null;
                Logger.e(TAG, "create judgement video file path fail : " + path);
            }
        }

        return path;
    }

    private static String getRecordFilePath(int flag)
    {
        // Names have one-second resolution, so two calls within the same second give the same
        // path. Flag 0 adds _tmp before the extension, and any other flag gives a plain .mp4.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String tmpFilePath = df.format(new Date(System.currentTimeMillis()));
        String parentPath = getScreenRecordPath();
        String type = flag == 0 ? "_tmp.mp4" : ".mp4";
        String recordFilePath = parentPath + File.separator + tmpFilePath + type;

        return recordFilePath;
    }

    public static String getRecordVideoPath() {
        return getRecordFilePath(1);
    }

    public static String[] getSplitVideoPaths() {
        // Takes a fresh timestamped name from the clock, not the path of an earlier recording.
        String videoPath = getRecordVideoPath();
        /** "/${Root}/${RecordPath}/${timestamp}_" */
        String partPath = videoPath.substring(0, videoPath.lastIndexOf(".")) + "_";
        String[] pathList;
        if (VideoTimeStamps.hasValidCut()) {
            int length = VideoTimeStamps.getSortedSegments().size();
            pathList = new String[length + 1];
            /** The last one of pathList is origin video file. */
            for (int i = 0; i < length; i++)
            {
                /** "/${Root}/${RecordPath}/${timestamp}_$i.mp4" */
                pathList[i] = partPath + i + ".mp4";
            }
            pathList[length] = videoPath;
        } else {
            // Without a valid cut the array is empty, rather than holding only the source video.
            pathList = new String[0];
        }

        return pathList;
    }

    public static String getTmpRecordVideoPath() {
        return getRecordFilePath(0);
    }

    public static String getManualRecordFilePath() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String tmpFilePath = df.format(new Date(System.currentTimeMillis())) + ".mp4";
        String recordFilePath = getManualRecordPath() + File.separator + tmpFilePath;

        return recordFilePath;
    }

    public static String getJudgementRecordFilePath() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String tmpFilePath = df.format(new Date(System.currentTimeMillis())) + ".mp4";
        String recordFilePath = getJudgementRecordPath() + File.separator + tmpFilePath;

        return recordFilePath;
    }

    // 0: auto record dir, 1: manual record dir, 3: judgement record dir, 2: anything else
    public static int getPathType(String recordFilePath) {

        if (recordFilePath != null) {

            // Compares whole directory paths without regard to case. Calling the folder getters
            // here can create those directories as a side effect.
            if (recordFilePath.equalsIgnoreCase(getScreenRecordPath())) {
                return 0;
            }

            if (recordFilePath.equalsIgnoreCase(getManualRecordPath())) {
                return 1;
            }
            if (recordFilePath.equalsIgnoreCase(getJudgementRecordPath())) {
                return 3;
            }
        }
        return 2;
    }

    public static int getPathTypeOfFile(String file) {
        if (file != null) {
            File f = new File(file);
            // Only files that exist are classified, by their parent directory. A path under a
            // record folder that has not been written yet returns 2.
            if (f.exists()) {
                return RecordPathUtil.getPathType(f.getParent());
            }
        }
        return 2;
    }

    public static String getScreenShotDir() {
        // Under isSylpSdkConfig both screenshot getters return the same folder under the root, so
        // automatic and manual screenshots share one directory.
        if (AppUtils.isSylpSdkConfig()) {
            return getRootPath() + "ScreenRcordImg";
        } else
            return getScreenRecordPath() + File.separator + "ScreenRcordImg";
    }

    public static String getManualScreenShotDir() {
        if (AppUtils.isSylpSdkConfig()) {
            return getRootPath() + "ScreenRcordImg";
        } else
            return getManualRecordPath() + File.separator + "ScreenRcordImg";
    }

    public static String getScreenShotPath(String recordFilePath, int w, int h) {
        if (recordFilePath != null) {
            // getFileName returns null for a file that does not exist, so a screenshot path is
            // only produced for an existing recording.
            String filename = getFileName(recordFilePath);
            if (filename != null) {
                // Drops the extension and adds the size. For example, T.mp4 with w 320 and h 240
                // becomes T-320x240.png. getVideoPathFromImage reverses this.
                filename = filename.substring(0, filename.lastIndexOf(".")) + "-" + w + "x" + h + ".png";
                String folderPath = null;
                int pathType = getPathTypeOfFile(recordFilePath);
                // Only manual recordings (type 1) use the manual screenshot folder. Automatic,
                // judgement and unclassified files all go to getScreenShotDir.
                if (pathType == 1) {
                    folderPath = getManualScreenShotDir();
                } else {
                    folderPath = getScreenShotDir();
                }
                StringBuffer names = new StringBuffer();
                names.append(folderPath);
                names.append(File.separator);
                names.append(filename);
                return names.toString();
            }
        }
        return null;
    }

    public static String getExistingScreenShotPath(String recordFilePath, int w, int h) {
        String screenShotPath = getScreenShotPath(recordFilePath, w, h);
        if (screenShotPath != null && new File(screenShotPath).exists()) {
            return screenShotPath;
        }
        return null;
    }

    public static String getVideoPathFromImage(String imagePath) {
        String filename = getFileName(imagePath);
        if (filename != null && filename.lastIndexOf("-") >= 0) {
            // Keeps the text before the last hyphen and puts back .mp4, so T-320x240.png gives
            // T.mp4. The result is a bare file name without a directory, and the image file must
            // exist for any result.
            String pathString = filename.substring(0, filename.lastIndexOf("-"));
            if (pathString != null) {
                return pathString + ".mp4";
            }
        }
        return null;
    }

    public static String getFileName(String path) {
        String filename = null;
        if (path != null) {
            File f = new File(path);
            // A path to a missing file yields null rather than its name.
            if (f.exists())
                filename = f.getName();
        }
        return filename;
    }

    private static String getDefaultSharePicPath() {
        if (defaultSharePicPath == null) {
            defaultSharePicPath = getRootPath() + "ScreenRcordImg" + File.separator + "ic_default_share.png";
        }
        return defaultSharePicPath;
    }

    public static void prepareDefaultSharePic(Context context) {
        String path = getDefaultSharePicPath();

        if (path != null) {
            try {

                File f = new File(path);
                boolean flag = true;
                // Creates the folder first. If that fails, no file is written.
                if (!f.getParentFile().exists()) {
                    flag = f.getParentFile().mkdirs();
                }

                Logger.i(TAG, "flag:" + flag);
                if (flag) {
                    // Creates an empty file and then fills it from the asset. If the copy fails
                    // the file is deleted, so getDefaultSharePic does not treat an empty file as
                    // ready.
                    f.createNewFile();

                    if (!AssetUtil.copyAssetToFile(context, "ic_default_share.png", path)) {
                        f.delete();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static String getDefaultSharePic(Context context) {

        String defaultPic = null;
        String path = getDefaultSharePicPath();
        if (path != null) {

            File f = new File(path);

            if (f.exists()) {

                defaultPic = f.getAbsolutePath();
            } else {
                // A missing picture triggers one attempt to copy it from assets. If the file still
                // does not exist, a single space is returned instead of null.
                prepareDefaultSharePic(context);

                f = new File(path);
                if (f.exists()) {

                    defaultPic = path;
                } else {
                    defaultPic = " ";
                }
            }

        } else {
            defaultPic = " ";
        }

        return defaultPic;


    }

    public static boolean isSmallVideo(String recordFilePath) {


        boolean isSmall = false;

        if (recordFilePath == null)
            return false;
        else {
            File f = new File(recordFilePath);

            String fileName = f.getName();

            // Split segments such as T_0.mp4 and temporary recordings such as T_tmp.mp4 both
            // contain an underscore, while timestamped final names do not, so any underscore marks
            // the file as small.
            isSmall = fileName.contains("_");

            Log.i(TAG, "fileName:" + fileName + ",isSmallVideo:" + isSmall);

            return isSmall;
        }
    }
}
