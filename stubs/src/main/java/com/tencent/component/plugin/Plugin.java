package com.tencent.component.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

/**
 * Stand-in for the plug-in host's Plugin base class (the host program is not part of this
 * project). {@link PluginManager} creates the subclass, attaches its context, helper and info, and
 * runs its lifecycle.
 */
public abstract class Plugin {

    private Context context;

    private PluginInfo pluginInfo;

    private PluginHelper pluginHelper;

    private PluginManager pluginManager;

    final void attach(Context context, PluginInfo info, PluginHelper helper, PluginManager manager) {
        this.context = context;
        this.pluginInfo = info;
        this.pluginHelper = helper;
        this.pluginManager = manager;
        onAttach();
    }

    protected void onAttach() {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onStart(Intent intent) {
    }

    public void onEnterBackground() {
    }

    public void onStop() {
    }

    public void onBusinessLifeCycle(int type, Object data) {
    }

    public PluginCommander getPluginCommander() {
        return null;
    }

    public final Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context != null ? context.getResources() : null;
    }

    public final PluginInfo myPluginInfo() {
        return pluginInfo;
    }

    public final PluginHelper getPluginHelper() {
        return pluginHelper;
    }

    public final PluginManager getPluginManager() {
        return pluginManager;
    }
}
