/*
 * Keeps process-wide static caches for a video recorder: local video info and new-video labels are
 * grouped by directory, and upload info, descriptions, extra info and thumbnails are checked in
 * memory before falling back to DataModel. A directory equal to momentFilePath selects the moment
 * collections; any other directory selects the shared manual collections. The outer maps hold
 * references to the inner maps and lists, so a registered collection sees later additions without
 * being stored again. Label, upload-id and upload-done state is saved to and loaded from
 * RecordSettings by explicit save and get calls. Nothing is synchronized, so concurrent callers
 * share unguarded HashMaps and lists.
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

public class VideoMapListCache {

	//缓存全量的上传视频信息
	private static Map<String, VideoInfo> videoUploadMapCache = new HashMap<String, VideoInfo>();

	// 不同集合保存上传后返回的新maas id
	private static HashSet<String> uploadVideoIdsCache = new HashSet<String>();

	// 不同集合保存上传后返回成功的标签
	private static List<String> uploadDoneLabelCache = new ArrayList<String>();

	//缓存每个视频的描述
	private static Map<String, String> videoDescribeCache = new HashMap<String, String>();

	//缓存每个视频所带的额外信息
	private static Map<String, String> videoExtraInfoCache = new HashMap<String, String>();

	//缓存每个视频的对应的封面
	private static Map<String, String> videoThumbnailCache = new HashMap<String, String>();

	//缓存点击过的视频各类
	private static Map<String, List<String>> videoNewLabelCache = new HashMap<String, List<String>>();

	//精彩时刻开启过的新视频的信息
	private static List<String> momentVideoNewLabelCacheList = new ArrayList<String>();

	//手动录制开启过的新视频信息
	private static List<String> manualVideoNewLabelCacheList = new ArrayList<String>();

	//本地视频信息
	private static Map<String, Map<String, VideoInfo>> localVideoInfoCache = new HashMap<String, Map<String, VideoInfo>>();

	//精彩时刻本地视频信息列表
	private static Map<String, VideoInfo> momentLocalVideoInfoMap = new HashMap<String, VideoInfo>();

	//手动录制的本地视频信息列表
	private static Map<String, VideoInfo> manualLocalVideoInfoMap = new HashMap<String, VideoInfo>();
	
	//分享短视频的渠道信息
	private static Map<String, Map<String, String>> shortVideoShareCache = new HashMap<String, Map<String, String>>();

	/**
	 * Read once when the class loads; keys and parent paths are compared to it with exact string
	 * equality, so a path spelled any other way is treated as manual.
	 */
	private static final String momentFilePath = PathUtil.getVideoPath();

	/**
	 * Only clearNewVideoLabelList and getNewVideoLabelFromSP use this; the other methods send
	 * every non-moment key to the manual collections.
	 */
	private static final String manualFilePath = PathUtil.getManualVideoPath();

	/**
	 * 将本地视频按所在类别分类，精彩时刻与手动录制(类似视频上传)
	     * 缓存本地视频文件信息
	     */
	public static void addNewLocalVideoInfoCache(String key, String videoPath, VideoInfo videoInfo) {
		// Both null checks must run before key.equals, which would throw on a null key.
		if (videoPath == null)
		{
			return;
		}

		if (key == null)
		{
			return;
		}

		// Distinct non-moment keys all share manualLocalVideoInfoMap, so a path added under key
		// "/x" is also reported by isChecked("/y", path).
		if (key.equals(momentFilePath))
		{
			// The inner map is registered only once; because the outer map holds a reference to
			// it, later puts into the inner map are visible through it.
			if (!localVideoInfoCache.containsKey(key))
			{
				localVideoInfoCache.put(key, momentLocalVideoInfoMap);
			}
		}
		else
		{
			if (!localVideoInfoCache.containsKey(key))
			{
				localVideoInfoCache.put(key, manualLocalVideoInfoMap);
			}
		}
		// The entry is added after registration, so isChecked and getLocalVideoInfos can find it
		// through localVideoInfoCache right away.
		addNewLocalVideoInfoMap(key, videoPath, videoInfo);
	}

	/**
	 * The first value stored for a path is kept and later ones are ignored. A null videoInfo can
	 * be stored, so isChecked then returns true while getLocalVideoInfos returns null.
	 */
	private static void addNewLocalVideoInfoMap(String key, String videoPath, VideoInfo videoInfo)
	{

		if (key == null)
		{
			return;
		}

		if (key.equals(momentFilePath))
		{
			if (!momentLocalVideoInfoMap.containsKey(videoPath))
			{
				momentLocalVideoInfoMap.put(videoPath, videoInfo);
			}
		}
		else
		{
			if (!manualLocalVideoInfoMap.containsKey(videoPath))
			{
				manualLocalVideoInfoMap.put(videoPath, videoInfo);
			}
		}
	}

	/**
	 * 判断本地视频文件是否被检查过
	 * @param key
	 * @param videoPath
	 * @return
	 */
	public static boolean isChecked(String key, String videoPath) 
	{
		if (videoPath == null)
		{
			return false;
		}

		if (key == null)
		{
			return false;
		}

		// Only keys registered by addNewLocalVideoInfoCache are known; after clearLocalVideoCache
		// every lookup returns false until a key is registered again.
		if (localVideoInfoCache.containsKey(key))
		{
			Map<String, VideoInfo> currMap = localVideoInfoCache.get(key);
			return currMap.containsKey(videoPath);
		}

		return false;
	}

	/**
	 * 通过分类与视频路径获取本地缓存视频信息
	 * @param key
	 * @param videoPath
	 * @return
	 */
	public static VideoInfo getLocalVideoInfos(String key, String videoPath)
	{
		if (videoPath == null)
		{
			return null;
		}

		if (key == null)
		{
			return null;
		}

		if (localVideoInfoCache.containsKey(key))
		{
			Map<String, VideoInfo> currMap = localVideoInfoCache.get(key);
			if (currMap.containsKey(videoPath))
			{
				return currMap.get(videoPath);
			}
		}

		return null;
	}

	/**
	 * 清空缓存的本地视频信息
	 */
	public static void clearLocalVideoCache()
	{

		if (momentLocalVideoInfoMap != null)
		{
			momentLocalVideoInfoMap.clear();
		}

		if (manualLocalVideoInfoMap != null)
		{
			manualLocalVideoInfoMap.clear();
		}

		if (localVideoInfoCache != null)
		{
			// Clearing the outer map drops every registration; the next add puts the same, now
			// emptied, inner map objects back.
			localVideoInfoCache.clear();
		}
	}

	/**
	 * 根据文件路径（视频类型）添加视频NewLabel
	 */
	public static void addNewVideoLabel(String [] filePaths) {

		// filePaths itself must not be null; null elements are skipped by the single-path
		// overload.
		for (String filePath : filePaths)
		{
			addNewVideoLabel(filePath);
		}
	}

	/**
	 * 根据文件路径（视频类型）添加视频NewLabel
	 */
	public static void addNewVideoLabel(String filePath) {

		if (filePath == null)
		{
			return;
		}

		// Only files that exist on disk get a label; the parent directory decides the category,
		// e.g. "/v/m/a.mp4" has parent "/v/m".
		File file = new File(filePath);
		if (!file.exists())
		{
			return;
		}

		String parent = file.getParent();
		if (parent == null)
		{
			return;
		}

		// Uses the same routing as the local-info cache: parent equal to momentFilePath goes to
		// the moment list, any other parent to the manual list.
		if (parent.equals(momentFilePath))
		{
			if (!videoNewLabelCache.containsKey(parent))
			{
				videoNewLabelCache.put(parent, momentVideoNewLabelCacheList);
			}
		}
		else
		{

			if (!videoNewLabelCache.containsKey(parent))
			{
				videoNewLabelCache.put(parent, manualVideoNewLabelCacheList);
			}
		}
		// The path goes into the list registered above, so isNewVideoLabel can reach it through
		// videoNewLabelCache.
		addVideoNewLabelCacheList(parent, filePath);
	}

	private static void addVideoNewLabelCacheList(String parent, String filePath)
	{
		if (parent == null)
		{
			return;
		}

		if (parent.equals(momentFilePath))
		{
			// Lists allow duplicates, so the path is only added when it is not already stored.
			if (!momentVideoNewLabelCacheList.contains(filePath))
			{
				momentVideoNewLabelCacheList.add(filePath);
			}
		}
		else
		{
			if (!manualVideoNewLabelCacheList.contains(filePath))
			{
				manualVideoNewLabelCacheList.add(filePath);
			}
		}
	}

	/**
	 * 根据文件路径（视频类型）判断视频是否为NewLabel
	 */
	public static boolean isNewVideoLabel(String filePath) {

		if (filePath == null)
		{
			return false;
		}

		// Unlike addNewVideoLabel, this does not require the file to exist, so a deleted file that
		// is still listed reports true.
		File file = new File(filePath);
		String parent = file.getParent();
		if (parent == null)
		{
			return false;
		}

		// A parent that was never registered gives false, even if the path sits in the manual list
		// under another parent key.
		if (videoNewLabelCache.containsKey(parent))
		{
			List<String> currCacheList = videoNewLabelCache.get(parent);
			return currCacheList.contains(filePath);
		}

		return false;
	}

	/**
	 * 根据文件路径（视频类型）获取NewLabel缓存集合大小
	 */
	public static int getNewLabelCacheListSize(String filePath) {

		// -1 marks a null or parentless path, which keeps it apart from 0 for an empty list; any
		// other non-moment parent returns the manual list size even if it was never registered.
		if (filePath == null)
		{
			return -1;
		}

		File file = new File(filePath);
		String parent = file.getParent();
		if (parent == null)
		{
			return -1;
		}

		if (parent.equals(momentFilePath))
		{
			return momentVideoNewLabelCacheList.size();
		}
		else
		{
			return manualVideoNewLabelCacheList.size();
		}
	}


	/**
	 * 根据文件路径（视频类型）删除指定视频NewLabel
	 */
	public static void deleteNewVideoLabelListSize(String filePath) {
		if (filePath == null)
		{
			return;
		}

		File file = new File(filePath);
		String parent = file.getParent();
		if (parent == null)
		{
			return;
		}

		if (parent.equals(momentFilePath))
		{
			// List.remove drops only the first match; each path is stored once.
			momentVideoNewLabelCacheList.remove(filePath);
		}
		else
		{
			// Removes the path from the list but keeps the parent's registration, so other labels
			// under that parent are still found.
			manualVideoNewLabelCacheList.remove(filePath);
		}
	}

	/**
	 * 删除指定类别的视频NewLabel列表
	 * @param isMoment 是否为精彩时刻列表
	 */
	public static void clearNewVideoLabelList(boolean isMoment)
	{
		// Only the chosen list is emptied in place; its registration in videoNewLabelCache stays
		// and now points to an empty list.
		String filePath = isMoment ? momentFilePath : manualFilePath;
                if (filePath.equals(momentFilePath))
		{
			momentVideoNewLabelCacheList.clear();
		}
		else
		{
			manualVideoNewLabelCacheList.clear();
		}
	}

	/**
	 * 清空缓存
	 */
	public static void clearNewVideoLabelCash()
	{
		// The lists are cleared in place rather than replaced, keeping the same objects that
		// videoNewLabelCache and getNewVideoLabelFromSP refer to.
		if (momentVideoNewLabelCacheList != null)
		{
			momentVideoNewLabelCacheList.clear();
		}

		if (manualVideoNewLabelCacheList != null)
		{
			manualVideoNewLabelCacheList.clear();
		}

		if (videoNewLabelCache != null)
		{
			videoNewLabelCache.clear();
		}
	}

	/**
	 * 视频NewLabel保存到SP
	 */
	public static void saveNewVideoLabelToSP() {

		// Writes the current contents of both lists; call after label changes, because nothing
		// else persists them.
		RecordSettings.getInstance().setMomentOpenNewLabelList(momentVideoNewLabelCacheList);
		RecordSettings.getInstance().setManualOpenNewLabelList(manualVideoNewLabelCacheList);
	}

	/**
	 * 从SP获取视频NewLabel列表
	 */
	public static void getNewVideoLabelFromSP() {

		// Clearing first makes the load replace the cache; without it addAll would append
		// duplicates on every call.
		clearNewVideoLabelCash();

		List<String> momentNewVideoLabelList = RecordSettings.getInstance().getMomentNewVideoLabelList();
		if (momentNewVideoLabelList != null && momentNewVideoLabelList.size() > 0)
		{
			momentVideoNewLabelCacheList.addAll(momentNewVideoLabelList);
			// The moment list is registered under momentFilePath only when the persisted list is
			// non-empty; an empty one leaves it unregistered until addNewVideoLabel registers it.
			if (!videoNewLabelCache.containsValue(momentVideoNewLabelCacheList))
			{
				videoNewLabelCache.put(momentFilePath, momentVideoNewLabelCacheList);
			}
		}

		List<String> manualNewVideoLabelList = RecordSettings.getInstance().getManualNewVideoLabelList();
		if (manualNewVideoLabelList != null && manualNewVideoLabelList.size() > 0)
		{
			manualVideoNewLabelCacheList.addAll(manualNewVideoLabelList);
			if (!videoNewLabelCache.containsValue(manualVideoNewLabelCacheList))
			{
				// The manual list is registered under manualFilePath only; manual files in other
				// directories are not found by isNewVideoLabel until addNewVideoLabel registers
				// their parent.
				videoNewLabelCache.put(manualFilePath, manualVideoNewLabelCacheList);
			}
		}
	}

	/**
	 * 保存上传视频信息到内存和数据库
	 * @param videoInfo
	 */
	public static void addVideoUploadInfoByVid(VideoInfo videoInfo) {
		// Replaces any cached object for this id, and the database write happens every time;
		// videoInfo must not be null.
		if(videoUploadMapCache.containsKey(videoInfo.videoId)) {
			videoUploadMapCache.remove(videoInfo.videoId);
		}
		videoUploadMapCache.put(videoInfo.videoId, videoInfo);
		DataModel.getInstance().saveUploadVideoInfo(videoInfo);
	}

	/**
	 * This map mixes entries keyed by videoId and by localSourceUrl; the object is replaced and
	 * written to the database on every call.
	 */
	public static void addOrUpadteVideoUploadInfoByPath(VideoInfo videoInfo) {
		if(videoInfo == null) {
			return;
		}
		if(videoUploadMapCache.containsKey(videoInfo.localSourceUrl)) {
			videoUploadMapCache.remove(videoInfo.localSourceUrl);
		}
		videoUploadMapCache.put(videoInfo.localSourceUrl, videoInfo);
		DataModel.getInstance().saveUploadVideoInfo(videoInfo);
	}

	/**
	 * 根据视频id或文件路径获取上传视频信息
	 * @param key
	 * @return
	 */
	public static VideoInfo getVideoUploadInfoByKey(String key){
		// A database result is returned but not cached, so every miss reaches DataModel; the
		// fallback searches by video id, so a path key missing from memory is looked up as an id.
		if(videoUploadMapCache.containsKey(key)) {
			return videoUploadMapCache.get(key);
		}

		// 缓存没有，在读取数据库数据
		return DataModel.getInstance().getUploadVideoInfoByVid(key);
	}

	/**
	 * 根据文件路径获取上传视频信息
	 * @param filePath
	 * @return
	 */
	public static VideoInfo getVideoUploadInfoByPath(String filePath){
		// A miss searches the database by file path; as above, the result is not put into memory.
		if(videoUploadMapCache.containsKey(filePath)) {
			return videoUploadMapCache.get(filePath);
		}

		// 缓存没有，在读取数据库数据
		return DataModel.getInstance().getUploadVideoInfoByFilePath(filePath);
	}

	/**
	 * 判断视频是否已经上传完成
	 * @param videoInfo
	 * @return
	 */
	public static boolean isVideoUploaded(VideoInfo videoInfo) {
		// Uploaded means a non-empty cloudSourceUrl; null info or "" gives false.
		if(videoInfo == null || TextUtils.isEmpty(videoInfo.cloudSourceUrl)) {
			return false;
		}
		return true;
	}


	/**
	 * 根据视频id或文件路径删除对应上传视频信息
	 */
	public static void removeVideoUploadInfo(String key) {
		if(videoUploadMapCache.containsKey(key)) {
			videoUploadMapCache.remove(key);
		}
		// The key may be an id or a path, so the rows matching it both ways are deleted.
		DataModel.getInstance().deleteUploadVideoInfoByVid(key);
		DataModel.getInstance().deleteUploadVideoInfoByFilePath(key);
	}

	public static void clearVideoUploadMapCache()
	{
		// Memory only; database rows remain, so later lookups load them again through the
		// fallbacks.
		videoUploadMapCache.clear();
	}

	/**
	 * 保存上传成功的新maas id到集合
	 */
	public static void addUploadVideoId(String videoId)
	{
		if (!uploadVideoIdsCache.contains(videoId))
		{
			uploadVideoIdsCache.add(videoId);
		}
	}

	/**
	 * 判断集合是否包含某个值
	 * @param currId
	 * @return
	 */
	public static boolean isContainUploadVideoId(String currId)
	{
		return uploadVideoIdsCache.contains(currId);
	}

	/**
	 * 从上传成功的maas id集合中删除一组id
	 */
	public static void removeUploadVideoIds(List<String> uIds)
	{
		// uIds must not be null; ids not in the set are ignored.
		uploadVideoIdsCache.removeAll(uIds);
	}

	/**
	 * 清空上传成功的maas id集合
	 */
	public static void clearUploadVideoIdCache()
	{
		uploadVideoIdsCache.clear();
	}
	/**
	 * 上传成功的新maas id集合保存到SP
	 */
	public static void saveUploadVideoIdsToSP()
	{
		// Writes the current set; nothing else persists it.
		RecordSettings.getInstance().setNewUploadVideoIDList(uploadVideoIdsCache);
	}

	/**
	 * 删除上传视图列表小红点数量
	 * @param currId
	 */
	public static void deleteUploadSuccessTipsSize(String currId)
	{
		if (currId == null)
		{
			return;
		}

		if (uploadVideoIdsCache.contains(currId))
		{
			// A null id returns early, and an unknown id leaves the set and
			// getUploadSuccessTipsSize unchanged.
			uploadVideoIdsCache.remove(currId);
		}
	}

	/**
	 * 获得上传成功的新maas id个数
	 */

	public static int getUploadSuccessTipsSize()
	{
		return uploadVideoIdsCache.size();
	}

	/**
	 * 获取上传成功的新maas id 从SP
	 */
	public static void getUploadVideoIdsFromSP()
	{
		List<String> uploadVideoIdList = RecordSettings.getInstance().getNewUploadVideoIDList();
		if (uploadVideoIdList != null)
		{
			// Merges into the current set instead of replacing it; the set collapses duplicates,
			// so repeated loads add nothing new.
			uploadVideoIdsCache.addAll(uploadVideoIdList);
		}
	}

	/**
	 * 保存上传成功的新标签，根据文件路径
	 */
	public static void addUploadDoneLabelByPath(String filePath)
	{
		// The contains check keeps each path once, because a List accepts duplicates.
		if (!uploadDoneLabelCache.contains(filePath))
		{
			uploadDoneLabelCache.add(filePath);
		}
	}

	/**
	 * 判断集合是否包含某个视频的路径标签
	 * @param filePath
	 * @return
	 */
	public static boolean isContainUploadDoneLabelByPath(String filePath)
	{
		return uploadDoneLabelCache.contains(filePath);
	}

	/**
	 * 清空上传成功的标签集合
	 */
	public static void clearUploadDoneLabelCache()
	{
		uploadDoneLabelCache.clear();
	}

	/**
	 * 上传成功的标签集合保存到SP
	 */
	public static void saveUploadDoneLabelToSP()
	{
		RecordSettings.getInstance().setUploadDoneLabel(uploadDoneLabelCache);
	}

	/**
	 * 获取上传成功的标签从SP
	 */
	public static void getUploadDoneLabelFromSP()
	{
		List<String> currList = RecordSettings.getInstance().getUploadDoneLabel();
		if (currList != null)
		{
			// addAll does not check for duplicates, so loading twice, or into a non-empty cache,
			// stores repeated paths.
			uploadDoneLabelCache.addAll(currList);
		}
	}


	/**
	 * 根据视频名字保存描述和额外信息，保存到内存，可选保存到数据库
	 * @param fileName
	 * @param describe
	 */
	public static void saveOrUpdateVideoDescribe(String fileName, String describe, String videoExtraInfo, boolean isSaved) {
		if (fileName == null)
		{
			return;
		}

		// A null describe leaves the cached description as it is, yet isSaved still passes the
		// null to the database.
		if (describe != null)
		{
			if (videoDescribeCache.containsKey(fileName))
			{
				videoDescribeCache.remove(fileName);
			}
			videoDescribeCache.put(fileName, describe);
		}
		
		if (videoExtraInfo != null)
		{
			if (videoExtraInfoCache.containsKey(fileName))
			{
				videoExtraInfoCache.remove(fileName);
			}
			videoExtraInfoCache.put(fileName, videoExtraInfo);
			
		}
		if (isSaved)
		{
			// The database receives the raw arguments, nulls included, independent of what was
			// cached.
			DataModel.getInstance().saveVideoDescribe(fileName, describe, videoExtraInfo);
		}
	}
	/**
	 * 根据视频名字保存封面，保存到内存和数据库
	 * @param videoName
	 * @param thumbnail
	 */
	public static void saveOrUpdateVideoThumbnail(String videoName, String thumbnail) {


		// Memory is updated only when both values are non-null, but the database write below runs
		// on every call.
		if (videoName != null && thumbnail != null)
		{
			if (videoThumbnailCache.containsKey(videoName))
			{
				videoThumbnailCache.remove(videoName);
			}
			videoThumbnailCache.put(videoName, thumbnail);

		}

		DataModel.getInstance().saveVideoThumnail(videoName, thumbnail);
	}

	/**
	 * 根据视频名字查询封面
	 * @param videoName
	 * @return
	 */
	public static String getVideoThumbnailByVideoName(String videoName){
		
		if (videoName == null)
		{
			return null;
		}

		if (videoThumbnailCache.containsKey(videoName))
		{
			return videoThumbnailCache.get(videoName);
		}

		// The database answer is not cached, so each miss queries again.
		return DataModel.getInstance().findVideoThumbnailByFileName(videoName);
	}

	/**
	 * 根据视频文件路径名字查询视频描述
	 * @param filePath
	 * @return
	 */
	public static String getVideoDescribeByFilePath(String filePath){
		
		if (filePath == null)
		{
			return null;
		}

		if (videoDescribeCache.containsKey(filePath))
		{
			return videoDescribeCache.get(filePath);
		}
		// Descriptions are keyed by whatever string was saved as fileName; the lookup uses the
		// same string.
		return DataModel.getInstance().findDescribeByFileName(filePath);
	}

	/**
	 * 根据视频文件路径名字查询视频的额外信息
	 * @param filePath
	 * @return
	 */
	public static String getVideoExtraInfoByFilePath(String filePath){
		
		if (filePath == null)
		{
			return null;
		}

		if (videoExtraInfoCache.containsKey(filePath))
		{
			return videoExtraInfoCache.get(filePath);
		}
		return DataModel.getInstance().findExtraInfoByFileName(filePath);
	}
	
	/**
	 * 根据视频文件路径名字删除视频描述
	 * @param filePath
	 */
	public static void deletVideoeDescribeByFilePath(String filePath)
	{
		
		if (filePath == null)
		{
			return;
		}

		videoDescribeCache.remove(filePath);
		// Description and extra info share the key and are removed together from memory and the
		// database.
		videoExtraInfoCache.remove(filePath);
		DataModel.getInstance().deleteVideoDescribeByFileName(filePath);
	}

	/**
	 * 根据短视频代号保存短视频分享信息
	 * @param videoId
	 * @param shareInfo
	 */
	public static void saveShortVideoShareInfo(String videoId, Map<String, String> shareInfo){
		// No null check; a null shareInfo makes getShortVideoShareInfo return null, the same as a
		// missing id.
		shortVideoShareCache.put(videoId, shareInfo);
	}

	/**
	 * 根据短视频代号获取短视频分享信息
	 * @param videoId
	 * @return
	 */
	public static Map<String, String> getShortVideoShareInfo(String videoId){
		if(shortVideoShareCache.containsKey(videoId)){
			return shortVideoShareCache.get(videoId);
		}
		return null;
	}

	/**
	 * 根据短视频代号删除短视频分享信息
	 * @param videoId
	 */
	public static void deleteShortVideoShareInfo(String videoId){
		if(shortVideoShareCache.containsKey(videoId)){
			shortVideoShareCache.remove(videoId);
		}
	}

}
