/*
 * Stores comments in the database through an ORMLite DAO taken from the shared DataBaseHelper,
 * behind a lazily created singleton. Writes cascade downward: a comment's user is saved through
 * UserProvider, and any replied-to comment is saved by this same method before the comment row
 * itself is created or updated.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.JsonComment;

import java.sql.SQLException;
import java.util.List;

public class CommentProvider implements IDataProvider<JsonComment> {
	private DataBaseHelper mHelper;
	private Dao<JsonComment, String> dao = null;
	private Context mContext;
	/**
	 * Built on the first getInstance call; the Context passed then is kept, and contexts passed in
	 * later calls are ignored.
	 */
	private static CommentProvider instance;
	private CommentProvider(Context context){
		mContext = context;
		mHelper  = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getCommentDao();
		} catch (SQLException e){}
	}
	
	public static synchronized CommentProvider getInstance(Context mContext){
		if(instance == null){
			instance = new CommentProvider(mContext);
		}
		return instance;
	}
	
	@Override
	public JsonComment query(String id) throws SQLException {
		return dao.queryForId(id);
	}

	@Override
	public List<JsonComment> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	@Override
	public void insert(JsonComment t) throws SQLException {
		// Dependents are written before the comment row. For a reply chain A→B→C, the recursion
		// saves C first, then B, then A as it unwinds.
		if(t != null){
			if(t.getUser() != null){
				UserProvider.getInstance(mContext).insert(t.getUser());
			}
			if(t.getReply_comment() != null){
				insert(t.getReply_comment());
			}
		}
		dao.createOrUpdate(t);
	}

	@Override
	public void update(JsonComment t) throws SQLException {
		if(t != null){
			if(t.getUser() != null){
				UserProvider.getInstance(mContext).update(t.getUser());
			}
			if(t.getReply_comment() != null){
				update(t.getReply_comment());
			}
		}
		dao.update(t);
	}

	@Override
	public void delete(JsonComment t) throws SQLException {
		dao.delete(t);
	}

	@Override
	public void clearTable() {
		mHelper.clearTable(JsonComment.class);
	}
	
	/**
	 * Loads the entity by id first, then deletes it through the entity-based delete.
	 */
	public void delete(String id) throws SQLException {
		JsonComment t = dao.queryForId(id);
		dao.delete(t);
	}
}
