/*
 * Client-side implementation of IRecordClient over a raw IBinder. Each method writes the interface
 * descriptor and its arguments into a Parcel taken from the pool, sends a synchronous transaction
 * with a fixed code, then reads back any exception the remote side reported. Fields carry no tags
 * and are read by position, so the codes and write order must match RecordClientStub.onTransact
 * exactly. Both Parcels are recycled in finally blocks whether the call returns or throws.
 */
package com.tencent.record.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RecordClientProxy
  implements IRecordClient
{
  /**
   * The remote binder handed in by RecordClientStub.asInterface; it is set only in the
   * constructor.
   */
  private IBinder binder;

  RecordClientProxy(IBinder paramIBinder)
  {
    this.binder = paramIBinder;
  }

  @Override
  public IBinder asBinder()
  {
    return this.binder;
  }

  @Override
  public void notifyClipFinish(int paramInt1, String paramString1, String paramString2, int paramInt2, String paramString3, String paramString4, String paramString5)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      // The token lets the receiver's enforceInterface reject a parcel meant for another
      // interface.
      localParcel1.writeInterfaceToken("com.tencent.gamemoment.screen.IRecordClient");
      localParcel1.writeInt(paramInt1);
      localParcel1.writeString(paramString1);
      localParcel1.writeString(paramString2);
      localParcel1.writeInt(paramInt2);
      localParcel1.writeString(paramString3);
      localParcel1.writeString(paramString4);
      localParcel1.writeString(paramString5);
      // Code 4 pairs with case 4 in the stub, which reads int, string, string, int, string,
      // string, string in that order. Flag 0 makes the call block until the reply arrives.
      this.binder.transact(4, localParcel1, localParcel2, 0);
      // If the remote method wrote an exception into the reply, it is rethrown here; otherwise
      // this just consumes the no-exception marker.
      localParcel2.readException();
      return;
    }
    finally
    {
      // Runs on success and on exceptions, so both pooled Parcels are returned either way.
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public void notifyEnterClip(String paramString)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.tencent.gamemoment.screen.IRecordClient");
      localParcel1.writeString(paramString);
      // Code 3 carries a single string, which the stub's case 3 reads back.
      this.binder.transact(3, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public void notifyOomAdjAccessResult(int paramInt)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.tencent.gamemoment.screen.IRecordClient");
      localParcel1.writeInt(paramInt);
      // Code 6 carries one int and pairs with the stub's case 6.
      this.binder.transact(6, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public void notifyRecordFinish(int paramInt1, String paramString1, int paramInt2, String paramString2)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.tencent.gamemoment.screen.IRecordClient");
      localParcel1.writeInt(paramInt1);
      localParcel1.writeString(paramString1);
      localParcel1.writeInt(paramInt2);
      localParcel1.writeString(paramString2);
      // Code 2 carries int, string, int, string, matching the read order in the stub's case 2.
      this.binder.transact(2, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public void notifyRecordStart(String paramString)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.tencent.gamemoment.screen.IRecordClient");
      localParcel1.writeString(paramString);
      // Code 1 carries one string.
      this.binder.transact(1, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public void reportRecordFailDeviceInfo()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.tencent.gamemoment.screen.IRecordClient");
      // Code 7 carries only the interface token and no arguments.
      this.binder.transact(7, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public void reportRootRecordErrorCode(int paramInt)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.tencent.gamemoment.screen.IRecordClient");
      localParcel1.writeInt(paramInt);
      // Code 8 is handled by the code after the stub's switch.
      this.binder.transact(8, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public void setRecording(boolean paramBoolean)
    throws RemoteException
  {
    // The boolean travels as an int: true becomes 1 and false stays 0, and the stub treats any
    // non-zero value as true.
    int i = 0;
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.tencent.gamemoment.screen.IRecordClient");
      if (paramBoolean)
        i = 1;
      localParcel1.writeInt(i);
      // Code 5 pairs with the stub's case 5.
      this.binder.transact(5, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
}
