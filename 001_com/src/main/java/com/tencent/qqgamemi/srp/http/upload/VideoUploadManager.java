/*
 * Keeps one upload manager shared by all accounts, stores its task list through the plugin's
 * entity store, and passes task events on to video listeners. Each listener may supply a path
 * substring. A task whose upload path is non-null and lacks that substring is hidden from that
 * listener's list, success, failure and progress callbacks, while a null filter or a null path
 * lets the task through. On success the manager may delete the local file, hands the server id and
 * path to the video cache, and then notifies listeners. Accepted uploads also raise a
 * write-operation event.
 */
package com.tencent.qqgamemi.srp.http.upload;

import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventSource;
import com.tencent.component.net.http.upload.UploadManager;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.model.SCRPluginEntityManager;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频上传的任务管理器
 *
 */
@SuppressWarnings("unused")
public class VideoUploadManager extends UploadManager {
    private static String TAG = "VideoUploadManager";
    /**
     * Holds the shared instance; only the key "0" is ever used.
     */
    private static volatile ConcurrentHashMap<String, VideoUploadManager> sUploadManagers
            = new ConcurrentHashMap<String, VideoUploadManager>();
    
    /**
     * The uin argument is ignored: the key is always "0", so every account gets the same manager,
     * and the second lookup inside the lock keeps two threads from each creating one.
     */
    public static VideoUploadManager getInstance(long uin) {
        // 所有账号共用同一个管理器
        String key = String.valueOf(0);
        VideoUploadManager manager = sUploadManagers.get(key);
        if (manager == null) {
            synchronized (VideoUploadManager.class) {
                manager = sUploadManagers.get(key);
                if (manager == null) {
                    manager = new VideoUploadManager();
                    sUploadManagers.put(key, manager);
                }
            }
        }
        return manager;
    }
    
    /**
     * The agent is a static field declared further down; static initializers finish before
     * getInstance can run, so it is already set when it is passed here.
     */
    private VideoUploadManager() {
        // 设置manager的持久化协议
        super(mPersistenceAgent);
    }
    
    /**
     * Stores the manager's task list in the entity store: loading returns every saved task, and
     * replacing wipes the table and then writes the given list in full.
     */
    private static PersistenceAgent mPersistenceAgent = new PersistenceAgent() {
        @Override
        public List<UploadTask> syncLoadTaskList() {
            EntityManager<UploadTask> em = SCRPluginEntityManager.getInstance().getEntityManager(UploadTask.class, null);
            return em.findAll();
        }

        @Override
        public void replaceTaskList(List<UploadTask> taskList) {
            EntityManager<UploadTask> em = SCRPluginEntityManager.getInstance().getEntityManager(UploadTask.class, null);
            // A copy of the given list is saved after the table is cleared, so the stored set ends
            // up exactly the given tasks.
            List<UploadTask> noLimitTaskList = new ArrayList<UploadTask>(taskList);
            em.deleteAll();
            em.saveAll(noLimitTaskList);
        }
        
    };

    public void init() {
    }
    
    /**
     * Extra callbacks for video screens; getTaskFileFilter returns the path substring that limits
     * which tasks this listener hears about, or null for all of them.
     */
    public static interface VideoTaskListListener extends TaskListListener {
        void onTaskSuccess(UploadTask task, VideoInfo videoCardInfo);
        /**
         * Receives the summed total and sent sizes of the listener's tasks, as computed in
         * onTaskProgressChange.
         */
        void onTastListProgressChange(float totalSize,float recevSize);
        String getTaskFileFilter();
    }
    
    /**
     * Only video listeners are notified, each with a freshly fetched list trimmed by its filter; a
     * null list ends the whole method, so the persistence step at the end is skipped too.
     */
    @Override
    public void onTaskListChange() {
        HashSet<TaskListListener> listeners = getTaskListListeners();
        for (TaskListListener listener: listeners) {
            if (!(listener instanceof VideoTaskListListener)) {
                continue;
            }
            List<UploadTask> list = getTaskList();
            if (list == null) {
                return ;
            }
            String fileFilter = ((VideoTaskListListener)listener).getTaskFileFilter();
            if (fileFilter != null) {
                Iterator<UploadTask> taskIter = list.iterator();
                while(taskIter.hasNext()) {
                    UploadTask task = taskIter.next();
                    String fPath = task.uploadFilePath;
                    // Example: filter "moment" keeps "/v/moment/a.mp4", drops "/v/manual/b.mp4",
                    // and keeps a task with no path.
                    if (fPath != null && !fPath.contains(fileFilter)) {
                        taskIter.remove();
                    }
                }
            }
            listener.onTaskListChange(list);
        }
        
        updateTaskPersisitDatas();
    }
    

