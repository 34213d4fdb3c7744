/*
 * Thin persistence wrapper for DBDataWrapper rows, giving the IDataProvider operations over the
 * DAO that DataBaseHelper returns from getComDataWrapper. One instance is shared process-wide and
 * is created on first use.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.DBDataWrapper;

import java.sql.SQLException;
import java.util.List;

public class DBDataWrapperProvider implements
        IDataProvider<DBDataWrapper> {

    private DataBaseHelper mHelper;
    private Dao<DBDataWrapper, String> dao = null;

    /**
     * Volatile, so the double-checked read in getInstance cannot see a partly built instance
     * published by another thread.
     */
    private static volatile DBDataWrapperProvider instance = null;

    /**
     * The unlocked first check avoids locking once the instance exists; the second check inside
     * the lock stops two racing threads from both constructing one.
     */
    public static DBDataWrapperProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (DBDataWrapperProvider.class) {
                if (instance == null) {
                    instance = new DBDataWrapperProvider(context);
                }
            }
        }
        return instance;
    }

    private DBDataWrapperProvider(Context context) {
        mHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
        try {
            dao = mHelper.getComDataWrapper();
        } catch (SQLException e) {
            // A failure is only printed, leaving dao null.
            e.printStackTrace();
        }
    }

    @Override
    public void insert(DBDataWrapper obj) throws SQLException {
        // Inserts, or replaces the row with the same ID.
        dao.createOrUpdate(obj);
    }

    @Override
    public DBDataWrapper query(String ID) throws SQLException {
        return dao.queryForId(ID);
    }

    @Override
    public List<DBDataWrapper> queryAll() throws SQLException {
        return dao.queryForAll();
    }

    @Override
    public void delete(DBDataWrapper obj) throws SQLException {
        dao.delete(obj);
    }

    @Override
    public void update(DBDataWrapper obj) throws SQLException {
        dao.update(obj);
    }

    @Override
    public void clearTable() throws SQLException {
        mHelper.clearTable(DBDataWrapper.class);
    }
}
