/*
 * Runs when the dialog's media player is prepared. It first sizes the thumbnail area from the
 * video. Then it chooses edit mode or maximum-distance setup based on isRestart, and either
 * simulates a thumbnail click or shows the play button based on isReset. If handleOrientation
 * returns true, all later steps are skipped.
 */
package com.tencent.qqgamemi.srp.ui;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;

import com.tencent.component.utils.log.LogUtil;

/**
 * 对话框视频准备监听器。
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    
    /**
     * 对话框。
     */
    final VideoClipDialog dialog;

    /**
     * 构造函数。
     * 
     * @param dialog 对话框对象。
     */
    VideoPreparedListener(VideoClipDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        
        if (this.dialog.handleOrientation(videoWidth, videoHeight)) {
            return;
        }
        
        // At API level 4 or lower, the padding always follows the video size. Above that, it does
        // so only when VideoBitmapApplyTask has not already stored positive thumbnail sizes in
        // lowTime and highTime.
        if (Build.VERSION.SDK_INT <= 4) {
            dialog.adjustThumbPadding(videoWidth, videoHeight);
        } else {
            if (this.dialog.lowTime <= 0 || this.dialog.highTime <= 0) {
                this.dialog.lowTime = videoWidth;
                this.dialog.highTime = videoHeight;
                this.dialog.adjustThumbPadding(this.dialog.lowTime, this.dialog.highTime);
            }
        }

        LogUtil.i(this.dialog.TAG, "openurl--mIsRestart:" + this.dialog.isRestart);

        if (this.dialog.isRestart) {
            this.dialog.editMode();
        } else {
            this.dialog.setupMaxDistance();
        }

        if (this.dialog.isReset) {
            // performClick runs the thumbnail layout's click listener as if the user had tapped
            // it.
            this.dialog.thumbnailLayout.performClick();
        } else {
            this.dialog.playButton.setVisibility(View.VISIBLE);
        }
    }
}
