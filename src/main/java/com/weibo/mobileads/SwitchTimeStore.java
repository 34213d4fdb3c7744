/*
 * Keeps switch-time values in the adswitchbackgroundtime table until they are reported.
 * saveSwitchTime inserts a row with isupload 0, and getNoUploadSwitchTimes reads those pending
 * rows. markSwitchTimesUploaded sets isupload to 1 for the listed switch ids, and
 * deleteUploadedSwitchTimes removes the marked rows. Rows thus move from pending to marked to
 * deleted. The methods synchronize on the singleton and log and swallow database errors.
 */
package com.weibo.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weibo.mobileads.model.DelayTimeInfo;
import com.weibo.mobileads.util.AdLog;

import java.util.ArrayList;

public class SwitchTimeStore extends BaseDbStore {
	private static volatile SwitchTimeStore instance;

	private SwitchTimeStore(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first call's context is kept; later calls reuse that instance.
	 */
	public static SwitchTimeStore getInstance(Context context) {
		if (instance == null) {
			synchronized (SwitchTimeStore.class) {
				if (instance == null) {
					instance = new SwitchTimeStore(context);
				}
			}
		}
		return instance;
	}

	@Override
	protected String getTableName() {
		return "adswitchbackgroundtime";
	}

	public synchronized void saveSwitchTime(int switchTime) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("switchtime", switchTime);
			cv.put("isupload", 0);
			// switchid is left unset because it is the INTEGER PRIMARY KEY, which SQLite fills
			// with the row id.
			getDatabase().insert(getTableName(), null, cv);
		} catch (Exception e) {
			AdLog.error("saveUserSwitchTime", e);
		}
	}

	public synchronized ArrayList<DelayTimeInfo> getNoUploadSwitchTimes() {
		Cursor cursor = null;
		ArrayList<DelayTimeInfo> switchTimeList = new ArrayList<DelayTimeInfo>();
		try {
			// Because the query uses select *, each field is looked up by column name.
			cursor = getDatabase().rawQuery("select * from " + getTableName()
					+ " where isupload=?", new String[] { "0" });
			while (cursor.moveToNext()) {
				DelayTimeInfo item = new DelayTimeInfo();
				item.setSwitchId(cursor.getInt(cursor
						.getColumnIndex("switchid")));
				item.setSwitchTime(cursor.getInt(cursor
						.getColumnIndex("switchtime")));
				item.setUpload(cursor.getInt(cursor
						.getColumnIndex("isupload")));
				switchTimeList.add(item);
			}
		} catch (Exception e) {
			AdLog.error("getUserSwitchTimeNoUpload", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return switchTimeList;
	}

	public synchronized void markSwitchTimesUploaded(ArrayList<DelayTimeInfo> list) {
		// A null or empty list returns early, which also avoids emitting an empty IN () clause.
		if (list == null || list.size() == 0) {
			return;
		}

		try {
			// The int ids are joined with commas, for example 3,7,9, and written straight into the
			// IN list.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i).getSwitchId());
				if (list.size() - 1 != i) {
					sb.append(",");
				}
			}

			String sql = "update " + getTableName()
					+ " set isupload=1 where " + "switchid" + " in ("
					+ sb.toString() + ")";
			getDatabase().execSQL(sql);
		} catch (Exception e) {
			AdLog.error("updateSwitchTimeUploaded", e);
		}

	}

	public synchronized void deleteUploadedSwitchTimes() {
		try {
			String sql = "delete from " + getTableName() + " where isupload=?";
			// Only rows marked 1 are deleted, so rows saved after the last read stay pending.
			getDatabase().execSQL(sql, new Integer[] { 1 });
		} catch (Exception e) {
			AdLog.error("deleteAllSwitchTimeUploaded", e);
		}
	}

	public static final class SwitchTimeTable {
		public static TableBuilder create() {
			TableBuilder tableBuilder = new TableBuilder("adswitchbackgroundtime");
			// Declaring switchid as INTEGER PRIMARY KEY makes SQLite assign it on insert.
			tableBuilder.addColumn(new TableColumn("switchid",TableColumn.ColumnType.INTEGER,null,null,TableColumn.ColumnConstraint.ConstraintType.PRIMARY_KEY))
					.addColumn("switchtime", TableColumn.ColumnType.INTEGER, null, null)
					.addColumn("isupload", TableColumn.ColumnType.INTEGER, null, null);
			return tableBuilder;
		}

		public static void drop(SQLiteDatabase db) {
			String drop = "DROP TABLE IF EXISTS adswitchbackgroundtime";
			db.execSQL(drop);
		}
	}

}
