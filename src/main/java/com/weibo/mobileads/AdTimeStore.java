/*
 * Stores per-position, per-ad display time windows and counters in the adtimes SQLite table
 * through the BaseDbStore helpers. A lazily created singleton bound to the application context
 * serves every call. getAdTimes turns each matching row into an AdFrequency, and setAdVisible
 * writes the visible flag of one window. AdTimeTable builds and drops the table schema. Database
 * errors are logged and swallowed, so callers get an empty or partial list, or an unchanged row.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdInfo.AdFrequency;
import com.weibo.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;

public class AdTimeStore extends BaseDbStore {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AdTimeStore instance;

    private AdTimeStore(Context context) {
        // Storing the application context keeps this long-lived singleton from holding on to a
        // caller's short-lived context.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance.
     */
    public static AdTimeStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AdTimeStore.class) {
                if (instance == null) {
                    instance = new AdTimeStore(context);
                }
            }
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "adtimes";
    }

    public List<AdFrequency> getAdTimes(String pos_id, String ad_id) {
        Cursor cursor = null;
        List<AdFrequency> times = new ArrayList<AdFrequency>();
        try {
            // posid and adid are bound as parameters rather than concatenated into the SQL.
            cursor = rawQuery(
                    "select start,end,allowclickcount,allowdisplaycount,currentdisplaycount,currentclickcount,visible from " + getTableName() + " where posid = ? and adid=?",
                    new String[]{pos_id, ad_id});
            while (cursor.moveToNext()) {
                times.add(AdFrequency.fromCursor(cursor));
            }
        } catch (Exception e) {
            AdLog.error("getAdTimes", e);
        } finally {
            // The cursor is closed on both the success and the error path.
            closeCursor(cursor);
        }
        return times;
    }

    public synchronized void setAdVisible(String pos_id, AdInfo ad, AdFrequency time) {
        try {
            // Any visible value other than 1 is written as 0.
            int visible_vlaue = time.getVisible() != 1 ? 0 : 1;

            String sql = "update " + getTableName() + " set visible=" + visible_vlaue +
                " where " + "posid" + "=? and " + "adid" + "=? and " + "start"
                    + "=? and " + "end" + "=?";
            // Rows must match position, ad id and the exact start and end, so only that one time
            // window changes.
            execSql(sql, new Object[]{pos_id, ad.getAdId(), time.getStart(), time.getEnd()});
        } catch (Exception e) {
            AdLog.error("setAdVisible", e);
        }
    }

    public static final class AdTimeTable {
        public static TableBuilder create() {
            TableBuilder tableBuilder = new TableBuilder("adtimes");
            // The four counters and visible default to 0, and posid and adid are declared
            // VARCHAR(16).
            tableBuilder.addColumn("posid", TableColumn.ColumnType.VARCHAR, "16", null)
                    .addColumn("adid", TableColumn.ColumnType.VARCHAR, "16", null)
                    .addColumn("start", TableColumn.ColumnType.INTEGER, null, null)
                    .addColumn("end", TableColumn.ColumnType.INTEGER, null, null)
                    .addColumn("allowdisplaycount", TableColumn.ColumnType.INTEGER, null, "0")
                    .addColumn("allowclickcount", TableColumn.ColumnType.INTEGER, null, "0")
                    .addColumn("currentdisplaycount", TableColumn.ColumnType.INTEGER, null, "0")
                    .addColumn("currentclickcount", TableColumn.ColumnType.INTEGER, null, "0")
                    .addColumn("visible", TableColumn.ColumnType.INTEGER, null, "0")
                    .addColumn("cachetime", TableColumn.ColumnType.LONG, null, null);

            return tableBuilder;
        }

        public static void drop(SQLiteDatabase db) {
            String drop = "DROP TABLE IF EXISTS adtimes";
            db.execSQL(drop);
        }
    }

}
