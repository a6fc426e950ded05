/*
 * Holds process-wide static caches for recorded videos: file paths grouped by directory, a set of
 * video ids, upload-done labels, and description and extra-info strings per video name. Paths
 * under PathUtil.getVideoPath go into appDirFiles, and paths under any other directory share
 * otherDirFiles. dirFileLists maps each registered parent directory to one of these two lists so
 * containsFile can look it up. The save and load methods copy the lists and the id set to and from
 * RecordSettings, while descriptions write through to DataModel and fall back to it on a miss.
 */
package com.tencent.qqgamemi.srp.cache;

import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;


public class VideoFileCache {
	private static Map<String, VideoInfo> videoInfos = new HashMap<String, VideoInfo>();
	private static HashSet<String> videoIds = new HashSet<String>();
	private static List<String> uploadDoneLabels = new ArrayList<String>();
	private static Map<String, String> descriptions = new HashMap<String, String>();
	private static Map<String, String> extraInfos = new HashMap<String, String>();
	private static Map<String, String> cacheMap = new HashMap<String, String>();
	/**
	 * Several directories can map to the same otherDirFiles list, so the values here are not
	 * distinct.
	 */
	private static Map<String, List<String>> dirFileLists = new HashMap<String, List<String>>();
	private static List<String> appDirFiles = new ArrayList<String>();
	private static List<String> otherDirFiles = new ArrayList<String>();
	private static Map<String, Map<String, VideoInfo>> videoInfoMaps = new HashMap<String, Map<String, VideoInfo>>();
	private static Map<String, VideoInfo> videoInfoCache = new HashMap<String, VideoInfo>();
	private static Map<String, VideoInfo> videoInfoIndex = new HashMap<String, VideoInfo>();
	private static Map<String, Map<String, String>> stringMaps = new HashMap<String, Map<String, String>>();



	private static final String appDir = PathUtil.getVideoPath();
	private static final String otherDir = PathUtil.getManualVideoPath();

	public static void addFiles(String[] filePaths) {
		for (String filePath : filePaths) {
			addFile(filePath);
		}
	}

