/*
 * Posted by InitAgentTask once the agent start ends, it hands the record type code stored on the
 * owner to the caller's callback, if one was given.
 */
package com.tencent.qqgamemi.srp.agent;

import com.tencent.component.utils.log.LogUtil;

class AuthCallbackTask
  implements Runnable
{
  final InitAgentTask initTask;

  AuthCallbackTask(InitAgentTask initTask)
  {
    this.initTask = initTask;
  }

  public void run()
  {
    if (initTask.callback != null) {
      LogUtil.d(RecordTaskImpl.logTag, "mAuthRecordCallback=" + initTask.owner.recordType);
      initTask.callback.onAuthResult(initTask.owner.recordType);
    }
  }
}
