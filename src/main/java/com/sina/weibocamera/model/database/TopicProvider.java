/*
 * Deprecated provider for JsonTopic rows. It offers the IDataProvider operations over the topic
 * DAO from the shared DataBaseHelper, plus deletion and lookup by any column. One instance is
 * created lazily and shared; the upgrade path in DataBaseHelper drops this table on every version
 * increase.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sina.weibocamera.model.json.JsonTopic;

import java.sql.SQLException;
import java.util.List;

@Deprecated
public class TopicProvider implements IDataProvider<JsonTopic> {

	private DataBaseHelper mHelper;

	private Dao<JsonTopic, String> dao = null;
	private static TopicProvider instance = null;

	public static synchronized TopicProvider getInstance(Context context) {
		if (instance == null) {
			instance = new TopicProvider(context);
		}
		return instance;
	}

	private TopicProvider(Context context) {
		mHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getTopicDao();
		} catch (Exception e) {
		}
	}

	@Override
	public void insert(JsonTopic obj) throws SQLException {
		dao.createOrUpdate(obj);
	}

	@Override
	public JsonTopic query(String ID) throws SQLException {
		return dao.queryForId(ID);
	}

	@Override
	public List<JsonTopic> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	@Override
	public void delete(JsonTopic obj) throws SQLException {
		dao.delete(obj);
	}

	@Override
	public void update(JsonTopic obj) throws SQLException {
		dao.update(obj);
	}

	@Override
	public void clearTable() throws SQLException {
		mHelper.clearTable(JsonTopic.class);
	}

	/**
	 * Removes every topic row whose column named by field equals object; each builder runs as its
	 * own delete statement.
	 */
	public void deleteForType(String field, Object object) throws SQLException{
		DeleteBuilder<JsonTopic, String> topicDeleteBuilder = mHelper.getTopicDao().deleteBuilder();
		topicDeleteBuilder.where().eq(field, object);
		topicDeleteBuilder.delete();
		DeleteBuilder<JsonTopic, String> deleteBuilder = dao.deleteBuilder();
		deleteBuilder.where().eq(field, object);
		deleteBuilder.delete();
	}
	/**
	 * The first argument is the column name, compared for equality with the second.
	 */
	public List<JsonTopic> queryForEq(String string, Object separateType)
			throws SQLException {
		return dao.queryForEq(string, separateType);
	}
}
