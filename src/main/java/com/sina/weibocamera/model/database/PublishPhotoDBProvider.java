/*
 * Stores photos queued for publishing through an ORMLite DAO from DataBaseHelper, behind a
 * singleton. Besides the usual CRUD calls, it offers delete by id, lookup by an arbitrary column
 * value, and bulk delete by a "seprateType" value.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sina.weibocamera.model.json.JsonPublishPhoto;

import java.sql.SQLException;
import java.util.List;

public class PublishPhotoDBProvider implements
IDataProvider<JsonPublishPhoto> {
	private DataBaseHelper mHelper;
	private Dao<JsonPublishPhoto, String> dao = null;
	private Context mContext;
	private static PublishPhotoDBProvider instance;

	public static synchronized PublishPhotoDBProvider getInstance(Context mContext) {
		if (instance == null) {
			instance = new PublishPhotoDBProvider(mContext);
		}
		return instance;
	}

	/**
	 * On DAO failure the helper is released and an IllegalStateException is thrown, so instance
	 * stays null and the next getInstance call tries again.
	 */
	private PublishPhotoDBProvider(Context context) {
		mContext = context;
		mHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getPublishPhotoDao();
		} catch (SQLException e) {
			OpenHelperManager.releaseHelper();
			throw new IllegalStateException(e);
		}
	}

	@Override
	public JsonPublishPhoto query(String id) throws SQLException {
		return dao.queryForId(id);
	}
	
	/**
	 * Deletes by primary key without loading the row first; an id with no row deletes nothing.
	 */
	public void deleteById(String id) throws SQLException{
		dao.deleteById(id);
	}

	@Override
	public List<JsonPublishPhoto> queryAll() throws SQLException {
		return dao.queryForAll();
	}
	
	/**
	 * key is a column name; returns every row whose column equals object.
	 */
	public List<JsonPublishPhoto> queryForEq(String key, Object object)
			throws SQLException {
		return dao.queryForEq(key, object);
	}


	@Override
	public void insert(JsonPublishPhoto t) throws SQLException {
		// A null photo is ignored; otherwise the row is inserted, or replaced if its id already
		// exists.
		if (t != null) {
			dao.createOrUpdate(t);
		}
	}


	@Override
	public void update(JsonPublishPhoto t) throws SQLException {
		dao.update(t);
	}

	@Override
	public void delete(JsonPublishPhoto t) throws SQLException {
		dao.delete(t);
	}

	public void deleteForType(String separateType) throws SQLException {
		// each deleteBuilder() call yields a fresh builder, so keep the one carrying the filter
		DeleteBuilder<?, ?> feedUserDeleter = mHelper.getFeedUserDao().deleteBuilder();
		feedUserDeleter.where()
				.eq("seprateType", separateType);
		feedUserDeleter.delete();

		// Deletes publish-photo rows whose "seprateType" column equals the argument.
		DeleteBuilder<JsonPublishPhoto, String> photoDeleter = dao.deleteBuilder();
		photoDeleter.where().eq("seprateType", separateType);
		photoDeleter.delete();

	}

	@Override
	public void clearTable() {
		mHelper.clearTable(JsonPublishPhoto.class);
	}

}
