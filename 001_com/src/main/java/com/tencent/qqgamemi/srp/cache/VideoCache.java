/*
 * Keeps process-wide static caches of recorded video files and their metadata, split into a
 * primary bucket for paths equal to PathUtil.getVideoPath() and a secondary bucket shared by every
 * other path or user id. Video records and file lists live only in memory. Upload info, titles,
 * descriptions and extras are read from memory first and then from DataModel. The upload-id list,
 * done-label list and file lists stay in memory until the save methods hand them to
 * RecordSettings, and the load methods read them back. Nothing is synchronized, so callers share
 * one set of mutable static collections.
 */
package com.tencent.qqgamemi.srp.cache;

import android.text.TextUtils;

import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 管理缓存的高光视频文件和元数据
 */
public class VideoCache {

    /**
     * Keyed by VideoInfo.localSourceUrl; saveVideoInfo writes it alongside DataModel and
     * getVideoInfo reads it before falling back to the database.
     */
    private static Map<String, VideoInfo> videoInfoByUrl = new HashMap<String, VideoInfo>();

    /**
     * addUploadVideoId skips duplicates, but loadUploadVideoIds appends the persisted list
     * unchecked, so duplicates can still appear here.
     */
    private static List<String> newUploadVideoIds = new ArrayList<String>();

    private static List<String> uploadDoneLabels = new ArrayList<String>();

    private static Map<String, String> titles = new HashMap<String, String>();

    private static Map<String, String> descriptions = new HashMap<String, String>();

    private static Map<String, String> extras = new HashMap<String, String>();

    /**
     * Maps a directory path to one of the two lists below, so several keys can point at
     * secondaryDirFiles; the lists hold the paths, and this map only records which directories
     * containsFile will look in.
     */
    private static Map<String, List<String>> dirFiles = new HashMap<String, List<String>>();

    private static List<String> primaryDirFiles = new ArrayList<String>();

    private static List<String> secondaryDirFiles = new ArrayList<String>();

    /**
     * An id equal to primaryDir maps to primaryVideos and every other id maps to secondaryVideos,
     * so records cached under different non-primary ids share one map.
     */
    private static Map<String, Map<String, VideoInfo>> userVideos = new HashMap<String, Map<String, VideoInfo>>();

    private static Map<String, VideoInfo> primaryVideos = new HashMap<String, VideoInfo>();

    private static Map<String, VideoInfo> secondaryVideos = new HashMap<String, VideoInfo>();

    private static Map<String, Map<String, String>> configs = new HashMap<String, Map<String, String>>();

    /**
     * Resolved once when the class loads and compared with equals, so a file's parent path must
     * match this string exactly to reach the primary collections.
     */
    private final static String primaryDir = PathUtil.getVideoPath();

    private final static String secondaryDir = PathUtil.getManualVideoPath();

    /**
     * A null id or url is ignored. storeVideo keeps the first VideoInfo for a url:
     * cacheVideo("u1", "a.mp4", v1) then cacheVideo("u2", "a.mp4", v2) leaves v1, because both ids
     * map to secondaryVideos.
     */
    public static void cacheVideo(String uniqueId, String url, VideoInfo videoInfo) {
        if (url == null || uniqueId == null)
            return;

        if (uniqueId.equals(primaryDir)) {
            if (!userVideos.containsKey(uniqueId)) {
                userVideos.put(uniqueId, primaryVideos);
            }
        } else {
            if (!userVideos.containsKey(uniqueId)) {
                userVideos.put(uniqueId, secondaryVideos);
            }
        }

        storeVideo(uniqueId, url, videoInfo);
    }

    private static void storeVideo(String userUniqueId, String url, VideoInfo info) {
        if (userUniqueId == null)
            return;

        if (userUniqueId.equals(primaryDir)) {
            if (!primaryVideos.containsKey(url)) {
                primaryVideos.put(url, info);
            }
        } else {
            if (!secondaryVideos.containsKey(url)) {
                secondaryVideos.put(url, info);
            }
        }
    }

