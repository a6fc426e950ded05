/*
 * Runnable that forwards a record-start notification for one game name to the bound record client.
 * With no client bound it does nothing, and a RemoteException is only logged.
 */
package com.tencent.record.client;

import android.os.RemoteException;

import com.tencent.component.utils.log.LogUtil;

final class RecordStartTask
  implements Runnable
{
  final String gameName;

  RecordStartTask(String paramString)
  {
    this.gameName = paramString;
  }

  @Override
  public void run()
  {
    // Read once, so the null check and the call use the same reference.
    IRecordClient localIRecordClient = RecordClientManager.recordClient;
    if (localIRecordClient != null)
    {
      try
      {
        localIRecordClient.notifyRecordStart(this.gameName);
        return;
      }
      catch (RemoteException localRemoteException)
      {
        LogUtil.e(RecordClientManager.TAG, "notifyRecordStart:" + localRemoteException);
      }
    }
  }
}
