/*
 * Upload manager for video files that reuses UploadManager's task handling, forwards task events
 * only to VideoTaskListener listeners whose path filter matches, and stores the task list in the
 * database. In every hook, listeners that are not VideoTaskListener are skipped, and a task
 * matches when the listener's filter or the task path is null or the path contains the filter. A
 * successful task either deletes the local video or produces a VideoInfo, and is recorded in
 * VideoCache before listeners hear of it. persistenceAgent loads the stored list on construction
 * and replaces it whenever the list changes.
 */
package com.tencent.qqgamemi.upload;

import android.text.TextUtils;

import com.tencent.component.db.DatabaseCallbacks;
import com.tencent.component.event.Event;
import com.tencent.component.event.EventBus;
import com.tencent.component.event.EventSource;
import com.tencent.component.net.http.upload.UploadManager;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.ScrDbFactory;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VideoUploadManager extends UploadManager {

    private static String LOG_TAG = "VideoUploadManager";

    private static volatile ConcurrentHashMap<String, VideoUploadManager> instances = new ConcurrentHashMap<String, VideoUploadManager>();

    public static interface VideoTaskListener extends UploadManager.TaskListListener {
        void onUploadSuccess(UploadTask task, VideoInfo videoInfo);

        void onProgress(float all, float done);

        String getPathFilter();
    }

    /**
     * The userId argument is not used: the key is always "0", so every call returns the same
     * instance.
     */
    public static VideoUploadManager getInstance(long userId) {
        String key = String.valueOf(0);
        VideoUploadManager instance = instances.get(key);
        if (instance == null) {
            synchronized (VideoUploadManager.class) {
                // Re-reading inside the lock keeps two threads that both saw null from creating
                // two instances.
                instance = instances.get(key);
                if (instance == null) {
                    instance = new VideoUploadManager();
                    instances.put(key, instance);
                }
            }
        }
        return instance;
    }

    private VideoUploadManager() {
        // Hands the database-backed persistenceAgent to UploadManager, which uses it to load and
        // save the task list.
        super(persistenceAgent);
    }

    public void clear() {
    }

    @Override
    public void onTaskListChange() {
        List<UploadTask> taskList;

        // The task list is fetched again for each listener and then trimmed in place with the
        // iterator to that listener's filter; tasks with a null path are kept.
        for (TaskListListener taskListListener : getTaskListListeners()) {
            if( !(taskListListener instanceof VideoTaskListener)) continue;

            taskList = getTaskList();
            // A null list ends the method here, so no listener after this point is notified and
            // nothing is persisted.
            if(taskList == null) return;

            String filterPath = ((VideoTaskListener) taskListListener).getPathFilter();
            if(filterPath != null) {
                Iterator<UploadTask> iterator = taskList.iterator();
                while (iterator.hasNext()) {
                    UploadTask task = iterator.next();
                    String path = task.uploadFilePath;
                    if (path != null && !path.contains(filterPath)) {
                        iterator.remove();
                    }
                }
            }

            VideoTaskListener videoTaskListener = (VideoTaskListener) taskListListener;
            videoTaskListener.onTaskListChange(taskList);
        }

        //任务列表变化时，存到数据库
        updateTaskPersisitDatas();
    }

    @Override
    protected void onTaskSuccess(UploadTask task) {
        VideoInfo videoInfo = null;

        // With the delete setting on, the local file is removed and videoInfo stays null, so
        // onUploadSuccess receives null in that case.
        if(RecordSettings.getInstance().isVideoDeleteOpen()) {
            notifyLocalVideo(task.uploadFilePath);
        }else {
            videoInfo = VideoUtil.createVideoInfoFromUpload(task);
        }

        // Only VideoUploadTask carries a videoId; plain UploadTask results are not recorded in
        // VideoCache.
        if(task instanceof VideoUploadTask) {
            VideoUploadTask videoUploadTask = (VideoUploadTask) task;
            String videoId = videoUploadTask.videoId;
            String videoPath = videoUploadTask.uploadFilePath;
            VideoCache.addUploadVideoId(videoId);
            VideoCache.addUploadDoneLabel(videoPath);
        }

        for (TaskListListener taskListListener : getTaskListListeners()) {
            if (taskListListener instanceof VideoTaskListener) {
                String filterPath = ((VideoTaskListener) taskListListener).getPathFilter();
                if (task != null) {
                    String path = task.uploadFilePath;
                    if (filterPath == null || path == null || path.contains(filterPath)) {
                        VideoTaskListener videoTaskListener = (VideoTaskListener) taskListListener;
                        videoTaskListener.onUploadSuccess(task, videoInfo);
                    }
                }
            }
        }
    }

    @Override
    protected void onTaskFailed(UploadTask task) {
        // Failures are forwarded with the same filter rule as successes, but without any cache or
        // file handling.
        for (TaskListListener taskListListener : getTaskListListeners()) {
            if (taskListListener instanceof VideoTaskListener) {
                String filterPath = ((VideoTaskListener) taskListListener).getPathFilter();
                if (task != null) {
                    String path = task.uploadFilePath;
                    if (filterPath == null || path == null || path.contains(filterPath)) {
                        VideoTaskListener videoTaskListener = (VideoTaskListener) taskListListener;
                        videoTaskListener.onTaskFailed(task);
                    }
                }
            }
        }
    }

    @Override
    protected void onTaskProgressChange(UploadTask task) {

        HashSet<TaskListListener> taskListListeners = getTaskListListeners();
        List<UploadTask> taskList = getTaskList();

        if (taskList == null) {
            return;
        }

        for (TaskListListener taskListListener : taskListListeners) {
            if (taskListListener instanceof VideoTaskListener) {

                String filterPath = ((VideoTaskListener) taskListListener).getPathFilter();
                float allSize = 0f;
                float allSentSize = 0f;
                // Example: two matching tasks of 100 and 50 bytes with 40 and 10 sent give
                // onProgress(150, 50); tasks in status 5, 6 or 2 are left out of both sums.
                for (UploadTask task1 : taskList) {
                    String path = task1.uploadFilePath;
                    if (path == null || filterPath == null || path.contains(filterPath)) {
                        int taskStatus = task1.getTaskStatus();
                        //状态为5、6、2的任务不计入总量
                        if (taskStatus != 5 && taskStatus != 6 && taskStatus != 2) {
                            allSentSize += (float) task1.getSentFileSize();

                            allSize += (float) task1.fileSize;
                        }
                    }
                }

                VideoTaskListener videoTaskListener = (VideoTaskListener) taskListListener;
                videoTaskListener.onProgress(allSize, allSentSize);
            }
        }

        // The parent's progress handling runs only after the filtered totals are delivered.
        super.onTaskProgressChange(task);
    }

    private void notifyLocalVideo(String uploadFilePath) {
        // Nothing is posted unless the path is non-empty and VideoUtil.deleteVideo reports that
        // the file was deleted.
        if (!TextUtils.isEmpty(uploadFilePath) && VideoUtil.deleteVideo(uploadFilePath)) {

            // Only path types 1 and 0 post a "localVideoNotify" event, carrying that type; any
            // other type just logs.
            int type = RecordPathUtil.getPathTypeOfFile(uploadFilePath);
            if(type == 1){
                EventBus.getInstance().post(new EventSource("localVideoNotify"), 1, Event.EventRank.NORMAL);
            }else if(type == 0) {
                EventBus.getInstance().post(new EventSource("localVideoNotify"), 0, Event.EventRank.NORMAL);
            }

            Logger.i(LOG_TAG, "deleteVideo successful");
        }
    }

    @Override
    public boolean upload(UploadTask task) {
        boolean result;
        // Assigns and tests in one step: the "writeOperation" event is posted only when the parent
        // accepted the task and it is a VideoUploadTask, and the parent's result is returned
        // either way.
        if (result = super.upload(task)) {
            if(task instanceof  VideoUploadTask) {
                EventBus.getInstance().post(new EventSource("writeOperation"), 5, Event.EventRank.NORMAL, UUID.randomUUID().toString(), task);
            }
        }
        return result;
    }

    /**
     * Both methods go through the UploadTask entity manager; loading returns every stored task.
     */
    private static UploadManager.PersistenceAgent persistenceAgent = new UploadManager.PersistenceAgent() {
        @Override
        public List<UploadTask> syncLoadTaskList() {

            DatabaseCallbacks<UploadTask> callbacks = ScrDbFactory.getInstance().getEntityManager(UploadTask.class, null);

            return callbacks.loadAll();
        }

        @Override
        public void replaceTaskList(List<UploadTask> taskList) {
            DatabaseCallbacks<UploadTask> callbacks = ScrDbFactory.getInstance().getEntityManager(UploadTask.class, null);
            // The copy is taken before deleteAll so the insert works on a snapshot of the list it
            // was given.
            List<UploadTask> tasks = new ArrayList<UploadTask>(taskList);
            callbacks.deleteAll();
            callbacks.insertAll(tasks);
        }
    };

}
