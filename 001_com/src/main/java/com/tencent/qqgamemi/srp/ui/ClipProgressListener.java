/*
 * Passes drag events from the dialog's double-slide seek bar into VideoClipDialog state and
 * playback. A drag calls onProgressBefore once, then onProgressChanged any number of times, then
 * onProgressAfter. The first stops playback and the per-second refresh. The middle copies percent
 * positions and millisecond times into the dialog and seeks the player. The last pins the thumbs,
 * rewinds to the low time where needed and sends message 0 so VideoClipHandler recomputes the
 * selected length.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

import com.tencent.component.utils.log.LogUtil;

class ClipProgressListener implements SeekBarDoubleSlideNewView.OnSeekBarChangeListener {

    final VideoClipDialog dialog;

    ClipProgressListener(VideoClipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressBefore() {
        LogUtil.v(this.dialog.TAG, "onProgressBefore");
        // While isDragging is true, VideoClipHandler does not schedule its per-second refresh; the
        // pending message 0 is also removed.
        this.dialog.isDragging = true;
        this.dialog.messageHandler.removeMessages(0);
        this.dialog.stopPlayback(false);
    }

    @Override
    public void onProgressChanged(SeekBarDoubleSlideNewView playseekbar, double positionPlay,
            double positionLow, double positionHigh, boolean isLowThumbMoved,
            boolean isHighThumbMoved, boolean isPlayThumbMoved) {
        LogUtil.v(this.dialog.TAG, "onProgressChanged");
        this.dialog.lowProgress = positionLow;
        this.dialog.highProgress = positionHigh;
        this.dialog.playProgress = positionPlay;

        // Positions are percentages of the clip. For example, a 60-second clip with positionLow
        // 25.0 gives 60 * 1000 * 0.25 = 15000 ms.
        int showLowTime = (int) (this.dialog.totalTimeSecond * 1000 * (positionLow / 100.0));
        int showHighTime = (int) (this.dialog.totalTimeSecond * 1000 * (positionHigh / 100.0));
        int showPlayTime = (int) (this.dialog.totalTimeSecond * 1000 * (positionPlay / 100.0));

        this.dialog.showLowTime = showLowTime;
        this.dialog.showHighTime = showHighTime;
        this.dialog.showPlayTime = showPlayTime;
        this.dialog.isLowThumbMoved = isLowThumbMoved;
        this.dialog.isHighThumbMoved = isHighThumbMoved;
        // The play-thumb moved flag is kept in isPlayPaused.
        this.dialog.isPlayPaused = isPlayThumbMoved;

        if (this.dialog.isLowThumbMoved) {
            this.dialog.seekTo(this.dialog.showLowTime);
            this.dialog.isLoopEnabled = true;
        }
        // When both end thumbs move, the low thumb wins and the player seeks to the low time.
        if (this.dialog.isHighThumbMoved && !this.dialog.isLowThumbMoved) {
            this.dialog.seekTo(this.dialog.showHighTime);
            this.dialog.isLoopEnabled = true;
        }

        // The play-thumb seek runs last, so its position overrides a low or high seek from the
        // same event.
        if (this.dialog.isPlayPaused) {
            this.dialog.seekTo(this.dialog.showPlayTime);
        }

        LogUtil.d(dialog.TAG, "mIsLowThumbMoved:" + this.dialog.isLowThumbMoved
                + ",mIsHighThumbMoved:" + this.dialog.isHighThumbMoved + ",mIsPlayThumbMoved:"
                + this.dialog.isPlayPaused);

        LogUtil.d(dialog.TAG, "mShowLowTime:" + this.dialog.showLowTime + ",mShowHighTime:"
                + this.dialog.showHighTime + ",mShowPlayTime:" + this.dialog.showPlayTime);

        LogUtil.d(dialog.TAG, "mLowProgress:" + this.dialog.lowProgress + ",mHighProgress:"
                + this.dialog.highProgress + ",mPlayProgress:" + this.dialog.playProgress);

    }

    @Override
    public void onProgressAfter() {
        LogUtil.v(this.dialog.TAG, "onProgressAfter");
        this.dialog.previewImage.setVisibility(View.GONE);
        this.dialog.isDragging = false;
        this.dialog.isClickPause = false;

        if (this.dialog.isLowThumbMoved) {
            this.dialog.seekBar.setProgressLow(this.dialog.lowProgress);
            this.dialog.seekBar.setProgressPlay(this.dialog.lowProgress);
        }

        if (this.dialog.isHighThumbMoved) {
            this.dialog.seekBar.setProgressHigh(this.dialog.highProgress);
            // After a high-thumb drag the play thumb is put back at the low progress, not the high
            // one.
            this.dialog.seekBar.setProgressPlay(this.dialog.lowProgress);
        }

        if (this.dialog.isPlayPaused) {
            this.dialog.seekBar.setProgressPlay(this.dialog.playProgress);
        }

        // Pausing and rewinding to showLowTime makes playback restart from the start of the range.
        if (this.dialog.isHighThumbMoved
                || (this.dialog.isLowThumbMoved && this.dialog.videoView.isPlaying())) {
            dialog.pausePlayback();
            dialog.seekTo(this.dialog.showLowTime);
        }
        // Message 0 carries the range in milliseconds, with arg1 as the low time and arg2 as the
        // high time; it restarts the refresh that onProgressBefore removed.
        this.dialog.sendMessage(0, this.dialog.showLowTime, this.dialog.showHighTime, null);
    }

}