    @Override
    protected void onTaskSuccess(UploadTask task) {
        VideoInfo videoCardInfo = null;
        final RecordSettings settings = RecordSettings.getInstance();
        // When the setting asks to delete uploaded videos, the file is removed and listeners get
        // null video info; otherwise the info is built from the task.
        if (settings.isVideoDelete()) {
            deleteVideoFile(task.uploadFilePath);
        } else {
            videoCardInfo = VideoUtil.createVideoInfoByUploadTask(task);
        }
        
        if (task instanceof VideoUploadTask) {
            String vid = ((VideoUploadTask) task).serverVideoId;
            String path = ((VideoUploadTask) task).uploadFilePath;
            // Both the server id and the local path go to the upload cache before any listener is
            // told.
            VideoMapListCache.addUploadVideoId(vid);
            VideoMapListCache.addUploadDoneLabelByPath(path);
        }
        HashSet<TaskListListener> listeners = getTaskListListeners();
        for (TaskListListener listener: listeners) {
            if (listener instanceof VideoTaskListListener) {
                String fileFilter = ((VideoTaskListListener)listener).getTaskFileFilter();
                if (task != null) {
                    String path = task.uploadFilePath;
                    // Same filter rule as the list: a task is skipped only when both filter and
                    // path are set and the path lacks the filter.
                    if (fileFilter != null && path != null && !path.contains(fileFilter)) {
                        continue;
                    }
                    ((VideoTaskListListener)listener).onTaskSuccess(task, videoCardInfo);
                }
            }
        }
    }
    
    @Override
    protected void onTaskFailed(UploadTask task) {
        HashSet<TaskListListener> listeners = getTaskListListeners();
        for (TaskListListener listener: listeners) {
            if (listener instanceof VideoTaskListListener) {
                String fileFilter = ((VideoTaskListListener)listener).getTaskFileFilter();
                if (task != null) {
                    String path = task.uploadFilePath;
                    if (fileFilter != null && path != null && !path.contains(fileFilter)) {
                        continue;
                    }
                    listener.onTaskFailed(task);
                }
            }
        }
    }
    
    /**
     * Deletes the file and its caches, and ignores an empty path. After a successful delete, a
     * file type of 1 or 0 sends a local-video notification carrying that same number; any other
     * type only logs.
     */
    private void deleteVideoFile(String videoDiskPath) {
        if (TextUtils.isEmpty(videoDiskPath)) {
            return;
        }
        
        // 删除视频及其相关缓存
        boolean suc = VideoUtil.deleteVideoWithCache(videoDiskPath);
        if (suc) {
            int videoType = PathUtil.getTypeByVideoFile(videoDiskPath);
            if (videoType == 1) {
                EventCenter.getInstance().notify(new EventSource(
                        "localVideoNotify"),
                        1,
                        Event.EventRank.NORMAL);
            } else if (videoType == 0) {
                EventCenter.getInstance().notify(new EventSource(
                        "localVideoNotify"),
                        0,
                        Event.EventRank.NORMAL);
            }
            LogUtil.i(TAG, "deleteVideo successful");
        }
    }
    
    @Override
    protected void onTaskProgressChange(UploadTask task) {
        HashSet<TaskListListener> listeners = getTaskListListeners();
        List<UploadTask> list = getTaskList();
        if (list == null) {
            return ;
        }
        for (TaskListListener listener: listeners) {
            if (listener instanceof VideoTaskListListener) {
                String fileFilter = ((VideoTaskListListener)listener).getTaskFileFilter();
                // Sizes are summed separately for each video listener over its filtered tasks,
                // leaving out tasks in status 5, 6 or 2. Example: matching tasks of 100 and 50
                // bytes with 40 and 50 sent, the second in status 2, report total 100 and sent 40.
                float totalSize = 0.0f;
                float sendedSize =0.0f;
                for (UploadTask t: list) {
                    String path = t.uploadFilePath;
                    if (path != null && fileFilter != null && !path.contains(fileFilter)) {
                        continue;
                    }
                    int taskStatus = t.getTaskStatus();
                    // 跳过状态为 5、6、2 的任务
                    if (taskStatus != 5 && taskStatus != 6
                            && taskStatus != 2) {
                        sendedSize +=t.getSentFileSize();
                        totalSize +=t.fileSize;
                    }
                }
                ((VideoTaskListListener)listener).onTastListProgressChange(totalSize,sendedSize);
            }
        }
        // Base handling runs after the listeners; a null task list returns before both.
        super.onTaskProgressChange(task);
    }   
    
    // 添加任务成功后发出写操作事件
    @Override
    public boolean upload(UploadTask task) {
        // The event fires only when the base manager accepted the task and it is a video task, and
        // it carries a random id and the task itself.
        if (super.upload(task)) {
            if (task instanceof VideoUploadTask) {
                EventCenter.getInstance().notify(new EventSource("writeOperation"),
                        5,
                        Event.EventRank.NORMAL, UUID.randomUUID().toString(), task);
            }
            return true;
        } else {
            return false;
        }
    }

}
