/*
 * Lazily created singleton that reads and writes VideoUploaderTask records through DataModel,
 * looking them up by file name. It also derives upload state and percentage from a task's fields.
 * Saves run as ThreadPool jobs rather than on the caller's thread.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.srp.cache.database.DataModel;

import java.io.File;

/**
 * 上传数据库获取管理类
 */
public class UploaderDBManager {
	
    private volatile static UploaderDBManager instance = null;

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other
     * threads.
     */
    public static UploaderDBManager getInstance() {
        if (null == instance) synchronized (UploaderDBManager.class) {
            if (null == instance) {
                instance = new UploaderDBManager();
            }
        }
        return instance;
    }

    public VideoUploaderTask getNativeVideoUploaderTask(String filePath) {
        // The lookup uses only the file name, not the folder; a path that fails isLegalFile
        // returns null without querying DataModel.
        return FileUtil.isLegalFile(filePath) ? DataModel.getInstance().getVideoUploaderTaskByFileName(new File(filePath).getName()) : null;
    }

    public void saveOrUpdateVideoUploaderTaskToNative(final VideoUploaderTask videoUploaderTask){
        ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {

            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                // Locks the task while it is written, so the write does not interleave with other
                // code synchronized on the same task object.
                synchronized (videoUploaderTask){
                    if (videoUploaderTask != null) {
                        DataModel.getInstance().saveOrUpdateUploaderTask(videoUploaderTask);
                    }
                    return null;
                }
            }

        });
    }

    public UploadState getFileUploadState(VideoUploaderTask videoUploaderTask){
        return UploadState.fromInt(videoUploaderTask.uploadState);
    }

    public int getFileUploadProgress(VideoUploaderTask videoUploaderTask){
        int progress = 0;
        if (videoUploaderTask != null){
            long current = videoUploaderTask.sendSize;
            long total = videoUploaderTask.fileSize;
            // Example: 300 of 1200 bytes sent gives 25; a null task gives 0.
            progress = (int)(current * 1.0 / total * 100);
        }


        return progress;
    }
}
