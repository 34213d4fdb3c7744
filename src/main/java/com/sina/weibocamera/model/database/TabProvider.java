/*
 * Stores discover tab types through an ORMLite DAO from DataBaseHelper, behind a singleton. Along
 * with single-row CRUD it offers list-based insertAll and deleteAll, which loop over the
 * single-row DAO calls.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTabType;

import java.sql.SQLException;
import java.util.List;

public class TabProvider implements IDataProvider<JsonDiscoverTabType> {
	private DataBaseHelper mHelper;
	private Dao<JsonDiscoverTabType, String> dao = null;
	private static TabProvider instance;
	
	/**
	 * On DAO failure the helper is released and an IllegalStateException is thrown, leaving
	 * instance null for a retry.
	 */
	private TabProvider(Context context){
		mHelper  = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getDiscoverTabDao();
		} catch (SQLException e){
			OpenHelperManager.releaseHelper();
			throw new IllegalStateException(e);
		}
	}
	
	public static synchronized TabProvider getInstance(Context mContext){
		if(instance == null){
			instance = new TabProvider(mContext);
		}
		return instance;
	}
	
	@Override
	public JsonDiscoverTabType query(String id) throws SQLException {
		return dao.queryForId(id);
	}

	@Override
	public List<JsonDiscoverTabType> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	@Override
	public void insert(JsonDiscoverTabType t) throws SQLException {
		dao.createOrUpdate(t);
	}
	
	/**
	 * Each tab is written by its own createOrUpdate call with no surrounding transaction. If the
	 * third of five fails, the first two stay written and the exception stops the loop. An empty
	 * list writes nothing.
	 */
	public void insertAll(List<JsonDiscoverTabType> list) throws SQLException {
		for(JsonDiscoverTabType type : list){
			dao.createOrUpdate(type);
		}
	}

	@Override
	public void update(JsonDiscoverTabType t) throws SQLException {
		dao.update(t);
	}

	@Override
	public void delete(JsonDiscoverTabType t) throws SQLException {
		dao.delete(t);
	}
	/**
	 * Deletes one row per entry, matching each by its id. As with insertAll, a failure partway
	 * leaves the earlier deletions in place.
	 */
	public void deleteAll(List<JsonDiscoverTabType> list) throws SQLException {
		for(JsonDiscoverTabType type : list){
			dao.delete(type);
		}
	}

	@Override
	public void clearTable() {
		mHelper.clearTable(JsonDiscoverTabType.class);
	}
}
