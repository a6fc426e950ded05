/*
 * Queues UploadTask objects and runs them one at a time on a single daemon thread. The list is
 * loaded lazily through the PersistenceAgent on first access and rewritten through it after each
 * list change and each progress report. Tasks call back into the package methods when their state
 * moves, and every one except notifyTaskProgress then calls scheduleNext. scheduleNext starts the
 * first waiting task only when none is uploading. The task list is guarded by this object's
 * monitor and the listener set by its own lock; listeners are called on copies of the set.
 */
package com.tencent.component.net.http.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the upload tasks, runs one at a time in the order they were added, and keeps the list
 * stored through its PersistenceAgent (loaded on first use, saved on every change and progress).
 * Subclasses hear of task events through the protected on* methods.
 */
public class UploadManager {
    private static final String TAG = "UploadManager";

    public interface PersistenceAgent {
        List<UploadTask> syncLoadTaskList();

        void replaceTaskList(List<UploadTask> taskList);
    }

    public interface TaskListListener {
        void onTaskListChange(List<UploadTask> taskList);

        void onTaskSuccess(UploadTask task);

        void onTaskFailed(UploadTask task);
    }

    private final PersistenceAgent mPersistenceAgent;
    private final HashSet<TaskListListener> mListeners = new HashSet<TaskListListener>();
    /**
     * With a single thread, at most one onProcessUploadTask runs at a time; as a daemon, the
     * thread does not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "upload-task");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Null until tasks() first runs, and afterwards read and changed only while holding this.
     */
    private List<UploadTask> mTasks;

    public UploadManager(PersistenceAgent persistenceAgent) {
        mPersistenceAgent = persistenceAgent;
    }

    /**
     * The first call loads the stored rows. A RuntimeException from the agent is logged and leaves
     * an empty list, and no later call retries the load because mTasks is no longer null.
     */
    private synchronized List<UploadTask> tasks() {
        if (mTasks == null) {
            mTasks = new ArrayList<UploadTask>();
            List<UploadTask> stored = null;
            if (mPersistenceAgent != null) {
                try {
                    stored = mPersistenceAgent.syncLoadTaskList();
                } catch (RuntimeException e) {
                    UploadLog.w(TAG, "load tasks: " + e);
                }
            }
            if (stored != null) {
                for (UploadTask row : stored) {
                    UploadTask task = restore(row);
                    if (task != null) {
                        mTasks.add(task);
                    }
                }
            }
        }
        return mTasks;
    }

    /**
     * A stored row comes back as its own task class with its business data; a task that was
     * running when it was stored comes back paused.
     */
    private UploadTask restore(UploadTask task) {
        // manager is transient, so a loaded row has none until it is set here.
        task.manager = this;
        task.resumeBusinessData();
        // No thread runs these tasks after a reload; a row left uploading would make scheduleNext
        // stop for good, so both states become paused and wait for resume.
        if (task.taskStatus == UploadTask.STATUS_UPLOADING || task.taskStatus == UploadTask.STATUS_WAITING) {
            task.taskStatus = UploadTask.STATUS_PAUSED;
        }
        return task;
    }

    public List<UploadTask> getTaskList() {
        synchronized (this) {
            // Returns a copy, so callers can iterate while tasks are added or removed.
            return new ArrayList<UploadTask>(tasks());
        }
    }

    /**
     * Filters a snapshot by runtime class, so subclasses of cls are included.
     */
    public List<UploadTask> getTaskList(Class<? extends UploadTask> cls) {
        List<UploadTask> list = new ArrayList<UploadTask>();
        for (UploadTask task : getTaskList()) {
            if (cls.isInstance(task)) {
                list.add(task);
            }
        }
        return list;
    }

    public HashSet<TaskListListener> getTaskListListeners() {
        synchronized (mListeners) {
            return new HashSet<TaskListListener>(mListeners);
        }
    }

