/*
 * Lists a game's recorded video files on a background thread, reports them through an Android
 * Handler, and reads clip durations with MediaMetadataRetriever. requestLocalVideos and
 * requestRecordedVideos differ only in the directory they scan. Each starts a new thread that
 * calls scanLocalVideoInfo, wraps the list in a VideoScanResult and posts it as a Message. Every
 * scan holds a lock on the "VideoManager" string literal, the same lock getInstance uses, so scans
 * run one at a time. Scanned entries get upload state from UploadTaskRepository and are sorted by
 * modification time.
 */
package com.tencent.qqgamemi.srp.media.generate;

import android.annotation.TargetApi;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.component.event.EventSource;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.plugin.SCRPlugin;
import com.tencent.qqgamemi.srp.aws.upload.UploadTaskRepository;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.cache.database.VideoCacheManager;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.VideoFileCache;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoManager extends EventSource
{
  private static VideoManager instance = null;

  public static VideoManager getInstance()
  {
    // Double-checked creation; the lock is the interned string literal, which the scan threads
    // also lock.
    if (instance == null)
    {
      synchronized ("VideoManager") {
        if (instance == null) {
          instance = new VideoManager();
        }
      }
    }
    return instance;
  }

  public VideoManager() {
    super("Video");
  }

  private void scanVideosAsync(final String dirPath, final String gamePackageName, final Handler handler)
  {
    Logger.debug("VideoManager", "requestLocalVideo=" + gamePackageName);
    // Each request gets a new thread, and the caller's Handler receives the result on its own
    // looper thread.
    new Thread(new Runnable()
    {
      public void run() {
        synchronized ("VideoManager") {
          long startTime = System.currentTimeMillis();
          ArrayList list = VideoManager.this.scanLocalVideoInfo(dirPath, gamePackageName);
          long stopTime = System.currentTimeMillis();
          Logger.debug("VideoManager", "scan duration:" + (float)(stopTime - startTime) / 1000.0F);

          // path carries the package name, not the directory; with no videos, count stays 0 and
          // videos stays null.
          VideoManager.VideoScanResult result = new VideoManager.VideoScanResult();
          result.path = gamePackageName;

          if ((list != null) && (list.size() != 0)) {
            result.count = list.size();
            result.videos = list;
          }

          // With a null handler the scan still runs, but its result is dropped.
          if (handler != null) {
            Message msg = new Message();
            msg.obj = result;
            handler.sendMessage(msg);
          }
        }
      } } ).start();
  }

  public void requestLocalVideos(String gamePackageName, Handler handler) {
    // The separator is appended because scanLocalVideoInfo builds each file path by plain
    // concatenation.
    String dirPath = RecordPathUtil.getScreenRecordDir() + File.separator;
    scanVideosAsync(dirPath, gamePackageName, handler);
  }

  public void requestRecordedVideos(String gamePackageName, Handler handler)
  {
    String dirPath = RecordPathUtil.getManualRecordDir() + File.separator;
    scanVideosAsync(dirPath, gamePackageName, handler);
  }

  @TargetApi(10)
  private ArrayList<VideoInfo> scanLocalVideoInfo(String dirPath, String gamePackageName)
  {
    Logger.debug("VideoManager", "scanLocalVideoInfo");
    // Returns null, not an empty list, for an empty path, a missing or unlistable directory, or a
    // directory with no files; the scan thread handles null and empty the same way.
    if (TextUtils.isEmpty(dirPath)) {
      return null;
    }

    File dir = new File(dirPath);
    if (!dir.exists()) {
      return null;
    }

    File[] fileArray = null;
    if (dir != null) {
      fileArray = dir.listFiles();
    }

    if ((fileArray == null) || (fileArray.length == 0)) {
      return null;
    }

    ArrayList localVideos = new ArrayList();

    for (int i = 0; i < fileArray.length; i++) {
      File file = fileArray[i];
      String localFilePath = dirPath + file.getName();
      VideoCacheManager cacheManager = VideoCacheManager.getInstance(SCRPlugin.getInstance().getContext());

      // Only files that the cache manager reports through hasEncryption are listed; all others are
      // skipped.
      if (cacheManager.hasEncryption(localFilePath)) {
        VideoInfo videoInfo = new VideoInfo();

        videoInfo.fileName = file.getName();
        // Milliseconds are truncated to whole seconds so they fit the int date field used for
        // sorting.
        videoInfo.date = ((int)(file.lastModified() / 1000L));
        videoInfo.localSourceUrl = localFilePath;
        // The thumbnail path is the video path itself.
        videoInfo.localPicUrl = videoInfo.localSourceUrl;

        VideoUploaderTask uploaderTask = UploadTaskRepository.getInstance().findTaskByPath(videoInfo.localSourceUrl);
        // Cloud fields and upload state are filled in only when an upload task exists for the same
        // path.
        if (uploaderTask != null) {
          videoInfo.videoId = uploaderTask.videoId;
          videoInfo.cloudSourceUrl = uploaderTask.videoUrl;
          videoInfo.cloudPicUrl = uploaderTask.thumnailUrl;
          videoInfo.uploadState = UploadTaskRepository.getInstance().getState(uploaderTask);
          videoInfo.progress = UploadTaskRepository.getInstance().getProgress(uploaderTask);
        }
        videoInfo.gamePackageName = gamePackageName;
        videoInfo.fileSize = file.length();

        videoInfo.fileDesc = VideoFileCache.getDescribe(localFilePath);

        // Below SDK 10, playTime stays unset and the file is still listed.
        if (PlatformUtil.getSdkVersion() >= 10) {
          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          try
          {
            retriever.setDataSource(videoInfo.localSourceUrl);
          } catch (Exception e) {
            e.printStackTrace();
            releaseRetriever(retriever);

            // unreadable files are left out of the list
            continue;
          }

          try {
            String duration = retriever.extractMetadata(9);
            if (duration != null) {
              // The metadata string is read as milliseconds and divided by 1000, so "65432" gives
              // 65.
              videoInfo.playTime = (Integer.parseInt(duration) / 1000);
            }
          } finally {
            // The finally block releases the retriever whether or not parsing succeeds.
            releaseRetriever(retriever);
          }
        }

        localVideos.add(videoInfo);
      }
    }

    if (localVideos != null) {
      // newest first
      Collections.sort(localVideos, new Comparator() {
        public int compare(Object o1, Object o2) {
          return compareByDate((VideoInfo)o1, (VideoInfo)o2);
        }

        public int compareByDate(VideoInfo video1, VideoInfo video2) {
          // Subtracting dates puts larger dates first: for dates 100 and 200 the result is 100, so
          // the 200 entry sorts ahead.
          return video2.date - video1.date;
        }
      });
    }
    return localVideos;
  }

  public static VideoInfo toVideoInfo(VideoUploaderTask uploaderTask) {
    // Only the upload task's fields are copied; fileName, date, fileSize and playTime keep their
    // defaults.
    if (uploaderTask == null) {
      return null;
    }

    VideoInfo videoInfo = new VideoInfo();
    videoInfo.videoId = uploaderTask.videoId;
    videoInfo.localSourceUrl = uploaderTask.uploadFilePath;
    videoInfo.cloudSourceUrl = uploaderTask.videoUrl;
    videoInfo.cloudPicUrl = uploaderTask.thumnailUrl;
    videoInfo.fileDesc = uploaderTask.videoDescription;
    videoInfo.uploadState = UploadTaskRepository.getInstance().getState(uploaderTask);
    videoInfo.progress = UploadTaskRepository.getInstance().getProgress(uploaderTask);

    return videoInfo;
  }

  public int getDurationSeconds(String filePath)
  {
    if (filePath == null) {
      return -1;
    }
    String audioLenString = extractMetadata(filePath);
    // Returns -1 for a null path or missing metadata; otherwise milliseconds divided by 1000, so
    // "125000" gives 125.
    return audioLenString != null ? Integer.parseInt(audioLenString) / 1000 : -1;
  }

  public String extractMetadata(String filePath)
  {
    // Returns null below SDK 10; otherwise the raw string at metadata key 9, with the retriever
    // released in finally.
    String audioLenString = null;
    if (PlatformUtil.getSdkVersion() >= 10) {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
        retriever.setDataSource(filePath);
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        audioLenString = retriever.extractMetadata(9);
      } finally {
        releaseRetriever(retriever);
      }
    }
    return audioLenString;
  }

  @TargetApi(10)
  private static void releaseRetriever(MediaMetadataRetriever retriever) {
    // Exceptions from release are printed and swallowed, so cleanup inside a finally block cannot
    // replace that block's outcome.
    try {
      retriever.release();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public long getDurationMillis(String filePath) {
    if (filePath == null) {
      return -1L;
    }
    String audioLenString = extractMetadata(filePath);
    // Uses the same lookup as getDurationSeconds but returns the value unscaled, so "125000" gives
    // 125000.
    return audioLenString != null ? Long.parseLong(audioLenString) : -1L;
  }

  /**
   * Non-static inner class, so instances are created through a VideoManager instance, as in
   * scanVideosAsync.
   */
  public class VideoScanResult
  {
    public int count = 0;
    public List<VideoInfo> videos;
    public String path;
  }
}
