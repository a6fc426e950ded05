/*
 * Runs each start request's intent on one background HandlerThread, one at a time in arrival
 * order, as a plugin service that offers no binding. onCreate starts the thread and its handler,
 * and onStart queues the intent together with its startId. The handler calls the subclass's
 * onHandleIntent, then stopSelf(startId), which stops the service only once the most recent start
 * has been handled.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.component.plugin.LeafService;

public abstract class MyIntentService extends LeafService {

    private boolean redeliver;

    private volatile Looper looper;
    private volatile ServiceHandler serviceHandler;
    private String threadName;

    public MyIntentService(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread("IntentService[" + threadName + "]");
        handlerThread.start();

        looper = handlerThread.getLooper();
        serviceHandler = new ServiceHandler(looper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("MyIntentService", "onStart startId " + startId);
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // With redelivery the intent is sent again after the process is killed; otherwise the
        // service is not restarted.
        return redeliver ? Service.START_REDELIVER_INTENT : Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any intents still queued.
        looper.quit();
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
            stopSelf(msg.arg1);
        }
    }
}
