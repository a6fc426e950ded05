/*
 * Builds a SELECT * query for an entity's table. The table name comes from TableInfo, an optional
 * single condition from whereEquals and an optional LIMIT from setLimit. buildSql produces the SQL
 * with "?" placeholders and getArgs supplies the matching values, so both must be taken from the
 * same builder state.
 */
package com.tencent.component.db.query;

import com.tencent.component.db.DatabaseModule;
import com.tencent.component.db.mapping.TableInfo;
import com.tencent.component.db.sqlite.WhereBuilder;

import java.util.List;

public class SelectBuilder {
	protected WhereBuilder where;
	protected List<OrderBy> orders;
	protected int limit = 0;
	protected int offset = 0;
	
	private SelectBuilder() {
	}
	
	public static SelectBuilder create() {
		return new SelectBuilder();
	}
	
	public  SelectBuilder whereEquals(String columnExpression, String predicate, Object value) {
		// Replaces any earlier condition, so only one is kept.
		this.where = WhereBuilder.create(columnExpression, predicate, value);
		return this;
	}
	
	public SelectBuilder setLimit(int limit) {
		this.limit = limit;
		return this;
	}
	
	/**
	 * The values that bind to the "?" of buildSql's WHERE clause, in order.
	 */
	public Object[] getArgs() {
		// Returns an empty array, never null, when no condition was set.
		return where == null ? new Object[0] : where.getArgs();
	}

	public String buildSql(Class<?> tableClass,DatabaseModule module) {
		TableInfo tableInfo = TableInfo.getInstance(tableClass, module);
		String tableName = tableInfo.getTableName();
		StringBuilder result = new StringBuilder();
		result.append("SELECT ");
		result.append("*");
		result.append(" FROM ").append(tableName);

		if (where != null && where.getWhereItemCount() > 0) {
			result.append(" WHERE ").append(where.toString());
		}

		if (orders != null) {
			for(int i=0; i<orders.size(); i++) {
				result.append(" ORDER BY ").append(orders.get(i).toString());
			}
		}

		// A limit of 0 or less means no limit. OFFSET is only emitted together with LIMIT; for
		// example, limit 10 gives " LIMIT 10 OFFSET 0".
		if(limit > 0) {
			result.append(" LIMIT ").append(limit);
			result.append(" OFFSET ").append(offset);
		}
		return result.toString();
	}
	
	protected class OrderBy {
		private String column;
		private boolean descending;

		@Override
		public String toString() {
			return column + (descending ? " DESC" : " ASC");
		}
	}

}
