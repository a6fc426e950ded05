package com.tencent.component.plugin;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the plug-in host's PluginManager (the host program is not part of this project):
 * loads a plug-in by its info (creates its Plugin class, gives it its context, helper and info,
 * creates and starts it) and hands out its commander.
 */
public class PluginManager {

    /** The host plug-in API version this stand-in offers. */
    public static final int PLATFORM_VERSION = 300;

    private static PluginManager sInstance;

    private final Context context;

    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

    private PluginManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginManager(context);
        }
        return sInstance;
    }

    public static int getBasePlatformVersion() {
        return PLATFORM_VERSION;
    }

    int getPlatformVersion() {
        return PLATFORM_VERSION;
    }

    /**
     * Whether the game carries the engine-side recording SDK (its Unity player).
     */
    public boolean isSdkSupported() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Creates, attaches, creates and starts the plug-in once; later calls return the same one.
     */
    public synchronized Plugin loadPlugin(PluginInfo info) {
        Plugin plugin = plugins.get(info.pluginId);
        if (plugin != null) {
            return plugin;
        }
        try {
            plugin = (Plugin) Class.forName(info.pluginClass).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create plugin " + info.pluginClass, e);
        }
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        }
        plugins.put(info.pluginId, plugin);
        plugin.attach(new PluginContextWrapper(context), info, new PluginHelper(this), this);
        plugin.onCreate();
        plugin.onStart();
        return plugin;
    }

    public PluginCommander getPluginCommander(String pluginId) {
        Plugin plugin;
        synchronized (this) {
            plugin = plugins.get(pluginId);
        }
        return plugin != null ? plugin.getPluginCommander() : null;
    }
}
