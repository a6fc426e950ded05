/*
 * Runnable that forwards one integer result code to the bound record client's
 * notifyOomAdjAccessResult. With no client bound it does nothing, and a RemoteException is only
 * logged.
 */
package com.tencent.record.client;

import android.os.RemoteException;

import com.tencent.component.utils.log.LogUtil;

final class OomAdjResultTask
  implements Runnable
{
  final int resultCode;

  OomAdjResultTask(int paramInt)
  {
    this.resultCode = paramInt;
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
        localIRecordClient.notifyOomAdjAccessResult(this.resultCode);
        return;
      }
      catch (RemoteException localRemoteException)
      {
        LogUtil.e(RecordClientManager.TAG, "notifyOomAdjAccessResult:" + localRemoteException);
      }
    }
  }
}