    /**
     * Returns false for an id that was never passed to cacheVideo, even when the url sits in the
     * map that id would share.
     */
    public static boolean containsVideo(String userUniqueId, String url) {
        boolean result = false;
        if (url != null && userUniqueId != null) {
            if (userVideos.containsKey(userUniqueId)) {
                result = userVideos.get(userUniqueId).containsKey(url);
            }
        }

        return result;
    }

    /**
     * Returns null for a null argument, an unknown id or url, and also when a null VideoInfo was
     * cached for the url.
     */
    public static VideoInfo getVideo(String userUniqueId, String url) {
        VideoInfo info = null;
        if (url == null)
            return info;

        if (userUniqueId == null)
            return info;

        if (userVideos.containsKey(userUniqueId)) {
            Map<String, VideoInfo> tempVideos = userVideos.get(userUniqueId);
            if (tempVideos.containsKey(url)) {
                info = tempVideos.get(url);
            }
        }

        return info;
    }

    public static void addFiles(String[] files) {
        for (String f : files)
            addFile(f);
    }

    /**
     * Only files that exist on disk and have a parent are recorded. The same path added twice is
     * stored twice, and getFileCount counts both.
     */
    public static void addFile(String fullName) {
        if (fullName == null)
            return;

        File f = new File(fullName);
        if (!f.exists())
            return;

        String parent = f.getParent();
        if (parent == null)
            return;

        if (parent.equals(primaryDir)) {
            if (!dirFiles.containsKey(parent)) {
                dirFiles.put(parent, primaryDirFiles);
            }
        } else {
            if (!dirFiles.containsKey(parent)) {
                dirFiles.put(parent, secondaryDirFiles);
            }
        }

        appendFile(parent, fullName);
    }

    private static void appendFile(String parentPath, String fullName) {
        if (parentPath == null)
            return;

        if (parentPath.equals(primaryDir)) {
            primaryDirFiles.add(fullName);
        } else {
            secondaryDirFiles.add(fullName);
        }
    }

    /**
     * Requires the parent to be registered in dirFiles, so after clearFileLists this returns false
     * until addFile or loadFileLists registers the directory again.
     */
    public static boolean containsFile(String fullName) {
        boolean ret = false;
        if (fullName != null) {
            String parent = (new File(fullName)).getParent();
            if (parent != null && dirFiles.containsKey(parent)) {
                ret = dirFiles.get(parent).contains(fullName);
            }
        }

        return ret;
    }

    /**
     * Returns the size of the whole bucket, not a count for this file: "/x/a.mp4" with /x not
     * equal to primaryDir returns secondaryDirFiles.size(). Returns -1 for a null or parentless
     * path.
     */
    public static int getFileCount(String fullName) {
        int ret = -1;
        if (fullName != null) {
            String parent = (new File(fullName)).getParent();
            if (parent != null) {
                if (parent.equals(primaryDir)) {
                    ret = primaryDirFiles.size();
                } else {
                    ret = secondaryDirFiles.size();
                }
            }
        }

        return ret;
    }

    /**
     * List.remove drops only the first matching entry and leaves the dirFiles registration in
     * place.
     */
    public static void removeFile(String fullName) {
        if (fullName != null) {
            String parent = (new File(fullName)).getParent();
            if (parent != null) {
                if (parent.equals(primaryDir)) {
                    primaryDirFiles.remove(fullName);
                } else {
                    secondaryDirFiles.remove(fullName);
                }
            }
        }
    }

    /**
     * Empties one list but keeps its dirFiles keys, so containsFile still finds the directory and
     * then reports false.
     */
    public static void clearDirFiles(boolean isPrimary) {
        String path = isPrimary ? primaryDir : secondaryDir;
        if (path.equals(primaryDir)) {
            primaryDirFiles.clear();
        } else {
            secondaryDirFiles.clear();
        }
    }

