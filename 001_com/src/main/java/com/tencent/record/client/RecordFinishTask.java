/*
 * Runnable that forwards a finished recording's result code, game name, duration and package name
 * to the bound record client. With no client bound it does nothing, and a RemoteException is only
 * logged.
 */
package com.tencent.record.client;

import android.os.RemoteException;

import com.tencent.component.utils.log.LogUtil;

final class RecordFinishTask
  implements Runnable
{
  final int resultCode;
  final String gameName;
  final int duration;
  final String pkgName;

  RecordFinishTask(int paramInt1, String paramString1, int paramInt2, String paramString2)
  {
    this.resultCode = paramInt1;
    this.gameName = paramString1;
    this.duration = paramInt2;
    this.pkgName = paramString2;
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
        localIRecordClient.notifyRecordFinish(this.resultCode, this.gameName, this.duration, this.pkgName);
        return;
      }
      catch (RemoteException localRemoteException)
      {
        LogUtil.e(RecordClientManager.TAG, "notifyRecordFinish:" + localRemoteException);
      }
    }
  }
}
