/*
 * Runnable posted by CloudVideoLoadJob when the video exists locally. On the dialog's handler it
 * applies the thumbnail built on the worker thread to the preview image, then opens the video.
 */
package com.tencent.qqgamemi.srp.ui;

import com.tencent.component.utils.log.LogUtil;

/**
 * 视频截图应用任务。
 */
class VideoBitmapApplyTask implements Runnable {
    
    /**
     * 对应的任务。
     */
    final CloudVideoLoadJob task;

    /**
     * 构造函数。
     * 
     * @param task 云端视频加载任务。
     */
    VideoBitmapApplyTask(CloudVideoLoadJob task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (this.task.dialog.thumbBitmap != null) {
            // The bitmap's width and height are stored in lowTime and highTime. Because both are
            // positive, VideoPreparedListener later leaves the padding as set here.
            this.task.dialog.lowTime = this.task.dialog.thumbBitmap.getWidth();
            this.task.dialog.highTime = this.task.dialog.thumbBitmap.getHeight();
            LogUtil.v("FeedVideo", this.task.dialog.lowTime + " x " + this.task.dialog.highTime);
            this.task.dialog.adjustThumbPadding(this.task.dialog.lowTime, this.task.dialog.highTime);

            this.task.dialog.previewImage.setImageBitmap(this.task.dialog.thumbBitmap);
        }
        // The video is opened even when no thumbnail could be made.
        this.task.dialog.openUrl(this.task.dialog.videoPathCopy);
    }
    
}