    public static void clearFileLists() {
        if (primaryDirFiles != null) {
            primaryDirFiles.clear();
        }

        if (secondaryDirFiles != null) {
            secondaryDirFiles.clear();
        }

        // Clearing dirFiles unregisters every directory, not just the two configured ones.
        if (dirFiles != null) {
            dirFiles.clear();
        }
    }

    /**
     * The live lists are passed, so later changes through addFile or removeFile are not stored
     * until this runs again.
     */
    public static void saveFileLists() {
        RecordSettings.getInstance().setMomentOpenNewLabelList(primaryDirFiles);
        RecordSettings.getInstance().setManualOpenNewLabelList(secondaryDirFiles);
    }

    /**
     * Replaces both in-memory lists with the persisted ones. Each list is registered under its
     * configured directory, and only when its persisted list is non-empty; a directory that was
     * registered through addFile is not registered again.
     */
    public static void loadFileLists() {
        clearFileLists();
        List<String> ps = RecordSettings.getInstance().getMomentNewVideoLabelList();
        if (ps != null && ps.size() > 0) {
            primaryDirFiles.addAll(ps);
            if (!dirFiles.containsValue(primaryDirFiles)) {
                dirFiles.put(primaryDir, primaryDirFiles);
            }
        }

        List<String> ss = RecordSettings.getInstance().getManualNewVideoLabelList();
        if (ss != null && ss.size() > 0) {
            secondaryDirFiles.addAll(ss);
            if (!dirFiles.containsValue(secondaryDirFiles)) {
                dirFiles.put(secondaryDir, secondaryDirFiles);
            }
        }
    }

    /**
     * 缓存视频云端数据。
     */
    public static void saveVideoInfo(VideoInfo videoInfo) {
        if (videoInfo == null)
            return;

        // Memory and DataModel are both updated. The key is localSourceUrl and may be null.
        if (videoInfoByUrl.containsKey(videoInfo.localSourceUrl)) {
            videoInfoByUrl.remove(videoInfo.localSourceUrl);
        }

        videoInfoByUrl.put(videoInfo.localSourceUrl, videoInfo);

        DataModel.getInstance().saveUploadVideoInfo(videoInfo);
    }

    /**
     * 获取缓存的视频信息。
     */
    public static VideoInfo getVideoInfo(String url) {

        // Checks memory first, then DataModel. A database hit is not copied into memory.
        if (videoInfoByUrl.containsKey(url)) {
            // A null url matches an entry saved from a VideoInfo whose localSourceUrl was null.
            return videoInfoByUrl.get(url);
        }
        return DataModel.getInstance().getUploadVideoInfoByFilePath(url);
    }

    public static boolean isValidVideo(VideoInfo videoInfo) {
        if (videoInfo == null)
            return false;

        // TextUtils.isEmpty treats both null and "" as empty, so only a non-empty videoId makes
        // the record valid.
        if (!TextUtils.isEmpty(videoInfo.videoId))
            return true;

        return false;
    }

    public static void addUploadVideoId(String id) {
        if (!newUploadVideoIds.contains(id)) {
            newUploadVideoIds.add(id);
        }
    }

    public static boolean containsUploadVideoId(String id) {
        return newUploadVideoIds.contains(id);
    }

    public static void clearUploadVideoIds() {
        newUploadVideoIds.clear();
    }

    public static void saveUploadVideoIds() {
        // Copying into a HashSet drops duplicates and insertion order before the ids are
        // persisted.
        RecordSettings.getInstance().setNewUploadVideoIDList(new HashSet<String>(newUploadVideoIds));
    }

    public static void removeUploadVideoId(String id) {
        if (id != null && newUploadVideoIds.contains(id)) {
            // Removes only the first occurrence, so an id duplicated by loadUploadVideoIds stays
            // in the list once more.
            newUploadVideoIds.remove(id);
        }
    }

    public static int getUploadVideoCount() {
        return newUploadVideoIds.size();
    }

    /**
     * Appends without clearing or checking for duplicates; calling it twice doubles every id and
     * getUploadVideoCount counts both copies.
     */
    public static void loadUploadVideoIds() {
        List<String> ps = RecordSettings.getInstance().getNewUploadVideoIDList();
        if (ps != null)
            newUploadVideoIds.addAll(ps);
    }

