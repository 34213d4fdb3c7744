/*
 * Owns the app's SQLite database through ORMLite. It chooses the file location, creates tables for
 * the persisted model classes, rebuilds them on a version upgrade and hands out DAOs. Providers
 * get the shared helper from OpenHelperManager and fetch their DAO from one of the getters,
 * several of which cache it in a field that close() resets. onUpgrade drops tables and then calls
 * onCreate to recreate them, so a table added to one method must also be handled in the other.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sina.weibocamera.model.json.DAccount;
import com.sina.weibocamera.model.json.DBDataWrapper;
import com.sina.weibocamera.model.json.JsonAdvertisement;
import com.sina.weibocamera.model.json.JsonComment;
import com.sina.weibocamera.model.json.JsonCropImg;
import com.sina.weibocamera.model.json.JsonMessage;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.JsonPicTag;
import com.sina.weibocamera.model.json.JsonPoi;
import com.sina.weibocamera.model.json.JsonPublishPhoto;
import com.sina.weibocamera.model.json.JsonRequestError;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.JsonTopic;
import com.sina.weibocamera.model.json.JsonTypeExtInfo;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.JsonUserBehavior;
import com.sina.weibocamera.model.json.RLogin;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTabType;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.model.json.feed.JsonInterestedUser;
import com.sina.weibocamera.model.json.link.LinkFeedUser;
import com.sina.weibocamera.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.model.json.sticker.JsonStickerPackage;
import com.sina.weibocamera.utils.AppConfig;
import com.sina.weibocamera.utils.io.CrashReporter;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.span.Emotion;

import java.sql.SQLException;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Assigned once in the static block below, before any constructor can read it.
	 */
	public static String DATABASE_NAME = "";
	/**
	 * Raising this number makes existing installs run onUpgrade, which drops and recreates the
	 * cached tables.
	 */
	public static final int DATABASE_VERSION = 341;
	static {
		// A bare file name is placed by SQLiteOpenHelper in the app's private database directory;
		// otherwise an absolute path in a hidden folder on external storage is used, which
		// requires that storage to be mounted and writable.
		if (AppConfig.useInternalStorage) {
			DATABASE_NAME = "camera.db";
		} else {
			DATABASE_NAME = Environment.getExternalStorageDirectory()
					+ "/.weibocamera/camera.db";
		}
	}

	private final Context mContext;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {

		// Tables are created in the listed order, and the first failure stops the rest.
		// createTableIfNotExists lets onUpgrade rerun this method while the tables it kept still
		// exist.
		try {
			TableUtils.createTableIfNotExists(connectionSource, JsonUser.class);
			TableUtils.createTableIfNotExists(connectionSource, JsonTopic.class);
			TableUtils.createTableIfNotExists(connectionSource, JsonPoi.class);
			TableUtils.createTableIfNotExists(connectionSource, JsonStatus.class);
			TableUtils.createTableIfNotExists(connectionSource, LinkFeedUser.class);
			TableUtils.createTableIfNotExists(connectionSource, JsonSticker.class);
			TableUtils.createTableIfNotExists(connectionSource, JsonSPMixed.class);
			TableUtils.createTableIfNotExists(connectionSource, JsonStickerPackage.class);
			TableUtils.createTableIfNotExists(connectionSource, JsonMessage.class);
			TableUtils.createTableIfNotExists(connectionSource, DAccount.class);
			TableUtils.createTableIfNotExists(connectionSource, RLogin.class);
			TableUtils.createTableIfNotExists(connectionSource, DBDataWrapper.class);
			TableUtils.createTableIfNotExists(connectionSource, JsonAdvertisement.class);
			TableUtils.createTableIfNotExists(connectionSource, JsonRequestError.class);
			TableUtils.createTableIfNotExists(connectionSource, JsonUserBehavior.class);
			TableUtils.createTableIfNotExists(connectionSource, Emotion.class);
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtils.logDebug("camera", e.toString());
			CrashReporter.report(mContext, e, "db");
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Runs only for an actual version increase; any other call leaves every table as it
			// is.
			if (newVersion > oldVersion) {
				// The true argument makes dropTable ignore errors such as a missing table, so a
				// table absent from the old schema does not abort the upgrade.
				TableUtils.dropTable(connectionSource, JsonTopic.class, true);
				TableUtils.dropTable(connectionSource, JsonPoi.class, true);
				TableUtils.dropTable(connectionSource, JsonStatus.class, true);
				TableUtils.dropTable(connectionSource, LinkFeedUser.class, true);
				TableUtils.dropTable(connectionSource, JsonSticker.class, true);
				TableUtils.dropTable(connectionSource, JsonSPMixed.class, true);
				TableUtils.dropTable(connectionSource, JsonStickerPackage.class, true);
				TableUtils.dropTable(connectionSource, JsonMessage.class, true);
				TableUtils.dropTable(connectionSource, DBDataWrapper.class, true);
				TableUtils.dropTable(connectionSource, JsonAdvertisement.class, true);
				TableUtils.dropTable(connectionSource, JsonRequestError.class, true);
				TableUtils.dropTable(connectionSource, JsonUserBehavior.class, true);
				// Account, user and login tables are kept when upgrading from version 230 or
				// later. For example, upgrading from 229 to 341 drops them, while upgrading from
				// 300 to 341 keeps them and onCreate then skips them because they exist.
				if(oldVersion < 230){
					TableUtils.dropTable(connectionSource, DAccount.class, true);
					TableUtils.dropTable(connectionSource, JsonUser.class, true);
					TableUtils.dropTable(connectionSource, RLogin.class, true);
				}
				TableUtils.dropTable(connectionSource, Emotion.class, true);
				// Recreates the dropped tables; the kept ones are skipped because they already
				// exist.
				onCreate(database, connectionSource);
			}
		} catch (SQLException e) {
			LogUtils.logDebug("camera", e.toString());
		}
	}

	// Dao
	private Dao<JsonUser, String> userDao = null;

	/**
	 * Creates the DAO on first use and caches it in the field; the getters below follow the same
	 * pattern up to getUserBehaviorDao, without synchronization.
	 */
	public Dao<JsonUser, String> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(JsonUser.class);
		}
		return userDao;
	}

	private Dao<JsonTopic, String> topicDao = null;

	public Dao<JsonTopic, String> getTopicDao() throws SQLException {
		if (topicDao == null) {
			topicDao = getDao(JsonTopic.class);
		}
		return topicDao;
	}

	private Dao<JsonAdvertisement, String> adwordsDao = null;

	public Dao<JsonAdvertisement, String> getAdwordsDao() throws SQLException {
		if (adwordsDao == null) {
			adwordsDao = getDao(JsonAdvertisement.class);
		}
		return adwordsDao;
	}

	private Dao<JsonStatus, String> statusDao = null;

	public Dao<JsonStatus, String> getStatusDao() throws SQLException {
		if (statusDao == null) {
			statusDao = getDao(JsonStatus.class);
		}
		return statusDao;
	}

	private Dao<LinkFeedUser, Integer> feedUserDao = null;

	public Dao<LinkFeedUser, Integer> getFeedUserDao() throws SQLException {
		if (feedUserDao == null) {
			feedUserDao = getDao(LinkFeedUser.class);
		}
		return feedUserDao;
	}

	private Dao<DBDataWrapper, String> comDataWrapper = null;

	public Dao<DBDataWrapper, String> getComDataWrapper() throws SQLException {
		if (comDataWrapper == null) {
			comDataWrapper = getDao(DBDataWrapper.class);
		}
		return comDataWrapper;
	}

	private Dao<DAccount, String> accountDao = null;

	public Dao<DAccount, String> getAccountDao() throws SQLException {
		if (accountDao == null) {
			accountDao = getDao(DAccount.class);
		}
		return accountDao;
	}

	private Dao<RLogin, String> rloginDao = null;

	public Dao<RLogin, String> getLoginRequestDao() throws SQLException {
		if (rloginDao == null) {
			rloginDao = getDao(RLogin.class);
		}
		return rloginDao;
	}
	
	private Dao<Emotion, String> emotionDao = null;

	public Dao<Emotion, String> getEmotionDao() throws SQLException {
		if (emotionDao == null) {
			emotionDao = getDao(Emotion.class);
		}
		return emotionDao;
	}

	private Dao<JsonRequestError, String> requestErrorDao = null;

	public Dao<JsonRequestError, String> getJsonRestErrorDao()
			throws SQLException {
		if (requestErrorDao == null) {
			requestErrorDao = getDao(JsonRequestError.class);
		}
		return requestErrorDao;
	}

	private Dao<JsonUserBehavior, String> userBehaviorDao = null;

	public Dao<JsonUserBehavior, String> getUserBehaviorDao()
			throws SQLException {
		if (userBehaviorDao == null) {
			userBehaviorDao = getDao(JsonUserBehavior.class);
		}
		return userBehaviorDao;
	}

	/**
	 * These getters keep no field and go through getDao on every call.
	 */
	public Dao<JsonComment, String> getCommentDao() throws SQLException { return getDao(JsonComment.class); }
	public Dao<JsonFeed, String> getFeedDao() throws SQLException { return getDao(JsonFeed.class); }
	public Dao<JsonPic, String> getPicDao() throws SQLException { return getDao(JsonPic.class); }
	public Dao<JsonPicTag, Integer> getPicTagDao() throws SQLException { return getDao(JsonPicTag.class); }
	public Dao<JsonCropImg, String> getPicCropDao() throws SQLException { return getDao(JsonCropImg.class); }
	public Dao<JsonTypeExtInfo, Integer> getJsonTypeExtInfosDao() throws SQLException { return getDao(JsonTypeExtInfo.class); }
	public Dao<JsonInterestedUser, Integer> getInterestedUserDao() throws SQLException { return getDao(JsonInterestedUser.class); }
	public Dao<JsonPublishPhoto, String> getPublishPhotoDao() throws SQLException { return getDao(JsonPublishPhoto.class); }
	public Dao<JsonSticker, String> getStickersDao() throws SQLException { return getDao(JsonSticker.class); }
	public Dao<JsonStickerPackage, String> getPackagesDao() throws SQLException { return getDao(JsonStickerPackage.class); }
	public Dao<JsonSPMixed, String> getSpMixedsDao() throws SQLException { return getDao(JsonSPMixed.class); }
	public Dao<JsonDiscoverTabType, String> getDiscoverTabDao() throws SQLException { return getDao(JsonDiscoverTabType.class); }

	/**
	 * SQLException is printed and swallowed, so providers whose clearTable declares SQLException
	 * never see a failure from here.
	 */
	public void clearTable(Class<?> clazz) {
		try {
			TableUtils.clearTable(getConnectionSource(), clazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After the connection closes, the fields reset below make the next getter call fetch its DAO
	 * again through getDao.
	 */
	@Override
	public void close() {
		super.close();

		userDao = null;
		topicDao = null;
		statusDao = null;
		comDataWrapper = null;
		accountDao = null;
		rloginDao = null;
		requestErrorDao = null;
		userBehaviorDao = null;
		emotionDao = null;
	}

}
