/*
 * Confirms discarding edits: resets the clip range to the whole video, returns to the upload view
 * and hides the prompt.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

class CutConfirmClickListener
  implements View.OnClickListener
{
  final VideoClipDialog dialog;

  CutConfirmClickListener(VideoClipDialog dialog)
  {
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    this.dialog.setFullRangeProgress();
    this.dialog.updateUiState(true);
    this.dialog.dialogView.setVisibility(View.GONE);
  }
}
