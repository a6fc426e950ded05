/*
 * Watches one directory for files leaving or arriving and keeps cached file data and listeners in
 * step. startObserving and stopObserving manage a single static instance. The watched path and its
 * type code live in static fields that each new observer overwrites. A delete or move-out clears
 * the cached MD5 and video metadata and posts a localVideoNotify event carrying the type code. For
 * type 1 it also updates the cached file list when the app is not in the foreground. A move-in
 * only posts the event.
 */
package com.tencent.qqgamemi.observer;

import android.os.FileObserver;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventBus;
import com.tencent.component.event.EventSource;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.CacheManager;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;

public class VideoFileObserver extends FileObserver
{
    public static VideoFileObserver instance = null;
    public static int fileType;
    public static String videoFilePath;
    
    public VideoFileObserver(String path, int mask)
    {
        super(path, mask);
        // The type code decides the reaction. Codes 0 and 1 post events, and any other value only
        // logs on removal and does nothing on move-in.
        fileType = RecordPathUtil.getPathType(path);
        videoFilePath = path;
        Logger.i("FileChangeObserver", "fileType:" + this.fileType + ",mVideoFilePath:" + videoFilePath);  
    }
    
    public static void startObserving(String path,int mask)
    {
        instance = new VideoFileObserver(path, mask);
        // Watching starts immediately. stopObserving stops and drops whichever instance this field
        // holds at that moment.
        instance.startWatching();
    }
    
    public static void stopObserving()
    {
        if (instance != null)
        {
            instance.stopWatching();
            instance = null;
        }
    }
    
    @Override
    public void onEvent(int event, String path)
    {
        // Masking with ALL_EVENTS strips flag bits the kernel can add, such as the directory flag,
        // so those events still reach these cases.
        switch (event & FileObserver.ALL_EVENTS)
        {
            case FileObserver.MOVED_FROM:
            case FileObserver.DELETE:
            {
                // 文件被移走或删除时，删除缓存的MD5
                CacheManager.getInstance(QMiCommon.getPluginContext()).deleteEncryptionMd5(path);
                
                // 如果存了该录像文件的缓存信息，要删除掉
                VideoCache.removeVideoMeta(path);

                switch(fileType)
                {
                    case 0:
                        EventBus.getInstance().post(new EventSource("localVideoNotify"), 0,
                                       Event.EventRank.NORMAL, path);
                        break;
                    // Only type 1 goes on to the file-list cache update. Type 0 stops after the
                    // event.
                    case 1:
                        EventBus.getInstance().post(new EventSource("localVideoNotify"), 1,
                                       Event.EventRank.NORMAL, path);
                        handleVideoFile(path);
                }
                Logger.i("FileChangeObserver", "fileType:" + fileType + ";path=" + path);
            }
            break;
            case FileObserver.MOVED_TO:
            {
                switch(fileType)
                {
                    case 0:
                        EventBus.getInstance().post(new EventSource("localVideoNotify"), 0,
                            Event.EventRank.NORMAL, path);
                        break;
                    case 1:
                        EventBus.getInstance().post(new EventSource("localVideoNotify"), 1,
                            Event.EventRank.NORMAL, path);
                        break;
                }
            }
            break;
        }
    }
    
    private void handleVideoFile(String path)
    {
        if (!AppUtils.isAppInForeground(QMiCommon.getPluginContext()))
        {
            // FileObserver reports paths relative to the watched directory, so the directory is
            // prefixed to form the full path the cache is keyed by.
            String filePath = videoFilePath + "/"+ path;
            updateFileCache(filePath);
        }
    }
    
    private void updateFileCache(String filePath)
    {
        if (VideoCache.containsFile(filePath))
        {
            VideoCache.removeFile(filePath);
        }
        
        // After the entry is removed, a count of zero for this path posts a redDotNotify event
        // with value 1. The list is saved whether or not the event fires.
        int size = VideoCache.getFileCount(filePath);
        if (size == 0)
        {
            EventBus.getInstance().post(new EventSource("redDotNotify"),
                1, Event.EventRank.NORMAL);
        }
        
        VideoCache.saveFileLists();
    }
}
