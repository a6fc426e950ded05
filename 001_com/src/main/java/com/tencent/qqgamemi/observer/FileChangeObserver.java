/*
 * Watches one directory with Android's FileObserver and keeps the video database, the in-memory
 * video cache and event listeners in step when files arrive or leave. startFileChangeObserver
 * builds an observer, stores it in the shared static reference and starts watching;
 * stopFileChangeObserver stops it and clears the reference. A file moved in only posts a
 * "localVideoNotify" event carrying the directory type. A delete or move-out first removes the
 * record from DataModel, then from VideoMapListCache, and only then notifies; type 1 also updates
 * new-label and red-dot state. fileType and mVideoFilePath are static, so each new observer
 * overwrites the values that every instance reads.
 */
package com.tencent.qqgamemi.observer;

import android.os.FileObserver;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventSource;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.util.PathUtil;

/**
 * <p><b>视频文件变化监听器</b></p>
 * <p>1）主要监听SRP路径下视频文件变化</p>
 * <p>2）监听删除事件、移出事件以及移入事件</p>
 */
public class FileChangeObserver extends FileObserver{
    private static final String TAG = "FileChangeObserver";
    /**
     * Set by startFileChangeObserver and cleared by stopFileChangeObserver.
     */
    public static FileChangeObserver mFileChangeObserver = null;
    /**
     * Directory type from PathUtil; onEvent notifies only for 0 and 1, so any other value gets no
     * event.
     */
    public static int fileType;
    public static String mVideoFilePath;

    /**
     * Uses FileObserver's default mask and, unlike the other constructor, does not log.
     */
    public FileChangeObserver(String path) {
        super(path);
        fileType = PathUtil.getVideoFileParentType(path);
        mVideoFilePath = path;
    }

    public FileChangeObserver(String path, int mask) {
        super(path, mask);
        fileType = PathUtil.getVideoFileParentType(path);
        mVideoFilePath = path;
        LogUtil.i(TAG, "fileType:" + fileType + ",mVideoFilePath:" + mVideoFilePath);
    }

    public static void startFileChangeObserver(String path, int mask) {
        mFileChangeObserver = new FileChangeObserver(path, mask);
        mFileChangeObserver.startWatching();
    }

    /**
     * A second call finds the reference null and does nothing.
     */
    public static void stopFileChangeObserver() {
        if (null != mFileChangeObserver) {
            mFileChangeObserver.stopWatching();
            mFileChangeObserver = null;
        }
    }

    @Override
    public void onEvent(int event, String path) {
        // Drops flag bits outside ALL_EVENTS so the switch can match single event constants.
        event &= FileObserver.ALL_EVENTS;
        switch (event) {
        case FileObserver.ACCESS:
            break;
        case FileObserver.MOVED_TO:
            // 移入文件事件只通知刷新
            switch (fileType) {
            case 0:
                EventCenter.getInstance().notify(new EventSource("localVideoNotify"), 0, Event.EventRank.NORMAL, path);
                break;
            case 1:
                EventCenter.getInstance().notify(new EventSource("localVideoNotify"), 1, Event.EventRank.NORMAL, path);
                break;
            }
            break;
        case FileObserver.MOVED_FROM:
        case FileObserver.DELETE:
            // 删除 / 移动文件事件监听
            // 第一步：更新数据库  第二步：更新内存缓存
            DataModel.getInstance(QMiCommon.getPluginContext()).deleteVideo(path);
            // Both stores are updated before the notify below, so the event fires after the record
            // is gone from each.
            VideoMapListCache.deletVideoeDescribeByFilePath(path);
            switch (fileType) {
            case 0:
                EventCenter.getInstance().notify(new EventSource("localVideoNotify"), 0, Event.EventRank.NORMAL, path);
                break;
            case 1:
                EventCenter.getInstance().notify(new EventSource("localVideoNotify"), 1, Event.EventRank.NORMAL, path);
                // Only type 1 directories touch the new-label and red-dot state.
                dimissRedDot(path);
                break;
            default:
                break;
            }
            LogUtil.i(TAG, "fileType:" + fileType + ";path=" + path);
            break;
        default:
            break;
        }

    }
    
    /**
     * 去红点
     * @param path 删除的文件名
     */
    private void dimissRedDot(String path) {
      //如果是车头游戏,则不做任何处理
        if(QMiCommon.Application.isOurGame(QMiCommon.getPluginContext())){
            return;
        }
        // FileObserver gives a path relative to the watched directory, so it is joined with the
        // directory to form the full path used as the cache key.
        String filePath = mVideoFilePath + "/" + path;
        checkVideoNewLabel(filePath);
    }
    
    /**
     * 判断该文件是否是NewLabel状态,若是,则删除其新标签;没有新标签时通知去红点
     * 
     * @param filePath 该文件新标签对应的文件
     */
    private void checkVideoNewLabel(String filePath) {
        boolean isNewLabel = VideoMapListCache.isNewVideoLabel(filePath);
        if (isNewLabel) {
            VideoMapListCache.deleteNewVideoLabelListSize(filePath);
        }
        // The red-dot event is sent only when the count returned for this path is zero.
        int newLabelNum = VideoMapListCache.getNewLabelCacheListSize(filePath);
        if (newLabelNum == 0) {
            EventCenter.getInstance().notify(new EventSource("redDotNotify"),
                    1, Event.EventRank.NORMAL);
        }
        // Saved on every call, whether or not a label was removed.
        VideoMapListCache.saveNewVideoLabelToSP();
    }
}
