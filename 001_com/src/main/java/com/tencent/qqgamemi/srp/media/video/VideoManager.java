/*
 * Scans record directories for videos on a pool thread, builds VideoInfo entries from file
 * attributes and MediaMetadataRetriever, and posts them to a caller's Handler; it also reads the
 * duration and frame size of single files and stores upload records keyed by vid. Both public scan
 * requests go through postScanResult, which locks the shared instance so scans run one at a time
 * and see a consistent supportsCut flag and VideoCache. After the first scan, files already in
 * VideoCache are reused instead of being read again. Upload records are read and written through
 * the VideoUploadRecord entity manager.
 */
package com.tencent.qqgamemi.srp.media.video;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.component.db.query.SelectBuilder;
import com.tencent.component.event.EventSender;
import com.tencent.component.utils.SdkUtils;
import com.tencent.component.utils.logging.Logger;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.CacheManager;
import com.tencent.qqgamemi.srp.cache.database.ScrDbFactory;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.database.VideoUploadRecord;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoManager extends EventSender
{
  /**
   * Volatile so that the double-checked getInstance publishes a fully built instance to other
   * threads.
   */
  private static volatile VideoManager instance = null;
  // cleared after the first scan; later scans reuse cached video info
  private static boolean supportsCut = true; 

  public static VideoManager getInstance()
  {
    if (instance == null)
      synchronized (VideoManager.class)
      {
        if (instance == null)
          instance = new VideoManager();
      }
    return instance;
  }

  public VideoManager(){ super("Video");}

  /**
   * Delivery is asynchronous: the Handler gets one Message whose obj is a RequestResult, with
   * count 0 and videos null when the scan found nothing; with a null Handler the result is
   * dropped.
   */
  private void postScanResult(final String dirPath, final String gamePackageName, final Handler handler)
  {
    Logger.d("VideoManager", "requestLocalVideo=" + gamePackageName);
    ThreadPool.execute(new Runnable()
    {
      public void run()
      {
        // Locks the singleton so concurrent requests scan in turn and do not overlap on
        // supportsCut or the cache.
        synchronized (VideoManager.this)
        {
          long beginTime = System.currentTimeMillis();
          ArrayList<VideoInfo> videos = scanLocalVideos(dirPath, gamePackageName);
          Logger.d("VideoManager", "scan duration:" + (float)(System.currentTimeMillis() - beginTime) / 1000.0F);
          VideoManager.RequestResult result = new VideoManager.RequestResult();
          result.gamePackageName = gamePackageName;
          Logger.i("VideoManager", "VideoRequestResult result.gamePackage = " + result.gamePackageName);
          if ((videos != null) && (videos.size() != 0))
          {
            result.count = videos.size();
            Logger.i("VideoManager", "VideoRequestResult count = " + result.count);
            result.videos = videos;
          }
          if (handler != null)
          {
            Message message = new Message();
            message.obj = result;
            handler.sendMessage(message);
          }
        }
      }
    });
  }

  public void requestLocalVideos(String gamePackageName, Handler handler)
  {
    // The trailing separator matters, because scanLocalVideos builds each path as dirPath plus the
    // file name.
    String videoPath = RecordPathUtil.getScreenRecordPath() + File.separator;
    postScanResult(videoPath, gamePackageName, handler);
  }

  public void requestCachedVideos(String gamePackageName, Handler handler)
  {
    String videoPath = RecordPathUtil.getManualRecordPath() + File.separator;
    postScanResult(videoPath, gamePackageName, handler);
  }

  @TargetApi(10)
  private ArrayList<VideoInfo> scanLocalVideos(String dirPath, String gamePackageName)
  {
    ArrayList videos = null;
    Logger.d("VideoManager", "scanLocalVideoInfo");
    if (!TextUtils.isEmpty(dirPath))
    {
      File dir = new File(dirPath);
      if (dir.exists())
      {
        File[] files = dir.listFiles();
        if ((files != null) && (files.length != 0))
        {
          videos = new ArrayList();
          for (File file : files)
          {
            String videoPath = dirPath + file.getName();
            // Cached entries are used only once the first scan has flipped supportsCut; the first
            // scan rebuilds every entry.
            if ((!supportsCut) && (VideoCache.containsVideo(dirPath, videoPath)))
            {
              videos.add(VideoCache.getVideo(dirPath, videoPath));
            }
            else if (CacheManager.getInstance(PluginCommon.getPluginContext()).hasEncryptionInfo(videoPath))
            {
              VideoInfo video = new VideoInfo();
              video.fileName = file.getName();
              // lastModified is in milliseconds; dividing by 1000 gives seconds, which fit an int
              // and drive the sort below.
              video.date = ((int)(file.lastModified() / 1000L));
              video.localSourceUrl = videoPath;
              video.picUrl = video.localSourceUrl;
              video.gamePackageName = gamePackageName;
              video.fileSize = file.length();
              video.fileDesc = VideoCache.getTitle(videoPath);
              video.shared = true;
              if (SdkUtils.getSdkVersion() >= 10)
                  {
                	MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try
                    {
                      mmr.setDataSource(video.localSourceUrl);
                      // Key 9 holds the duration in milliseconds, so "65432" gives a playTime of
                      // 65 seconds. Any failure leaves playTime 0.
                      String duration = mmr.extractMetadata(9);
                      if (duration != null)
                        video.playTime = (Integer.parseInt(duration) / 1000);
                    }
                    catch (Exception exception)
                    {
                    	exception.printStackTrace();
                    	video.playTime = 0;
                    }
                    finally
                    {
                      if (mmr != null)
                        mmr.release();
                    }
                  }
              videos.add(video);
              // Caching each built entry lets later scans skip the metadata read for this path.
              VideoCache.cacheVideo(dirPath, videoPath, video);
            }
          }
          // Set even when no file matched, so every later scan in this process consults
          // VideoCache.
          supportsCut = false; 
          if (videos != null)
            Collections.sort(videos, new Comparator(){
            	public int compare(Object obj1,Object obj2){
            		return compareByDate((VideoInfo)obj1, (VideoInfo)obj2);
            	}           	
            	public int compareByDate(VideoInfo video1, VideoInfo video2)
                {
                  // The larger date comes first, so the newest file leads the list.
                  return video2.date - video1.date;
                }
            });
        }
      }
    }
    return videos;
  }

  /**
   * Returns -1 for a null path or when no duration is available; otherwise whole seconds, rounded
   * down.
   */
  public int getDurationSeconds(String path)
  {
    int seconds = -1;
    if (path != null)
    {
      String duration = extractDuration(path);
      if (duration != null)
        seconds = Integer.parseInt(duration) / 1000;
    }
    return seconds;
  }

  /**
   * Returns the raw duration in milliseconds as a string, or null below API 10 or when the source
   * cannot be read; the retriever is released in each case.
   */
  public static String extractDuration(String path)
  {
    String duration = null;
    if (SdkUtils.getSdkVersion() >= 10)
    {
      MediaMetadataRetriever mmr = new MediaMetadataRetriever();
      try
      {
        mmr.setDataSource(path);
        duration = mmr.extractMetadata(9);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      finally
      {
        mmr.release();
      }
    }
    return duration;
  }

  public static long getDurationMillis(String path)
  {
    long duration = -1L;
    if (path != null)
    {
      String durationStr = extractDuration(path);
      if (durationStr != null)
        duration = Long.parseLong(durationStr);
    }
    return duration;
  }

  /**
   * An unknown duration is -1, so it passes for any limit of -1 or more; an equal length also
   * counts as shorter.
   */
  public static boolean isShorterThan(String path, long millis)
  {
      return getDurationMillis(path) <= millis;
  }

  /**
   * A missing or non-numeric width or height makes parseInt throw, and the catch then leaves null.
   * The finally block releases the retriever before the early return hands back the size.
   */
  public Point getVideoSize(String videoPath)
  {
    Point size = null;
    if ((!TextUtils.isEmpty(videoPath)) && (SdkUtils.getSdkVersion() >= 10))
    {
      MediaMetadataRetriever mmr = new MediaMetadataRetriever();
      try
      {
        mmr.setDataSource(videoPath);
        int videoWidth = Integer.parseInt(mmr.extractMetadata(18));
        int videoHeight = Integer.parseInt(mmr.extractMetadata(19));

        size = new Point(videoWidth, videoHeight);
        return size;
      }
      catch (Throwable exception)
      {
    	  exception.printStackTrace();
      }
      finally
      {
        if (mmr != null)
          mmr.release();
      }
    }
    return size;
  }

  /**
   * Returns the first record whose vid equals oldVid, or null when none matches.
   */
  public VideoUploadRecord findUploadRecord(String oldVid)
  {
    SelectBuilder builder = SelectBuilder.create();
    builder.whereEquals("vid","=",oldVid);
    List records = ScrDbFactory.getInstance().getEntityManager(VideoUploadRecord.class, null).query(builder);
    return (records != null ) && (records.size() > 0) ? (VideoUploadRecord)records.get(0) : null;
  }

  /**
   * Only the vid column is written; nothing happens when oldVid has no record.
   */
  public void updateUploadVid( String oldVid, String newVid){
    VideoUploadRecord record = findUploadRecord(oldVid);
    if (record != null)
    {
      record.vid = newVid;
      ScrDbFactory.getInstance().getEntityManager(VideoUploadRecord.class, null).update(record, "vid");
    }
  }

  /**
   * Saves a new row on each call, without looking for an existing record with the same vid.
   */
  public void saveUploadRecord(String vid, String localUrl)
  {
    VideoUploadRecord record = new VideoUploadRecord();
    record.vid = vid;
    record.localUrl = localUrl;
    ScrDbFactory.getInstance().getEntityManager(VideoUploadRecord.class, null).save(record);
  }

  /**
   * Holds one scan's output; count equals videos.size() whenever videos is set.
   */
  public static class RequestResult
  {
    public int count = 0;
    public String gamePackageName;
    public List<VideoInfo> videos;
  }
}