    public static void addUploadDoneLabel(String label) {
        if (!uploadDoneLabels.contains(label)) {
            uploadDoneLabels.add(label);
        }
    }

    public static boolean containsUploadDoneLabel(String label) {
        return uploadDoneLabels.contains(label);
    }

    public static void saveUploadDoneLabels() {
        RecordSettings.getInstance().setUploadDoneLabel(uploadDoneLabels);
    }

    /**
     * Appends without clearing, so repeated loads duplicate labels the same way the upload ids are
     * duplicated.
     */
    public static void loadUploadDoneLabels() {
        List<String> ps = RecordSettings.getInstance().getUploadDoneLabel();
        if (ps != null)
            uploadDoneLabels.addAll(ps);
    }

    /**
     * A null title or description keeps the existing in-memory value but is still passed to
     * DataModel when saveToDB is true. With saveToDB false only memory changes, so the value is
     * lost when the process ends.
     */
    public static void putVideoMeta(String videoPath, String title, String description, boolean saveToDB) {
        if (videoPath == null)
            return;

        if (title != null) {
            if (titles.containsKey(videoPath)) {
                titles.remove(videoPath);
            }
            titles.put(videoPath, title);
        }

        if (description != null) {
            if (descriptions.containsKey(videoPath)) {
                descriptions.remove(videoPath);
            }

            descriptions.put(videoPath, description);
        }

        if (saveToDB) {

            DataModel.getInstance().saveVideoDescribe(videoPath, title, description);
        }
    }

    /**
     * extra is saved through DataModel as the thumbnail url.
     */
    public static void putVideoExtra(String videoPath, String extra) {
        if (videoPath != null && extra != null) {
            if (extras.containsKey(videoPath)) {
                extras.remove(videoPath);
            }

            extras.put(videoPath, extra);
        }

        // Runs even when videoPath or extra is null, cases in which the memory map was left
        // unchanged.
        DataModel.getInstance().saveVideoThumnail(videoPath, extra);
    }

    public static String getVideoExtra(String videoPath) {
        if (videoPath == null)
            return null;

        // The map never holds a null value because putVideoExtra guards the put, so a hit here is
        // always non-null.
        if (extras.containsKey(videoPath)) {
            return extras.get(videoPath);
        }

        return DataModel.getInstance().findVideoThumbnailByFileName(videoPath);
    }

    /**
     * Checks memory first, then falls back to DataModel.findDescribeByFileName.
     */
    public static String getTitle(String videoPath) {
        if (videoPath == null)
            return null;

        if (titles.containsKey(videoPath)) {
            return titles.get(videoPath);
        }
        
        return DataModel.getInstance().findDescribeByFileName(videoPath);
    }

    /**
     * Checks memory first, then falls back to DataModel.findExtraInfoByFileName.
     */
    public static String getDescription(String videoPath) {
        if (videoPath == null)
            return null;

        if (descriptions.containsKey(videoPath)) {
            return descriptions.get(videoPath);
        }
        
        return DataModel.getInstance().findExtraInfoByFileName(videoPath);
    }

    /**
     * Extras and the stored thumbnail are left untouched; only titles, descriptions and the
     * DataModel description record are removed.
     */
    public static void removeVideoMeta(String videoPath) {
        if (videoPath == null)
            return;

        titles.remove(videoPath);
        descriptions.remove(videoPath);
        
        DataModel.getInstance().deleteVideoDescribeByFileName(videoPath);
    }

    public static void putConfig(String key, Map<String, String> configMap) {

        // The map is stored by reference, so changes the caller makes afterwards are visible
        // through getConfig.
        configs.put(key, configMap);
    }

    public static Map<String, String> getConfig(String key) {

        if (configs.containsKey(key)) {
            return configs.get(key);
        }
        // null means either that no entry exists or that null was stored for the key.
        return null;
    }

}
