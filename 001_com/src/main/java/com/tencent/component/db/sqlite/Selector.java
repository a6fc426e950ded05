package com.tencent.component.db.sqlite;

/**
 * Which rows a query returns: all of them, or those matching one where condition.
 */
public class Selector {
    private WhereBuilder where;

    private Selector() {
    }

    public static Selector create() {
        return new Selector();
    }

    /**
     * Replaces any earlier condition.
     */
    public Selector where(String columnName, String op, Object value) {
        this.where = WhereBuilder.create(columnName, op, value);
        return this;
    }

    /** null when all rows are selected. */
    public WhereBuilder getWhere() {
        return where;
    }
}
