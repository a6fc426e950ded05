package com.tencent.component.plugin;

import android.content.Context;

import com.tencent.component.db.DatabaseCallbacks;
import com.tencent.component.db.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the plug-in host's PluginDatabase: a plug-in's named SQLite database. It hands on
 * to the plug-in's own com.tencent.component.db framework (DatabaseManager, real SQLite). The
 * host's encrypted databases are opened unencrypted here: the key arguments are ignored.
 */
public class PluginDatabase {
    private static final HashMap<String, PluginDatabase> instances = new HashMap<String, PluginDatabase>();

    private final DatabaseManager manager;
    private final ArrayList<DatabaseCallbacks<?>> entities = new ArrayList<DatabaseCallbacks<?>>();

    PluginDatabase(Context context, int version, String dbName, DatabaseCallbacks.EntityListener listener) {
        manager = DatabaseManager.getInstance(context, version, dbName, null, listener);
    }

    public static PluginDatabase getInstance(Context context, int version, String dbName,
            DatabaseCallbacks.EntityListener listener) {
        synchronized (instances) {
            PluginDatabase db = instances.get(dbName);
            if (db == null) {
                db = new PluginDatabase(context, version, dbName, listener);
                instances.put(dbName, db);
            }
            return db;
        }
    }

    public static PluginDatabase getInstance(Context context, int version, String dbName,
            DatabaseCallbacks.EntityListener listener, boolean encrypt, String key) {
        return getInstance(context, version, dbName, listener);
    }

    public <T> DatabaseCallbacks<T> getEntityManager(Class<T> clazz, String tableName, ClassLoader classLoader) {
        DatabaseCallbacks<T> entity = manager.getEntity(clazz, tableName, classLoader, true);
        synchronized (entities) {
            if (!entities.contains(entity)) {
                entities.add(entity);
            }
        }
        return entity;
    }

    public <T> DatabaseCallbacks<T> getEntityManager(Class<T> clazz, String tableName, byte[] key,
            ClassLoader classLoader) {
        return getEntityManager(clazz, tableName, classLoader);
    }

    /** Closes the entity managers handed out; the next request builds new ones. */
    public void close(String dbName) {
        synchronized (entities) {
            for (DatabaseCallbacks<?> entity : entities) {
                entity.close();
            }
            entities.clear();
        }
    }

    /** Deletes the rows of every table handed out. */
    public void clear(String dbName) {
        synchronized (entities) {
            for (DatabaseCallbacks<?> entity : entities) {
                if (!entity.isClosed()) {
                    entity.deleteAll();
                }
            }
        }
    }
}
