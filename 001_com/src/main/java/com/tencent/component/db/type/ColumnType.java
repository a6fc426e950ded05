package com.tencent.component.db.type;

import android.database.Cursor;

/**
 * Converts one field type between its Java value and its SQLite column value.
 */
public interface ColumnType {

    /** Reads the raw column value, or null when the column is NULL. */
    Object getColumnValue(Cursor cursor, int index);

    /** Converts a raw column value to the field's value; the loader resolves stored classes. */
    Object toFieldValue(Object columnValue, ClassLoader loader);

    /** Converts a field value to the value that is bound in SQL. */
    Object toDbValue(Object fieldValue);

    /** The SQLite column type, e.g. "INTEGER". */
    String getColumnDbType();
}
