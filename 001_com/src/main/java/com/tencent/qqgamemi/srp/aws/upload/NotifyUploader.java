/*
 * Sends upload events to listeners grouped by UploaderFilterType and sums progress per group once
 * a second. Each event runs on ThreadPool, first for the group picked from the file path (MANUAL
 * for screen-record files, MOMENT otherwise) and then for the ALL group, so ALL listeners hear
 * events for every path. resetTransfer starts a TickTimer whose ticks build one ProgressSnapshot
 * per filter type from transferUtility's task list and hand each to that type's listeners. The
 * listener Vectors are made once per filter type in the constructor and never replaced, so the map
 * lookups in the dispatch methods always find a Vector.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import android.util.Log;

import com.tencent.component.utils.log.Logger;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.component.utils.timer.TickEvent;
import com.tencent.component.utils.timer.TickListener;
import com.tencent.component.utils.timer.TickTimer;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public abstract class NotifyUploader extends BaseUploaderProvider {

    private String tag2 = "NofityUploader";
    private volatile TickTimer progressTimer;
    /**
     * Vector.add and Vector.remove lock the same Vector the dispatch loops lock, so a listener
     * change waits for a running dispatch to end instead of disturbing its iterator.
     */
    private ConcurrentHashMap<UploaderFilterType, Vector<UploadListener>> listenersByFilter = new ConcurrentHashMap<UploaderFilterType, Vector<UploadListener>>();

    NotifyUploader() {
        for (UploaderFilterType filter : UploaderFilterType.values()) {
            Vector<UploadListener> listeners = new Vector<UploadListener>();
            // Always true in a fresh instance; the check only keeps an existing entry from being
            // overwritten.
            if (!listenersByFilter.containsKey(filter)) {
                listenersByFilter.put(filter, listeners);
            }
        }
    }

    public void addListener(UploadListener listener, UploaderFilterType filter) {
        // Null listeners are ignored; duplicates are not checked, so a listener added twice is
        // called twice for each event.
        if (listener != null) {
            synchronized (listenersByFilter) {
                if (listenersByFilter.containsKey(filter)) {
                    Vector<UploadListener> uploaderListeners = listenersByFilter.get(filter);
                    if (uploaderListeners != null) {
                        uploaderListeners.add(listener);
                    }
                }
            }
        }
    }

    public void removeListener(UploadListener listener, UploaderFilterType filter) {
        if (listener != null) {
            synchronized (listenersByFilter) {
                if (listenersByFilter.containsKey(filter)) {
                    Vector<UploadListener> uploaderListeners = listenersByFilter.get(filter);
                    if (uploaderListeners != null) {
                        if (uploaderListeners.contains(listener)) {
                            // Vector.remove drops only the first matching entry, so one call
                            // undoes one addListener.
                            uploaderListeners.remove(listener);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any path the screen-record check rejects, whatever its origin, counts as MOMENT.
     */
    private UploaderFilterType filterTypeOf(String path) {
        if (RecordPathUtil.isScreenRecordFile(path)) {
            return UploaderFilterType.MANUAL;
        }
        return UploaderFilterType.MOMENT;
    }

    private Vector<UploadListener> getListenersByFilePath(String filepath) {
        Vector<UploadListener> uploaderListeners = null;
        UploaderFilterType filter = null;
        // A null path picks the ALL group; the dispatchers pass null on purpose to reach ALL
        // listeners after the path's own group.
        if (filepath == null) {
            filter = UploaderFilterType.ALL;
        } else {
            filter = filterTypeOf(filepath);
        }
        Log.i(tag2, "getUploaderListenersByFilePath : " + filepath + ";type:" + filter);
        uploaderListeners = listenersByFilter.get(filter);
        return uploaderListeners;
    }

    void onUploadStateChanged(final VideoUploaderTask taskInfo, final UploadState uploadState) {
        // Listeners run on a pool thread, so callers return before any listener is called.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A task without a path reaches nobody here, not even ALL listeners.
                if (taskInfo != null && taskInfo.uploadFilePath != null) {
                    Vector<UploadListener> uploaderListenersSet = getListenersByFilePath(taskInfo.uploadFilePath);
                    synchronized (uploaderListenersSet) {
                        Iterator<UploadListener> iterator = uploaderListenersSet.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().onUploadStateChanged(taskInfo, uploadState);
                        }
                    }
                    uploaderListenersSet = getListenersByFilePath(null);
                    synchronized (uploaderListenersSet) {
                        Iterator<UploadListener> allIterator = uploaderListenersSet.iterator();
                        while (allIterator.hasNext()) {
                            allIterator.next().onUploadStateChanged(taskInfo, uploadState);
                        }
                    }
                }
            }
        });
    }

    /**
     * 通知百分比变化
     *
     * @param taskInfo
     */
    void onUploadProgress(final VideoUploaderTask taskInfo, final long bytesSent, final long bytesTotal, final int progress) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike onUploadStateChanged, a null path is not filtered out: it picks the ALL
                // group in the first loop as well, so ALL listeners then get the event twice.
                if (taskInfo != null) {
                    String filepath = taskInfo.uploadFilePath;
                    Vector<UploadListener> uploaderListenersSet = getListenersByFilePath(filepath);
                    Log.i(tag2, "notifyOnProgressChangedListeners is called size: " + uploaderListenersSet.size());
                    synchronized (uploaderListenersSet) {
                        Iterator<UploadListener> iterator = uploaderListenersSet.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().onUploadProgress(taskInfo, bytesSent, bytesTotal, progress);
                        }
                    }

                    Vector<UploadListener> allListenersSet = getListenersByFilePath(null);
                    synchronized (allListenersSet) {
                        Iterator<UploadListener> allIterator = allListenersSet.iterator();
                        while (allIterator.hasNext()) {
                            allIterator.next().onUploadProgress(taskInfo, bytesSent, bytesTotal, progress);
                        }
                    }
                }
            }
        });
    }

    /**
     * 通知上传失败
     *
     * @param taskInfo
     */
    void onUploadFailed(final VideoUploaderTask taskInfo) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Same two-step dispatch as the progress method: the path's own group first, then
                // the ALL group.
                if (taskInfo != null) {
                    Vector<UploadListener> uploaderListenersSet = getListenersByFilePath(taskInfo.uploadFilePath);
                    synchronized (uploaderListenersSet) {
                        Iterator<UploadListener> iterator = uploaderListenersSet.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().onUploadFailed(taskInfo);
                        }
                    }

                    uploaderListenersSet = getListenersByFilePath(null);
                    synchronized (uploaderListenersSet) {
                        Iterator<UploadListener> allIterator = uploaderListenersSet.iterator();
                        while (allIterator.hasNext()) {
                            allIterator.next().onUploadFailed(taskInfo);
                        }
                    }
                }
            }
        });
    }

    boolean notifyProgressMulti() {
        // Snapshots are computed on the calling timer thread and only delivered on the pool
        // thread.
        final ProgressSnapshot[] snapshots = computeProgressSnapshots();

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int len = snapshots.length;
                for (int i =0; i < len; i++) {
                    ProgressSnapshot snapshot = snapshots[i];
                    long total = snapshot.totalSize;
                    long sent = snapshot.sentSize;
                    // Computed in doubles: 250 of 1000 bytes gives 25. A zero total makes 0/0 NaN,
                    // which the int cast turns into 0.
                    int percent = (int) (1.0 * sent / total * 100);

                    // Each snapshot goes only to its own group; the ALL snapshot, which covers
                    // every task, reaches the ALL listeners.
                    Vector<UploadListener> uploaderListenersSet = listenersByFilter.get(snapshot.filterType);
                    synchronized (uploaderListenersSet) {
                        Iterator<UploadListener> iterator = uploaderListenersSet.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().onProgressSnapshot(sent, total, percent);
                        }
                    }
                }
            }
        });
        // snapshots has one entry per filter type, so the length check matters only for an empty
        // enum; otherwise the result is hasListeners(), which is true when nobody is listening.
        return snapshots.length == 0 ? true : hasListeners();
    }

    public boolean hasListeners() {
        // Returns true when no group has a listener and false at the first non-empty group; an
        // empty map also gives true.
        if (listenersByFilter.size() == 0) {
            return true;
        }

        for (Vector<UploadListener> listenerList : listenersByFilter.values()) {
            if (listenerList.size() > 0) {
                return false;
            }
        }

        return true;
    }

    private ProgressSnapshot computeProgress(List<UploaderTask> taskList, UploaderFilterType filterType) {
        long totalSize = 0;
        long sendSize = 0;
        ProgressSnapshot progressSnapshot = null;
        // With no tasks the loop is skipped and a snapshot of zeros is still returned, giving 0
        // percent.
        if (taskList != null && taskList.size() > 0) {

            for (UploaderTask taskInfo : taskList) {

                // ALL counts every task; the other types count only tasks whose path maps to them.
                if (filterType != UploaderFilterType.ALL && filterTypeOf(taskInfo.uploadFilePath) != filterType) {
                    continue;
                }

                UploadState uploadState = UploadState.fromInt(taskInfo.uploadState);
                // Only uploading, successful and resumed tasks count, so finished tasks keep
                // adding their full size. Tasks of 100 and 300 bytes with 50 and 300 sent give 350
                // of 400, which is 87 percent after truncation.
                if (uploadState == UploadState.UPOADING || uploadState == UploadState.SUCCESS || uploadState == UploadState.RESUME) {
                    totalSize += taskInfo.fileSize;
                    sendSize += taskInfo.sendSize;
                }
            }
        }

        progressSnapshot = new ProgressSnapshot();
        progressSnapshot.filterType = filterType;
        progressSnapshot.totalSize = totalSize;
        progressSnapshot.sentSize = sendSize;

        return progressSnapshot;
    }

    private ProgressSnapshot[] computeProgressSnapshots() {
        // The task list is read once per tick, so every snapshot in a tick comes from the same
        // list.
        List<UploaderTask> taskList = transferUtility.getUploaderTasks();
        // Slot i holds the snapshot for UploaderFilterType.values()[i].
        ProgressSnapshot[] progressSnapshots = new ProgressSnapshot[UploaderFilterType.values().length];

        for (int i = 0; i < progressSnapshots.length; i++) {
            progressSnapshots[i] = computeProgress(taskList, UploaderFilterType.values()[i]);
        }

        return progressSnapshots;
    }

    @Override void resetTransfer() {
        boolean shouldStart = true;
        // A timer that is still running is kept and no second one starts; a stopped one is
        // released before a new one is scheduled.
        if (progressTimer != null) {
            if (progressTimer.isStopped()) {
                TickTimer.release(progressTimer);
            } else {
                shouldStart = false;
            }
        }
        if (shouldStart) {
            // 每秒汇总一次上传进度
            progressTimer = TickTimer.schedule(1000, 0, new TickListener() {
                @Override
                public boolean onTick(TickEvent event) {
                    Logger.error(tag2, "notifyOnProgressMultiChanged 1 seconds!");
                    boolean toStop = notifyProgressMulti();
                    // Clearing the field means the next resetTransfer schedules a fresh timer;
                    // toStop is also returned to the timer as the tick's result.
                    if (toStop) {
                        progressTimer = null;    
                    }
                    return toStop;
                }
            });
        }
    }

    /**
     * Byte totals of one filter group for a single tick.
     */
    private class ProgressSnapshot {
        UploaderFilterType filterType;
        long totalSize;
        long sentSize;
    }
}
