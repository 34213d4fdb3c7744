/*
 * Stores sticker packages through an ORMLite DAO, behind a singleton. A package keeps its stickers
 * as a semicolon-separated id string. query expands that string into sticker objects through
 * StickerProvider, and insert keeps an already stored id string when the incoming package has
 * none.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.model.json.sticker.JsonStickerPackage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PackageProvider implements IDataProvider<JsonStickerPackage> {
	private DataBaseHelper mHelper;
	private Dao<JsonStickerPackage, String> dao = null;
	private Context mContext;
	private static PackageProvider instance;
	private PackageProvider(Context context){
		mContext = context;
		mHelper  = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		try {
			dao = mHelper.getPackagesDao();
		} catch (SQLException e){}
	}
	
	public static synchronized PackageProvider getInstance(Context mContext){
		if(instance == null){
			instance = new PackageProvider(mContext);
		}
		return instance;
	}
	
	@Override
	public JsonStickerPackage query(String id) throws SQLException {
		// With stickerIds "12;34", split gives two ids. Each is looked up in StickerProvider, and
		// the list keeps that order. A null or empty string yields an empty list. If no package
		// row has the id, null is returned.
		JsonStickerPackage jsp = dao.queryForId(id);
		if (jsp != null) {
			List<JsonSticker> stickers = new ArrayList<JsonSticker>();
			if (!TextUtils.isEmpty(jsp.getStickerIds())) {
				String[] stickerIds = jsp.getStickerIds().split(";");
				for (String sticker : stickerIds) {
					JsonSticker js = StickerProvider.getInstance(mContext)
							.query(sticker);
					stickers.add(js);
				}
			}
			jsp.setStickersOnly(stickers);
		}
		return jsp;
	}

	@Override
	public List<JsonStickerPackage> queryAll() throws SQLException {
		// Rows come back as stored, without the sticker lookup that query performs.
		return dao.queryForAll();
	}

	@Override
	public void insert(JsonStickerPackage t) throws SQLException {
		// Example: the stored row has "12;34" and the incoming package has an empty string; the
		// incoming one takes "12;34" before being written, so a package saved without its sticker
		// list does not wipe the stored one.
		JsonStickerPackage jsp = dao.queryForId(t.getId());
		if (jsp!=null && TextUtils.isEmpty(t.getStickerIds())
				&& !TextUtils.isEmpty(jsp.getStickerIds())) {
			t.setStickerIds(jsp.getStickerIds());
		}
		dao.createOrUpdate(t);
	}

	@Override
	public void update(JsonStickerPackage t) throws SQLException {
		dao.update(t);
	}

	@Override
	public void delete(JsonStickerPackage t) throws SQLException {
		dao.delete(t);
	}

	@Override
	public void clearTable() {
		mHelper.clearTable(JsonStickerPackage.class);
	}
	
}
