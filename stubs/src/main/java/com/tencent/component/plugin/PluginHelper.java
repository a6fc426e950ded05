package com.tencent.component.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the plug-in host's PluginHelper (the host program is not part of this project):
 * the host services one plug-in may use - the host's API version, starting activities and
 * screens, and running the plug-in's leaf services.
 */
public class PluginHelper {

    private final PluginManager manager;

    private final Map<String, LeafService> services = new HashMap<String, LeafService>();

    private int nextStartId = 1;

    PluginHelper(PluginManager manager) {
        this.manager = manager;
    }

    /**
     * @return the host's plug-in API version
     */
    public int currentVersion() {
        return manager.getPlatformVersion();
    }

    public void startActivity(Context context, Plugin plugin, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the plug-in screen (a {@link PluginFragment} class) in the host's activity.
     */
    public void startActivity(Context context, String pluginId, String fragmentClass, Intent intent) {
        Intent start = new Intent(context, PluginFragmentActivity.class);
        start.putExtra(PluginFragmentActivity.EXTRA_FRAGMENT, fragmentClass);
        start.putExtra(PluginFragmentActivity.EXTRA_PLUGIN_ID, pluginId);
        if (intent != null && intent.getExtras() != null) {
            start.putExtras(intent.getExtras());
        }
        if (!(context instanceof android.app.Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }

    /**
     * Creates the plug-in's service by class name on its first start, then hands it the start;
     * runs on the calling thread.
     */
    public void startLeafService(Context context, PluginInfo info, String serviceClass, Bundle extras) {
        LeafService service;
        int startId;
        synchronized (services) {
            service = services.get(serviceClass);
            if (service == null) {
                try {
                    service = (LeafService) Class.forName(serviceClass).newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("cannot create leaf service " + serviceClass, e);
                }
                service.attach(context, this);
                services.put(serviceClass, service);
                service.onCreate();
            }
            startId = nextStartId++;
        }
        Intent intent = new Intent();
        intent.setClassName(context, serviceClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        service.start(intent, startId);
    }

    void stopLeafService(LeafService service) {
        boolean removed;
        synchronized (services) {
            removed = services.values().remove(service);
        }
        if (removed) {
            service.onDestroy();
        }
    }
}
