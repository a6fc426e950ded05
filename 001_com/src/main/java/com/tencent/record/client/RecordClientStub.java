/*
 * Receiving side of IRecordClient: subclasses supply the method bodies, and onTransact decodes
 * each incoming transaction code into a call. asInterface returns a direct local reference when
 * the binder lives in this process and otherwise wraps it in RecordClientProxy, so callers get the
 * same interface either way.
 */
package com.tencent.record.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RecordClientStub extends Binder
  implements IRecordClient
{
  /**
   * Returns null for a null binder, so callers must handle a missing client.
   */
  public static IRecordClient asInterface(IBinder iBinder)
  {
    if (iBinder == null)
      return null;
    // A non-null result means the binder is local, so calls skip marshalling; otherwise a proxy is
    // built.
    IInterface localIInterface = iBinder.queryLocalInterface("com.tencent.gamemoment.screen.IRecordClient");
    if ((localIInterface != null) && (localIInterface instanceof IRecordClient))
      return (IRecordClient)localIInterface;
    return new RecordClientProxy(iBinder);
  }

  @Override
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    switch (paramInt1)
    {
    default:
      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
    // Answers the framework's descriptor query with the same string the proxy writes as its token.
    case INTERFACE_TRANSACTION:
      paramParcel2.writeString("com.tencent.gamemoment.screen.IRecordClient");
      return true;
    case 1:
      // enforceInterface throws if the incoming token differs from this descriptor, before any
      // argument is read.
      paramParcel1.enforceInterface("com.tencent.gamemoment.screen.IRecordClient");
      notifyRecordStart(paramParcel1.readString());
      // writeNoException marks the reply, so the proxy's readException returns normally.
      paramParcel2.writeNoException();
      return true;
    case 2:
      paramParcel1.enforceInterface("com.tencent.gamemoment.screen.IRecordClient");
      notifyRecordFinish(paramParcel1.readInt(), paramParcel1.readString(), paramParcel1.readInt(), paramParcel1.readString());
      paramParcel2.writeNoException();
      return true;
    case 3:
      paramParcel1.enforceInterface("com.tencent.gamemoment.screen.IRecordClient");
      notifyEnterClip(paramParcel1.readString());
      paramParcel2.writeNoException();
      return true;
    case 4:
      paramParcel1.enforceInterface("com.tencent.gamemoment.screen.IRecordClient");
      notifyClipFinish(paramParcel1.readInt(), paramParcel1.readString(), paramParcel1.readString(), paramParcel1.readInt(), paramParcel1.readString(), paramParcel1.readString(), paramParcel1.readString());
      paramParcel2.writeNoException();
      return true;
    case 5:
      paramParcel1.enforceInterface("com.tencent.gamemoment.screen.IRecordClient");
      // Any non-zero int decodes as true, the inverse of the proxy writing 1 or 0.
      setRecording(paramParcel1.readInt() != 0);
      paramParcel2.writeNoException();
      return true;
    case 6:
      paramParcel1.enforceInterface("com.tencent.gamemoment.screen.IRecordClient");
      notifyOomAdjAccessResult(paramParcel1.readInt());
      paramParcel2.writeNoException();
      return true;
    case 7:
      paramParcel1.enforceInterface("com.tencent.gamemoment.screen.IRecordClient");
      reportRecordFailDeviceInfo();
      paramParcel2.writeNoException();
      return true;
    // Case 8 has no body and falls out of the switch. Every other case returns, so the code after
    // the switch runs only for code 8.
    case 8:
    }
    paramParcel1.enforceInterface("com.tencent.gamemoment.screen.IRecordClient");
    reportRootRecordErrorCode(paramParcel1.readInt());
    paramParcel2.writeNoException();
    return true;
  }
}
