/*
 * Re-enables the panel's record button when run, unless the panel is still moving at that moment.
 */
package com.tencent.qqgamemi.srp.ui;

class PanelEnableTask
  implements Runnable
{
  final RootRecordPanel panel;

  PanelEnableTask(RootRecordPanel panel)
  {
    this.panel = panel;
  }

  public void run()
  {
    if (!this.panel.isMoving())
      this.panel.recordButton.setEnabled(true);
  }
}
