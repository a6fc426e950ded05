package com.tencent.component.plugin;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

/**
 * Stand-in for the plug-in host's LeafService (the host program is not part of this project): a
 * plug-in service that {@link PluginHelper#startLeafService} creates by class name and drives.
 */
public abstract class LeafService extends ContextWrapper {

    private PluginHelper helper;

    private int lastStartId;

    public LeafService() {
        super(null);
    }

    final void attach(Context base, PluginHelper helper) {
        attachBaseContext(base);
        this.helper = helper;
    }

    final int start(Intent intent, int startId) {
        lastStartId = startId;
        return onStartCommand(intent, 0, startId);
    }

    public void onCreate() {
    }

    public void onStart(Intent intent, int startId) {
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return Service.START_NOT_STICKY;
    }

    public void onDestroy() {
    }

    /**
     * Stops the service unless a later start has come in since the one given.
     */
    public final void stopSelf(int startId) {
        if (startId == lastStartId && helper != null) {
            helper.stopLeafService(this);
        }
    }
}
