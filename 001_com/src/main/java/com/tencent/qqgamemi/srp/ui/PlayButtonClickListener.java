/*
 * Handles taps on the play button and the thumbnail, acting on the dialog's playState: 1 (stopped)
 * starts playback and hides the button and preview, 2 (playing) pauses, and 3 (paused) resumes.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

import com.tencent.component.utils.log.LogUtil;

class PlayButtonClickListener
  implements View.OnClickListener
{
  final VideoClipDialog dialog;

  PlayButtonClickListener(VideoClipDialog dialog)
  {
    this.dialog = dialog;
  }

  public void onClick(View v)
  {
    if (!this.dialog.videoFileExists()) {
    }
    if (this.dialog.playState == 1) {
      this.dialog.startPlayback();
      LogUtil.d(this.dialog.TAG, "cloudVideoOpenStart=");
      this.dialog.hidePlayButton();
    }
    else if (this.dialog.playState == 2) {
      // Marks a user pause, so the next start skips the rewind to the low thumb and the low-thumb
      // resync in startTimeCount.
      this.dialog.isClickPause = true;
      this.dialog.pausePlayback();
    }
    else if (this.dialog.playState == 3) {
      this.dialog.startPlayback();
      if (this.dialog.playButton != null)
        this.dialog.playButton.setVisibility(View.INVISIBLE);
    }
  }
}
