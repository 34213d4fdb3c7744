/*
 * Gives one shared access point to the JsonUser table through ORMLite. getInstance creates the
 * provider once and keeps it, and the CRUD methods forward straight to the DAO from
 * DataBaseHelper. clearTable empties the whole table through the helper. deleteForType removes
 * only users whose seprateType column matches, and queryForEq runs an equality filter on any
 * column.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sina.weibocamera.model.json.JsonUser;

import java.sql.SQLException;
import java.util.List;

public class UserProvider implements IDataProvider<JsonUser> {

    private static UserProvider instance;
    private Dao<JsonUser, String> dao = null;
    private DataBaseHelper mHelper;

    private UserProvider(Context context) {

        mHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
        try {
            dao = mHelper.getUserDao();
        } catch (SQLException e) {
        }
    }

    /**
     * The first caller's context builds the helper; contexts passed on later calls are ignored.
     */
    public static synchronized UserProvider getInstance(Context context) {

        if (instance == null) {
            instance = new UserProvider(context);
        }

        return instance;
    }

    @Override
    public void clearTable() throws SQLException {
        mHelper.clearTable(JsonUser.class);
    }

    @Override
    public void delete(JsonUser data) throws SQLException {
        dao.delete(data);
    }

    public void deleteForType(String type) throws SQLException {
        // each deleteBuilder() call returns a new builder, so the condition and the delete must share one
        DeleteBuilder<JsonUser, String> helperBuilder = mHelper.getUserDao().deleteBuilder();
        // The column is matched by its stored name string, so renaming the field behind it breaks
        // this filter.
        helperBuilder.where().eq("seprateType", type);
        helperBuilder.delete();
        // A second builder with the same condition runs against the cached DAO; rows already
        // removed above simply match nothing.
        DeleteBuilder<JsonUser, String> builder = dao.deleteBuilder();
        builder.where().eq("seprateType", type);
        builder.delete();
    }

    @Override
    public void insert(JsonUser data) throws SQLException {
        // Inserts the user, or overwrites the existing row when one with the same id is already
        // stored.
        dao.createOrUpdate(data);
    }

    @Override
    public JsonUser query(String id) throws SQLException {
        return dao.queryForId(id);
    }

    @Override
    public List<JsonUser> queryAll() throws SQLException {
        return dao.queryForAll();
    }

    /**
     * fieldName is a column name, not a Java expression; ORMLite returns an empty list when
     * nothing matches.
     */
    public List<JsonUser> queryForEq(String fieldName, Object value) throws SQLException {
        return dao.queryForEq(fieldName, value);
    }

    @Override
    public void update(JsonUser player) throws SQLException {
        dao.update(player);
    }
}
