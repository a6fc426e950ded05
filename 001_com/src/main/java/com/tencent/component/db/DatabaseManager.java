/*
 * Keeps one manager per database name, each opening its database through a DatabaseOpener and
 * caching the DatabaseCallbacks entity for each table, keyed by database name, table name and
 * autoCreate flag. getInstance creates or reuses the manager and registers a listener. getEntity
 * returns a cached entity or builds a new one that shares the manager's opener, file name and
 * dispatch listener. Version-change events from the opener and from entities reach
 * dispatchListener, which forwards each one to every registered listener.
 */
package com.tencent.component.db;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.table.TableUtils;
import com.tencent.component.utils.AssertUtil;
import com.tencent.component.utils.DebugConfig;
import com.tencent.component.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;

public class DatabaseManager {
    /**
     * Replaces a null or empty database name in getInstance; Integer.MIN_VALUE makes it
     * "-2147483648".
     */
    private static final String DEFAULT_KEY = String.valueOf(Integer.MIN_VALUE);
    /**
     * Maps database name to manager; every read and write synchronizes on the map itself.
     */
    private static volatile HashMap<String, DatabaseManager> instances = new HashMap<String, DatabaseManager>();
    private final Context appContext;
    private String dbName;
    /**
     * File name handed to the opener and to entities: "db_" plus dbName in debuggable builds (e.g.
     * "db_chat"), otherwise StringUtils.hash of dbName.
     */
    private String dbFileName;
    private int version;
    private DatabaseOpener opener;
    /**
     * Keyed by cacheKey; only touched inside synchronized (tableCache) in getEntity.
     */
    private final HashMap<String, CachedEntity> tableCache = new HashMap<String, CachedEntity>();
    /**
     * Maps each entity back to its tableCache key; written together with tableCache under the same
     * lock.
     */
    private final HashMap<DatabaseCallbacks<?>, String> entityKeys = new HashMap<DatabaseCallbacks<?>, String>();
    /**
     * A set, so registering the same listener twice, or passing null repeatedly (which adds the
     * one defaultListener), keeps a single entry.
     */
    private final HashSet<DatabaseCallbacks.EntityListener> listeners = new HashSet<DatabaseCallbacks.EntityListener>();
    private final DefaultListener defaultListener = new DefaultListener();

    /**
     * Stores an entity with the table name and autoCreate flag it was built for; the constructor
     * asserts the entity is non-null.
     */
    static final class CachedEntity {
        public final DatabaseCallbacks entity;
        public final String tableName;
        public final boolean autoCreate;

        public CachedEntity(DatabaseCallbacks entity, String tableName, boolean autoCreate) {
            AssertUtil.assertTrue(entity != null);
            this.entity = entity;
            this.tableName = tableName;
            this.autoCreate = autoCreate;
        }
    }

    /**
     * Passed to the opener and to every entity; each event goes to a copy of the registered
     * listeners, skipping null entries.
     */
    private DatabaseCallbacks.EntityListener dispatchListener = new DatabaseCallbacks.EntityListener() {

        @Override
        public void onDatabaseUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
            // Iterating over a copy lets callbacks run outside the lock and add listeners without
            // disturbing this loop.
            for (DatabaseCallbacks.EntityListener listener : snapshotListeners()) {
                if (listener != null) {
                    listener.onDatabaseUpgrade(db, oldVersion, newVersion);
                }
            }
        }

        @Override
        public void onDatabaseDowngrade(SqlDatabase db, int oldVersion, int newVersion) {
            for (DatabaseCallbacks.EntityListener listener : snapshotListeners()) {
                if (listener != null) {
                    listener.onDatabaseDowngrade(db, oldVersion, newVersion);
                }
            }
        }

        @Override
        public void onTableUpgrade(SqlDatabase db, String tableName, int oldVersion, int newVersion) {
            for (DatabaseCallbacks.EntityListener listener : snapshotListeners()) {
                if (listener != null) {
                    listener.onTableUpgrade(db, tableName, oldVersion, newVersion);
                }
            }
        }

