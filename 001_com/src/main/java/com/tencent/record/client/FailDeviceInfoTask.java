/*
 * Stateless Runnable that asks the bound record client to report device info for a failed
 * recording. It does nothing when no client is bound and only logs a RemoteException.
 */
package com.tencent.record.client;

import android.os.RemoteException;

import com.tencent.component.utils.log.LogUtil;

final class FailDeviceInfoTask
  implements Runnable
{
  @Override
  public void run()
  {
    IRecordClient localIRecordClient = RecordClientManager.recordClient;
    if (localIRecordClient != null)
    {
      try
      {
        localIRecordClient.reportRecordFailDeviceInfo();
        return;
      }
      catch (RemoteException localRemoteException)
      {
        LogUtil.e(RecordClientManager.TAG, "reportRecordFailDeviceInfo:" + localRemoteException);
      }
    }
  }
}
