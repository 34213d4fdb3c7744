/*
 * Persists advertisement entries and lets callers remove them by ID or by a type column. One
 * lazily created instance wraps the advertisement DAO from the shared DataBaseHelper, and most
 * methods pass directly to it. Removing by type also clears feed-user link rows that carry the
 * same type value.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sina.weibocamera.model.json.JsonAdvertisement;
import com.sina.weibocamera.model.json.link.LinkFeedUser;
import com.sina.weibocamera.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;

public class AdvertisementDBProvider implements IDataProvider<JsonAdvertisement> {
	private static final String TAG = AdvertisementDBProvider.class.getSimpleName();
	private DataBaseHelper mHelper;
	private Context mContext;
	private Dao<JsonAdvertisement, String> dao = null;
	private static AdvertisementDBProvider instance = null;

	public static synchronized AdvertisementDBProvider getInstance(Context context) {
		if (instance == null) {
			instance = new AdvertisementDBProvider(context);
		}
		return instance;
	}

	private AdvertisementDBProvider(Context context) {
		mContext = context;
		mHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		// A failure here is swallowed silently, leaving dao null.
		try {
			dao = mHelper.getAdwordsDao();
		} catch (SQLException e) {
		}
	}

	@Override
	public void insert(JsonAdvertisement obj) throws SQLException {
		// Null input is ignored; otherwise createOrUpdate inserts a new row or overwrites the one
		// with the same ID.
		if (obj != null)
			dao.createOrUpdate(obj);
	}

	@Override
	public JsonAdvertisement query(String ID) throws SQLException {
		return dao.queryForId(ID);
	}

	@Override
	public List<JsonAdvertisement> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	@Override
	public void delete(JsonAdvertisement obj) throws SQLException {
		dao.delete(obj);
	}

	@Override
	public void update(JsonAdvertisement obj) throws SQLException {
		dao.update(obj);
	}

	/**
	 * Logs every stored row and returns the first one in queryForAll order, or null when the table
	 * is empty.
	 */
	public JsonAdvertisement getLastAdv() throws SQLException {
		LogUtils.logInfo(TAG, "getLastAdv");
		JsonAdvertisement data = null;
		List<JsonAdvertisement> values = queryAll();
		if (values != null && values.size() > 0) {
			for (JsonAdvertisement v : values)
				LogUtils.logInfo(TAG, "\t data -> " + v);
			data = values.get(0);
		}
		return data;
	}

	@Override
	public void clearTable() throws SQLException {
		mHelper.clearTable(JsonAdvertisement.class);
	}

	public void deleteForType(String type) throws SQLException {
		// Link rows go first, then advertisements, each matched on the "seprateType" column; these
		// are two separate statements, so a failure in the second leaves the first already
		// applied.
		DeleteBuilder<LinkFeedUser, Integer> feedUserDeleteBuilder = mHelper.getFeedUserDao().deleteBuilder();
		feedUserDeleteBuilder.where().eq("seprateType", type);
		feedUserDeleteBuilder.delete();
		DeleteBuilder<JsonAdvertisement, String> deleteBuilder = dao.deleteBuilder();
		deleteBuilder.where().eq("seprateType", type);
		deleteBuilder.delete();
	}

	public void deleteById(String id) throws SQLException{
	    this.dao.deleteById(id);
	}
	/**
	 * The first argument is the column name, matched for equality against the second.
	 */
	public List<JsonAdvertisement> queryForEq(String string, Object separateType)
			throws SQLException {
		return dao.queryForEq(string, separateType);
	}
}
