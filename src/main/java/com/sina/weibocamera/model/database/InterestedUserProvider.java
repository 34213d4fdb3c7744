/*
 * Stores interested-user records through an ORMLite DAO from DataBaseHelper, behind a singleton.
 * insert and update first pass the embedded user to UserProvider, then write the record itself.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.feed.JsonInterestedUser;

import java.sql.SQLException;
import java.util.List;

public class InterestedUserProvider {
	private DataBaseHelper mHelper;
	/**
	 * Unlike the other providers shown, this table is keyed by Integer.
	 */
	private Dao<JsonInterestedUser, Integer> dao = null;
	private Context mContext;

	public static synchronized InterestedUserProvider getInstance(Context context) {
		if (instance == null) {
			instance = new InterestedUserProvider(context);
		}
		return instance;
	}

	/**
	 * Set by the first getInstance call; the Context from that call is the one passed to
	 * UserProvider later.
	 */
	private static InterestedUserProvider instance;

	private InterestedUserProvider(Context context) {
		mContext = context;
		mHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getInterestedUserDao();
		} catch (SQLException e) {
		}
	}

	public void insert(JsonInterestedUser t) throws SQLException {
		// The user row is saved before the record that refers to it; a record with no user is
		// written on its own.
		if (t != null && t.getUser() != null) {
			UserProvider.getInstance(mContext).insert(t.getUser());
		}
		dao.createOrUpdate(t);
	}

	public List<JsonInterestedUser> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	public void update(JsonInterestedUser t) throws SQLException {
		// Only existing rows change, both for the user and for the record.
		if (t != null && t.getUser() != null) {
			UserProvider.getInstance(mContext).update(t.getUser());
		}
		dao.update(t);
	}

	public void delete(JsonInterestedUser t) throws SQLException {
		dao.delete(t);
	}

	public void clearTable() {
		mHelper.clearTable(JsonInterestedUser.class);
	}

}
