/*
 * Thread-pool job that stops the task's timer and then notifies its stop callback, returning null.
 * The timer is stopped before the callback is told.
 */
package com.tencent.qqgamemi.srp.agent;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;

class StopRecordJob
  implements ThreadPool.Job<Void>
{
  final RecordTask task;

  StopRecordJob(RecordTask task)
  {
    this.task = task;
  }

  public Void run(ThreadPool.JobContext jc)
  {
    return stopTimerAndRelease(jc);
  }

  public Void stopTimerAndRelease(ThreadPool.JobContext jc)
  {
    LogUtil.d("RecordTask(Qmi)", "stop timer");
    task.stopTimer();
    LogUtil.d("RecordTask(Qmi)", "stop timer OK.");
    task.stopCallback.onStopped();
    return null;
  }
}
