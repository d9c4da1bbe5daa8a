// Stands in for SQLCipher for Android's SQLiteDatabase (net.zetetic:android-database-sqlcipher),
// whose native library is built for Android devices and cannot load on this host: a handle over the
// Android SQLite database that DbManager opened, to which the members the app calls hand on. No key
// is applied, so the files stay plain SQLite.
package net.sqlcipher.database;

import android.database.Cursor;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase database;

    /**
     * SQLCipher has no such constructor and opens its file itself with a passphrase; this only
     * wraps a database already open.
     */
    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public void close() {
        database.close();
    }
}
