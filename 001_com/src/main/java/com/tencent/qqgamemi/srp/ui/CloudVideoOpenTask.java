/*
 * Runnable posted by CloudVideoLoadJob when the video file is not found locally. On the dialog's
 * handler it opens videoPathCopy through openUrl, and skips the call when the path is null or
 * empty.
 */
package com.tencent.qqgamemi.srp.ui;

import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;

/**
 * 打开云端视频任务。
 */
class CloudVideoOpenTask implements Runnable {
    
    /**
     * 对应的任务。
     */
    final CloudVideoLoadJob task;

    /**
     * 构造函数。
     * 
     * @param task 云端视频加载任务。
     */
    CloudVideoOpenTask(CloudVideoLoadJob task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        LogUtil.d(this.task.dialog.TAG, "cloudVideoOpen=" + this.task.dialog.videoPathCopy);
        if (!TextUtils.isEmpty(this.task.dialog.videoPathCopy)) {
            this.task.dialog.openUrl(this.task.dialog.videoPathCopy);
        }
        
    }

}
