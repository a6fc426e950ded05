/*
 * Scans a video directory on a background thread, builds a VideoInfo for each file the database
 * manager accepts, and sends the list, newest first, to the caller's Handler as a
 * VideoRequestResult. Scans lock on the singleton, so concurrent requests run one after another.
 * After the first scan in the process, per-file results are reused from VideoInfoCache. The
 * duration helpers read the media duration metadata in milliseconds and return -1 when it is
 * unavailable. The upload-record methods find, rename and insert VideoUploadRecord rows keyed by
 * vid.
 */
package com.tencent.qqgamemi.srp.media.video;

import android.annotation.TargetApi;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.component.db.condition.Condition;
import com.tencent.component.event.EventSource;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.PluginHelper;
import com.tencent.qqgamemi.srp.cache.VideoInfoCache;
import com.tencent.qqgamemi.srp.cache.database.DatabaseManager;
import com.tencent.qqgamemi.srp.cache.database.UploadDatabaseManager;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.database.VideoUploadRecord;
import com.tencent.qqgamemi.srp.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoDurationReader extends EventSource {
	
    private static volatile VideoDurationReader instance = null;
    /**
     * Static and shared by both directories: while true, every file is re-examined even if cached,
     * so the cache is rebuilt once per process.
     */
    private static boolean firstScan = true;	
    
    /**
     * Double-checked locking on the class; the volatile field lets other threads see the fully
     * constructed instance.
     */
    public static VideoDurationReader getInstance() {
        if (instance == null) {
            synchronized (VideoDurationReader.class) {
                if (instance == null) {
                    instance = new VideoDurationReader();
                }
            }
        }
        return instance;
    }

    public VideoDurationReader() {
        super("Video");
    }
    
    /**
     * Each call starts a new thread, so the Handler's message arrives asynchronously and is
     * delivered on the Handler's own looper.
     */
    private void requestLocalVideo(final String videoDirPath, final String gamePackage, final Handler callback) {
    	LogUtil.debug("VideoManager", "requestLocalVideo=" + gamePackage);
    	new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (VideoDurationReader.this) {
					long start = System.currentTimeMillis();
					ArrayList<VideoInfo> videos = scanLocalVideos(videoDirPath, gamePackage);
					long duration = System.currentTimeMillis() - start;
					LogUtil.debug("VideoManager", "scan duration:" + duration / 1000.f);
					
					VideoRequestResult result = new VideoRequestResult();
					result.gamePackage = gamePackage;
					LogUtil.info("VideoManager", "VideoRequestResult result.gamePackage = " + result.gamePackage);
					// When the scan returns null or an empty list, count stays 0 and videos stays
					// null, so receivers must check count before reading videos.
					if (videos != null && videos.size() != 0) {
						result.count = videos.size();
						LogUtil.info("VideoManager", "VideoRequestResult count = " + result.count);
						result.videos = videos;
					}
					
					if (callback != null) {				
						Message msg = new Message();
						msg.obj = result;
						callback.sendMessage(msg);
					}					
				}
			}
		}).start();
    }
  
    public void getLocalVideos(String gamePackage, Handler callback) {
    	// The trailing separator is required because scanLocalVideos builds each file path by
    	// appending the file name directly to this directory string.
    	requestLocalVideo(FileUtils.getVideoDir() + File.separator, gamePackage, callback);
    }
    
    public void getVideosFromAltDir(String gamePackage, Handler callback) {
    	requestLocalVideo(FileUtils.getAltVideoDir() + File.separator, gamePackage, callback);
    }
    
    /**
     * Returns null when the path is empty, the directory is missing or it lists no files;
     * otherwise returns a list, possibly empty, sorted by date descending.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private ArrayList<VideoInfo> scanLocalVideos(final String videoDirPath, final String gamePackage) {
    	LogUtil.debug("VideoManager", "scanLocalVideoInfo");   	   	
    	if (TextUtils.isEmpty(videoDirPath)) {
    		return null;
    	}
    	
    	File videoDir = new File(videoDirPath);
    	if (!videoDir.exists()) {
    		return null;
    	}

        File[] file = videoDir.listFiles();
        if (file == null || file.length == 0) {
        	return null;
        }
        
    	ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>();
    	for (File e : file) {
    		final String filePath = videoDirPath + e.getName();

    		// The cache is keyed by directory plus file path, and it is consulted only after the
    		// first scan has finished.
    		if (!firstScan && VideoInfoCache.contains(videoDirPath, filePath)) {
        		videoList.add(VideoInfoCache.get(videoDirPath, filePath));
    		} else {
                // Files rejected here are neither listed nor cached, so they are checked again on
                // every scan.
                if (DatabaseManager.getInstance(PluginHelper.getContext()).isValidVideoFile(filePath)) {
                	VideoInfo videoInfo = new VideoInfo();
                	videoInfo.fileName = e.getName();
                	// Converts milliseconds to whole seconds, so 5,432,100 ms becomes 5432.
                	videoInfo.date = (int)(e.lastModified() / 1000);
                	videoInfo.localSourceUrl = filePath;
                	videoInfo.picUrl = videoInfo.localSourceUrl;
                	videoInfo.gamePackageName = gamePackage;                	
                	videoInfo.fileSize = e.length();
					videoInfo.fileDesc = VideoInfoCache.getFileDesc(filePath);
					videoInfo.shared = true;

                    // Duration is read only on SDK 10 or newer. The metadata is in milliseconds
                    // and integer division truncates, so "125400" gives 125. A read or parse
                    // failure sets playTime to 0.
                    if (PlatformUtil.getSdkVersion() >= 10) {
                    	MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();				
                    	try {
                    		metadataRetriever.setDataSource(videoInfo.localSourceUrl);
                    		String value = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    		if (value != null) {
                    			videoInfo.playTime = Integer.parseInt(value) / 1000;
                    		}
                    	} catch (Exception e1) {
                    		e1.printStackTrace();
                    		videoInfo.playTime = 0;
                    	} finally {
                    		if (metadataRetriever != null) {
                    			// Releasing in finally frees the retriever even when setDataSource
                    			// throws.
                    			metadataRetriever.release();
                    		}
                    	}
                    }
                    
                    videoList.add(videoInfo);
                    // Cached under the same directory and path key that later scans check.
                    VideoInfoCache.put(videoDirPath, filePath, videoInfo);
                }
    		}    		
    	}
    	// Cleared after any scan completes, whichever directory it covered, so later scans of
    	// either directory reuse cached entries.
    	firstScan = false;
    	
    	if(videoList != null){
    		Collections.sort(videoList, new Comparator<VideoInfo>() {
    			public int compare(VideoInfo c1,
    					VideoInfo c2) {
    				// Descending by date: dates 200 and 100 sort as 200, then 100.
    				return c2.date - c1.date;
    			}
    		});
    	}
    	return videoList;
    }

	/**
	 * count mirrors the size of videos; it stays 0 with videos null when nothing was found.
	 */
	public static class VideoRequestResult {
    	public int count = 0;
    	public String gamePackage;
    	public List<VideoInfo> videos;
    }
	
    /**
     * 获得视频时长，秒
     */
    public int getDurationSeconds(String localSourceUrl){
    	// Returns -1 for a null path or missing metadata; otherwise whole seconds, so "90500"
    	// gives 90.
    	int duration = -1;
    	
    	if(localSourceUrl != null){
    		String value = extractDurationMeta(localSourceUrl);		
    		if (value != null) {		
    			duration = Integer.parseInt(value) / 1000;
    		}
    	}
		return duration;
    }

    /**
     * Returns the raw millisecond string. It is null below SDK 10 or when reading fails, and the
     * retriever is released in either case.
     */
    public String extractDurationMeta(String path){
    	String value = null;
            if (PlatformUtil.getSdkVersion() >= 10) {
    	    	MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    	    	try {
    	    		metadataRetriever.setDataSource(path);
    	    		value = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			metadataRetriever.release();
    		}
    	}
		return value;
    }

    /**
     * 获得视频时长，毫秒
     */
    public long getDurationMillis(String localSourceUrl){
    	// Same as getDurationSeconds but keeps full milliseconds as a long, for example "90500"
    	// gives 90500; -1 when unavailable.
    	long duration = -1;
    	
    	if(localSourceUrl != null){
    		String value = extractDurationMeta(localSourceUrl);
    		if (value != null) {		
    			duration = Long.parseLong(value);
    		}
    	}
		return duration;
    }
	
	// 找到与vid对应的本地记录
	public VideoUploadRecord findUploadRecord(String vid){
		// Returns the first record whose vid matches, or null when the query yields nothing; if
		// several rows share a vid, only the first is used.
		Condition condition = Condition.create();
		condition.where("vid", "=", vid);
		List<VideoUploadRecord> list = UploadDatabaseManager.getInstance().getEntityManager(VideoUploadRecord.class,null).findAll(condition);
		VideoUploadRecord record = null;
		if(list != null && list.size() > 0){
			record = list.get(0);
		}
		return record;
	}
    
	// 获取新的VID，并更新本地录像文件数据库
    public void updateVid(String originVid, String newVid){
    	// Does nothing when no record has originVid; otherwise only the vid column is written
    	// back.
    	VideoUploadRecord record = findUploadRecord(originVid);
    	if(record != null){
    		record.vid = newVid;
    		UploadDatabaseManager.getInstance().getEntityManager(VideoUploadRecord.class,null).update(record, "vid");
    	}
    }
    
    // 插入一条本地录像文件上传记录
    public void insertUploadRecord(String vid, String localUrl){
    	// Does not check for an existing row with this vid, so repeated calls add duplicates and
    	// findUploadRecord then returns the first one.
    	VideoUploadRecord record = new VideoUploadRecord();
    	record.vid = vid;
    	record.localUrl = localUrl;
    	UploadDatabaseManager.getInstance().getEntityManager(VideoUploadRecord.class,null).save(record);
    }
}
