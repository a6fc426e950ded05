/*
 * Binder interface for the remote record client. RecordClientProxy turns these calls into
 * transactions, and RecordClientStub decodes them on the receiving side, so both must keep the
 * same argument order.
 */
package com.tencent.record.client;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IRecordClient
  extends IInterface
{
  /**
   * Arguments reach the remote side in this order: result code, game name, package name, clip
   * index, clip name, file path, description.
   */
  public abstract void notifyClipFinish(int paramInt1, String paramString1, String paramString2, int paramInt2, String paramString3, String paramString4, String paramString5)
    throws RemoteException;

  public abstract void notifyEnterClip(String paramString)
    throws RemoteException;

  public abstract void notifyOomAdjAccessResult(int paramInt)
    throws RemoteException;

  public abstract void notifyRecordFinish(int paramInt1, String paramString1, int paramInt2, String paramString2)
    throws RemoteException;

  public abstract void notifyRecordStart(String paramString)
    throws RemoteException;

  public abstract void reportRecordFailDeviceInfo()
    throws RemoteException;

  public abstract void reportRootRecordErrorCode(int paramInt)
    throws RemoteException;

  public abstract void setRecording(boolean paramBoolean)
    throws RemoteException;
}
