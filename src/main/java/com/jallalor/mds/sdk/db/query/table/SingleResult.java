/*
 * Immutable pairing of a record class and its table name, both set once in the constructor.
 */
package com.jallalor.mds.sdk.db.query.table;

/**
 * A table that exists in an open database, with the record class stored in it.
 */
public class SingleResult<T> {
    private final Class<T> entityType;
    private final String name;

    public SingleResult(Class<T> entityType, String name) {
        this.entityType = entityType;
        this.name = name;
    }
}
