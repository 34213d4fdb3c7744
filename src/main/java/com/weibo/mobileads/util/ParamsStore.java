/*
 * Owns one SQLite database holding a single table of name/value parameter pairs, and provides a
 * way to clear it. The singleton keeps the first Context it receives. getDatabase reopens the
 * writable database whenever the stored handle is null or closed. clearParams is synchronized on
 * the instance, so clears from different threads run one at a time.
 */
package com.weibo.mobileads.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ParamsStore
{
    private static ParamsStore instance  = null;

    private SQLiteDatabase     database  = null;

    private Context            context   = null;

    private ParamsStore(Context ctx)
    {
        context = ctx;
        // Opens the database eagerly, so creating the instance can touch disk and run onCreate or
        // onUpgrade.
        getDatabase();
    }

    private SQLiteDatabase getDatabase()
    {
        if (database == null || !database.isOpen())
        {

            database = new ParamsDbHelper(context).getWritableDatabase();
        }
        return database;
    }

    public static synchronized ParamsStore getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new ParamsStore(ctx);
        }
        return instance;
    }

    public synchronized void clearParams()
    {
        try
        {
            // Empties the table but keeps it; a failure is logged, not thrown.
            getDatabase().execSQL("delete from tbl_onceparams");
        }
        catch (Exception e)
        {
            AdLog.error("clearParams", e);
        }
    }

    private class ParamsDbHelper extends SQLiteOpenHelper
    {

        public ParamsDbHelper(Context context)
        {
            // Schema version 2; a device holding an older database goes through onUpgrade.
            super(context, "sinamobileadparams.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("create table if not exists tbl_onceparams(paramname varchar(50),paramvalue varchar(50))");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // An upgrade drops the table, with all stored pairs, and recreates it empty.
            if (newVersion > oldVersion)
            {

                db.execSQL("DROP TABLE IF EXISTS tbl_onceparams");
                onCreate(db);
            }
        }

    }
}
