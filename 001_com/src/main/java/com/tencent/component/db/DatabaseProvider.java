/*
 * Hands out one DatabaseProvider per database name and wraps Android's SQLiteOpenHelper behind the
 * SqlDatabase interface. Callers must call open before getDatabase, since getDatabase reads the
 * helper that open creates; later open calls are ignored. On a version change the helper defers to
 * an EntityListener or, lacking one, drops every table. A failed open is retried once after the
 * database file is deleted.
 */
package com.tencent.component.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.component.db.exception.DbCacheExceptionHandler;
import com.tencent.component.db.mapping.TableInfo;
import com.tencent.component.utils.IoUtils;
import com.tencent.component.utils.logging.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class DatabaseProvider
  implements DatabaseOpener
{
  private DatabaseOpenHelper helper;
  /**
   * Shared registry keyed by database name; entries are never removed.
   */
  private static ConcurrentHashMap<String, DatabaseProvider> instances;

  static
  {
    instances = new ConcurrentHashMap();
  }

  private DatabaseProvider()
  {
  }

  @Override
  public void open(Context context, String name, int version, DatabaseCallbacks.EntityListener listener)
  {
    // Only the first call builds the helper, so a different name or version passed later has no
    // effect.
    if (this.helper == null)
      this.helper = new DatabaseOpenHelper(context, name, null, version, listener);
  }

  @Override
  public SqlDatabase getDatabase()
  {
    // Each call wraps the database in a new adapter; if both open attempts in getWritableDatabase
    // fail, it gets null and the adapter constructor throws IllegalArgumentException.
    return new SqliteDatabaseAdapter(this.helper.getWritableDatabase());
  }

  public static DatabaseProvider getProvider(String dbName)
  {
    DatabaseProvider result = instances.get(dbName);
    // Double-checked: the lock is taken only on a miss, and the second lookup inside it keeps two
    // threads from creating separate providers for one name.
    if (result == null)
    {
      synchronized (DatabaseProvider.class)
      {
        result = instances.get(dbName);
        if (result == null)
        {
          result = new DatabaseProvider();
          instances.put(dbName, result);
        }
      }
    }
    return result;
  }

  public static class DatabaseOpenHelper extends SQLiteOpenHelper
  {
    private final String dbName;
    private DatabaseCallbacks.EntityListener listener;
    private final Context context;

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseCallbacks.EntityListener listener)
    {
      super(context, name, factory, version);
      this.dbName = name;
      this.context = context;
      this.listener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      if (this.listener != null)
        this.listener.onDatabaseUpgrade(new SqliteDatabaseAdapter(db), oldVersion, newVersion);
      else
        dropAllTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      if (this.listener != null)
        this.listener.onDatabaseDowngrade(new SqliteDatabaseAdapter(db), oldVersion, newVersion);
      else
        dropAllTables(db);
    }

    private static void dropAllTables(SQLiteDatabase db)
    {
      Cursor c = null;
      if (db != null)
      {
        try
        {
          // Every table listed in sqlite_master is dropped one by one; a failure on one table is
          // logged and the loop goes on.
          c = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table'", null);
          if (c != null)
            while (c.moveToNext())
            {
              try
              {
                String name = c.getString(0);
                db.execSQL("DROP TABLE IF EXISTS " + name);
                TableInfo.evictByTableName(name);
              }
              catch (Throwable t)
              {
                Logger.e("DBHelper", t.getMessage(), t);
              }
            }
        }
        finally
        {
          IoUtils.close(c);
        }
      }
    }

    @Override
    public SQLiteDatabase getWritableDatabase()
    {
      // Synchronized so one helper's open, delete and reopen sequence runs for one thread at a
      // time.
      synchronized (this)
      {
        SQLiteDatabase db = null;
        try
        {
          db = super.getWritableDatabase();
        }
        catch (Throwable exp)
        {
          // Delete the broken database file and try once more
          deleteDatabase();
          try
          {
            db = super.getWritableDatabase();
          }
          catch (Throwable exp2)
          {
            reportError(exp2);
          }
        }
        return db;
      }
    }

    public void deleteDatabase()
    {
      this.context.deleteDatabase(this.dbName);
    }

    private static void reportError(Throwable e)
    {
      try
      {
        // Any error from the handler itself is swallowed so reporting cannot throw out of
        // getWritableDatabase.
        DbCacheExceptionHandler.getInstance().handle(e);
      }
      catch (Throwable e2)
      {
      }
    }
  }
}
