/*
 * A singleton enum that must be given a context through init before any database without a
 * directory is opened, because DbFactory then asks this context for the database path. open hands
 * the config straight to DbFactory.
 */
package com.jallalor.mds.sdk.database;

import android.content.Context;

/**
 * Entry of the database layer: holds the application context and opens databases by config.
 */
public enum DatabaseOpener {
    INSTANCE;

    private Context context;
    private boolean debug;

    public void init(Context context) {
        // Keeps the application context when there is one, so this process-wide singleton does not
        // hold a shorter-lived context; otherwise it keeps the context it was given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * DbFactory reads this to decide whether to print the stack trace of a failed open.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public static DbManager open(DbManager.DatabaseConfig config) {
        return DbFactory.create(config);
    }
}
