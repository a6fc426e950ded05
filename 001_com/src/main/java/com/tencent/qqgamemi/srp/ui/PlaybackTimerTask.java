/*
 * TimerTask that, while the dialog's isTimerRunning flag is set, posts a PlayProgressTask to the
 * dialog's message handler. This way the progress work runs on that handler's thread, not the
 * timer thread.
 */
package com.tencent.qqgamemi.srp.ui;

import java.util.TimerTask;

/**
 * 播放控制任务。
 */
class PlaybackTimerTask extends TimerTask {
    
    /**
     * 对应对话框对象。
     */
    final VideoClipDialog dialog;

    /**
     * 构造函数。
     * 
     * @param dialog 对话框。
     */
    PlaybackTimerTask(VideoClipDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        if (dialog.isTimerRunning) {
            dialog.messageHandler.post(new PlayProgressTask(this));
        }
    }
}
