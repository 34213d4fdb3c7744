/*
 * Stores pictures through an ORMLite DAO from DataBaseHelper, behind a singleton. insert and
 * update save a picture's tags and cropping before the picture row, and set each tag's
 * back-reference to the picture first.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.JsonPicTag;

import java.sql.SQLException;
import java.util.List;

public class PicProvider implements IDataProvider<JsonPic> {
	private DataBaseHelper mHelper;
	private Dao<JsonPic, String> dao = null;
	private static PicProvider instance;
	
	/**
	 * If the DAO cannot be obtained, the helper is released to balance getHelper and an
	 * IllegalStateException is thrown. The exception means instance is never assigned, so the next
	 * getInstance call tries again.
	 */
	private PicProvider(Context context){
		mHelper  = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getPicDao();
		} catch (SQLException e){
			OpenHelperManager.releaseHelper();
			throw new IllegalStateException("Unable to open picture table", e);
		}
	}
	
	public static synchronized PicProvider getInstance(Context mContext){
		if(instance == null){
			instance = new PicProvider(mContext);
		}
		return instance;
	}
	
	@Override
	public JsonPic query(String id) throws SQLException {
		return dao.queryForId(id);
	}

	@Override
	public List<JsonPic> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	@Override
	public void insert(JsonPic t) throws SQLException {
		// A null picture is ignored. Otherwise tags come first, each pointing back to t, then the
		// cropping, then the picture row.
		if (t != null) {
			if (t.getTags() != null && t.getTags().size() > 0) {
				for (JsonPicTag tag : t.getTags()) {
					tag.pic = t;
					mHelper.getPicTagDao().createOrUpdate(tag);
				}
			}
			if (t.getCropping() != null) {
				mHelper.getPicCropDao().createOrUpdate(t.getCropping());
			}
			
			dao.createOrUpdate(t);
		}
	}

	@Override
	public void update(JsonPic t) throws SQLException {
		// Same order as insert, but each write only changes rows that already exist.
		if (t != null) {
			if (t.getTags() != null && t.getTags().size() > 0) {
				for (JsonPicTag tag : t.getTags()) {
					tag.pic = t;
					mHelper.getPicTagDao().update(tag);
				}
			}
			if (t.getCropping() != null) {
				mHelper.getPicCropDao().update(t.getCropping());
			}
			dao.update(t);
		}
	}

	@Override
	public void delete(JsonPic t) throws SQLException {
		dao.delete(t);
	}

	@Override
	public void clearTable() {
		mHelper.clearTable(JsonPic.class);
	}
}
