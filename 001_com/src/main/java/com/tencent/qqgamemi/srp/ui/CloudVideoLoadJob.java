/*
 * Thread-pool job that prepares the clip dialog's video off the UI path. If the file exists
 * locally, it first builds a mini thumbnail. Either way it then posts a Runnable to the dialog's
 * message handler, so opening the video happens on that handler's thread.
 */
package com.tencent.qqgamemi.srp.ui;

import android.provider.MediaStore.Video.Thumbnails;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;

/**
 * 云端视频载入任务。
 */
class CloudVideoLoadJob implements ThreadPool.Job<Void> {
    
    final VideoClipDialog dialog;

    /**
     * 构造函数。
     * 
     * @param dialog 对话框。
     */
    CloudVideoLoadJob(VideoClipDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public Void run(ThreadPool.JobContext jc) {
        Runnable runnable = null;
        // 本地已存在，直接打开
        if (this.dialog.videoFileExists()) {

            // Thumbnail decoding runs here on the worker thread; the bitmap is handed to
            // VideoBitmapApplyTask through the dialog's thumbBitmap field.
            this.dialog.thumbBitmap = VideoThumbUtil.createVideoThumbnail(this.dialog.videoPathCopy, Thumbnails.MINI_KIND);
            runnable = new VideoBitmapApplyTask(this);
        } else {
            // 本地不存在，直接按路径打开
            LogUtil.i(this.dialog.TAG, "video not exists --> " + this.dialog.videoPathCopy);
            runnable = new CloudVideoOpenTask(this);
        }
        if (runnable != null) {
            this.dialog.messageHandler.post(runnable);
        }
        // The job returns no value; its result is the runnable posted above.
        return null;
    }
    
}
