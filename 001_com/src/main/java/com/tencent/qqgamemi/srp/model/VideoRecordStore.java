/*
 * Keeps process-wide static state for recorded videos: file paths split into a list for the
 * default cache directory and one shared list for every other directory, a list of paths selected
 * for sending, a pending list, and per-file title and description caches. The path lists are saved
 * and loaded through RecordController. Title and description reads check the in-memory maps first
 * and fall back to VideoDbHelper. All state is static, so every caller sees the same lists.
 */
package com.tencent.qqgamemi.srp.model;

import com.tencent.qqgamemi.srp.RecordController;
import com.tencent.qqgamemi.srp.db.VideoDbHelper;
import com.tencent.qqgamemi.srp.util.SrpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用来保存录制时的全局变量
 */
public class VideoRecordStore {

	/**
	 * 录制中的信息
	 */
	private static Map<String, VideoInfo> videoInfoCache = new HashMap<String, VideoInfo>();
	/** 已经加入到发送列表的录制路径集合*/
	private static List<String> selectedPaths = new ArrayList<String>();
	
	/**
	 * Filled only by loadDeleted and written out by saveDeleted.
	 */
	private static List<String> pendingPaths = new ArrayList<String>();

	/**录制的标题信息*/
	private static Map<String, String> titleCache = new HashMap<String, String>();
	/**录制的描述信息*/
	private static Map<String, String> descCache = new HashMap<String, String>();
	
	private static Map<String, String> pathCache = new HashMap<String, String>();
	
	/**
	 * [目录,该目录下视频文件路径list]
	 * 其值是引用了已有的两个列表
	 */
	private static Map<String,List<String>> dirFileLists = new HashMap<String,List<String>>();
	/**默认目录下的视频文件列表*/
	private static List<String> cacheDirFiles = new ArrayList<String>();
	/** 其他分区的视频文件列表*/
	private static List<String> otherDirFiles = new ArrayList<String>();
	
	/**
	 * 每个分类目录的录制信息集合
	 * */
	private static Map<String,Map<String,VideoInfo>> dirInfoMaps = new HashMap<String,Map<String,VideoInfo>>();
	
	/**默认目录下的录制信息*/
	private static Map<String,VideoInfo> cacheInfos = new HashMap<String,VideoInfo>();
	/**其他目录下的录制信息*/
	private static Map<String,VideoInfo> otherInfos = new HashMap<String,VideoInfo>();
	private static Map<String,Map<String,String>> dirAttributeMaps = new HashMap<String,Map<String,String>>();
	
	/**
	 * Read once when the class loads; directories are matched with String.equals against
	 * File.getParent, so the text of the path must match exactly.
	 */
	private final static String cacheDir = SrpUtil.getCacheDir();
	private final static String otherDir =SrpUtil.getOtherDir();

	public static void addFiles(String[] paths){
		for(String filePath:paths)
			addFile(filePath);
	}

