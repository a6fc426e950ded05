/*
 * Media player info listener that returns true for every info event, reporting each one as
 * handled, and does nothing else.
 */
package com.tencent.qqgamemi.srp.ui;

import android.media.MediaPlayer;

/**
 * 对话框视频信息监听器。
 */
class VideoInfoListener implements MediaPlayer.OnInfoListener {

    /**
     * 对话框。
     */
    final VideoClipDialog dialog;

    /**
     * 构造函数。
     * 
     * @param dialog 对话框对象。
     */
    VideoInfoListener(VideoClipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onInfo(MediaPlayer arg0, int what, int extra) {
        return true;
    }
}
