/*
 * Full-screen cover panel that runs setupWindow, then clears only bit 32 of its window flags.
 */
package com.tencent.qqgamemi.srp.ui.component.floatpanel;

import android.content.Context;

public abstract class SRPNotFocusCoverFloatPanel extends SRPNotFullCoverFloatPanel
{
  public SRPNotFocusCoverFloatPanel(Context context)
  {
    super(context);
    this.setupWindow();
    this.getLayoutParams().flags &= -33; //clear FLAG_NOT_TOUCH_MODAL

  } 
}
