/*
 * Stores failed request records so they can be read back in bounded batches and deleted. It uses
 * the request-error DAO from the shared DataBaseHelper. Unlike the other providers, it fails fast
 * when that DAO cannot be created.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.JsonRequestError;

import java.sql.SQLException;
import java.util.List;

public class RequestErrorProvider implements
		IDataProvider<JsonRequestError> {

	private DataBaseHelper mHelper;
	private Context mContext;
	private Dao<JsonRequestError, String> dao = null;

	private static RequestErrorProvider instance = null;

	public static synchronized RequestErrorProvider getInstance(Context context) {
		if (instance == null) {
			instance = new RequestErrorProvider(context);
		}
		return instance;
	}

	/**
	 * Public, so callers can also build instances alongside the shared one from getInstance.
	 */
	public RequestErrorProvider(Context context) {
		mContext = context;
		mHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getJsonRestErrorDao();
		} catch (SQLException e) {
			// Releases the helper reference just taken from OpenHelperManager before throwing, so
			// a failed construction does not keep the helper's count raised.
			OpenHelperManager.releaseHelper();
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void insert(JsonRequestError obj) throws SQLException {

		if (obj != null) {
			dao.createOrUpdate(obj);
		}
	}

	@Override
	public JsonRequestError query(String ID) throws SQLException {
		return dao.queryForId(ID);
	}

	@Override
	public List<JsonRequestError> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	@Override
	public void delete(JsonRequestError obj) throws SQLException {
		dao.delete(obj);
	}

	public void deleteById(String id) throws SQLException {
		dao.deleteById(id);
	}

	public void deleteList(List<JsonRequestError> errors) throws SQLException {
		// Deletes all the given rows in one DAO call.
		dao.delete(errors);
	}

	@Override
	public void update(JsonRequestError obj) throws SQLException {
		dao.update(obj);
	}

	public List<JsonRequestError> queryAllLimit(Long limit) throws SQLException {
		// Returns at most limit rows with no ORDER BY, so SQLite decides which rows come back.
		return dao.queryBuilder().limit(limit).query();
	}

	@Override
	public void clearTable() throws SQLException {
		mHelper.clearTable(JsonRequestError.class);
	}
}
