/*
 * Callback for RecordClientManager's bindService. On connect it stores the client under LOCK and
 * then drains the queued tasks; on disconnect it clears the client, so later calls queue their
 * task and bind again.
 */
package com.tencent.record.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.component.utils.log.LogUtil;

final class RecordServiceConnection
  implements ServiceConnection
{
  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    LogUtil.i(RecordClientManager.TAG, "onServiceConnected, is mainLooper:" + (Looper.myLooper() == Looper.getMainLooper()));
    synchronized (RecordClientManager.LOCK)
    {
      // Wrapping goes through asInterface, so a same-process binder is used directly and a remote
      // one gets a proxy.
      RecordClientManager.recordClient = RecordClientStub.asInterface(paramIBinder);
    }
    // Called after the client is set and the lock is released, so the drained tasks see the new
    // client when they run.
    RecordClientManager.doPendingRunnable();
  }

  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    LogUtil.w(RecordClientManager.TAG, "onServiceDisconnected");
    synchronized (RecordClientManager.LOCK)
    {
      RecordClientManager.recordClient = null;
      return;
    }
  }
}
