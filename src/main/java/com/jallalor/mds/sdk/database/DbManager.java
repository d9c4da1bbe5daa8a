/*
 * Wraps one SQLite handle from DbFactory and maps annotated record classes to tables through
 * TableInfo, which is cached per class for all instances. Writes create the table if it is missing
 * and insert with replace. Updates, deletes and table lookups first check sqlite_master and, when
 * the table is absent, do nothing, return 0 or return null. Many methods are aliases that forward
 * to one implementation, and SQL or reflection failures are rethrown as SdkException.
 */
package com.jallalor.mds.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.database.query.condition.QueryCondition;
import com.jallalor.mds.sdk.db.query.table.SingleResult;
import com.jallalor.mds.sdk.exception.SdkException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One open SQLite database holding records mapped by Table and Column. Tables are created from
 * the annotations on the first write; reads of a table that does not exist give no rows.
 */
public class DbManager implements Closeable {
    /**
     * Shared by every DbManager and filled lazily by tableOf, so the reflection on a class runs
     * once per process.
     */
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();

    private final DatabaseConfig config;
    private final SQLiteDatabase database;

    DbManager(DatabaseConfig config, SQLiteDatabase database) {
        this.config = config;
        this.database = database;
    }

    public static TableInfo tableOf(Class<?> type) {
        // Locking the map keeps two threads from building and storing a TableInfo for the same
        // class at once in a plain HashMap.
        synchronized (TABLES) {
            TableInfo info = TABLES.get(type);
            if (info == null) {
                info = new TableInfo(type);
                TABLES.put(type, info);
            }
            return info;
        }
    }

    /** The database as SQLCipher's handle, which the resource code works on. */
    public net.sqlcipher.database.SQLiteDatabase getDatabase() {
        // Builds a new wrapper object around the held handle on each call.
        return new net.sqlcipher.database.SQLiteDatabase(database);
    }

    /** Runs sql with its ? parameters bound by type (see QueryBuilder.bind). */
    public Cursor query(String sql, List<Object> args) {
        return QueryBuilder.query(database, sql, args);
    }

    public boolean tableIsExist(Class<?> type) {
        return tableExists(tableOf(type).name);
    }

    private boolean tableExists(String name) {
        // The table name is passed as a bound parameter, so a name containing quotes needs no
        // escaping here.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name});
        try {
            // COUNT(*) always returns one row, and the table exists when that count is above 0.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            // Closed in finally so the cursor is released even when reading it throws.
            cursor.close();
        }
    }

    private TableInfo createTable(Class<?> type) {
        TableInfo info = tableOf(type);
        // The statement uses CREATE TABLE IF NOT EXISTS, so running it before every save is
        // harmless once the table exists. It also means a column added to the class later is not
        // added to a table that already exists.
        database.execSQL(info.createSql());
        return info;
    }

