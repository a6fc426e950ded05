/*
 * Starts a root recording on click. It ignores the click while the panel is not clickable, then
 * locks the panel. Only from state 0 does it move to state 1 and register a RootAuthListener as
 * the recorder's auth callback.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.agent.RecorderManager;

class RecordStartClickListener
  implements View.OnClickListener
{
  final RootRecordPanel panel;

  RecordStartClickListener(RootRecordPanel panel)
  {
    this.panel = panel; }

  public void onClick(View v) {
    LogUtil.i("RootRecordPanel|Qmi", "点击启动录制,当前状态: " + this.panel.getState());
    if (!this.panel.clickable) {
      LogUtil.e("RootRecordPanel|Qmi", "Panel不可点, 在做移动操作");
      return;
    }
    this.panel.lockPanel(1000);
    LogUtil.i("RootRecordPanel|Qmi", "点击开始录制, 当前状态: " + this.panel.getState());

    if (this.panel.getState() != 0) {
      LogUtil.e("RootRecordPanel|Qmi", "状态非法");
      return;
    }

    this.panel.setState(1);

    RecorderManager.getInstance().setAuthCallback(new RootAuthListener(this));
  }
}
