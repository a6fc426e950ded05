/*
 * Runnable that forwards an enter-clip notification for one game name to the bound record client.
 * A RemoteException is logged, and the notification is not retried.
 */
package com.tencent.record.client;

import android.os.RemoteException;

import com.tencent.component.utils.log.LogUtil;

final class EnterClipTask
  implements Runnable
{
  final String gameName;

  EnterClipTask(String paramString)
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
        localIRecordClient.notifyEnterClip(this.gameName);
        return;
      }
      catch (RemoteException localRemoteException)
      {
        LogUtil.e(RecordClientManager.TAG, "notifyEnterClip:" + localRemoteException);
      }
    }
  }
}
