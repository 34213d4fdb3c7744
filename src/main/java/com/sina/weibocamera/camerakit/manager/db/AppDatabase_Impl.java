/*
 * Concrete Room database for the single video_draft table. createOpenHelper wraps a RoomOpenHelper
 * delegate that creates, drops, validates and announces the schema at version 1, then hands it to
 * the configured SQLite helper factory. On open, the delegate records the connection and starts
 * invalidation tracking before any registered callbacks run. The tracker watches only video_draft.
 * The DAO is built lazily on first request and shared after that.
 */
package com.sina.weibocamera.camerakit.manager.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    private volatile VideoDraftDao videoDraftDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1; the hash passed after the delegate must match the
        // one stored in the master table, or Room refuses to open the database.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is an autoincrement key, so SQLite assigns one when a row arrives with a null
                // id; update_time is required, while uid and extra may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `video_draft` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `update_time` INTEGER NOT NULL, `extra` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema hash that later opens compare against the one given to
                // RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7a2722e886f5a1a43678eb830c07233b\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Removes the one entity table so that createAllTables can rebuild it.
                _db.execSQL("DROP TABLE IF EXISTS `video_draft`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Forwards first-time creation to each callback registered on the builder; the
                // null check covers the case where none were added.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored and the tracker set up before callbacks run, so a
                // callback that queries sees a working database.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Compares the expected schema of video_draft with the one found on disk
                HashMap<String, TableInfo.Column> _columnsVideoDraft = new HashMap<>(4);
                // Arguments are name, SQL type, NOT NULL flag and primary-key position; id is the
                // first and only key column, so the others use 0.
                _columnsVideoDraft.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsVideoDraft.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
                _columnsVideoDraft.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
                _columnsVideoDraft.put("extra", new TableInfo.Column("extra", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysVideoDraft = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesVideoDraft = new HashSet<>(0);
                TableInfo _infoVideoDraft = new TableInfo("video_draft", _columnsVideoDraft, _foreignKeysVideoDraft, _indicesVideoDraft);
                TableInfo _existingVideoDraft = TableInfo.read(_db, "video_draft");
                // Any difference in columns, types, nullability or key position, for example
                // update_time becoming nullable after a migration, throws instead of running on a
                // mismatched table.
                if (!_infoVideoDraft.equals(_existingVideoDraft)) {
                    throw new IllegalStateException("Migration didn't properly handle video_draft(com.sina.weibocamera.camerakit.model.entity.VideoDraft).\n Expected:\n" + _infoVideoDraft + "\n" + " Found:\n" + _existingVideoDraft);
                }
            }
        }, "7a2722e886f5a1a43678eb830c07233b");
        // The helper receives the database name and the RoomOpenHelper as its callback, so
        // creation, opening and migration checks all pass through the delegate above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only writes to video_draft mark observers as stale.
        return new InvalidationTracker(this, "video_draft");
    }

    @Override
    public VideoDraftDao getVideoDraftDao() {
        // Fast path without locking; the volatile field makes a DAO built on another thread
        // visible here.
        if (this.videoDraftDao != null) {
            return this.videoDraftDao;
        }
        synchronized (this) {
            // Rechecked under the lock so that racing callers still end up sharing one instance.
            if (this.videoDraftDao == null) {
                this.videoDraftDao = new VideoDraftDaoImpl(this);
            }
            return this.videoDraftDao;
        }
    }
}