	/**
	 * Ignores null paths and files missing on disk; paths are appended without a duplicate check,
	 * so adding one twice stores it twice.
	 */
	public static void addFile(String filePath) {
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				String dirPaths = file.getParent();
				if (dirPaths != null) {
					if (dirPaths.equals(appDir)) {
						if (!dirFileLists.containsKey(dirPaths)) {
							dirFileLists.put(dirPaths, appDirFiles);
						}
					} else {
						if (!dirFileLists.containsKey(dirPaths)) {
							dirFileLists.put(dirPaths, otherDirFiles);
						}
					}
					addToDirList(dirPaths, filePath);
				}
			}
		}
	}

	private static void addToDirList(String dirPath, String filePath) {
		if (dirPath != null) {
			if (dirPath.equals(appDir)) {
				appDirFiles.add(filePath);
			} else {
				otherDirFiles.add(filePath);
			}
		}
	}

	/**
	 * Finds only paths whose parent was registered by addFile or loadFileLists, so after
	 * clearFileLists it returns false until one of those runs again.
	 */
	public static boolean containsFile(String absolutePath) {
		boolean contains = false;

		if (absolutePath != null) {
			String parent = new File(absolutePath).getParent();
			if (parent != null) {
				if (dirFileLists.containsKey(parent)) {
					List<String> filePaths = dirFileLists.get(parent);
					contains = filePaths.contains(absolutePath);
				}
			}
		}
		return contains;
	}


	/**
	 * Returns -1 for a null path or one without a parent; any parent other than appDir counts the
	 * shared list, e.g. /a/x.mp4 and /b/y.mp4 both give otherDirFiles.size().
	 */
	public static int getDirFileCount(String absolutePath) {
		int fileNums = -1;
		if (absolutePath != null) {
			String dirPath = new File(absolutePath).getParent();
			if (dirPath != null) {
				if (dirPath.equals(appDir)) {
					fileNums = appDirFiles.size();
				} else {
					fileNums = otherDirFiles.size();
				}
			}
		}

		return fileNums;
	}

	public static void removeFile(String absolutePath) {
		if (absolutePath != null) {
			String dirPath = new File(absolutePath).getParent();
			if (dirPath != null) {
				if (dirPath.equals(appDir)) {
					// List.remove drops only the first match, so a path added twice stays listed
					// once.
					appDirFiles.remove(absolutePath);
				} else {
					otherDirFiles.remove(absolutePath);
				}
			}
		}
	}

	/**
	 * True clears the appDir list, false the list shared by every other directory.
	 */
	public static void clearDirFiles(boolean isRecordDir) {
		String dirPath = isRecordDir ? appDir : otherDir;
		if (dirPath.equals(appDir)) {
			appDirFiles.clear();
		} else {
			otherDirFiles.clear();
		}
	}

	public static void clearFileLists() {
		if (appDirFiles != null) {
			appDirFiles.clear();
		}
		if (otherDirFiles != null) {
			otherDirFiles.clear();
		}
		if (dirFileLists != null) {
			dirFileLists.clear();
		}
	}

	public static void saveFileLists() {
		RecordSettings.getInstance().setMomentOpenNewLabelList(appDirFiles);
		RecordSettings.getInstance().setManualOpenNewLabelList(otherDirFiles);
	}

	public static void loadFileLists() {
		// Clearing first keeps a repeated load from duplicating entries.
		clearFileLists();
		List<String> list = RecordSettings.getInstance().getMomentNewVideoLabelList();
		// An empty or absent saved list leaves that directory out of dirFileLists until addFile
		// registers it.
		if (list != null && list.size() > 0) {
			appDirFiles.addAll(list);
			if (!dirFileLists.containsValue(appDirFiles)) {
				dirFileLists.put(appDir, appDirFiles);
			}

		}
		List<String> list2 = RecordSettings.getInstance().getManualNewVideoLabelList();
		if (list2 != null && list2.size() > 0) {
			otherDirFiles.addAll(list2);
			if (!dirFileLists.containsValue(otherDirFiles)) {
				dirFileLists.put(otherDir, otherDirFiles);
			}
		}
	}

	public static void addVideoId(String videoId) {
		if (!videoIds.contains(videoId)) {
			videoIds.add(videoId);
		}
	}

	public static boolean containsVideoId(String videoId) {
		return videoIds.contains(videoId);
	}

	public static void clearVideoIds() {
		videoIds.clear();
	}

	public static void saveVideoIds() {
		RecordSettings.getInstance().setNewUploadVideoIDList(videoIds);
	}

	public static void removeVideoId(String videoId) {
		if (videoId != null) {
			if (videoIds.contains(videoId)) {
				videoIds.remove(videoId);
			}
		}
	}

	public static int getVideoIdCount() {
		return videoIds.size();
	}

	/**
	 * Merges into the set without clearing it first, unlike loadFileLists.
	 */
	public static void loadVideoIds() {
		List<String> newUploadVideoIds = RecordSettings.getInstance().getNewUploadVideoIDList();
		if (newUploadVideoIds != null) {
			videoIds.addAll(newUploadVideoIds);
		}
	}


	public static void saveUploadDoneLabels() {
		RecordSettings.getInstance().setUploadDoneLabel(uploadDoneLabels);
	}

	/**
	 * Appends without clearing, so loading twice duplicates every label.
	 */
	public static void loadUploadDoneLabels() {
		List<String> ls = RecordSettings.getInstance().getUploadDoneLabel();
		if (ls != null) {
			uploadDoneLabels.addAll(ls);
		}
	}

	/**
	 * A null describle or extraInfo keeps that name's current in-memory value, but with saveToDB
	 * both are passed to DataModel as given, nulls included.
	 */
	public static void putDescribe(String videoName, String describle, String extraInfo, boolean saveToDB) {
		if (videoName != null) {
			if (describle != null) {
				if (descriptions.containsKey(videoName)) {
					descriptions.remove(videoName);
				}
				descriptions.put(videoName, describle);
			}
			if (extraInfo != null) {
				if (extraInfos.containsKey(videoName)) {
					extraInfos.remove(videoName);
				}

				extraInfos.put(videoName, extraInfo);
			}
			if (saveToDB) {
				DataModel.getInstance().saveVideoDescribe(videoName, describle, extraInfo);
			}
		}
	}

	/**
	 * A value found in DataModel is not stored in descriptions, so each miss queries DataModel
	 * again; getExtraInfo works the same way on extraInfos.
	 */
	public static String getDescribe(String videoName) {
		String describe = null;
		if (videoName != null) {
			if (descriptions.containsKey(videoName)) {
				describe = descriptions.get(videoName);
			} else {
				describe = DataModel.getInstance().findDescribeByFileName(videoName);
			}
		}
		return describe;
	}

	public static String getExtraInfo(String videoName) {
		String extraInfo = null;
		if (videoName != null) {
			if (extraInfos.containsKey(videoName)) {
				extraInfo = extraInfos.get(videoName);
			} else {
				extraInfo = DataModel.getInstance().findExtraInfoByFileName(videoName);
			}
		}
		return extraInfo;
	}

	/**
	 * Removes the name from both maps and from DataModel, so later lookups fall through to
	 * DataModel.
	 */
	public static void removeDescribe(String videoName) {
		if (videoName != null) {
			descriptions.remove(videoName);
			extraInfos.remove(videoName);
			DataModel.getInstance().deleteVideoDescribeByFileName(videoName);
		}
	}

}
