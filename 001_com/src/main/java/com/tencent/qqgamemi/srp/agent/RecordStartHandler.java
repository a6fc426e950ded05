/*
 * Wraps a start callback. When the start result arrives, it first updates the RecordTask's status,
 * size and timer, then forwards the result to the wrapped callback.
 */
package com.tencent.qqgamemi.srp.agent;

import com.tencent.component.utils.log.LogUtil;

class RecordStartHandler
  implements RecordStartCallback
{
  final RecordTask task;
  final RecordStartCallback callback;

  RecordStartHandler(RecordTask task, RecordStartCallback wrapped)
  {
    this.task = task;
    this.callback = wrapped;
  }

  @Override
  public void onStartFinished(int width, int height, boolean succeed)
  {
    LogUtil.i("RecordTask(Qmi)", "onStartFinish: " + succeed);
    if (succeed) {
      task.status = RecordTask.TaskStatus.RECORDING;
      task.height = height;
      task.width = width;
      task.startTimer();
    } else {
      task.status = RecordTask.TaskStatus.START_FAILED;
      task.stopTimer();
      LogUtil.e("RecordTask(Qmi)", "start record failed !");
      task.onRecordError("start record failed ");
    }
    // The wrapped callback receives the task's width and height, so after a failure it sees the
    // size the task already held, not the arguments.
    if (callback != null)
      callback.onStartFinished(task.width, task.height, succeed);
  }
}
