/*
 * Runnable that reports a finished clip to the bound record client, adding a description looked up
 * by the clip's file name. RecordClientManager either runs it at once or queues it until the
 * service connects.
 */
package com.tencent.record.client;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.cache.database.DataModel;

import java.io.File;

final class ClipFinishTask
  implements Runnable
{
  final Context context;
  final int resultCode;
  final String filePath;
  final String gameName;
  final String pkgName;
  final int clipIndex;
  final String clipName;

  ClipFinishTask(Context paramContext, String paramString1, int paramInt1, String paramString2, String paramString3, int paramInt2, String paramString4)
  {
    this.context = paramContext;
    this.filePath = paramString1;
    this.resultCode = paramInt1;
    this.gameName = paramString2;
    this.pkgName = paramString3;
    this.clipIndex = paramInt2;
    this.clipName = paramString4;
  }

  @Override
  public void run()
  {
    // The shared client is read once into a local, so the null check and the remote call use the
    // same reference. If no client is bound, the notification is dropped without logging.
    IRecordClient localIRecordClient = RecordClientManager.recordClient;
    if (localIRecordClient != null)
    {
      try
      {
        // Only the last path segment is the lookup key: for example "/x/clips/b.mp4" gives
        // "b.mp4". The full path is still sent to the client.
        String fileName = new File(this.filePath).getName();
        String describe = DataModel.getInstance(this.context).findDescribeByFileName(fileName);
        localIRecordClient.notifyClipFinish(this.resultCode, this.gameName, this.pkgName, this.clipIndex, this.clipName, this.filePath, describe);
      }
      catch (RemoteException localRemoteException)
      {
        LogUtil.e(RecordClientManager.TAG, "notifyClipFinish:" + localRemoteException);
      }
    }
  }
}