    public void addTaskListListener(TaskListListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeTaskListListener(TaskListListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Adds the task and starts it when none is running. Refused when the file is missing or a
     * task for the same file is already in the list.
     */
    public boolean upload(UploadTask task) {
        // Refused before taking the lock when uploadFilePath is null or does not name an existing
        // regular file.
        if (task == null || !task.haslegalFile()) {
            return false;
        }
        synchronized (this) {
            for (UploadTask t : tasks()) {
                // Duplicates are matched by identity or equal uploadFilePath in any state, so a
                // finished or failed task for a file blocks a new one until it leaves the list.
                if (t == task || task.uploadFilePath.equals(t.uploadFilePath)) {
                    return false;
                }
            }
            task.manager = this;
            // fileSize is taken now, before the upload runs, and is the total that progress
            // callbacks report.
            task.fileSize = new File(task.uploadFilePath).length();
            task.taskStatus = UploadTask.STATUS_WAITING;
            tasks().add(task);
        }
        // Listeners and storage are updated outside the lock, then scheduleNext may start this
        // task at once.
        onTaskListChange();
        scheduleNext();
        return true;
    }

    /**
     * True when any task is uploading or waiting; paused, failed and finished tasks do not count.
     */
    public boolean hasLoadingTask() {
        for (UploadTask task : getTaskList()) {
            int status = task.getTaskStatus();
            if (status == UploadTask.STATUS_UPLOADING || status == UploadTask.STATUS_WAITING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the task: it stops and leaves the list.
     */
    public void cancleTask(UploadTask task) {
        if (task != null) {
            task.cancle();
        }
    }

    public void pauseAllTask() {
        for (UploadTask task : getTaskList()) {
            task.pause();
        }
    }

    /**
     * Each task refreshes bizData from its subclass fields before the whole list replaces the
     * stored one; storage errors are logged, not thrown.
     */
    public void updateTaskPersisitDatas() {
        if (mPersistenceAgent == null) {
            return;
        }
        List<UploadTask> list = getTaskList();
        for (UploadTask task : list) {
            task.setBusinessData();
        }
        try {
            mPersistenceAgent.replaceTaskList(list);
        } catch (RuntimeException e) {
            UploadLog.w(TAG, "store tasks: " + e);
        }
    }

    /**
     * Tells the listeners the new list and stores it.
     */
    public void onTaskListChange() {
        List<UploadTask> list = getTaskList();
        for (TaskListListener listener : getTaskListListeners()) {
            listener.onTaskListChange(list);
        }
        updateTaskPersisitDatas();
    }

    protected void onTaskSuccess(UploadTask task) {
        for (TaskListListener listener : getTaskListListeners()) {
            listener.onTaskSuccess(task);
        }
    }

    protected void onTaskFailed(UploadTask task) {
        for (TaskListListener listener : getTaskListListeners()) {
            listener.onTaskFailed(task);
        }
    }

    /**
     * Progress rewrites the whole stored list but neither notifies the list listeners nor
     * schedules another task.
     */
    protected void onTaskProgressChange(UploadTask task) {
        updateTaskPersisitDatas();
    }

    void notifyTaskProgress(UploadTask task) {
        onTaskProgressChange(task);
    }

    /**
     * Listeners hear success or failure first, then the changed list, and then the next waiting
     * task may start.
     */
    void notifyTaskFinished(UploadTask task, boolean success) {
        if (success) {
            onTaskSuccess(task);
        } else {
            onTaskFailed(task);
        }
        onTaskListChange();
        scheduleNext();
    }

    void onTaskStateChanged(UploadTask task) {
        onTaskListChange();
        scheduleNext();
    }

    /**
     * Reached from cancle after the status is already cancelled; the task leaves the list, so its
     * file can be queued again.
     */
    void removeTask(UploadTask task) {
        synchronized (this) {
            tasks().remove(task);
        }
        onTaskListChange();
        scheduleNext();
    }

    /**
     * Starts the first waiting task on the manager's thread unless one is uploading.
     */
    private void scheduleNext() {
        final UploadTask next;
        synchronized (this) {
            UploadTask waiting = null;
            for (UploadTask t : tasks()) {
                // One uploading task anywhere stops scheduling, which keeps uploads one at a time.
                if (t.taskStatus == UploadTask.STATUS_UPLOADING) {
                    return;
                }
                if (waiting == null && t.taskStatus == UploadTask.STATUS_WAITING) {
                    waiting = t;
                }
            }
            if (waiting == null) {
                return;
            }
            next = waiting;
            // Marking the task uploading inside the lock stops a concurrent scheduleNext from
            // starting a second task before the executor runs this one.
            next.setStatus(UploadTask.STATUS_UPLOADING);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the executor thread, so a pause or cancel between scheduling and
                // running leaves the task unstarted.
                if (next.getTaskStatus() != UploadTask.STATUS_UPLOADING) {
                    return;
                }
                // The SHA-1 is computed once, off the caller's thread, and kept on the task, so a
                // task that already has one does not hash the file again.
                if (next.sha1 == null) {
                    next.sha1 = UploadUtil.fileToSHA1(next.uploadFilePath);
                }
                next.onProcessUploadTask();
            }
        });
    }
}
