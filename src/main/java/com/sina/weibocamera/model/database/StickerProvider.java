/*
 * Stores stickers through an ORMLite DAO from DataBaseHelper, behind a singleton, with plain
 * one-call-per-operation CRUD. PackageProvider uses query here to expand a package's sticker ids.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.sticker.JsonSticker;

import java.sql.SQLException;
import java.util.List;

public class StickerProvider implements IDataProvider<JsonSticker> {
	private DataBaseHelper mHelper;
	private Dao<JsonSticker, String> dao = null;
	private static StickerProvider instance;
	
	/**
	 * On DAO failure the helper is released and a RuntimeException is thrown; instance stays null,
	 * so a later getInstance call tries again.
	 */
	private StickerProvider(Context context){
		mHelper  = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getStickersDao();
		} catch (SQLException e){
			OpenHelperManager.releaseHelper();
			throw new RuntimeException(e);
		}
	}
	
	public static synchronized StickerProvider getInstance(Context mContext){
		if(instance == null){
			instance = new StickerProvider(mContext);
		}
		return instance;
	}
	
	@Override
	public JsonSticker query(String id) throws SQLException {
		return dao.queryForId(id);
	}

	@Override
	public List<JsonSticker> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	@Override
	public void insert(JsonSticker t) throws SQLException {
		// Inserts the sticker, or replaces the stored row with the same id.
		dao.createOrUpdate(t);
	}

	@Override
	public void update(JsonSticker t) throws SQLException {
		dao.update(t);
	}

	@Override
	public void delete(JsonSticker t) throws SQLException {
		dao.delete(t);
	}

	@Override
	public void clearTable() {
		mHelper.clearTable(JsonSticker.class);
	}
}
