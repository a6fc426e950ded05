/*
 * Holds the recorder's process-wide video caches as static maps and lists; the class has no
 * instance state. Local VideoInfo objects and NEW-label path lists are kept per root directory.
 * Each root is compared against the moment-video path, and every other root falls to the manual
 * set. Upload info, descriptions, extra info and thumbnails are in-memory layers over DataModel
 * database calls: reads fall back to the database on a miss, and writes go to both. Lists of
 * just-uploaded vids, NEW labels and upload-done paths are loaded from and saved to
 * RecordSettings. Callers choose when to load and save them.
 */
package com.tencent.qqgamemi.srp.model;

import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.data.DataModel;
import com.tencent.qqgamemi.srp.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoMapListCache {

	// 新录制的视频，上传成功后缓存，以便后续从缓存中快速访问
	private static Map<String, VideoInfo> videoUploadMapCache = new HashMap<String, VideoInfo>();
	
	// 刚上传成功的视频的VID，上传完成后即可清除
	private static List<String> uploadVideoIdsCache = new ArrayList<String>();
	
	// 上传完成标签的视频路径（本地）缓存
	private static List<String> uploadDoneLabelCache = new ArrayList<String>();

	// 视频的描述信息缓存列表，未命中时从数据库中读取
	private static Map<String, String> videoDescribeCache = new HashMap<String, String>();
	// 视频的其它信息缓存列表
	private static Map<String, String> videoExtraInfoCache = new HashMap<String, String>();
	
	// 视频略缩图缓存列表
	private static Map<String, String> videoThumbnailCache = new HashMap<String, String>();
	
	//视频标签NEW状态
	private static Map<String, List<String>> videoNewLabelCache = new HashMap<String, List<String>>();
	/**
	 * These two lists are the only values ever stored in videoNewLabelCache, so label changes made
	 * through either structure are seen through the other.
	 */
	private static List<String> momentVideoNewLabelCacheList = new ArrayList<String>();   // 精彩时刻的视频,NEW状态路径缓存
	private static List<String> manualVideoNewLabelCacheList = new ArrayList<String>();   // 手动录制的视频路径缓存
	
	//本地视频缓存,只是本地视频文件，不包括上传到服务器的视频
	private static Map<String,Map<String,VideoInfo>> localVideoInfoCache = new HashMap<String,Map<String,VideoInfo>>();  // 本地视频信息缓存
	
	/**
	 * These two maps are the only values ever stored in localVideoInfoCache. Clearing them empties
	 * every registered root.
	 */
	private static Map<String,VideoInfo> momentLocalVideoInfoMap = new HashMap<String,VideoInfo>();
	private static Map<String,VideoInfo> manualLocalVideoInfoMap = new HashMap<String,VideoInfo>();
	
	/**
	 * Both paths are resolved once, at class load. Every root check uses String.equals against
	 * them, so a path that differs only by a trailing separator counts as a non-moment root.
	 */
	private static final String momentFilePath = PathUtil.getVideoPath();
	private static final String manualFilePath = PathUtil.getManualVideoPath();

	/** 本地视频缓存,START*/
	public static void addNewLocalVideoInfoCache(String rootVideoFilePath,String filePath,VideoInfo videoInfo){
		// Null root or path: nothing is cached.
		if(filePath == null || rootVideoFilePath == null){
			return ;
		}
		
		// Registers the backing map under this root on first use. Every non-moment root shares the
		// single manual map.
		if(rootVideoFilePath.equals(momentFilePath)){
			if(!localVideoInfoCache.containsKey(rootVideoFilePath)){
				localVideoInfoCache.put(rootVideoFilePath, momentLocalVideoInfoMap);
			}
		}else{
			if(!localVideoInfoCache.containsKey(rootVideoFilePath)){
				localVideoInfoCache.put(rootVideoFilePath, manualLocalVideoInfoMap);
			}
		}
		
		addNewLocalVideoInfoMap(rootVideoFilePath,filePath,videoInfo);
		return ;
	}
	
	/**
	 * First write wins, so replacing an entry requires clearLocalVideoCache first. A null rootPath
	 * stores nothing.
	 */
	private static void addNewLocalVideoInfoMap(String rootPath,String filePath,VideoInfo videoInfo){
		if(rootPath != null){
			if(rootPath.equals(momentFilePath)){
				// 注意：已有同一路径时不会覆盖旧的视频信息
				if(!momentLocalVideoInfoMap.containsKey(filePath)){
					momentLocalVideoInfoMap.put(filePath, videoInfo);
				}
			}else{
				if(!manualLocalVideoInfoMap.containsKey(filePath)){
					manualLocalVideoInfoMap.put(filePath, videoInfo);
				}
			}
		}
		return ;
	}
	
	/**
	 * True only when the root has been registered and the path is already a key in its map.
	 * VideoManager uses this to skip validation.
	 */
	public static boolean isChecked(String rootVideoFilePath,String filePath){
		boolean isChecked = false;
		
		if(filePath == null || rootVideoFilePath == null){
			return false;
		}
		
		if(localVideoInfoCache.containsKey(rootVideoFilePath)){
			 Map<String,VideoInfo> infoMap = localVideoInfoCache.get(rootVideoFilePath);
			 isChecked = infoMap.containsKey(filePath);
		}
		
		return isChecked;
	}

	/**
	 * Returns null for null arguments, an unregistered root, or an unknown path.
	 */
	public static VideoInfo getLocalVideoInfos(String rootVideoFilePath,String filePath){
		VideoInfo info = null;
				
		if(filePath == null || rootVideoFilePath == null){
			return info;
		}
		
		if(localVideoInfoCache.containsKey(rootVideoFilePath)){
			 Map<String,VideoInfo> infoMap = localVideoInfoCache.get(rootVideoFilePath);
			 if(infoMap.containsKey(filePath)){
				  info = infoMap.get(filePath);
			 }
		}
		
		return info;
	}
	
	/**
	 * Clears the inner maps and also drops the root registrations. Afterwards isChecked is false
	 * everywhere, so the next scan validates every file again.
	 */
	public static void clearLocalVideoCache(){
		if(momentLocalVideoInfoMap != null){
			momentLocalVideoInfoMap.clear();
		}
		if(manualLocalVideoInfoMap != null){
			manualLocalVideoInfoMap.clear();
		}
		if(localVideoInfoCache != null){
			localVideoInfoCache.clear();
		}
	}
	
	/** 本地视频缓存,END*/
	
	/** 录制成功的视频标签新状态缓存,START */
	/**
	 * 添加新视频标签缓存
	 * 参数：文件路径列表,或者文件路径
	 */
	public static void addNewVideoLabel(String[] filePaths){
		// The array must not be null. Each element goes through the single-path checks below.
		for (String filePath : filePaths) {
			addNewVideoLabel(filePath);
		}
	}
	
	/**
	 * The file must exist, and it must have a parent. For example, "/r/a.mp4" has the root "/r",
	 * taken without a trailing separator.
	 */
	public static void addNewVideoLabel(String filePath){
		if(filePath == null){
			return ;
		}
		
		File file = new File(filePath);
		if(!file.exists()){
			return ;
		}

		String rootVideoFilePath = file.getParent();
		if(rootVideoFilePath == null){
			return ;
		}
		
		if(rootVideoFilePath.equals(momentFilePath)){
			if(!videoNewLabelCache.containsKey(rootVideoFilePath)){
				videoNewLabelCache.put(rootVideoFilePath, momentVideoNewLabelCacheList);
			}
		}else{
			if(!videoNewLabelCache.containsKey(rootVideoFilePath)){
				videoNewLabelCache.put(rootVideoFilePath, manualVideoNewLabelCacheList);
			}
		}
			
		addVideoNewLabelCacheList(rootVideoFilePath,filePath);
			
	}
	/**
	 * 添加标签列表缓存
	 */
	private static void addVideoNewLabelCacheList(String rootFilePath,String filePath){
		// Each list holds a path at most once.
		if(rootFilePath != null){
			if(rootFilePath.equals(momentFilePath)){
				// 如果是精彩时刻视频路径
				if(!momentVideoNewLabelCacheList.contains(filePath)){
					momentVideoNewLabelCacheList.add(filePath);
				}
			}else{
				// 手动录制视频路径
				if(!manualVideoNewLabelCacheList.contains(filePath)){
					manualVideoNewLabelCacheList.add(filePath);
				}
			}
		}
	}
	/**
	 * 查询该文件是否含有NEW状态
	 */
	public static boolean isNewVideoLabel(String filePath){
		// Finds the list registered for the file's parent directory. An unregistered parent means
		// not new, even if the path is in one of the lists.
		boolean isNew = false;
		if(filePath != null){
			File file = new File(filePath);
			String rootFilePath = file.getParent();
			if(rootFilePath != null && videoNewLabelCache.containsKey(rootFilePath)){
				List<String> videoNewLabelCacheList = videoNewLabelCache.get(rootFilePath);
				isNew =  videoNewLabelCacheList.contains(filePath);
			}
		}
		return isNew;
	}
	/**
	 * 获取该文件夹中含有NEW文件个数
	 */
	public static int getNewLabelCacheListSize(String filePath){
		// The argument is a file inside the folder, not the folder itself. Returns -1 for a null
		// path or no parent. Any parent other than the moment path reports the manual list size,
		// even if that root was never registered.
		int size = -1;
		if(filePath != null){
			File file = new File(filePath);
			String rootFilePath = file.getParent();
			if(rootFilePath != null){
				if(rootFilePath.equals(momentFilePath)){
					size =  momentVideoNewLabelCacheList.size();
				}else{
					size =  manualVideoNewLabelCacheList.size();
				}
			}
		}
		
		return size;
	}
	/**
	 * 从缓存中删除该文件的NEW状态
	 */
	public static void deleteNewVideoLabelListSize(String filePath){
		if(filePath != null){
			File file = new File(filePath);
			String rootFilePath = file.getParent();
			if(rootFilePath != null){
				if(rootFilePath.equals(momentFilePath)){
					momentVideoNewLabelCacheList.remove(filePath);
				}else{
					manualVideoNewLabelCacheList.remove(filePath);
				}
			}
		}
	}
	/**
	 * 清空标签状态列表
	 */
	public static void clearNewVideoLabelList(boolean isMomentRecord){
		// Chooses the list through the root path, so the manual list is cleared only when the
		// manual path differs from the moment path.
		String rootFilePath;
		if(isMomentRecord){
			rootFilePath = momentFilePath;
		}else{
			rootFilePath = manualFilePath;
		}

		if(rootFilePath.equals(momentFilePath)){
			momentVideoNewLabelCacheList.clear();
		}else{
			manualVideoNewLabelCacheList.clear();
		}
	}
	/**
	 * 删除NEW标签缓存
	 */
	public static void clearNewVideoLabelCash(){
		// Also drops the root registrations, so isNewVideoLabel returns false for every path until
		// addNewVideoLabel or getNewVideoLabelFromSP registers them again.
		if(momentVideoNewLabelCacheList != null){
			momentVideoNewLabelCacheList.clear();
		}
		if(manualVideoNewLabelCacheList != null){
			manualVideoNewLabelCacheList.clear();
		}
		if(videoNewLabelCache != null){
			videoNewLabelCache.clear();
		}
	}

	/**
	 * 将精彩时刻和手动录制视频标签新状态列表保存到SP
	 */
	public static void saveNewVideoLabelToSP(){
		// Hands over the live lists. Whether RecordSettings copies them is decided there.
		RecordSettings.getInstance().setMomentOpenNewLabelList(momentVideoNewLabelCacheList);
		RecordSettings.getInstance().setManualOpenNewLabelList(manualVideoNewLabelCacheList);
	}
	/**
	 * 从SP获取保存好的视频标签新状态列表（精彩时刻和手动录制）
	 */
	public static void getNewVideoLabelFromSP(){
		
		// Clears first, so loading twice does not duplicate paths. Any in-memory labels that were
		// never saved are lost.
		clearNewVideoLabelCash();
		
		List<String> momentStringList =  RecordSettings.getInstance().getMomentNewVideoLabelList();
		if(momentStringList != null && momentStringList.size() > 0){
			momentVideoNewLabelCacheList.addAll(momentStringList);
		
			// The map was just cleared, so this check only stops the manual list from being
			// registered when it equals an already registered list. A root whose stored list is
			// empty stays unregistered.
			if(!videoNewLabelCache.containsValue(momentVideoNewLabelCacheList)){
				videoNewLabelCache.put(momentFilePath, momentVideoNewLabelCacheList);
			}
		}
		
		List<String> manualSringList =  RecordSettings.getInstance().getManualNewVideoLabelList();
		if(manualSringList != null && manualSringList.size() > 0){
			manualVideoNewLabelCacheList.addAll(manualSringList);
			
			if(!videoNewLabelCache.containsValue(manualVideoNewLabelCacheList)){
				videoNewLabelCache.put(manualFilePath, manualVideoNewLabelCacheList);
			}
		}
	}
	/** 录制成功的视频标签新状态缓存,END */
	
	
	/** 录制成功的视频缓存,START */
	/**
	 * 按vid缓存已上传视频的信息（已有则覆盖），并保存到数据库
	 */
	public static void addVideoUploadInfoByVid(VideoInfo videoInfo) {
		// videoInfo must not be null. Memory takes the latest info for a vid, and the database save
		// always runs.
		videoUploadMapCache.put(videoInfo.videoId, videoInfo);
		
		// The database save happens even when the vid key replaced an older in-memory entry.
		DataModel.getInstance().saveUploadVideoInfo(videoInfo);
	}
	
	/**
	 * 按本地文件路径缓存或更新已上传视频的信息，并保存到数据库
	 */
	public static void addOrUpadteVideoUploadInfoByPath(VideoInfo videoInfo){
		if(videoInfo != null){
			// The remove-then-put has the same effect as a single put. A null videoInfo skips both
			// the cache and the database save.
			if(videoUploadMapCache.containsKey(videoInfo.localSourceUrl)){
				videoUploadMapCache.remove(videoInfo.localSourceUrl);
			}
			videoUploadMapCache.put(videoInfo.localSourceUrl, videoInfo);
			
			DataModel.getInstance().saveUploadVideoInfo(videoInfo);
		}
	}
	/**
	 * 从视频上传信息缓存中（内存或者数据库中）获取相关信息
	 */
	public static VideoInfo getVideoUploadInfoByKey(String key) {
		// The memory map holds keys of both kinds, vids and local paths. On a miss the key is
		// passed to the database lookup by vid.
		if(videoUploadMapCache.containsKey(key)){
			return videoUploadMapCache.get(key);
		}
		
		// 从数据库中及操作
		return DataModel.getInstance().getUploadVideoInfoByVid(key);
	}
	
	/**
	 * Memory lookup is by whatever key was stored. On a miss, the database is searched by file
	 * path.
	 */
	public static VideoInfo getVideoUploadInfoByPath(String path) {
		if(videoUploadMapCache.containsKey(path)){
			return videoUploadMapCache.get(path);
		}
		
		// 数据库中查找
		return DataModel.getInstance().getUploadVideoInfoByFilePath(path);
	}
	
	/**
	 * 将Key从缓存列表中删除，并按vid和文件路径从数据库中删除
	 */
	public static void removeVideoUploadInfo(String key){
		// The key may be a vid or a path, so both database deletes run with the same key. The
		// delete that does not fit the key kind matches nothing.
		if(videoUploadMapCache.containsKey(key)){
			videoUploadMapCache.remove(key);
		}
		
		DataModel.getInstance().deleteUploadVideoInfoByVid(key);
		DataModel.getInstance().deleteUploadVideoInfoByFilePath(key);
    }
	/**
	 * Clears memory only. The getters still find database rows through their fallback.
	 */
	public static void clearVideoUploadMapCache(){
		videoUploadMapCache.clear();
	}
	
	/** 录制成功的视频缓存,END */
	
	
	/** 刚上传视频ID的缓存,START */
	
	/**
	 * 将上传成功的视频ID加入内存缓存
	 */
	public static void addUploadVideoId(String videoId){
		// 防止重复添加
		if(!uploadVideoIdsCache.contains(videoId)){
			uploadVideoIdsCache.add(videoId);
		}
	}
	
	/**
	 * Uses a linear List.contains with String.equals.
	 */
	public static boolean isContainUploadVideoId(String videoId){
		return uploadVideoIdsCache.contains(videoId);
	}
	/**
	 * removeAll removes every occurrence of each given id.
	 */
	public static void removeUploadVideoIds(List<String> videoIds){
		uploadVideoIdsCache.removeAll(videoIds);
	}
	/**
	 * 删除上传成功提示缓存
	 */
	public static void clearUploadVideoIdCache(){
		uploadVideoIdsCache.clear();
	}
	/**
	 * 将内存中缓存的上传成功的ID存入SP
	 */
	public static void saveUploadVideoIdsToSP(){
		// Stores the current in-memory list. It is not cleared afterwards.
		RecordSettings.getInstance().setNewUploadVideoIDList(uploadVideoIdsCache);
	}
	
	public static void deleteUploadSuccessTipsSize(String videoId){
		// Since videoId is a String, this calls remove(Object) and not remove(int index).
		if(videoId != null && uploadVideoIdsCache.contains(videoId)){
			uploadVideoIdsCache.remove(videoId);
		}
	}
	
	/**
	 * Counts the ids in memory. Duplicates brought in through getUploadVideoIdsFromSP are counted
	 * too.
	 */
	public static int getUploadSuccessTipsSize(){
		return uploadVideoIdsCache.size();
	}
	/**
	 * 从SP中获取上传成功的ID
	 * 注意：在该函数中不会去清空uploadVideoIdsCache
	 */
	public static void getUploadVideoIdsFromSP(){
		// addAll bypasses the duplicate check in addUploadVideoId, so loading twice repeats ids.
		List<String> videoIds = RecordSettings.getInstance().getNewUploadVideoIDList();
		if(videoIds != null){
			uploadVideoIdsCache.addAll(videoIds);
		}
	}
	
	/** 刚上传视频ID的缓存,END */
	/** 上传完成标签的视频路径（本地）缓存,START*/
	public static void addUploadDoneLabelByPath(String videoPath){
		// Keeps each path at most once when added through this method.
		if(!uploadDoneLabelCache.contains(videoPath)){
			uploadDoneLabelCache.add(videoPath);
		}
	}
	public static boolean isContainUploadDoneLabelByPath(String videoPath){
		return uploadDoneLabelCache.contains(videoPath);
	}
	public static void clearUploadDoneLabelCache(){
		uploadDoneLabelCache.clear();
	}
	public static void saveUploadDoneLabelToSP(){
		RecordSettings.getInstance().setUploadDoneLabel(uploadDoneLabelCache);
	}
	/**
	 * Appends without clearing and without deduplication, like getUploadVideoIdsFromSP.
	 */
	public static void getUploadDoneLabelFromSP(){
		List<String> videoPath = RecordSettings.getInstance().getUploadDoneLabel();
		if(videoPath != null){
			uploadDoneLabelCache.addAll(videoPath);
		}
	}
	
	/** 上传完成标签的视频路径（本地）缓存,END*/
	
	/** 视频描述信息缓存 START*/
	public static void saveOrUpdateVideoDescribe(String filePath,String describe,String extraInfo, boolean persistent){
		// The description and the extra info are updated independently. A null value leaves its
		// existing cache entry untouched. With persistent true, both values go to the database,
		// nulls included.
		if(filePath != null){
			if(describe != null){
				if(videoDescribeCache.containsKey(filePath)){
					videoDescribeCache.remove(filePath);
				}
				videoDescribeCache.put(filePath, describe);
			}
			if(extraInfo != null){
				if(videoExtraInfoCache.containsKey(filePath)){
					videoExtraInfoCache.remove(filePath);
				}
				videoExtraInfoCache.put(filePath, extraInfo);
			}
			
			if(persistent){
				DataModel.getInstance().saveVideoDescribe(filePath,describe, extraInfo);
			}
		}
	}
	
	/** 视频略缩图片缓存 START */
	public static void saveOrUpdateVideoThumbnail(String videoName, String thumbnail) {
		// Memory is updated only when both the name and the thumbnail are non-null. The database
		// save below runs in every case.
		if (videoName != null
				&& thumbnail != null) {
			if (videoThumbnailCache.containsKey(videoName)) {
				videoThumbnailCache.remove(videoName);
			}
			videoThumbnailCache.put(videoName, thumbnail);
		}

		DataModel.getInstance().saveVideoThumnail(videoName, thumbnail);
	}
	
    public static String getVideoThumbnailByVideoName(String videoName) {
    	// A null name returns null without consulting the database. Otherwise memory is checked
    	// first, then the database by file name.
    	if (videoName == null) {
			return null;
		} else {
			if (videoThumbnailCache.containsKey(videoName)) {
				return videoThumbnailCache.get(videoName);
			}
		}
	 
		return DataModel.getInstance().findVideoThumbnailByFileName(videoName);
	}
	/** 视频略缩图缓存 END */
    
    public static String getVideoDescribeByFilePath(String filePath){
    	// A cached description is returned even when it is stale relative to the database. Writes
    	// go through saveOrUpdateVideoDescribe to keep both in step.
    	if(filePath == null){
    		return null;
    	}else{
    		if(videoDescribeCache.containsKey(filePath)){
    			return videoDescribeCache.get(filePath);
    		}
    	}
    	
    	// 从数据库中及操作
		return DataModel.getInstance().findDescribeByFileName(filePath);
    }
    
    /**
     * Same lookup order as the description: memory first, then the database by file path.
     */
    public static String getVideoExtraInfoByFilePath(String filePath){
    	if(filePath == null){
    		return null;
    	}else{
    		if(videoExtraInfoCache.containsKey(filePath)){
    			return videoExtraInfoCache.get(filePath);
    		}
    	}

    	// 数据库中查找
    	return DataModel.getInstance().findExtraInfoByFileName(filePath);
    }
    
    /**
     * Removes the description and the extra info from memory, then deletes the database row. A
     * null path changes nothing.
     */
    public static void deletVideoeDescribeByFilePath(String filePath){
    	if(filePath != null){
    		videoDescribeCache.remove(filePath);
    		videoExtraInfoCache.remove(filePath);
    		
    		DataModel.getInstance().deleteVideoDescribeByFileName(filePath);
    		
    	}
    }
    /** 视频描述信息缓存 END*/
}
