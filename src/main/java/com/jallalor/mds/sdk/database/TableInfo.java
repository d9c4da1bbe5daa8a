/*
 * Reads a record class once by reflection and keeps its annotated fields and their Column
 * annotations in the same order, plus the first id column. From these it writes the CREATE TABLE
 * statement, turns a record into ContentValues for writes, and builds a record back from a cursor
 * row. Java types map to the SQLite types INTEGER, REAL, BLOB or TEXT. fields and columns are
 * parallel lists: entry i of one belongs to entry i of the other, and every method walks them
 * together.
 */
package com.jallalor.mds.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Table name and columns of a record class, read from its Table and Column annotations.
 */
public class TableInfo {
    public final String name;
    /**
     * The class's own fields come first, then each superclass's, and this order sets the column
     * order of the table.
     */
    public final List<Field> fields = new ArrayList<>();
    public final List<Column> columns = new ArrayList<>();
    /**
     * Null when no field is marked as id; updates, deletes by id and findById then do nothing.
     */
    public Field idField;
    public Column idColumn;

    TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        // Without a Table annotation the simple class name is used, so a class VehicleData maps to
        // the table VehicleData.
        name = table != null ? table.name() : type.getSimpleName();
        // Walks up the class chain so inherited fields become columns too, stopping before Object.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                // Only annotated instance fields become columns; static fields are skipped even
                // when annotated.
                if (column == null || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                // Lets toValues, setId and fromCursor read and write private fields by reflection.
                f.setAccessible(true);
                fields.add(f);
                columns.add(column);
                // Only the first id field found counts, which is the subclass's when both the
                // subclass and a superclass declare one.
                if (column.isId() && idField == null) {
                    idField = f;
                    idColumn = column;
                }
            }
        }
    }

    /**
     * Boolean counts as an integer type and is stored as 0 or 1.
     */
    static boolean isInteger(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class;
    }

    /**
     * Any other type, including String and Date, is declared TEXT, although put hands a Date over
     * as its millisecond count.
     */
    private static String sqlType(Class<?> t) {
        if (isInteger(t)) {
            return "INTEGER";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        } else if (t == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    public boolean isAutoId() {
        // SQLite generates an id only when the id column is marked autoGen and its Java type is an
        // integer type; a String id marked autoGen is written as given.
        return idField != null && idColumn.autoGen() && isInteger(idField.getType());
    }

    String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Field f = fields.get(i);
            // Each column is written quoted by its annotation name, so an int field whose column
            // is named count gives "count" INTEGER.
            sb.append('"').append(columns.get(i).name()).append("\" ").append(sqlType(f.getType()));
            if (f == idField) {
                // AUTOINCREMENT is allowed only on an INTEGER PRIMARY KEY, and isAutoId ensures
                // that by requiring an integer type.
                sb.append(isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sb.append(")").toString();
    }

    /** Values of every column; an automatic id that is still 0 is left out so SQLite numbers it. */
    ContentValues toValues(Object record, List<String> only) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            String col = columns.get(i).name();
            // When a column list is given, a field is kept if either its column name or its Java
            // field name is in the list, ignoring case.
            if (only != null && !containsIgnoreCase(only, col) && !containsIgnoreCase(only, f.getName())) {
                continue;
            }
            Object v = f.get(record);
            // Leaving the id out lets SQLite assign it; a non-zero id is written as is, so saving
            // with it replaces that row.
            if (f == idField && isAutoId() && (v == null || ((Number) v).longValue() == 0)) {
                continue;
            }
            put(values, col, v);
        }
        return values;
    }

    private static boolean containsIgnoreCase(List<String> list, String s) {
        for (String l : list) {
            if (l.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * true goes in as 1, an Integer as a long, a Float as a double, and a Date as its getTime
     * value.
     */
    static void put(ContentValues values, String col, Object v) {
        if (v == null) {
            values.putNull(col);
        } else if (v instanceof Boolean) {
            values.put(col, (Boolean) v ? 1 : 0);
        } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            values.put(col, ((Number) v).longValue());
        } else if (v instanceof Double || v instanceof Float) {
            values.put(col, ((Number) v).doubleValue());
        } else if (v instanceof byte[]) {
            values.put(col, (byte[]) v);
        } else if (v instanceof Date) {
            values.put(col, ((Date) v).getTime());
        } else {
            // Any other object, such as an enum, is stored as its toString text, and fromCursor
            // does not read such fields back.
            values.put(col, v.toString());
        }
    }

    /**
     * Narrows the row id for an int field; an id field of any other type is left unchanged.
     */
    void setId(Object record, long rowId) throws IllegalAccessException {
        Class<?> t = idField.getType();
        if (t == int.class || t == Integer.class) {
            idField.set(record, (int) rowId);
        } else if (t == long.class || t == Long.class) {
            idField.set(record, rowId);
        }
    }

    public <T> T fromCursor(Class<T> type, Cursor cursor) throws Exception {
        // Needs a no-argument constructor, which may be private; without one,
        // getDeclaredConstructor throws and the caller gets the exception.
        java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        T record = ctor.newInstance();
        for (int i = 0; i < fields.size(); i++) {
            // Columns are looked up by annotation name, so a column the cursor did not select, or
            // a null value, leaves the field at its constructor default.
            int index = cursor.getColumnIndex(columns.get(i).name());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Field f = fields.get(i);
            Class<?> t = f.getType();
            if (t == String.class) {
                f.set(record, cursor.getString(index));
            } else if (t == int.class || t == Integer.class) {
                f.set(record, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                f.set(record, cursor.getLong(index));
            } else if (t == short.class || t == Short.class) {
                f.set(record, cursor.getShort(index));
            } else if (t == byte.class || t == Byte.class) {
                // Read as an int and narrowed, because Cursor has no byte getter.
                f.set(record, (byte) cursor.getInt(index));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(record, cursor.getInt(index) != 0);
            } else if (t == double.class || t == Double.class) {
                f.set(record, cursor.getDouble(index));
            } else if (t == float.class || t == Float.class) {
                f.set(record, cursor.getFloat(index));
            } else if (t == byte[].class) {
                f.set(record, cursor.getBlob(index));
            } else if (t == Date.class) {
                // Rebuilds the Date from the millisecond count that put wrote.
                f.set(record, new Date(cursor.getLong(index)));
            }
        }
        return record;
    }
}
