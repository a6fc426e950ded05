/*
 * Builds one entity from the cursor's current row. For dynamic tables, the concrete class name is
 * read from a reserved column and that class is instantiated; otherwise the requested type is. Id
 * fields are filled first by their column names, then every cursor column that matches the table's
 * column map, and unmatched columns are ignored. Any exception is logged and yields null instead
 * of a partly filled entity.
 */
package com.tencent.component.db.query;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.component.db.DatabaseModule;
import com.tencent.component.db.mapping.ColumnEntity;
import com.tencent.component.db.mapping.IdEntity;
import com.tencent.component.db.mapping.TableInfo;
import com.tencent.component.utils.logging.Logger;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public  class CursorUtils {
	
	/**
	 * create the entity from the cursor
	 * @param cursor
	 * @param entityType
	 * @param module
	 * @return
	 */
	public static <T> T fromCursor(Cursor cursor, Class<T> entityType, DatabaseModule module) {
		T entity = null;
		if (cursor != null) {
			try {
				TableInfo tableInfo = TableInfo.getInstance(entityType, module);
				if(tableInfo.isDynamicClass()) { //检查动态字段
					T dynamicEntity = null;
					String dynamicClassName = cursor.getString(cursor.getColumnIndex("_reserved_dynamic_class"));
					if(!TextUtils.isEmpty(dynamicClassName)) {
						// Falls back to this class's loader when the module supplies none.
						ClassLoader classLoader = module.getClassLoader()!=null?module.getClassLoader(): CursorUtils.class.getClassLoader();
						if(classLoader != null) {
							dynamicEntity = (T)classLoader.loadClass(dynamicClassName).newInstance();
						}
					}
					entity = dynamicEntity;
				}
				// Covers non-dynamic tables and rows whose reserved column is empty, and requires
				// the requested type to have an accessible no-argument constructor.
				if(entity == null) {
					entity = entityType.newInstance();
				}
				final ArrayList<IdEntity> idFields = tableInfo.getIds();
				if (idFields != null) {
					for (IdEntity id : idFields) {
						int index = cursor.getColumnIndex(id.getColumnName());
						id.readFromCursor(entity, cursor, index, module.getClassLoader());
					}
				}
				int columns = cursor.getColumnCount();
				for (int i=0; i<columns; i++) {
					String columnName = cursor.getColumnName(i);
					// Cursor column names are matched exactly against the map keys, so an "id"
					// field must appear as "_id" in the cursor.
					ColumnEntity column = tableInfo.columnMap.get(columnName);
					if (column != null) {
						column.readFromCursor(entity, cursor, i, module.getClassLoader());
					}
				}
			} catch (Throwable e) {
				Logger.e("CursorUtils", e.getMessage(), e);
				entity = null;
			}
		}
		return entity;
	}

}
