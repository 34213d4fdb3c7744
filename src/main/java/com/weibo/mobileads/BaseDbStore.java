/*
 * Gives its subclasses one SQLite database, which all stores share through a static field. It is
 * opened lazily and reopened whenever it is found closed, and comes with query and cursor helpers;
 * the nested helper creates the switch-time and ad-time tables.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the SDK's SQLite stores: one database holding the switch-time and ad-time tables.
 */
public abstract class BaseDbStore {

    private static SQLiteDatabase database;

    protected Context context;

    protected abstract String getTableName();

    protected synchronized SQLiteDatabase getDatabase() {
        // The class lock guards the static field across store instances, which the instance lock
        // alone cannot do.
        synchronized (BaseDbStore.class) {
            if (database == null || !database.isOpen()) {
                database = new DbHelper(context).getWritableDatabase();
            }
            return database;
        }
    }

    protected Cursor rawQuery(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    protected void execSql(String sql, Object[] args) {
        getDatabase().execSQL(sql, args);
    }

    protected void closeCursor(Cursor cursor) {
        // Does nothing for a null or already closed cursor, so it can be called more than once.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "sinamobilead.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            SwitchTimeStore.SwitchTimeTable.create().createTable(db);
            AdTimeStore.AdTimeTable.create().createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops both tables and recreates them, so stored rows do not survive a
            // version change.
            SwitchTimeStore.SwitchTimeTable.drop(db);
            AdTimeStore.AdTimeTable.drop(db);
            onCreate(db);
        }
    }
}
