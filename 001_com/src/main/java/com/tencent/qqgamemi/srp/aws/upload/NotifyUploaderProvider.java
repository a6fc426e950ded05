/*
 * Keeps listeners in sets keyed by UploaderFilterType and fans upload events out to them. Each
 * event goes to the set for the file's type, MANUAL or MOMENT as PathUtil decides, and then to the
 * ALL set. A SimpleClock set with a 1000 ms interval sums the sent and total bytes of the transfer
 * utility's tasks per filter type and sends each type's sums to that type's listeners. Listener
 * sets are copied under a lock before iteration, so a callback may register or unregister without
 * disturbing the loop.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import android.util.Log;

import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.util.PathUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * AWS 上传通知管理基础类
 */
public abstract class NotifyUploaderProvider extends BaseUploaderProvider {
    private String TAG = "NofityUploader";

    /**
     * The constructor puts an empty set under every filter type, so get returns a set for any
     * value of the enum.
     */
    private Map<UploaderFilterType, HashSet<VideoUploaderListener>> uploaderListenerCollection = new HashMap<UploaderFilterType, HashSet<VideoUploaderListener>>();
    /**
     * Null while no clock runs; the clock's own callback sets it back to null when it reports
     * nothing left to notify.
     */
    private volatile SimpleClock timeClock;
    private final static int INTERVAL_TIME = 1000;

    /**
     * Byte sums for one filter type, built fresh on each clock tick.
     */
    private class UploadFileProgressInfo {
        UploaderFilterType UploaderFilterType;
        long totalFileSize;
        long sendFileSize;
    }

    NotifyUploaderProvider(){
        for(UploaderFilterType UploaderFilterType : UploaderFilterType.values()){
            HashSet<VideoUploaderListener> listeners = new HashSet<VideoUploaderListener>();
            if (!uploaderListenerCollection.containsKey(UploaderFilterType)){
                uploaderListenerCollection.put(UploaderFilterType, listeners);
            }
        }
    }

    /**
     * Adding the same listener twice under one type has no effect, since the set is a HashSet;
     * under two types it is held once in each set and receives events from both.
     */
    public void registerListener(final VideoUploaderListener listener, UploaderFilterType filterType){
        if (listener == null){
            return ;
        }

        synchronized (uploaderListenerCollection){
            HashSet<VideoUploaderListener> listeners = uploaderListenerCollection.get(filterType);
            listeners.add(listener);
        }

    }

    public void unRegisterListener(final VideoUploaderListener listener, UploaderFilterType filterType) {
        if (listener == null){
            return ;
        }
        synchronized (uploaderListenerCollection){
            HashSet<VideoUploaderListener> listeners = uploaderListenerCollection.get(filterType);
            listeners.remove(listener);
        }
    }


    /**
     * Any path that PathUtil does not class as TYPE_MANUAL counts as MOMENT.
     */
    private UploaderFilterType getFilterTyteByPath(String filePath){
        return PathUtil.getTypeByVideoFile(filePath) == PathUtil.TYPE_MANUAL ? UploaderFilterType.MANUAL : UploaderFilterType.MOMENT;
    }

    /**
     * A null path selects the ALL set. A copy is returned so callers iterate without holding the
     * lock.
     */
    private HashSet<VideoUploaderListener> getUploaderListenersByFilePath(String filePath){
        UploaderFilterType filterType = null;
        if (filePath == null){
            filterType = UploaderFilterType.ALL;
        }
        else{
            filterType = getFilterTyteByPath(filePath);
        }
        Log.i(TAG, "getUploaderListenersByFilePath : " + filePath + ";type:" + filterType);
        synchronized (uploaderListenerCollection){
            return new HashSet<VideoUploaderListener>(uploaderListenerCollection.get(filterType));
        }
    }

    void notifyOnStateChangedListeners(final VideoUploaderTask videoUploaderTask, final UploadState state){
        if (videoUploaderTask == null){
            return;
        }
        String filePath = videoUploaderTask.uploadFilePath;
        // State notices are skipped when the path is null. The progress and error notices have no
        // such check, so a null path there selects ALL for both loops.
        if (filePath != null){
            for (VideoUploaderListener l : getUploaderListenersByFilePath(filePath)){
                l.onStateChanged(videoUploaderTask, state);
            }
            for (VideoUploaderListener l : getUploaderListenersByFilePath(null)){
                l.onStateChanged(videoUploaderTask, state);
            }
        }
    }

    void notifyOnProgressChangedListeners(final VideoUploaderTask videoUploaderTask, final long current, final long total, final int percentage) {
        if (videoUploaderTask == null){
            return;
        }
    	String filePath = videoUploaderTask.uploadFilePath;
 	   	HashSet<VideoUploaderListener> listeners = getUploaderListenersByFilePath(filePath);
        Log.i(TAG, "notifyOnProgressChangedListeners is called size: " + listeners.size());
        for (VideoUploaderListener l : listeners){
            l.onProgressChanged(videoUploaderTask, current, total, percentage);
        }
        for (VideoUploaderListener l : getUploaderListenersByFilePath(null)){
            l.onProgressChanged(videoUploaderTask, current, total, percentage);
        }
    }

