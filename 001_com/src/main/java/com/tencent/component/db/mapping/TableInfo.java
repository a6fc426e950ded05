/*
 * Caches per-entity table metadata built by TableUtils: table name, id fields, version, dynamic
 * flag and the column map. getInstance is the only way to obtain an instance and memoises it.
 * evict and evictByTableName drop entries so that the next getInstance rebuilds them. All cache
 * methods are synchronized, so lookups and rebuilds never interleave.
 */
package com.tencent.component.db.mapping;

import android.text.TextUtils;

import com.tencent.component.db.DatabaseModule;
import com.tencent.component.db.table.TableUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TableInfo {
	private static final ConcurrentHashMap<String, TableInfo> tableCache = new ConcurrentHashMap<String, TableInfo>();
	/**
	 * The map is keyed by column name, and CursorUtils looks cursor column names up here.
	 */
	public final ConcurrentHashMap<String, ColumnEntity> columnMap;

	private String tableName;
	private ArrayList<IdEntity> ids;
	private int version;
	private boolean dynamicClass; //是否是动态数据表
	private Class<?> entityClass;

	@SuppressWarnings("rawtypes")
	private TableInfo(Class<?> entityClass, DatabaseModule module) {
		this.tableName = TableUtils.getTableName(entityClass, module.getName());
		this.ids = TableUtils.getIdFields(entityClass);
		this.version = TableUtils.getTableVersion(entityClass);
		this.dynamicClass = TableUtils.isDynamicTable(entityClass);
		this.columnMap = TableUtils.getPropertyMap(entityClass, module);
		this.entityClass= entityClass;
	}

	public static synchronized TableInfo getInstance(Class<?> entityClass, DatabaseModule module) {
		String tableName = TableUtils.getTableName(entityClass, module.getName());
		// The key joins the canonical class name and the table name, so one class that maps to
		// different table names gets a separate entry for each.
		String canonicalName = entityClass.getCanonicalName() + "_" + tableName;
		TableInfo res = tableCache.get(canonicalName);
		// A different Class object with the same canonical name, for example one loaded by another
		// class loader, gets fresh metadata that replaces the cached entry.
		if(res != null && res.entityClass != entityClass) {
			res = null;
		}
		if (res == null) {
			res = new TableInfo(entityClass, module);
			tableCache.put(canonicalName, res);
		}
		return res;
	}
	
	public static synchronized void evict(Class<?> entityClass) {
		if (entityClass != null) {
			String canonicalName = entityClass.getCanonicalName();
			for (Map.Entry<String, TableInfo> entry : tableCache.entrySet()) {
				TableInfo info = entry.getValue();
				// Removes every entry for the class, across all of its table names.
				if (info != null && TextUtils.equals(info.entityClass.getCanonicalName(), canonicalName)) {
					tableCache.remove(entry.getKey());
				}
			}
		}
	}

	public static synchronized void evictByTableName(String tableName) {
		if(tableCache.size() > 0) {
			String deleteKey = null;
			for (Map.Entry<String, TableInfo> entry : tableCache.entrySet()) {
				TableInfo info = entry.getValue();
				if (info == null) {
					continue;
				}
				if (info.getTableName().equals(tableName)) {
					deleteKey = entry.getKey();
					// Only the first entry with this table name is removed.
					break;
				}
			}
			if(!TextUtils.isEmpty(deleteKey)) {
				tableCache.remove(deleteKey);
			}
		}
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public ArrayList<IdEntity> getIds() {
		return ids;
	}

	public int getVersion() {
		return version;
	}

	public boolean isDynamicClass() {
		return dynamicClass;
	}

}
