/*
 * Maps entities of one class to rows of one SQLite table, building SQL text from TableInfo's id
 * and column mappings and reading rows back through CursorUtils. Every database access goes
 * through getDatabase, which throws once close() has been called and runs checkTable until it has
 * once succeeded. Writes list names and values side by side via collect, then turn them into
 * REPLACE, INSERT, UPDATE or DELETE statements, matching entities by their id columns through
 * idWhere. Write and query methods lock on this instance, so saveAll's calls into saveOrUpdate
 * re-enter the same lock.
 */
package com.tencent.component.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.component.db.mapping.ColumnEntity;
import com.tencent.component.db.mapping.IdEntity;
import com.tencent.component.db.mapping.TableInfo;
import com.tencent.component.db.query.CursorUtils;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The entity manager of one table, created by DatabaseManager. The table is created on first use;
 * its @Table version is kept in "_table_version", and a changed version is reported to the
 * listener's onTableUpgrade / onTableDowngrade before the table is created again if missing.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DatabaseCallbacks<T> implements EntityManager<T> {

    /** Version changes of the database and of its tables. */
    public interface EntityListener {
        void onDatabaseUpgrade(SqlDatabase db, int oldVersion, int newVersion);

        void onDatabaseDowngrade(SqlDatabase db, int oldVersion, int newVersion);

        void onTableUpgrade(SqlDatabase db, String tableName, int oldVersion, int newVersion);

        /**
         * Same as onTableUpgrade, for a stored version higher than the current one.
         */
        void onTableDowngrade(SqlDatabase db, String tableName, int oldVersion, int newVersion);
    }

    /** Set by the manager that caches this entity. */
    public interface EntityCallback {
    }

    // One row per table name, keyed by name, holding the version last recorded for that table.
    private static final String VERSION_TABLE = "_table_version";
    // Extra TEXT column, present only for dynamic-class tables, holding each entity's runtime
    // class name.
    private static final String DYNAMIC_CLASS_COLUMN = "_reserved_dynamic_class";

    private final Class<T> entityClass;
    private final EntityListener listener;
    private final String dbName;
    private final String tableName;
    private final DatabaseOpener opener;
    private final DatabaseModule module;
    private final TableInfo tableInfo;
    private EntityCallback callback;
    private volatile boolean closed;
    // Set after checkTable has run once for this instance; read and written only inside the
    // synchronized getDatabase.
    private boolean tableChecked;

    public DatabaseCallbacks(Context context, Class<T> entityClass, EntityListener listener, String dbName,
            String tableName, ClassLoader classLoader, DatabaseOpener opener) {
        this.entityClass = entityClass;
        this.listener = listener;
        this.dbName = dbName;
        this.tableName = tableName;
        this.opener = opener;
        this.module = new DatabaseModule(this, tableName, classLoader);
        this.tableInfo = TableInfo.getInstance(entityClass, module);
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The manager then builds a new entity for this table on the next request. */
    public void close() {
        closed = true;
    }

    public void setCallback(EntityCallback callback) {
        this.callback = callback;
    }

    // If checkTable throws, tableChecked stays false and the next call tries again.
    private synchronized SqlDatabase getDatabase() {
        if (closed) {
            throw new IllegalStateException("entity manager of " + dbName + "/" + tableName + " is closed");
        }
        SqlDatabase db = opener.getDatabase();
        if (!tableChecked) {
            checkTable(db);
            tableChecked = true;
        }
        return db;
    }

    private void checkTable(SqlDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE + " (name TEXT PRIMARY KEY, version INTEGER)");
        int newVersion = tableInfo.getVersion();
        // -1 means no version row yet, i.e. the table was never recorded, so no listener is told.
        int oldVersion = -1;
        Cursor c = db.rawQuery("SELECT version FROM " + VERSION_TABLE + " WHERE name = ?", new String[]{tableName});
        try {
            if (c.moveToFirst()) {
                oldVersion = c.getInt(0);
            }
        } finally {
            c.close();
        }
        // e.g. stored 2 and current 3 call onTableUpgrade(db, name, 2, 3); stored 3 and current 2
        // call onTableDowngrade.
        if (oldVersion != -1 && oldVersion != newVersion && listener != null) {
            if (oldVersion < newVersion) {
                listener.onTableUpgrade(db, tableName, oldVersion, newVersion);
            } else {
                listener.onTableDowngrade(db, tableName, oldVersion, newVersion);
            }
        }
        db.execSQL(createTableSql());
        // The row is written only on first use or a version change; REPLACE overwrites the old row
        // because name is the primary key.
        if (oldVersion != newVersion) {
            db.execSQL("REPLACE INTO " + VERSION_TABLE + " (name, version) VALUES (?, ?)",
                    new Object[]{tableName, newVersion});
        }
    }

    private String createTableSql() {
        // e.g. an auto-increment id "id" and a non-nullable column "title" of type TEXT give
        // "CREATE TABLE IF NOT EXISTS t (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT
        // NULL)".
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        ArrayList<IdEntity> ids = tableInfo.getIds();
        ArrayList<String> defs = new ArrayList<String>();
        ArrayList<String> keys = new ArrayList<String>();
        IdEntity autoId = autoIncrementId();
        if (ids != null) {
            for (IdEntity id : ids) {
                // The auto-increment id is the row's primary key by itself; other ids become plain
                // columns and enter the composite key only when there is no auto-increment id.
                if (id == autoId) {
                    defs.add(id.getColumnName() + " INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    defs.add(id.getColumnName() + " " + id.getColumnType());
                    keys.add(id.getColumnName());
                }
            }
        }
        for (ColumnEntity column : tableInfo.columnMap.values()) {
            defs.add(column.getColumnName() + " " + column.getColumnType()
                    + (column.isUnique() ? " UNIQUE" : "") + (column.isNullable() ? "" : " NOT NULL"));
        }
        if (tableInfo.isDynamicClass()) {
            defs.add(DYNAMIC_CLASS_COLUMN + " TEXT");
        }
        // e.g. ids a and b with no auto-increment id add "PRIMARY KEY (a, b)".
        if (autoId == null && !keys.isEmpty()) {
            defs.add("PRIMARY KEY (" + join(keys, "", ", ") + ")");
        }
        return sql.append(join(defs, "", ", ")).append(")").toString();
    }

    // The first id marked auto-increment, or null; saveOrUpdate uses it to choose between INSERT
    // and REPLACE.
    private IdEntity autoIncrementId() {
        ArrayList<IdEntity> ids = tableInfo.getIds();
        if (ids != null) {
            for (IdEntity id : ids) {
                if (id.isAutoIncrement()) {
                    return id;
                }
            }
        }
        return null;
    }

    /** Adds the ids that have a value, and the named columns (all when none are named). */
    private void collect(T entity, List<String> names, List<Object> values, boolean withIds, String... only) {
        if (withIds && tableInfo.getIds() != null) {
            for (IdEntity id : tableInfo.getIds()) {
                Object value = id.getDbValue(entity);
                // Ids without a value are left out, so an unset auto-increment id is filled in by
                // SQLite on insert.
                if (value != null) {
                    names.add(id.getColumnName());
                    values.add(value);
                }
            }
        }
        for (ColumnEntity column : tableInfo.columnMap.values()) {
            // Names in only are matched against column names exactly, case included; ids are never
            // limited by only.
            if (only == null || only.length == 0 || contains(only, column.getColumnName())) {
                names.add(column.getColumnName());
                values.add(column.getDbValue(entity));
            }
        }
        // Added even when only names some columns, so an update also rewrites the stored class
        // name.
        if (tableInfo.isDynamicClass()) {
            names.add(DYNAMIC_CLASS_COLUMN);
            values.add(entity.getClass().getName());
        }
    }

    /** "id1 = ? AND id2 = ?" with the entity's id values, or null when it has no id value. */
    private String idWhere(T entity, List<Object> args) {
        ArrayList<String> parts = new ArrayList<String>();
        if (tableInfo.getIds() != null) {
            for (IdEntity id : tableInfo.getIds()) {
                Object value = id.getDbValue(entity);
                // A single missing id value leaves the entity with no row to address, so update
                // and delete then do nothing.
                if (value == null) {
                    return null;
                }
                parts.add(id.getColumnName() + " = ?");
                args.add(value);
            }
        }
        // e.g. ids a = 1 and b = 2 give "a = ? AND b = ?" with args [1, 2]; a table without ids
        // also gives null.
        return parts.isEmpty() ? null : join(parts, "", " AND ");
    }

    @Override
    public synchronized void saveOrUpdate(T entity) {
        if (entity == null) {
            return;
        }
        SqlDatabase db = getDatabase();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        collect(entity, names, values, true);
        IdEntity autoId = autoIncrementId();
        // An auto-increment id without a value means a new row: insert it and let SQLite choose
        // the id.
        if (autoId != null && autoId.getDbValue(entity) == null) {
            long rowId = db.insert(tableName, null, toContentValues(names, values));
            // -1 is taken as a failed insert, and the entity's id then stays unset.
            if (rowId != -1) {
                autoId.setId(entity, rowId);
            }
        } else {
            // One placeholder per collected name, e.g. three names give "?, ?, ?".
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                marks.append(i == 0 ? "?" : ", ?");
            }
            // REPLACE deletes any row that clashes on the primary key or a UNIQUE column and
            // inserts this one in its place.
            db.execSQL("REPLACE INTO " + tableName + " (" + join(names, "", ", ") + ") VALUES (" + marks + ")",
                    values.toArray());
        }
    }

    @Override
    public synchronized void saveAll(List<T> entities) {
        if (entities == null) {
            return;
        }
        SqlDatabase db = getDatabase();
        // The loop runs inside one transaction; null entries are skipped by saveOrUpdate.
        db.beginTransaction();
        try {
            for (T entity : entities) {
                saveOrUpdate(entity);
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void update(T entity, String... columnNames) {
        if (entity == null) {
            return;
        }
        ArrayList<Object> whereArgs = new ArrayList<Object>();
        // Built first, so an entity without a full id returns before any column is read.
        String where = idWhere(entity, whereArgs);
        if (where == null) {
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        collect(entity, names, values, false, columnNames);
        // Nothing to set when no named column exists and the table has no class-name column.
        if (names.isEmpty()) {
            return;
        }
        // Where args follow the SET values, matching the order of the ? marks; e.g. update(e,
        // "title") runs "UPDATE t SET title = ? WHERE id = ?" with [title, id].
        values.addAll(whereArgs);
        getDatabase().execSQL("UPDATE " + tableName + " SET " + join(names, " = ?", ", ") + " WHERE " + where,
                values.toArray());
    }

    @Override
    public synchronized void delete(T entity) {
        if (entity == null) {
            return;
        }
        ArrayList<Object> args = new ArrayList<Object>();
        String where = idWhere(entity, args);
        if (where != null) {
            getDatabase().execSQL("DELETE FROM " + tableName + " WHERE " + where, args.toArray());
        }
    }

    @Override
    public synchronized void delete(WhereBuilder where) {
        if (where == null) {
            return;
        }
        // The builder's text form is the WHERE clause, and its args fill the ? marks.
        getDatabase().execSQL("DELETE FROM " + tableName + " WHERE " + where, where.getArgs());
    }

    @Override
    public synchronized void deleteAll() {
        getDatabase().execSQL("DELETE FROM " + tableName);
    }

    @Override
    public List<T> findAll() {
        return findAll(null);
    }

    @Override
    public List<T> findAll(Selector selector) {
        return query(selector, false);
    }

    @Override
    public T findFirst(Selector selector) {
        List<T> list = query(selector, true);
        // null when no row matches or the first row could not be turned into an entity.
        return list.isEmpty() ? null : list.get(0);
    }

    private synchronized List<T> query(Selector selector, boolean first) {
        SqlDatabase db = getDatabase();
        String sql = "SELECT * FROM " + tableName;
        String[] args = null;
        // Only the selector's where clause reaches the SQL; a null selector or where reads the
        // whole table.
        WhereBuilder where = selector == null ? null : selector.getWhere();
        if (where != null) {
            sql += " WHERE " + where;
            Object[] values = where.getArgs();
            args = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                // rawQuery takes strings only, so each arg is passed as its String.valueOf, e.g.
                // 5L becomes "5", while null stays null.
                args[i] = values[i] == null ? null : String.valueOf(values[i]);
            }
        }
        if (first) {
            // Appended after WHERE, as SQL requires; findFirst relies on it to read a single row.
            sql += " LIMIT 1";
        }
        ArrayList<T> result = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                T entity = CursorUtils.fromCursor(cursor, entityClass, module);
                // Rows CursorUtils turns into null are dropped, so the result may be shorter than
                // the row count.
                if (entity != null) {
                    result.add(entity);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static ContentValues toContentValues(List<String> names, List<Object> values) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            Object value = values.get(i);
            // Each value goes into the ContentValues put overload of its own type, with null
            // handled first.
            if (value == null) {
                cv.putNull(name);
            } else if (value instanceof String) {
                cv.put(name, (String) value);
            } else if (value instanceof Long) {
                cv.put(name, (Long) value);
            } else if (value instanceof Integer) {
                cv.put(name, (Integer) value);
            } else if (value instanceof Short) {
                cv.put(name, (Short) value);
            } else if (value instanceof Byte) {
                cv.put(name, (Byte) value);
            } else if (value instanceof Double) {
                cv.put(name, (Double) value);
            } else if (value instanceof Float) {
                cv.put(name, (Float) value);
            } else if (value instanceof Boolean) {
                cv.put(name, (Boolean) value);
            } else if (value instanceof byte[]) {
                cv.put(name, (byte[]) value);
            } else {
                // Any other type is stored as its String.valueOf text.
                cv.put(name, String.valueOf(value));
            }
        }
        return cv;
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            // name comes from the column, so a null entry in names is simply no match.
            if (name.equals(n)) {
                return true;
            }
        }
        return false;
    }

    /** e.g. join([a, b], " = ?", ", ") gives "a = ?, b = ?". */
    private static String join(List<String> parts, String suffix, String separator) {
        // An empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts.get(i)).append(suffix);
        }
        return sb.toString();
    }
}
