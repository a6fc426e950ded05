package com.tencent.component.plugin;

import android.content.Context;

import com.tencent.component.db.DatabaseCallbacks;

import java.util.HashMap;

/**
 * Stand-in for the plug-in host's PluginEntityManagerFactory: the same named plug-in database as
 * PluginDatabase, under the name the plug-in's newer classes use. Real SQLite through the
 * plug-in's com.tencent.component.db framework; keys are ignored (no encryption).
 */
public class PluginEntityManagerFactory extends PluginDatabase {
    private static final HashMap<String, PluginEntityManagerFactory> factories = new HashMap<String, PluginEntityManagerFactory>();

    private PluginEntityManagerFactory(Context context, int version, String dbName,
            DatabaseCallbacks.EntityListener listener) {
        super(context, version, dbName, listener);
    }

    public static PluginEntityManagerFactory getInstance(Context context, int version, String dbName,
            DatabaseCallbacks.EntityListener listener) {
        synchronized (factories) {
            PluginEntityManagerFactory factory = factories.get(dbName);
            if (factory == null) {
                factory = new PluginEntityManagerFactory(context, version, dbName, listener);
                factories.put(dbName, factory);
            }
            return factory;
        }
    }

    public static PluginEntityManagerFactory getInstance(Context context, int version, String dbName,
            DatabaseCallbacks.EntityListener listener, boolean encrypt, String key) {
        return getInstance(context, version, dbName, listener);
    }
}
