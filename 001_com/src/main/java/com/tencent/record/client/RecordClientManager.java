/*
 * Static entry points that deliver recording events to a remote record client service. Each public
 * method wraps its arguments in a task Runnable. If the cached binder is live, the task runs at
 * once on the caller's thread; otherwise it is queued and a bind is requested. When the bind
 * completes, RecordServiceConnection sets recordClient under LOCK and calls doPendingRunnable,
 * which posts the queued tasks in arrival order. Every task reads recordClient itself, so a task
 * that runs after a disconnect does nothing.
 */
package com.tencent.record.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.SCRPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordClientManager
{
  static String TAG;
  /**
   * Guards the writes in RecordServiceConnection and the liveness check; the tasks read
   * recordClient without it.
   */
  static final Object LOCK;
  /**
   * A synchronized list, so single add, get and remove calls from different threads do not corrupt
   * it.
   */
  private static final List<Runnable> pendingRunnables = Collections.synchronizedList(new ArrayList());
  private static ServiceConnection serviceConnection;
  /**
   * Set on connect and cleared on disconnect; null means there is no usable client.
   */
  static IRecordClient recordClient = null;

  static
  {
    LOCK = new Object();
    serviceConnection = new RecordServiceConnection();
    TAG = "ScreenRecordClient|Qmi";
  }

  // Queued until the record client service is bound.
  private static void addPendingRunnable(Runnable paramRunnable)
  {
    pendingRunnables.add(paramRunnable);
  }

  private static void bindRecordClientService(Context paramContext)
  {
    LogUtil.d(TAG, "binderRecordClientService");
    try
    {
      // Setting the package makes the intent explicit. bindService rejects implicit service
      // intents on recent Android versions, and that exception would land in the catch below.
      Intent localIntent = new Intent("com.tencent.component.recordClient");
      localIntent.setPackage("com.tencent.gamemoment");
      // BIND_AUTO_CREATE starts the service if it is not running. A failure is only
      // logged, and the queued task stays pending.
      paramContext.bindService(localIntent, serviceConnection, Context.BIND_AUTO_CREATE);
      return;
    }
    catch (Exception localException)
    {
      LogUtil.e(TAG, "bindRecordClientService:" + localException);
    }
  }

  static void doPendingRunnable()
  {
    LogUtil.d(TAG, "doPendingRunnable");
    // The no-argument Handler attaches to the calling thread's Looper, so the tasks run on that
    // thread after this method returns. On a thread without a Looper the constructor throws.
    Handler localHandler = new Handler();
    while (!pendingRunnables.isEmpty())
    {
      // Post the head, then remove it. For example, with [start, finish] queued, start is posted
      // first, so the remote side sees events in call order.
      localHandler.post(pendingRunnables.get(0));
      pendingRunnables.remove(0);
      if (pendingRunnables.isEmpty())
        break;
    }
  }

  private static boolean isServiceAlive()
  {
    synchronized (LOCK)
    {
      // A client counts as alive only if it is set, its binder is alive, and a ping round-trip
      // succeeds. If any check fails, the caller takes the queue-and-bind path.
      if ((recordClient != null) && (recordClient.asBinder().isBinderAlive()) && (recordClient.asBinder().pingBinder()))
      {
        return true;
      }
      return false;
    }
  }

  public static void notifyClipFinish(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4, int paramInt1, int paramInt2)
  {
    LogUtil.i(TAG, "notifyClipFinish, context:" + paramContext + ", pkgName:" + paramString3 + ", gameName:" + paramString4);
    // Arguments are remapped: the second string becomes filePath, the last int resultCode, the
    // fourth string gameName, the third pkgName, the first int clipIndex and the first string
    // clipName.
    Runnable localObject = new ClipFinishTask(paramContext, paramString2, paramInt2, paramString4, paramString3, paramInt1, paramString1);
    // The task is queued before binding, so the connect callback finds it. Each call that finds
    // the service not alive issues another bind request.
    if (!isServiceAlive())
    {
      addPendingRunnable(localObject);
      bindRecordClientService(paramContext);
      return;
    }
    // Runs synchronously on the caller's thread, remote call included.
    localObject.run();
  }

  public static void notifyEnterClip(Context paramContext, String paramString1, String paramString2)
  {
    LogUtil.i(TAG, "notifyEnterClip, context:" + paramContext + ", pkgName:" + paramString1 + ", gameName:" + paramString2);
    Runnable localObject = new EnterClipTask(paramString2);
    if (!isServiceAlive())
    {
      addPendingRunnable(localObject);
      bindRecordClientService(paramContext);
      return;
    }
    localObject.run();
  }

  public static void notifyOomAdjAccessResult(int paramInt)
  {
    LogUtil.i(TAG, "notifyOomAdjAccessResult, resultCode:" + paramInt);
    Runnable localObject = new OomAdjResultTask(paramInt);
    if (!isServiceAlive())
    {
      addPendingRunnable(localObject);
      // There is no Context parameter here, so the bind uses the plugin singleton's context.
      bindRecordClientService(SCRPlugin.getInstance().getContext());
      return;
    }
    localObject.run();
  }

  public static void notifyRecordFinish(Context paramContext, String paramString1, int paramInt1, String paramString2, String paramString3, int paramInt2)
  {
    LogUtil.i(TAG, "notifyRecordFinish, context:" + paramContext + ", pkgName:" + paramString2 + ", gameName:" + paramString3);
    // The last int becomes the result code, the last string the game name, the first int the
    // duration and the first string the package name.
    Runnable localObject = new RecordFinishTask(paramInt2, paramString3, paramInt1, paramString1);
    if (!isServiceAlive())
    {
      addPendingRunnable(localObject);
      bindRecordClientService(paramContext);
      return;
    }
    localObject.run();
  }

  public static void notifyRecordStart(Context paramContext, String paramString1, String paramString2)
  {
    LogUtil.i(TAG, "notifyRecordStart, context:" + paramContext + ", pkgName:" + paramString1 + ", gameName:" + paramString2);
    Runnable localObject = new RecordStartTask(paramString2);
    if (!isServiceAlive())
    {
      addPendingRunnable(localObject);
      bindRecordClientService(paramContext);
      return;
    }
    localObject.run();
  }

  public static void reportRecordFailDeviceInfo()
  {
    LogUtil.i(TAG, "reportRecordFailDeviceInfo");
    LogUtil.flush();
    Runnable localObject = new FailDeviceInfoTask();
    if (!isServiceAlive())
    {
      addPendingRunnable(localObject);
      bindRecordClientService(SCRPlugin.getInstance().getContext());
      return;
    }
    localObject.run();
  }

  public static void reportRootRecordErrorCode(int paramInt)
  {
    LogUtil.i(TAG, "reportRootRecordErrorCode, resultCode:" + paramInt);
    Runnable localObject = new RootErrorCodeTask(paramInt);
    if (!isServiceAlive())
    {
      addPendingRunnable(localObject);
      bindRecordClientService(SCRPlugin.getInstance().getContext());
      return;
    }
    localObject.run();
  }
}
