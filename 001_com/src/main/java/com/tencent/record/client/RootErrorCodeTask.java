/*
 * Runnable that passes one integer error code to the bound record client's
 * reportRootRecordErrorCode. With no client bound it does nothing, and a RemoteException is only
 * logged.
 */
package com.tencent.record.client;

import android.os.RemoteException;

import com.tencent.component.utils.log.LogUtil;

final class RootErrorCodeTask
  implements Runnable
{
  final int errorCode;

  RootErrorCodeTask(int paramInt)
  {
    this.errorCode = paramInt;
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
        localIRecordClient.reportRootRecordErrorCode(this.errorCode);
        return;
      }
      catch (RemoteException localRemoteException)
      {
        LogUtil.e(RecordClientManager.TAG, "reportRootRecordErrorCode:" + localRemoteException);
      }
    }
  }
}
