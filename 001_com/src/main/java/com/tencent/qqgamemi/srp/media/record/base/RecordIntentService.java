/*
 * Runs each start request on a single background thread, one at a time in arrival order. onCreate
 * starts a HandlerThread and binds a handler to its looper. onStart queues the intent and start id
 * as one message. The handler passes the intent to the subclass's onHandleIntent, then calls
 * stopSelf with that id. onDestroy quits the looper.
 */
package com.tencent.qqgamemi.srp.media.record.base;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.component.plugin.LeafService;

/**
 * 仿照 IntentService 的服务：
 * <ul>
 * <li>用一个工作线程按顺序处理所有的启动请求</li>
 * <li>每个请求在 {@link #onHandleIntent(Intent)} 中处理，处理完后调用 {@link #stopSelf(int)}</li>
 * </ul>
 * onBind() 返回 null，不支持绑定。
 */
public abstract class RecordIntentService extends LeafService {

    private volatile Looper serviceLooper;
    private volatile ServiceHandler handler;
    private String workerName;
    private boolean redeliver;

    /**
     * @param name 工作线程名，主要用于调试
     */
    public RecordIntentService(String name) {
        super();
        workerName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + workerName + "]");
        thread.start();

        // getLooper blocks until the started thread has prepared its looper, so the handler can
        // only be built after start().
        serviceLooper = thread.getLooper();
        handler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("RecordIntentService", "onStart startId " + startId);
        // The handler is set in onCreate, so this path needs onCreate to have run first.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    /**
     * redeliver 为 true 时返回 START_REDELIVER_INTENT，否则返回 START_NOT_STICKY。
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting ends the worker thread; any intents still queued are dropped unhandled.
        serviceLooper.quit();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent intent);

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
            // stopSelf(startId) stops the service only when this id is the latest start, so a
            // request queued behind this one keeps it running.
            stopSelf(msg.arg1);
        }
    }
}