    /** Inserts the record, replacing a row with the same primary key. */
    public void save(Object record) throws SdkException {
        if (record == null) {
            return;
        }
        // A list is not a record, so its elements are saved one by one inside a single
        // transaction.
        if (record instanceof List) {
            saveAll((List<?>) record);
            return;
        }
        try {
            // The table is created, if absent, before each insert, so a first save works on an
            // empty database.
            TableInfo info = createTable(record.getClass());
            // CONFLICT_REPLACE removes any row with the same primary key before inserting, so save
            // also works as an update; insert returns -1 when it fails.
            long rowId = database.insertWithOnConflict(info.name, null, info.toValues(record, null), SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new SdkException("insert into " + info.name + " failed");
            }
            // With an automatic integer id, the new row id is written back into the record, so the
            // first record saved into a new table gets 1.
            if (info.isAutoId()) {
                info.setId(record, rowId);
            }
        } catch (SdkException e) {
            throw e;
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Behaves exactly like save, because save already replaces a row with the same key.
     */
    public void saveOrUpdate(Object record) throws SdkException {
        save(record);
    }

    /** Saves every record inside one transaction. */
    public void saveAll(List<?> records) throws SdkException {
        if (records == null) {
            return;
        }
        // The transaction makes the batch all or nothing: a failing record throws before
        // setTransactionSuccessful, so endTransaction rolls back every insert in the list.
        database.beginTransaction();
        try {
            for (Object record : records) {
                save(record);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Writes the named columns (all when none is named) of the row with the record's id; a list updates each record. */
    public void update(Object record, String... columns) throws SdkException {
        // Each element of a list is updated on its own, with no transaction around the list.
        if (record instanceof List) {
            for (Object item : (List<?>) record) {
                update(item, columns);
            }
            return;
        }
        // A null record fails at getClass and comes out as an SdkException.
        try {
            TableInfo info = tableOf(record.getClass());
            // With no id column or no table there is no row to match, so the call returns without
            // error.
            if (info.idField == null || !tableExists(info.name)) {
                return;
            }
            // Null or an empty array means every column; the names given are matched against
            // column or field names, ignoring case, in TableInfo.toValues.
            List<String> only = columns == null || columns.length == 0 ? null : java.util.Arrays.asList(columns);
            ContentValues values = info.toValues(record, only);
            // The row is matched on the id column using the record's id as a string; if no row
            // matches, the database is left unchanged and no error is raised.
            database.update(info.name, values, "\"" + info.idColumn.name() + "\" = ?",
                    new String[]{String.valueOf(info.idField.get(record))});
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /** Deletes the row with the record's id. */
    public void delete(Object record) throws SdkException {
        if (record == null) {
            return;
        }
        try {
            TableInfo info = tableOf(record.getClass());
            // For a class with no id column this call does nothing.
            if (info.idField != null) {
                deleteById(record.getClass(), info.idField.get(record));
            }
        } catch (IllegalAccessException e) {
            throw new SdkException(e);
        }
    }

    public void deleteById(Class<?> type, Object id) throws SdkException {
        TableInfo info = tableOf(type);
        if (info.idField == null) {
            return;
        }
        // Goes through the condition-based delete, so a missing table gives 0 and no error.
        delete(type, QueryCondition.create(info.idColumn.name(), "=", id));
    }

    public void deleteByTag(Class<?> type, Object tag) throws SdkException {
        // The tag is used as the primary key value.
        deleteById(type, tag);
    }

    public int delete(Class<?> type, QueryCondition condition) throws SdkException {
        TableInfo info = tableOf(type);
        if (!tableExists(info.name)) {
            return 0;
        }
        try {
            // A null condition, or one whose SQL is empty, deletes every row of the table.
            String where = condition == null ? "" : condition.toSql();
            if (where.isEmpty()) {
                return database.delete(info.name, null, null);
            }
            // The WHERE text comes from the condition, and QueryBuilder.bind binds its values to
            // the compiled statement in the order getArgs returns them.
            android.database.sqlite.SQLiteStatement statement = database.compileStatement(
                    "DELETE FROM \"" + info.name + "\" WHERE " + where);
            try {
                QueryBuilder.bind(statement, condition.getArgs());
                // Returns the number of rows removed, which is 3 when three rows matched.
                return statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    public int deleteByCondition(Class<?> type, QueryCondition condition) throws SdkException {
        return delete(type, condition);
    }

    public void deleteAll(Class<?> type) throws SdkException {
        delete(type, null);
    }

    public void clearTable(Class<?> type) throws SdkException {
        delete(type, null);
    }

    public void dropTable(Class<?> type) throws SdkException {
        try {
            // Removes the table and its rows; IF EXISTS means a missing table is not an error, and
            // the next save recreates the table from the annotations.
            database.execSQL("DROP TABLE IF EXISTS \"" + tableOf(type).name + "\"");
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /** The table of the type, or null when it does not exist in this database. */
    public <T> SingleResult<T> getTable(Class<T> type) throws SdkException {
        TableInfo info = tableOf(type);
        // Returns null, not an empty result, for a table that does not exist, so callers must
        // check for null.
        return tableExists(info.name) ? new SingleResult<T>(type, info.name) : null;
    }

    public <T> QueryBuilder<T> selector(Class<T> type) throws SdkException {
        // The builder is given this manager, so its reads run against this database.
        return new QueryBuilder<T>(this, type);
    }

    public <T> QueryBuilder<T> query(Class<T> type) throws SdkException {
        return selector(type);
    }

    public <T> List<T> findAll(Class<T> type) throws SdkException {
        return selector(type).findAll();
    }

    public <T> List<T> queryAll(Class<T> type) throws SdkException {
        return findAll(type);
    }

    public <T> T findFirst(Class<T> type) throws SdkException {
        return selector(type).findFirst();
    }

    public <T> T findById(Class<T> type, Object id) throws SdkException {
        TableInfo info = tableOf(type);
        // A class without an id column gives null without querying.
        if (info.idField == null) {
            return null;
        }
        // Otherwise returns the first row whose id column equals the value, as found by findFirst.
        return selector(type).where(info.idColumn.name(), "=", id).findFirst();
    }

    /**
     * Runs a statement that returns no rows; any SQLite error comes back as SdkException.
     */
    public void execSQL(String sql) throws SdkException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    public void execSQL(String sql, Object[] args) throws SdkException {
        try {
            database.execSQL(sql, args);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    public void execSql(String sql) throws SdkException {
        execSQL(sql);
    }

    public Cursor rawQuery(String sql) throws SdkException {
        return rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) throws SdkException {
        try {
            // The caller owns the returned cursor and must close it.
            return database.rawQuery(sql, args);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    public VersionUpdater getVersionUpdater() {
        // Each call returns a new inner object that reads this manager's handle, so the version it
        // reports is always the one in the file.
        return new VersionUpdater();
    }

    /** Reads and writes the version stored in the database file. */
    public class VersionUpdater {
        public int getVersion() {
            // A new file reports 0 here until DbFactory writes the configured version.
            return database.getVersion();
        }

        public void setVersion(int version) {
            database.setVersion(version);
        }
    }

    @Override
    public void close() throws IOException {
        // Checking isOpen lets close be called more than once without error.
        if (database.isOpen()) {
            database.close();
        }
    }

    /**
     * Where the database file lies and how it is opened. The password is kept but not applied:
     * Android's SQLite opens files without a key.
     */
    public static class DatabaseConfig {
        /**
         * Null means the context's default database folder, as resolved by DbFactory.
         */
        private File dbDir;
        /**
         * Used when no name is set, in either the chosen folder or the default one.
         */
        private String dbName = "database.db";
        /**
         * Written only into a newly created file by DbFactory; an existing file keeps its own
         * version.
         */
        private int dbVersion = 1;
        private String dbPassword;
        private String alias;
        private boolean allowTransaction = true;

        public File getDbDir() {
            return dbDir;
        }

        /**
         * Each setter returns this so a config can be built in one chained expression; the shorter
         * names below forward to these setters.
         */
        public DatabaseConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public DatabaseConfig setDir(File dir) {
            return setDbDir(dir);
        }

        public DatabaseConfig setDirectory(File dir) {
            return setDbDir(dir);
        }

        public String getDbName() {
            return dbName;
        }

        public DatabaseConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DatabaseConfig setName(String name) {
            return setDbName(name);
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DatabaseConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DatabaseConfig setVersion(int version) {
            return setDbVersion(version);
        }

        public DatabaseConfig setDbPassword(String dbPassword) {
            this.dbPassword = dbPassword;
            return this;
        }

        public DatabaseConfig setPassword(String password) {
            return setDbPassword(password);
        }

        public DatabaseConfig setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public DatabaseConfig setDbTag(String tag) {
            return setAlias(tag);
        }

        public DatabaseConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }
    }
}
