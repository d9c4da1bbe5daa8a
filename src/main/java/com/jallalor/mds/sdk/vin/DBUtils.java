/*
 * Builds a database config from a full file path and opens it, checks whether a table exists, and
 * copies database files byte for byte. Both getManager forms open through DatabaseOpener. The path
 * form first fills in the folder, the name, version 1 and the password.
 */
package com.jallalor.mds.sdk.vin;

import android.database.Cursor;

import com.jallalor.mds.sdk.database.DatabaseOpener;
import com.jallalor.mds.sdk.database.DbManager;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens database files by full path and copies them. Keys are passed on to the config only:
 * Android's SQLite keeps files unencrypted.
 */
public class DBUtils {

    /** Opens dbPath (created when missing); null when dbPath is empty or cannot be opened. */
    public static DbManager getManager(String dbPath, String password) {
        if (dbPath == null || dbPath.isEmpty()) {
            return null;
        }
        File file = new File(dbPath);
        DbManager.DatabaseConfig config = new DbManager.DatabaseConfig();
        // The path is split into parent folder and file name, so "/d/x.db" gives folder "/d" and
        // name "x.db".
        config.setDbDir(file.getParentFile());
        config.setDbName(file.getName());
        config.setDbVersion(1);
        config.setDbPassword(password);
        return DatabaseOpener.open(config);
    }

    public static DbManager getManager(DbManager.DatabaseConfig config) {
        return DatabaseOpener.open(config);
    }

    public static boolean isTableExist(SQLiteDatabase database, String tableName) {
        // The name is bound as a parameter, so it is matched as text and never spliced into the
        // SQL.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            // The cursor is closed in finally, so it is released even when reading it throws.
            cursor.close();
        }
    }

    /** Copies the database at srcPath to destPath; false when the source is missing or the copy fails. */
    public static boolean copyDataBase(String srcPath, String srcPassword, String destPath, String destPassword) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            // The mkdirs result is not checked; a folder that cannot be made shows up as an
            // exception when the output opens.
            dest.getParentFile().mkdirs();
        }
        // A file already at destPath is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written output so that a half-copied file is not left in place of
            // the copy.
            dest.delete();
            return false;
        }
    }
}
