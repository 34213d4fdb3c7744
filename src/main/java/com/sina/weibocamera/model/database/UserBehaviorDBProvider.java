/*
 * Keeps one process-wide provider that reads and writes JsonUserBehavior rows through an ORMLite
 * DAO taken from the shared DataBaseHelper. getInstance builds the provider on first use, and
 * every later call returns that same object. Each data method forwards to the DAO, with two
 * exceptions: clearTable goes through the helper, and insert first tags the record with the
 * signed-in user's id.
 */
package com.sina.weibocamera.model.database;

import com.sina.weibocamera.common.manager.UserSession;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.JsonUserBehavior;

import java.sql.SQLException;
import java.util.List;

public class UserBehaviorDBProvider implements IDataProvider<JsonUserBehavior> {

    private static UserBehaviorDBProvider instance;
    private final Context mContext;
    private final DataBaseHelper mHelper;
    private Dao<JsonUserBehavior, String> dao;

    private UserBehaviorDBProvider(Context context) {
        this.mContext = context;

        // OpenHelperManager hands back the shared DataBaseHelper, so this provider and
        // UserProvider work on the same database.
        mHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
        try {
            dao = mHelper.getUserBehaviorDao();
        } catch (SQLException e) {
        }
    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two providers; the
     * context passed on later calls is ignored.
     */
    public static synchronized UserBehaviorDBProvider getInstance(Context context) {
        if (instance == null) {
            instance = new UserBehaviorDBProvider(context);
        }

        return instance;
    }
    
    @Override
    public void clearTable() throws SQLException {
        mHelper.clearTable(JsonUserBehavior.class);
    }
    
    @Override
    public void delete(JsonUserBehavior player) throws SQLException {
        dao.delete(player);
    }

    public void deleteById(String id) throws SQLException {
        dao.deleteById(id);
    }

    @Override
    public void insert(JsonUserBehavior player) throws SQLException {
        if (player != null) {
            // Overwrites any uid the caller set. createOrUpdate then inserts a new row, or updates
            // the row that has the same id.
            player.setUid(UserSession.getCurrentUserId());
            dao.createOrUpdate(player);
        }
    }

    @Override
    public JsonUserBehavior query(String id) throws SQLException {
        return dao.queryForId(id);
    }

    @Override
    public List<JsonUserBehavior> queryAll() throws SQLException {
        return dao.queryForAll();
    }

    @Override
    public void update(JsonUserBehavior player) throws SQLException {
        dao.update(player);
    }
}
