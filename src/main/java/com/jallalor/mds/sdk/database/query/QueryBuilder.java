/*
 * Builds and runs SELECT statements against the table that DbManager maps to a record class.
 * Filter methods feed one shared QueryCondition, orderBy collects quoted terms, and limit and
 * offset are plain fields; nothing runs until a terminal call. Terminal calls join whereSql and
 * tailSql and pass the condition's argument list to db.query. They then map each row through
 * TableInfo.fromCursor or, in RecordQuery, copy the columns as text. A missing table yields an
 * empty list or zero without any query.
 */
package com.jallalor.mds.sdk.database.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;

import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.database.TableInfo;
import com.jallalor.mds.sdk.database.query.condition.QueryCondition;
import com.jallalor.mds.sdk.db.query.table.DbRecord;
import com.jallalor.mds.sdk.exception.SdkException;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT over the table of a record class: where/and/or terms, order, limit and offset.
 * select and groupBy turn it into a query of plain column values (DbRecord).
 */
public class QueryBuilder<T> {
    private final DbManager db;
    private final Class<T> type;
    /**
     * Resolved once from the record class when the builder is made; every terminal call uses its
     * name.
     */
    private final TableInfo table;
    /**
     * Starts empty, so a builder with no filter matches every row; where replaces this object,
     * while and, or and expr grow it in place.
     */
    private QueryCondition condition = QueryCondition.create();
    private final List<String> orderBy = new ArrayList<>();
    /**
     * Zero means no LIMIT; both findAll methods pass it to tailSql, but findFirst always asks for
     * 1 instead.
     */
    private int limit = 0;
    private int offset = 0;

    public QueryBuilder(DbManager db, Class<T> type) {
        this.db = db;
        this.type = type;
        this.table = DbManager.tableOf(type);
    }

    public QueryBuilder<T> where(String column, String op, Object value) {
        // Discards all earlier terms and their arguments, so call where first and add and/or terms
        // after it.
        condition = QueryCondition.create(column, op, value);
        return this;
    }

    public QueryBuilder<T> where(QueryCondition where) {
        // The given condition is wrapped in parentheses with its arguments copied; a null or empty
        // one leaves the builder unfiltered.
        condition = QueryCondition.create().and(where);
        return this;
    }

    public QueryBuilder<T> whereCondition(QueryCondition where) {
        return where(where);
    }

    public QueryBuilder<T> and(String column, String op, Object value) {
        condition.and(column, op, value);
        return this;
    }

    public QueryBuilder<T> and(QueryCondition where) {
        condition.and(where);
        return this;
    }

    public QueryBuilder<T> andWhere(QueryCondition where) {
        return and(where);
    }

    public QueryBuilder<T> or(String column, String op, Object value) {
        condition.or(column, op, value);
        return this;
    }

    public QueryBuilder<T> or(QueryCondition where) {
        condition.or(where);
        return this;
    }

    public QueryBuilder<T> expr(String expr) {
        condition.expr(expr);
        return this;
    }

    public QueryBuilder<T> orderBy(String column) {
        return orderBy(column, false);
    }

    public QueryBuilder<T> orderBy(String column, boolean desc) {
        // Terms keep call order, so the first orderBy call is the primary sort; the name is only
        // wrapped in double quotes.
        orderBy.add("\"" + column + "\"" + (desc ? " DESC" : " ASC"));
        return this;
    }

    public QueryBuilder<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public QueryBuilder<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    public RecordQuery select(String... columns) {
        return new RecordQuery(columns);
    }

    public RecordQuery groupBy(String column) {
        // No columns are given, so the grouped query selects *.
        return new RecordQuery(null).groupBy(column);
    }

