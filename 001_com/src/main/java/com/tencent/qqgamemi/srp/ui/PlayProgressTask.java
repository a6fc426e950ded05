/*
 * Keeps the dialog's seek bar in step with the video position on each timer tick. It does nothing
 * once the timer has been cancelled. It moves the play marker, and also moves the low thumb once
 * when flagged. It stops playback at the end of the selected range.
 */
package com.tencent.qqgamemi.srp.ui;

import com.tencent.component.utils.log.LogUtil;

class PlayProgressTask
  implements Runnable
{
  final PlaybackTimerTask timerTask;

  PlayProgressTask(PlaybackTimerTask timerTask)
  {
    this.timerTask = timerTask;
  }

  public void run()
  {
    if (this.timerTask.dialog.isTimerRunning) {
      this.timerTask.dialog.playedTime = this.timerTask.dialog.getCurrentPosition();
      if (this.timerTask.dialog.playedTime <= this.timerTask.dialog.showLowTime) {
        this.timerTask.dialog.isSetLowThumb = true;
      }
      if (this.timerTask.dialog.totalTimeSecond != 0) {
        // The position is truncated to whole seconds before the percentage is taken: 4500 ms in a
        // 10 s video gives 4 / 10 * 100 = 40.0.
        double playedProgress = this.timerTask.dialog.playedTime / 1000 * 1.0D / (this.timerTask.dialog.totalTimeSecond * 1.0D) * 100.0D;

        this.timerTask.dialog.seekBar.setProgressPlay(playedProgress);
        if (this.timerTask.dialog.isSetLowThumb) {
          LogUtil.v(this.timerTask.dialog.TAG, "startTimeCount--mIsSetLowThumb--mPlayedTime:" + this.timerTask.dialog.playedTime);
          this.timerTask.dialog.seekBar.setProgressLow(playedProgress);
          this.timerTask.dialog.isSetLowThumb = false;
        }
      }
      // Compares whole seconds; with the flag set, reaching the high thumb's second rewinds to the
      // low thumb through stopPlayback(true).
      if ((this.timerTask.dialog.getCurrentPosition() / 1000 >= this.timerTask.dialog.showHighTime / 1000) && (this.timerTask.dialog.isLoopEnabled))
      {
        this.timerTask.dialog.stopPlayback(true);
      }
    }
  }
}
