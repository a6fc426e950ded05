/*
 * Thin adapter forwarding SqlDatabase calls to one non-null SQLiteDatabase; every method delegates
 * directly except endTransaction, which marks success first.
 */
package com.tencent.component.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteDatabaseAdapter
  implements SqlDatabase
{
  private SQLiteDatabase database;

  public SqliteDatabaseAdapter(SQLiteDatabase database)
  {
    // Rejecting null here turns a failed open upstream into an immediate IllegalArgumentException
    // rather than a later NullPointerException.
    if (database == null)
      throw new IllegalArgumentException("SQLiteDatabase cannot be null!");
    this.database = database;
  }

  @Override
  public void close()
  {
    this.database.close();
  }

  @Override
  public void beginTransaction()
  {
    this.database.beginTransaction();
  }

  @Override
  public void endTransaction()
  {
    // SqlDatabase has no separate commit: ending a transaction commits it.
    this.database.setTransactionSuccessful();
    // Must follow beginTransaction; SQLiteDatabase throws IllegalStateException from
    // setTransactionSuccessful when no transaction is open.
    this.database.endTransaction();
  }

  @Override
  public Cursor rawQuery(String sql, String[] selectionArgs)
  {
    return this.database.rawQuery(sql, selectionArgs);
  }

  @Override
  public long insert(String table, String nullColumnHack, ContentValues values)
  {
    // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
    return this.database.insert(table, nullColumnHack, values);
  }

  @Override
  public void execSQL(String sql)
  {
    this.database.execSQL(sql);
  }

  @Override
  public void execSQL(String sql, Object[] bindArgs)
  {
    this.database.execSQL(sql, bindArgs);
  }

  @Override
  public boolean isOpen()
  {
    return this.database.isOpen();
  }
}
