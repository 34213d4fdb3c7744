/*
 * Stores mixed sticker/package entries through an ORMLite DAO, behind a singleton. Each write
 * first cascades the embedded package to PackageProvider and the embedded sticker to
 * StickerProvider, then writes the entry itself. Every DAO access goes through getDao, which
 * retries obtaining the DAO if the constructor's attempt left it null.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.sticker.JsonSPMixed;

import java.sql.SQLException;
import java.util.List;

public class SPMixedProvider implements IDataProvider<JsonSPMixed> {
	private DataBaseHelper mHelper;
	private Dao<JsonSPMixed, String> dao = null;
	private Context mContext;
	private static SPMixedProvider instance;
	private SPMixedProvider(Context context){
		mContext = context;
		mHelper  = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getSpMixedsDao();
		} catch (SQLException e){}
	}
	
	public static synchronized SPMixedProvider getInstance(Context mContext){
		if(instance == null){
			instance = new SPMixedProvider(mContext);
		}
		return instance;
	}
	
	/**
	 * Synchronized so that concurrent first calls obtain the DAO once. If the constructor's
	 * attempt failed, dao is null, and each call retries until one succeeds or throws.
	 */
	private synchronized Dao<JsonSPMixed, String> getDao() throws SQLException {
		if(dao == null){
			dao = mHelper.getSpMixedsDao();
		}
		return dao;
	}
	
	@Override
	public JsonSPMixed query(String id) throws SQLException {
		return getDao().queryForId(id);
	}

	@Override
	public List<JsonSPMixed> queryAll() throws SQLException {
		return getDao().queryForAll();
	}

	@Override
	public void insert(JsonSPMixed t) throws SQLException {
		// PackageProvider.insert keeps an already stored sticker-id string when the embedded
		// package arrives without one.
		if(t != null && t.getStickerPackage() != null){
			PackageProvider.getInstance(mContext).insert(t.getStickerPackage());
		}
		if(t != null && t.getSticker() != null){
			StickerProvider.getInstance(mContext).insert(t.getSticker());
		}
		getDao().createOrUpdate(t);
	}

	@Override
	public void update(JsonSPMixed t) throws SQLException {
		// Same cascade as insert, but with update calls, so only existing package, sticker and
		// entry rows change.
		if(t != null && t.getStickerPackage() != null){
			PackageProvider.getInstance(mContext).update(t.getStickerPackage());
		}
		if(t != null && t.getSticker() != null){
			StickerProvider.getInstance(mContext).update(t.getSticker());
		}
		getDao().update(t);
	}

	@Override
	public void delete(JsonSPMixed t) throws SQLException {
		getDao().delete(t);
	}

	@Override
	public void clearTable() {
		mHelper.clearTable(JsonSPMixed.class);
	}
}
