/*
 * Specialises ColumnEntity for primary-key fields marked with the Id annotation, taking the column
 * name from that annotation. The strategy value decides the id kind: auto-increment is strategy 3
 * on int or long fields, and string id is strategy 2 on String fields. Both flags are computed
 * once and cached. getDbValue turns an unset id (0 or an empty string) into null, and setId writes
 * back a database-supplied long, narrowing it for int fields.
 */
package com.tencent.component.db.mapping;

import android.text.TextUtils;

import com.tencent.component.db.annotation.Id;
import com.tencent.component.utils.logging.Logger;

import java.lang.reflect.Field;

public class IdEntity<T> extends ColumnEntity {
	private volatile boolean autoIncrement;
	private volatile boolean autoIncrementLoaded;

	private volatile boolean stringId;
	private volatile boolean stringIdLoaded;

	private Id idAnnotation;

	public IdEntity(Class entityClass, Field field) {
		super(entityClass, field);
		// The annotation may already be set, because the superclass constructor calls the
		// overridden resolveColumnName, which loads it.
		if (idAnnotation == null)
			idAnnotation = field.getAnnotation(Id.class);

	}

	@Override
	protected String resolveColumnName(Field field) {
		// This runs from the superclass constructor, before this constructor's body, so it has to
		// load the annotation itself.
		if (idAnnotation == null)
			idAnnotation = field.getAnnotation(Id.class);
		String columnName = idAnnotation != null ? idAnnotation.name() : null;
		if (!TextUtils.isEmpty(columnName))
			return normalizeColumnName(columnName);
		else {
			return normalizeColumnName(field.getName()); // 默认名字就是字段名
		}
	}

	public boolean isAutoIncrement() {
		if (!autoIncrementLoaded) {
			autoIncrement = computeAutoIncrement();
			autoIncrementLoaded = true;
		}
		return autoIncrement;
	}

	private boolean computeAutoIncrement() {
		boolean result = false;
		if(idAnnotation != null) {
			// strategy 3: auto-increment numeric id
			if(idAnnotation.strategy() == 3) {
				Class<?> fieldType = getField().getType();
				if (fieldType.equals(int.class)
						|| fieldType.equals(java.lang.Integer.class)
						|| fieldType.equals(long.class)
						|| fieldType.equals(java.lang.Long.class)) {
					result = true;
				}
			}
		}
		return result;
	}

	public boolean isStringId() {
		if (!stringIdLoaded) {
			stringId = computeStringId();
			stringIdLoaded = true;
		}
		return stringId;
	}

	private boolean computeStringId() {
		boolean result = false;
		if(idAnnotation != null) {
			// strategy 2: string id
			if(idAnnotation.strategy() == 2) {
				result = getField().getType().equals(String.class);
			}
		}
		return result;
	}

	/**
	 * set the id to the entity
	 * @param entity
	 * @param id //db返回的long类型
	 */
	public void setId(Object entity, long id) {
		// Field.set does not narrow a Long into an int field, so int and Integer fields get a cast
		// first; for example, id 42L becomes Integer 42.
		Number number = id;
		Class<?> fieldType = field.getType();
		if (fieldType.equals(int.class) || fieldType.equals(java.lang.Integer.class))
			number = (int)id;
		setFieldValue(entity, number);
	}

	public void setFieldValue(Object entity, Object fieldValue) {
		try {
			field.setAccessible(true);
			field.set(entity, fieldValue);
		} catch (Throwable e) {
			Logger.e("IdEntity", e.getMessage(), e);
		}
	}

	@Override
	public Object getDbValue(Object entity) {
		Object dbValue = super.getDbValue(entity);

		if (dbValue != null) {
			// Both Integer 0 and Long 0 are checked because the boxed type follows the field type.
			// An int id of 0 equals 0 and is written as null.
			if ((isAutoIncrement())
					&& (dbValue.equals(0) || dbValue.equals(Long.valueOf(0))))
				dbValue = null;
			else if(isStringId() && dbValue.equals("")) {
				dbValue = null;
			}
		}
		return dbValue;
	}

}
