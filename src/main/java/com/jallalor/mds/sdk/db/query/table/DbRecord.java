/*
 * Rows are filled by RecordQuery; add overwrites any earlier value for the same column name.
 */
package com.jallalor.mds.sdk.db.query.table;

import java.util.HashMap;

/**
 * One result row of a column query: column name to value as text.
 */
public class DbRecord {
    private final HashMap<String, String> dataMap = new HashMap<>();

    public void add(String column, String value) {
        dataMap.put(column, value);
    }

    public String getString(String column) {
        return dataMap.get(column);
    }

    /**
     * Returns the live map, so changes through it alter this record.
     */
    public HashMap<String, String> getDataMap() {
        return dataMap;
    }
}
