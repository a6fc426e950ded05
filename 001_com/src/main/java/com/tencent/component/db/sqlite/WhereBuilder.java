package com.tencent.component.db.sqlite;

import com.tencent.component.db.mapping.ColumnEntity;

import java.util.ArrayList;

/**
 * A WHERE clause of the form "column op ?". The value is bound as an argument, never written into
 * the SQL.
 */
public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final ArrayList<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /**
     * e.g. create("videoId", "=", "v1") gives "videoId = ?" with the argument "v1". A null value
     * with "=" or "!=" gives "IS NULL" or "IS NOT NULL".
     */
    public static WhereBuilder create(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.clause.append(columnName);
        if (value == null && ("=".equals(op) || "==".equals(op))) {
            builder.clause.append(" IS NULL");
        } else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
            builder.clause.append(" IS NOT NULL");
        } else {
            builder.clause.append(' ').append(op).append(" ?");
            builder.args.add(ColumnEntity.convertToDbValue(value));
        }
        return builder;
    }

    public Object[] getArgs() {
        return args.toArray();
    }

    /** How many conditions the clause holds: one, or none while empty. */
    public int getWhereItemCount() {
        return clause.length() == 0 ? 0 : 1;
    }

    @Override
    public String toString() {
        return clause.toString();
    }
}