    public T findFirst() throws SdkException {
        // Asks tailSql for one row; offset still applies but the limit field is ignored.
        List<T> list = find(1);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> findAll() throws SdkException {
        return find(limit);
    }

    public List<T> list() throws SdkException {
        return findAll();
    }

    public long count() throws SdkException {
        if (!db.tableIsExist(type)) {
            return 0;
        }
        // Counts only rows matching the condition; order, limit, offset and grouping are not
        // applied.
        Cursor cursor = db.query("SELECT COUNT(*) FROM \"" + table.name + "\"" + whereSql(), condition.getArgs());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<T> find(int max) throws SdkException {
        List<T> result = new ArrayList<>();
        if (!db.tableIsExist(type)) {
            return result;
        }
        // The query sits outside the try, so only failures while reading or mapping rows are
        // wrapped in SdkException.
        Cursor cursor = db.query("SELECT * FROM \"" + table.name + "\"" + whereSql() + tailSql(null, max), condition.getArgs());
        try {
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(type, cursor));
            }
        } catch (Exception e) {
            throw new SdkException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private String whereSql() {
        String where = condition.toSql();
        if (where.isEmpty()) {
            return "";
        }
        // A raw expression that starts with AND/OR joins to the terms before it, not to WHERE.
        String upper = where.toUpperCase();
        // Example: expr("AND a > 1") on an empty condition gives the clause "AND a > 1", sent as "
        // WHERE 1 AND a > 1".
        if (upper.startsWith("AND ") || upper.startsWith("OR ")) {
            where = "1 " + where;
        }
        return " WHERE " + where;
    }

    private String tailSql(String groupBy, int max) {
        // Clauses go in the order SQL requires: GROUP BY, then ORDER BY, then LIMIT and OFFSET.
        StringBuilder sb = new StringBuilder();
        if (groupBy != null) {
            sb.append(" GROUP BY \"").append(groupBy).append('"');
        }
        if (!orderBy.isEmpty()) {
            sb.append(" ORDER BY ").append(android.text.TextUtils.join(", ", orderBy));
        }
        // Example: max 10 and offset 20 give " LIMIT 10 OFFSET 20".
        if (max > 0) {
            sb.append(" LIMIT ").append(max).append(" OFFSET ").append(offset);
        } else if (offset > 0) {
            sb.append(" LIMIT -1 OFFSET ").append(offset);
        }
        return sb.toString();
    }

    /** Runs sql with its ? parameters bound by type (long, double or text). */
    public static Cursor query(SQLiteDatabase database, String sql, final List<Object> args) {
        // rawQuery binds every argument as text; this factory instead binds each value by its own
        // type when the cursor is created, which is why null selectionArgs are passed.
        return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase d, android.database.sqlite.SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    public static void bind(SQLiteProgram program, List<Object> args) {
        // SQLite parameters are 1-based, so list index i binds to the (i+1)th ?; the list order
        // must match the order of ? markers in sql.
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Long) {
                program.bindLong(i + 1, (Long) arg);
            } else if (arg instanceof Double) {
                program.bindDouble(i + 1, (Double) arg);
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }

    /** The selected (or grouped) columns of the matching rows, each row as a DbRecord. */
    public class RecordQuery {
        private final String[] columns;
        private String groupBy;

        RecordQuery(String[] columns) {
            this.columns = columns;
        }

        public RecordQuery groupBy(String column) {
            this.groupBy = column;
            return this;
        }

        public DbRecord findFirst() throws SdkException {
            List<DbRecord> list = find(1);
            return list.isEmpty() ? null : list.get(0);
        }

        public List<DbRecord> findAll() throws SdkException {
            return find(limit);
        }

        private List<DbRecord> find(int max) throws SdkException {
            List<DbRecord> result = new ArrayList<>();
            if (!db.tableIsExist(type)) {
                return result;
            }
            StringBuilder select = new StringBuilder();
            // Null or empty means every column.
            if (columns == null || columns.length == 0) {
                select.append('*');
            } else {
                for (int i = 0; i < columns.length; i++) {
                    select.append(i == 0 ? "" : ", ").append('"').append(columns[i]).append('"');
                }
            }
            Cursor cursor = db.query("SELECT " + select + " FROM \"" + table.name + "\""
                    + whereSql() + tailSql(groupBy, max), condition.getArgs());
            try {
                while (cursor.moveToNext()) {
                    DbRecord record = new DbRecord();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Every value is read as text and SQL NULL stays null; a repeated column
                        // name keeps its last value, since DbRecord is keyed by name.
                        record.add(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
                    }
                    result.add(record);
                }
            } finally {
                cursor.close();
            }
            return result;
        }
    }
}