	/**
	 * Only files that exist on disk are added; a parent equal to cacheDir maps to cacheDirFiles,
	 * and every other parent maps to the single otherDirFiles list.
	 */
	public static void addFile(String filePath) {
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				String dir = file.getParent();
				if (dir != null) {
					if(dir.equals(cacheDir)){
						if(!dirFileLists.containsKey(dir)){
							dirFileLists.put(dir, cacheDirFiles);
						}
					}else{
						if(!dirFileLists.containsKey(dir)){
							dirFileLists.put(dir, otherDirFiles);
						}
					}	
					// addToDir does not check for duplicates, so adding the same path twice stores
					// it twice.
					addToDir(dir, filePath);
				}
			}
		}
	}
	
	private static void addToDir(String dir,String filePath){
		if (dir != null) {
			if(dir.equals(cacheDir)){
				cacheDirFiles.add(filePath);
			}else{
				otherDirFiles.add(filePath);
			}
		}
	}

	/**
	 * Finds a path only when its parent directory is already a key in dirFileLists, which addFile
	 * or loadFromStorage must have put there.
	 */
	public static boolean containsFile(String filePath) {
		boolean contains = false;
		if (filePath != null) {
			File file = new File(filePath);
			String dir = file.getParent();
			if (dir != null && dirFileLists.containsKey(dir)) {
				List<String> files = dirFileLists.get(dir);
				contains = files.contains(filePath);
			}
		}
		return contains;
	}

	/**
	 * Returns -1 for null or parentless paths; otherwise returns the size of the matching list,
	 * whether or not it holds filePath.
	 */
	public static int getDirFileCount(String filePath) {
		int count= -1;
		if (filePath != null) {
			File file = new File(filePath);
			String dir = file.getParent();
			if (dir != null) {
				count = dir.equals(cacheDir) ? cacheDirFiles.size() : otherDirFiles.size();
			}
		}
		return count;
	}
	
	/**
	 * dirFileLists needs no update because its values are these same list objects.
	 */
	public static void removeFile(String filePath) {
		if (filePath != null) {
			File file = new File(filePath);
			String dir = file.getParent();
			if (dir != null) {
				if (dir.equals(cacheDir)) {
					cacheDirFiles.remove(filePath);
				} else {
					otherDirFiles.remove(filePath);
				}
			}
		}
	}
	
	public static void clearDirFiles(boolean isCache) {
		// true empties cacheDirFiles; false picks otherDir and normally empties otherDirFiles.
		String dir = isCache ? cacheDir : otherDir;
		if (dir.equals(cacheDir)) {
			cacheDirFiles.clear();
		} else {
			otherDirFiles.clear();
		}
	}
	
	/**
	 * Empties only the two path lists and the directory map; selections, pending paths and title
	 * and description caches are kept.
	 */
	public static void clearAll() {
		if (cacheDirFiles != null) {
			cacheDirFiles.clear();
		}
		if (otherDirFiles != null) {
			otherDirFiles.clear();
		}
		if (dirFileLists != null) {
			dirFileLists.clear();
		}
	}

	public static void saveToStorage() {
		RecordController.getInstance().saveCacheFiles(cacheDirFiles);
		RecordController.getInstance().saveOtherFiles(otherDirFiles);
	}

	@SuppressWarnings("unchecked")
	public static void loadFromStorage() {
		// Clearing first makes a reload replace the lists instead of adding to them; a directory
		// is mapped again only when its stored list is non-empty.
		clearAll();
		List<String> list = RecordController.getInstance().loadCacheFiles();
		if (list != null && list.size() > 0) {
			cacheDirFiles.addAll(list);
			if(!dirFileLists.containsValue(cacheDirFiles)){
				dirFileLists.put(cacheDir, cacheDirFiles);
			}
		}

		list = RecordController.getInstance().loadOtherFiles();
		if (list != null && list.size() > 0) {
			otherDirFiles.addAll(list);
			if(!dirFileLists.containsValue(otherDirFiles)){
				dirFileLists.put(otherDir, otherDirFiles);
			}
		}
	}

	// 已选择要发送的视频
	public static void addSelected(String filePath) {
		// Checking first keeps each path in selectedPaths at most once.
		if(!selectedPaths.contains(filePath)){
			selectedPaths.add(filePath);
		}
	}

	public static boolean isSelected(String filePath) {
		return selectedPaths.contains(filePath);
	}

	public static void clearSelected() {
		selectedPaths.clear();
	}

	public static int getSelectedCount() {
		return selectedPaths.size();
	}

	public static void saveSelected() {
		RecordController.getInstance().saveSelectedFiles(selectedPaths);
	}

	public static void removeSelected(String filePath) {
		if (filePath != null && selectedPaths.contains(filePath)) {
			selectedPaths.remove(filePath);
		}
	}
	
	public static void loadSelected() {
		List<String> list = RecordController.getInstance().loadSelectedFiles();
		if (list != null) {
			// Adds to whatever is already selected without clearing it first.
			selectedPaths.addAll(list);
		}
	}
	public static void saveDeleted() {
		RecordController.getInstance().saveDeletedFiles(pendingPaths);
	}
	
	public static void loadDeleted() {
		List<String> list = RecordController.getInstance().loadDeletedFiles();
		if (list != null) {
			pendingPaths.addAll(list);
		}
	}

	// 保存录制中的信息
	public static void putInfo(String filePath, String title, String desc, boolean write) {
		// A null title or desc leaves the cached value unchanged, but with write set, both values,
		// nulls included, are passed to VideoDbHelper.saveInfo.
		if (filePath != null) {
			if (title != null) {
				if (titleCache.containsKey(filePath))
					titleCache.remove(filePath);
				titleCache.put(filePath, title);
			}

			if (desc != null) {
				if (descCache.containsKey(filePath))
					descCache.remove(filePath);
				descCache.put(filePath, desc);
			}

			if (write) {
				VideoDbHelper.getInstance().saveInfo(filePath, title, desc);
			}
		}
	}

	public static String getTitle(String filePath) {
		if (filePath == null) {
			return null;
		}
		// A cached title takes priority over the database; VideoDbHelper is queried only for paths
		// never put into the cache.
		if (titleCache.containsKey(filePath)) {
			return titleCache.get(filePath);
		}
		return VideoDbHelper.getInstance().getTitle(filePath);
	}

	public static String getDesc(String filePath) {
		if (filePath == null) {
			return null;
		}
		if (descCache.containsKey(filePath)) {
			return descCache.get(filePath);
		}
		return VideoDbHelper.getInstance().getDesc(filePath);
	}

	/**
	 * Removes the info from both caches and from the database together, so a later getTitle or
	 * getDesc finds neither.
	 */
	public static void removeInfo(String filePath) {
		if (filePath != null) {
			titleCache.remove(filePath);
			descCache.remove(filePath);
			VideoDbHelper.getInstance().removeInfo(filePath);
		}
	}
}
