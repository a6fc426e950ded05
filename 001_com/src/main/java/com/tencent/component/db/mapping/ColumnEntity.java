/*
 * Maps one reflected entity field to a database column. The constructor takes the column name from
 * the Column annotation or from the field name, and picks a ColumnType by the field's Java type.
 * readFromCursor and getDbValue convert values in each direction through that ColumnType. When no
 * type is registered for the field, values are read as plain strings and written as they are. The
 * unique and nullable flags are read lazily from the annotation and then cached.
 */
package com.tencent.component.db.mapping;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.component.db.type.ColumnType;
import com.tencent.component.db.type.ColumnTypes;
import com.tencent.component.db.annotation.Column;
import com.tencent.component.utils.logging.Logger;

import java.lang.reflect.Field;

@SuppressWarnings("rawtypes")
public class ColumnEntity<EntityType> {
	protected final Field field;
	protected final String columnName;
	protected final ColumnType columnType;    //数据库列字段类型
	
	private Column columnAnnotation;
	private final Class<EntityType> entityClass;

	private boolean uniqueLoaded;
	private boolean unique;

	private boolean nullableLoaded;
	private boolean nullable;

	public ColumnEntity(Class<EntityType> entityClass, Field field) {
		this.field = field;
		this.columnType = ColumnTypes.getColumnType(field.getType());
		// resolveColumnName on the next line reads this field, so it must be assigned first.
		this.columnAnnotation = field.getAnnotation(Column.class);
		this.columnName = resolveColumnName(field);
		this.entityClass = entityClass;
	}
	
	public void readFromCursor(EntityType entity, Cursor cursor, int index, ClassLoader loader) {
		// With no ColumnType the cell is read as a string and stored unchanged, which matches the
		// "TEXT" type that getColumnType reports for such fields. Reflection errors are logged and
		// leave the field as it was.
		Object columnValue = columnType != null ? columnType.getColumnValue(cursor, index) : cursor.getString(index);
		Object fieldValue = columnType != null ? columnType.toFieldValue(columnValue, loader) : columnValue;
		try {
			field.setAccessible(true);
			field.set(entity, fieldValue);
		} catch (Throwable e) {
			Logger.e("ColumnEntity", e.getMessage(), e);
		}
	}

	public Object getDbValue(EntityType entity) {
		Object fieldValue = getFieldValue(entity);
		// Without a ColumnType for the field, convertToDbValue looks up a type from the runtime
		// class of the value instead.
		return columnType != null ? columnType.toDbValue(fieldValue) : convertToDbValue(fieldValue);
	}
	
	public Object getFieldValue(EntityType entity) {
		Object fieldValue = null;
		// A null entity yields null without any reflection, and access failures are logged and
		// also yield null.
		if (entity != null) {
			try {
				field.setAccessible(true);
				fieldValue = field.get(entity);
			} catch (Throwable e) {
				Logger.e("ColumnEntity", e.getMessage(), e);
			}
		}
		return fieldValue;
	}

	protected String resolveColumnName(Field field) {
		if (columnAnnotation != null) {
			String columnName = columnAnnotation.name();
			if (!TextUtils.isEmpty(columnName)) {
				return normalizeColumnName(columnName); //兼容处理
			}
		}
		return normalizeColumnName(field.getName()); // 默认名字就是字段名
	}

	/**
	 * Modifies the name of the column, if the field name made the name of the column changed.
	 * @param columnName The name of the input fields.
	 * @return The name of the column is the name of the modified.
	 */
	protected static String normalizeColumnName(String columnName) {
		// The match ignores case, so "id", "Id" and "ID" all become "_id"; any other name passes
		// through unchanged.
		return "id".equalsIgnoreCase(columnName) ? "_id" : columnName;
	}

	static public boolean hasColumnAnnotation(Field field) {
		return field.getAnnotation(Column.class) != null;
	}
	
	public boolean isUnique() {
		// Only an annotated field caches its flag. Without the annotation, false is recomputed on
		// each call.
		if (!uniqueLoaded) {
			if (columnAnnotation != null) {
				unique = columnAnnotation.unique();
				uniqueLoaded = true;
			} else {
				unique = false;
			}
		}
		return unique;
	}
	
	public boolean isNullable() {
		if (!nullableLoaded) {
			nullableLoaded = true;
			if (columnAnnotation != null) {
				nullable = columnAnnotation.nullable();
			} else {
				// Fields without a Column annotation default to nullable.
				nullable = true;
			}
		}
		return nullable;
	}
	
	public static Object convertToDbValue(Object fieldValue) {
		Object dbValue = null;
		if (fieldValue != null) {
			dbValue = fieldValue;
			// The lookup uses the value's runtime class, so values of unregistered classes are
			// returned unchanged.
			ColumnType type = ColumnTypes.getColumnType(fieldValue.getClass());
			if (type != null)
				dbValue = type.toDbValue(fieldValue);
		}
		return dbValue;
	}
	
	public String getColumnName() {
		return columnName;
	}

	public Field getField() {
		return field;
	}

	public String getColumnType() {
		if(columnType != null) {
			return columnType.getColumnDbType();
		}else {
			return "TEXT";
		}
	}
}
