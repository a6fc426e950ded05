/*
 * A process-wide singleton in front of VideoCacheManager for upload tasks: it finds a task by its
 * file name, writes tasks on ThreadPool, and derives state and percent from a task's fields.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.srp.cache.database.VideoCacheManager;
import com.tencent.qqgamemi.srp.util.FileCheckUtil;

import java.io.File;

public class UploadTaskRepository {
    /**
     * volatile with the double-checked lock below, so other threads never see a partly built
     * instance and at most one is created.
     */
    private volatile static UploadTaskRepository instance;

    public static UploadTaskRepository getInstance() {
        if (instance == null) {
            synchronized (UploadTaskRepository.class) {
                if (instance == null) {
                    instance = new UploadTaskRepository();
                }
            }
        }
        return instance;
    }

    public VideoUploaderTask findTaskByPath(String path) {
        // Only regular files are looked up, and the key is the bare file name, so files with the
        // same name in different folders share one record.
        if (FileCheckUtil.isRegularFile(path)) {
            String fileName = new File(path).getName();
            return VideoCacheManager.getInstance().getUploadTask(fileName);
        }
        return null;
    }

    public void saveTask(final VideoUploaderTask task) {
        // Runs off the caller's thread; locking the task keeps this write and updateTask's write
        // of the same object from running at the same moment.
        ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                synchronized (task) {
                    if (task != null) {
                        VideoCacheManager.getInstance().resetUploadTask(task);
                    }
                }
                return null;
            }
        });
    }

    public void updateTask(final VideoUploaderTask task) {
        ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                synchronized (task) {
                    if (task != null) {
                        // Unlike saveTask, which calls resetUploadTask, this persists through
                        // saveUploadedTask.
                        VideoCacheManager.getInstance().saveUploadedTask(task);
                    }
                }
                return null;
            }
        });
    }

    public UploadState getState(VideoUploaderTask task) {
        return UploadState.fromInt(task.uploadState);
    }

    public int getProgress(VideoUploaderTask task) {
        int progress = 0;
        if (task != null) {
            // 512 of 2048 bytes gives 25. A zero fileSize gives 0 when nothing was sent, but
            // Integer.MAX_VALUE once sendSize is positive, by Java's double-to-int cast.
            progress = (int) (1.0 * task.sendSize / task.fileSize * 100);
        }
        return progress;
    }
}