    void notifyOnErrorListeners(final VideoUploaderTask videoUploaderTask) {
        if (videoUploaderTask == null){
            return;
        }
        String filePath = videoUploaderTask.uploadFilePath;
        for (VideoUploaderListener l : getUploaderListenersByFilePath(filePath)){
            l.onError(videoUploaderTask);
        }
        for (VideoUploaderListener l : getUploaderListenersByFilePath(null)){
            l.onError(videoUploaderTask);
        }
    }

    /**
     * 按过滤类型汇总上传进度并通知监听者
     */
    boolean notifyOnProgressMultiChangedListeners() {

        // Returns true only while some listener is registered under some type; the array
        // always has one entry per filter type. The clock passes this value to SimpleClock and
        // clears timeClock when it is false.
        UploadFileProgressInfo[] list = getUploadVideoFileInfos();
        for (int i = 0; i < list.length; i++){
            UploadFileProgressInfo info = list[i];
            long current = info.sendFileSize;
            long total = info.totalFileSize;
            // Example: 250 of 1000 bytes sent gives 25. With no counted tasks, 0/0 is NaN and the
            // int cast yields 0.
            int percentage = (int)(current * 1.0 / total * 100);

            HashSet<VideoUploaderListener> listeners;
            synchronized (uploaderListenerCollection){
                listeners = new HashSet<VideoUploaderListener>(uploaderListenerCollection.get(info.UploaderFilterType));
            }
            for (VideoUploaderListener l : listeners){
                l.onProgressMultiChanged(current, total, percentage);
            }
        }
        return list.length != 0 && !isUploaderListenersEmpty();
    }

    /**
     * True when there are no sets or every type's set is empty.
     */
    private boolean isUploaderListenersEmpty(){
        boolean empty = true;
        if (uploaderListenerCollection.size() != 0){
            Collection<HashSet<VideoUploaderListener>> lists = uploaderListenerCollection.values();
            for (HashSet<VideoUploaderListener> l : lists){
                if (l.size() > 0){
                    empty = false;
                    break;
                }
            }
            return empty;
        }
        return empty;
    }

    /**
     * Only uploading, resumed or finished tasks count, so a finished upload keeps adding to both
     * sums while it stays in the list. For ALL, every task is counted without classifying its
     * path. Example: a manual task at 100 of 400 bytes and a finished moment task at 200 of 200
     * give MANUAL 100/400, MOMENT 200/200 and ALL 300/600.
     */
    private UploadFileProgressInfo getUploadVideoFileInfo(List<UploaderTask> tasks, UploaderFilterType filterType){
        long totalFileSize = 0;
        long sendFileSize = 0;

        if (tasks != null && tasks.size() > 0) {
            for (UploaderTask task : tasks) {
                if (filterType != UploaderFilterType.ALL){
                	
                	UploaderFilterType initFilterType = getFilterTyteByPath(task.uploadFilePath);
                	if (initFilterType != filterType){
                        continue;
                    }
                }
                UploadState status = UploadState.fromInt(task.uploadState);
                if (status == UploadState.UPOADING
                        || status == UploadState.SUCCESS
                        || status == UploadState.RESUME){
                    totalFileSize += task.fileSize;
                    sendFileSize += task.sendSize;
                }
            }
        }

        UploadFileProgressInfo info = new UploadFileProgressInfo();
        info.UploaderFilterType = filterType;
        info.totalFileSize = totalFileSize;
        info.sendFileSize = sendFileSize;
        return info;
    }

    /**
     * Reads the task list once, then builds one entry per filter type in enum order.
     */
    private UploadFileProgressInfo[] getUploadVideoFileInfos(){

        List<UploaderTask> tasks = transferUtilityWrap.getUploaderTasks();
        int count = UploaderFilterType.values().length;
        UploadFileProgressInfo[] result = new UploadFileProgressInfo[count];
        for (int i = 0; i < count; i++) {
            UploaderFilterType filterType = UploaderFilterType.values()[i];
            UploadFileProgressInfo info = getUploadVideoFileInfo(tasks, filterType);
            result[i] = info;
        }
        return result;
    }
    
    /**
     * Creates a clock unless a live one exists; a canceled clock is released and replaced. When
     * the callback returns false it also clears timeClock, so the next call creates a new clock.
     */
    void startOnProgressMultiChangedNotify(){
    	boolean isCreate = true;
    	if (timeClock != null){
    		if (timeClock.isCanceled()){
                SimpleClock.cancel(timeClock);
            }
            else{
            	isCreate = false;
            }
    	}
    	if (isCreate){
    		timeClock = SimpleClock.set(INTERVAL_TIME, 0, new OnClockListener(){

    			@Override
    			public boolean onClockArrived(Clock clock) {
    				LogUtil.e(TAG, "notifyOnProgressMultiChanged " + INTERVAL_TIME / 1000 + " seconds!");
                    boolean isNotity = notifyOnProgressMultiChangedListeners();
                    if (!isNotity){
                    	timeClock = null;
                    }
                    return isNotity;
    			}
    			
    		});
    	}
    }
 
}
