/*
 * Stores feeds and the object graph attached to them through ORMLite DAOs from DataBaseHelper,
 * behind a singleton. insert walks the graph from the leaves up: the status author, each picture
 * with its tags and cropping, extra type info, then the status. After that it writes like-user
 * links, then comments through CommentProvider, and finally the feed row. update follows the same
 * path with DAO updates, which only change rows that already exist. Parent back-references are set
 * on each child just before it is written. deleteForType removes feed-user links and feeds that
 * share a "seprateType" value.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sina.weibocamera.model.json.JsonComment;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.JsonPicTag;
import com.sina.weibocamera.model.json.JsonTypeExtInfo;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.model.json.link.LinkFeedUser;

import java.sql.SQLException;
import java.util.List;

public class FeedProvider implements IDataProvider<JsonFeed> {
	private DataBaseHelper mHelper;
	private Dao<JsonFeed, String> dao = null;
	private Context mContext;
	/**
	 * The singleton keeps the Context from its first getInstance call for later UserProvider and
	 * CommentProvider lookups.
	 */
	private static FeedProvider instance;
	private FeedProvider(Context context){
		mContext = context;
		mHelper  = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getFeedDao();
		} catch (SQLException e){}
	}
	
	public static synchronized FeedProvider getInstance(Context mContext){
		if(instance == null){
			instance = new FeedProvider(mContext);
		}
		return instance;
	}
	
	@Override
	public JsonFeed query(String id) throws SQLException {
		return dao.queryForId(id);
	}

	@Override
	public List<JsonFeed> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	@Override
	public void insert(JsonFeed t) throws SQLException {
		if(t != null){
			if(t.getStatus() != null){
				if(t.getStatus().getUser() != null){
					UserProvider.getInstance(mContext).insert(t.getStatus().getUser());
				}
				// For each picture, the status back-reference is set first. Then each tag gets a
				// back-reference to the picture and is saved, the cropping is saved, and only then
				// the picture row.
				if(t.getStatus().getPic_list() != null && t.getStatus().getPic_list().size()>0){
					for(JsonPic pic:t.getStatus().getPic_list()){
						pic.status = t.getStatus();
						if(pic.getTags() != null && pic.getTags().size()>0){
							for(JsonPicTag tag:pic.getTags()){
								tag.pic = pic;
								mHelper.getPicTagDao().createOrUpdate(tag);
							}
						}
						if(pic.getCropping() != null){
							mHelper.getPicCropDao().createOrUpdate(pic.getCropping());
						}
						mHelper.getPicDao().createOrUpdate(pic);
					}
				}
				// type_extinfo is read as a field, not through a getter; each entry points back to
				// the status before it is saved.
				if(t.getStatus().type_extinfo != null && t.getStatus().type_extinfo.size() > 0){
					for(JsonTypeExtInfo json : t.getStatus().type_extinfo){
						json.status = t.getStatus();
						mHelper.getJsonTypeExtInfosDao().createOrUpdate(json);
					}
				}
				// The status row is written only after its author, pictures and extra info.
				mHelper.getStatusDao().createOrUpdate(t.getStatus());
			}
			if(t.getLikeUsers() != null && t.getLikeUsers().size()>0){
				// For each like link, the linked user is saved through UserProvider before the
				// link row.
				for(LinkFeedUser json:t.getLikeUsers()){
					UserProvider.getInstance(mContext).insert(json.getUser());
					mHelper.getFeedUserDao().createOrUpdate(json);
				}
			}
			if(t.getComment_list() != null && t.getComment_list().size()>0){
				for(JsonComment json : t.getComment_list()){
					// Setting json.feed ties each comment to this feed before CommentProvider
					// saves it along with its user and reply.
					json.feed = t;
					CommentProvider.getInstance(mContext).insert(json);
				}
			}
		}
		
		// The feed row is written last, after everything it refers to.
		dao.createOrUpdate(t);
	}

	@Override
	public void update(JsonFeed t) throws SQLException {
		// Mirrors insert step by step with update calls. A child that was never stored before
		// stays unstored, because update changes only existing rows.
		if(t != null){
			if(t.getStatus() != null){
				if(t.getStatus().getUser() != null){
					UserProvider.getInstance(mContext).update(t.getStatus().getUser());
				}
				if(t.getStatus().getPic_list() != null && t.getStatus().getPic_list().size()>0){
					for(JsonPic pic:t.getStatus().getPic_list()){
						pic.status = t.getStatus();
						if(pic.getTags() != null && pic.getTags().size()>0){
							for(JsonPicTag tag:pic.getTags()){
								tag.pic = pic;
								mHelper.getPicTagDao().update(tag);
							}
						}
						if(pic.getCropping() != null){
							mHelper.getPicCropDao().update(pic.getCropping());
						}
						mHelper.getPicDao().update(pic);
					}
				}
				if(t.getStatus().type_extinfo != null && t.getStatus().type_extinfo.size() > 0){
					for(JsonTypeExtInfo json : t.getStatus().type_extinfo){
						json.status = t.getStatus();
						mHelper.getJsonTypeExtInfosDao().update(json);
					}
				}
				mHelper.getStatusDao().update(t.getStatus());
			}
			if(t.getLikeUsers() != null && t.getLikeUsers().size()>0){
				for(LinkFeedUser json:t.getLikeUsers()){
					UserProvider.getInstance(mContext).update(json.getUser());
					mHelper.getFeedUserDao().update(json);
				}
			}
			if(t.getComment_list() != null && t.getComment_list().size()>0){
				// Unlike insert, no feed back-reference is set here; each comment is passed on
				// with whatever feed reference it already holds.
				for(JsonComment json : t.getComment_list()){
					CommentProvider.getInstance(mContext).update(json);
				}
			}
		}
		dao.update(t);
	}

	@Override
	public void delete(JsonFeed t) throws SQLException {
		dao.delete(t);
	}
	
	public void deleteForType(String separateType) throws SQLException {
		// each deleteBuilder() call yields a fresh builder, so keep the one carrying the filter
		DeleteBuilder<?, ?> feedUserDeleter = mHelper.getFeedUserDao().deleteBuilder();
		// Link rows whose "seprateType" column equals the argument are deleted first, then feed
		// rows with the same value.
		feedUserDeleter.where().eq("seprateType", separateType);
		feedUserDeleter.delete();
		
		DeleteBuilder<JsonFeed, String> feedDeleter = dao.deleteBuilder();
		feedDeleter.where().eq("seprateType", separateType);
		feedDeleter.delete();
		
	}

	@Override
	public void clearTable() {
		mHelper.clearTable(JsonFeed.class);
	}
	
	/**
	 * key is a column name; returns every feed row whose column equals object, or an empty list if
	 * none match.
	 */
	public List<JsonFeed> queryForEq(String key,Object object) throws SQLException {
		return dao.queryForEq(key, object);
	}
}
