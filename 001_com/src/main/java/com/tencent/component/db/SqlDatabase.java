/*
 * SQL operations the database layer needs: statements with or without bind arguments, inserts, raw
 * queries, transactions, and close and open checks.
 */
package com.tencent.component.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface SqlDatabase {

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    void close();

    long insert(String table, String nullColumnHack, ContentValues values);

    Cursor rawQuery(String sql, String[] selectionArgs);

    boolean isOpen();

    public void beginTransaction();

    public void endTransaction();
}