        @Override
        public void onTableDowngrade(SqlDatabase db, String tableName, int oldVersion, int newVersion) {
            for (DatabaseCallbacks.EntityListener listener : snapshotListeners()) {
                if (listener != null) {
                    listener.onTableDowngrade(db, tableName, oldVersion, newVersion);
                }
            }
        }
    };

    /**
     * Used when getInstance gets no listener: a table whose @Table version changed is dropped, so
     * that its entity creates it again with the current columns.
     */
    private static final class DefaultListener implements DatabaseCallbacks.EntityListener {

        @Override
        public void onDatabaseUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onDatabaseDowngrade(SqlDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onTableUpgrade(SqlDatabase db, String tableName, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }

        @Override
        public void onTableDowngrade(SqlDatabase db, String tableName, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    /**
     * Shared by every entity built in getEntity; it overrides no method.
     */
    private DatabaseCallbacks.EntityCallback entityCallback = new DatabaseCallbacks.EntityCallback() {
    };

    private DatabaseManager(Context context, int version, String dbName, DatabaseOpener opener) {
        // The application context is kept because the manager stays in the static instances map.
        this.appContext = context.getApplicationContext();
        this.dbName = dbName;
        if (DebugConfig.isDebuggable()) {
            this.dbFileName = "db_" + dbName;
        } else {
            this.dbFileName = StringUtils.hash(dbName);
        }
        this.version = version;
        // When no opener is given, the provider is looked up by the logical dbName, not the file
        // name.
        if (opener == null) {
            opener = DatabaseProvider.getProvider(dbName);
        }
        opener.open(appContext, dbFileName, this.version, dispatchListener);
        this.opener = opener;
    }

    public void addListener(DatabaseCallbacks.EntityListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.add(listener);
            } else {
                listeners.add(defaultListener);
            }
        }
    }

    /**
     * The copy is made under the lock, so it matches some consistent state of the set.
     */
    private HashSet<DatabaseCallbacks.EntityListener> snapshotListeners() {
        synchronized (listeners) {
            return new HashSet<DatabaseCallbacks.EntityListener>(listeners);
        }
    }

    public <T> DatabaseCallbacks<T> getEntity(Class<T> clazz, String tableName, ClassLoader classLoader, boolean autoCreate) {
        if (clazz == null) {
            throw new RuntimeException("invalid Entity class: null");
        }

        // The final name comes from the class and the given name; an empty result is rejected
        // below.
        tableName = TableUtils.getTableName(clazz, tableName);
        if (TextUtils.isEmpty(tableName)) {
            throw new RuntimeException("invalid table name: " + tableName);
        }

        synchronized (tableCache) {
            final String key = cacheKey(dbName, tableName, autoCreate);
            CachedEntity  cachedEntity = tableCache.get(key);

            // If the same key was cached for a different class, the entry is dropped and rebuilt
            // for clazz.
            if (cachedEntity != null && cachedEntity.entity != null
                    && cachedEntity.entity.getEntityClass() != clazz) {
                cachedEntity = null;
            }

            // A closed entity is also replaced, so callers never get a closed one back from the
            // cache.
            if (cachedEntity == null || cachedEntity.entity == null || cachedEntity.entity.isClosed()) {
                // A null loader falls back to the loader that loaded this manager.
                if (classLoader == null) {
                    classLoader = getClass().getClassLoader();
                }
                DatabaseCallbacks<?> entity = new DatabaseCallbacks(appContext, clazz, dispatchListener, dbFileName,
                        tableName, classLoader, opener);
                entity.setCallback(entityCallback);
                cachedEntity = new CachedEntity(entity, tableName, autoCreate);
                tableCache.put(key, cachedEntity);
                entityKeys.put(entity, key);
            }
            return (DatabaseCallbacks<T>) cachedEntity.entity;
        }
    }

    /**
     * For example, ("chat", "user", true) gives "chat_user_true", so the same table requested with
     * autoCreate true and false gets two entities.
     */
    private static String cacheKey(String dbName, String tableName, boolean autoCreate) {
        return dbName + "_" + tableName + "_" + autoCreate;
    }

    /**
     * version and opener are used only when the first manager for a name is created; the listener
     * is added on every call, and null adds defaultListener.
     */
    public static DatabaseManager getInstance(Context context, final int version, String dbName,
            DatabaseOpener opener, DatabaseCallbacks.EntityListener listener) {
        DatabaseManager manager;
        if (TextUtils.isEmpty(dbName)) {
            dbName = DEFAULT_KEY;
        }

        synchronized (instances) {
            manager = instances.get(dbName);
        }
        if (manager == null) {
            // Checking again inside the lock means two racing callers still create only one
            // manager per name.
            synchronized (instances) {
                manager = instances.get(dbName);
                if (manager == null) {
                    manager = new DatabaseManager(context, version, dbName, opener);
                    instances.put(dbName, manager);
                }
            }
        }
        manager.addListener(listener);
        return manager;
    }
}
