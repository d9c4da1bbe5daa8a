/*
 * Accumulates a WHERE clause as text plus a parallel list of bound values kept in the order their
 * ? markers appear. Each term method appends to this same object and returns it, so calls chain. A
 * nested condition is copied in as a parenthesised group, its values added after the existing
 * ones. The first term gets no joining word, and expr text is added verbatim with no join.
 */
package com.jallalor.mds.sdk.database.query.condition;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A WHERE clause built from column, operator and value terms joined by AND or OR. Values are
 * kept apart as ? parameters; expr appends raw SQL written by the caller.
 */
public class QueryCondition {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public static QueryCondition create() {
        return new QueryCondition();
    }

    public static QueryCondition create(String column, String op, Object value) {
        return new QueryCondition().and(column, op, value);
    }

    public QueryCondition and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public QueryCondition or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    public QueryCondition and(QueryCondition condition) {
        return append("AND", condition);
    }

    public QueryCondition or(QueryCondition condition) {
        return append("OR", condition);
    }

    public QueryCondition expr(String expr) {
        // No AND or OR is added, so the caller writes the join, as in expr("AND a > 1"); toSql
        // trims the leading space.
        sql.append(' ').append(expr);
        return this;
    }

    /** The clause without the leading WHERE; "" when empty. */
    public String toSql() {
        return sql.toString().trim();
    }

    public List<Object> getArgs() {
        // Returns the live list, not a copy, so later terms still add to it.
        return args;
    }

    @Override
    public String toString() {
        return toSql();
    }

    private QueryCondition append(String join, QueryCondition condition) {
        if (condition == null || condition.toSql().isEmpty()) {
            return this;
        }
        // A join word goes only between terms; the first term starts the clause.
        if (sql.length() > 0) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append('(').append(condition.toSql()).append(')');
        // These values follow this condition's own, matching where the group's ? markers sit in
        // the text.
        args.addAll(condition.args);
        return this;
    }

    private QueryCondition append(String join, String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append('"').append(column).append('"');
        // The operator is matched case-insensitively, and "==" is accepted as "=".
        String o = op.trim().toUpperCase();
        if ("==".equals(o)) {
            o = "=";
        }
        // A null value never becomes a parameter: "=" gives IS NULL and every other operator gives
        // IS NOT NULL.
        if (value == null) {
            sql.append("=".equals(o) ? " IS NULL" : " IS NOT NULL");
        } else if ("IN".equals(o) || "NOT IN".equals(o)) {
            // Example: IN with the list [1, 2, 3] writes "col" IN (?,?,?) and adds 1L, 2L and 3L.
            List<Object> items = items(value);
            sql.append(' ').append(o).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(arg(items.get(i)));
            }
            sql.append(')');
        } else if ("BETWEEN".equals(o) || "NOT BETWEEN".equals(o)) {
            List<Object> items = items(value);
            // Needs at least two items; only the first two are used.
            sql.append(' ').append(o).append(" ? AND ?");
            args.add(arg(items.get(0)));
            args.add(arg(items.get(1)));
        } else {
            sql.append(' ').append(o).append(" ?");
            args.add(arg(value));
        }
        return this;
    }

    /**
     * A collection or any array, primitive arrays included through reflection, is flattened into a
     * list; any other value becomes a one-item list.
     */
    private static List<Object> items(Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    /** Integers go as long, fractions as double, anything else as text. */
    private static Object arg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        } else if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? null : String.valueOf(value);
    }
}
