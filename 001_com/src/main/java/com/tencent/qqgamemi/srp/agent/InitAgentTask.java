/*
 * Runs on the common task thread to start the record agent and stores a code on the owner: 0 after
 * a successful start and receiver registration, 1 if root is denied, 2 if storage is short.
 */
package com.tencent.qqgamemi.srp.agent;

import com.tencent.qqgamemi.GameRuntime;
import com.tencent.qqgamemi.srp.agent.root.RootPermissionDeniedException;

class InitAgentTask
  implements Runnable
{
  final RecordTaskImpl owner;
  final AuthRecordCallback callback;

  InitAgentTask(RecordTaskImpl owner, AuthRecordCallback callback)
  {
    this.owner = owner;
    this.callback = callback;
  }

  public void run()
  {
    try
    {
      owner.recordAgent.start(owner.context);
      owner.registerPhoneStateReceiver();
      owner.recordType = 0;
    } catch (RootPermissionDeniedException e) {
      owner.recordType  = 1;
    } catch (StorageSpaceNotEnoughException e) {
      owner.recordType  = 2;
    }finally{
      GameRuntime.post(new AuthCallbackTask(this));
    }
  }
}
