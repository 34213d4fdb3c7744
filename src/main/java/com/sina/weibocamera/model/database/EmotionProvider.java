/*
 * Records recently used emotions, one row per resId, trimming the table as new rows arrive. insert
 * first deletes any rows with the new entry's resId, then trims the table, then adds the new row,
 * so reusing an emotion replaces its old row instead of duplicating it. Other operations pass
 * straight to the emotion DAO from the shared DataBaseHelper.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.utils.span.Emotion;

import java.sql.SQLException;
import java.util.List;

public class EmotionProvider implements IDataProvider<Emotion> {

	private DataBaseHelper mHelper;

	private Dao<Emotion, String> dao = null;

	private static EmotionProvider instance = null;

	public static synchronized EmotionProvider getInstance(Context context) {
		if (instance == null) {
			instance = new EmotionProvider(context);
		}
		return instance;
	}

	private EmotionProvider(Context context) {
		mHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getEmotionDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void insert(Emotion obj) throws SQLException {
		// Every row with this resId is deleted, so duplicates go too if several exist.
		List<Emotion> values = queryForEq("resId", obj.resId);
		if (values != null && values.size() > 0) {
			for (int i = 0; i < values.size(); i++) {
				dao.delete(values.get(i));
			}
		}

		// keep only the most recent 19 entries before adding the new one
		List<Emotion> alls = queryAll();
		// Deletes the first size minus 19 rows in queryAll order before adding one. With 25 rows,
		// 6 are deleted, 19 remain, and the new row makes 20.
		if (alls != null && alls.size() > 19) {
			int size = alls.size();
			for (int i = 0; i < size - 19; i++) {
				dao.delete(alls.get(i));
			}
		}
		// Uses create rather than createOrUpdate, so the new row is always inserted.
		dao.create(obj);
	}

	@Override
	public Emotion query(String ID) throws SQLException {
		return dao.queryForId(ID);
	}

	@Override
	public List<Emotion> queryAll() throws SQLException {
		dao.queryBuilder().orderByRaw("");
		return dao.queryForAll();
	}

	@Override
	public void delete(Emotion obj) throws SQLException {
		dao.delete(obj);
	}

	@Override
	public void update(Emotion obj) throws SQLException {
		dao.update(obj);
	}

	@Override
	public void clearTable() throws SQLException {
		mHelper.clearTable(Emotion.class);
	}

	public List<Emotion> queryForEq(String key, Object value) throws SQLException {
		return dao.queryForEq(key, value);
	}
}
