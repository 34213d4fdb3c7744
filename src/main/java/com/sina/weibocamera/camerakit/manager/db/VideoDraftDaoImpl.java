/*
 * Implements the draft DAO with Room statement helpers that the constructor builds once. Each
 * write runs in a transaction that commits only if setTransactionSuccessful is reached, so an
 * exception rolls it back. Shared statements are acquired before the transaction and released in
 * finally, after it ends. Reads bind parameters into a pooled query, map each cursor row to a
 * VideoDraft, and close the cursor and release the query in finally. Pages are returned newest
 * first by update_time.
 */
package com.sina.weibocamera.camerakit.manager.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.sina.weibocamera.camerakit.model.entity.VideoDraft;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class VideoDraftDaoImpl implements VideoDraftDao {
    private final RoomDatabase database;

    // These helpers are created once in the constructor, and each is tied to the database passed
    // in.
    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    private final SharedSQLiteStatement deleteByIdStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    public VideoDraftDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<VideoDraft>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new id, while a
                // nonzero id replaces that row because of OR REPLACE; for example id 0 adds a
                // fresh row and id 5 overwrites row 5.
                return "INSERT OR REPLACE INTO `video_draft`(`id`,`uid`,`update_time`,`extra`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoDraft entity) {
                // Bind positions follow the column list: id, uid, update_time, extra; null strings
                // are bound as SQL NULL because bindString rejects null.
                stmt.bindLong(1, entity.id);
                if (entity.uid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.uid);
                }
                stmt.bindLong(3, entity.updateTime);
                if (entity.extra == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.extra);
                }

            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<VideoDraft>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `video_draft` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoDraft entity) {
                stmt.bindLong(1, entity.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<VideoDraft>(database) {
            @Override
            public String createQuery() {
                // The WHERE clause matches on the draft's own id, so a draft with no stored row
                // changes nothing; OR ABORT stops the statement on a constraint failure.
                return "UPDATE OR ABORT `video_draft` SET `id` = ?,`uid` = ?,`update_time` = ?,`extra` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoDraft entity) {
                stmt.bindLong(1, entity.id);
                if (entity.uid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.uid);
                }
                stmt.bindLong(3, entity.updateTime);
                if (entity.extra == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.extra);
                }
                // Parameter 5 feeds the WHERE clause with the same id bound to parameter 1, so the
                // row keeps its id.
                stmt.bindLong(5, entity.id);
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Deletes by a bare id, for callers that hold no VideoDraft object.
                return "DELETE FROM video_draft WHERE id = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM video_draft";
            }
        };
    }

    @Override
    public long insert(VideoDraft draft) {
        this.database.beginTransaction();
        try {
            // Returns the rowid of the new or replaced row; on this table the INTEGER PRIMARY KEY
            // id is that rowid.
            long _result = this.insertionAdapter.insertAndReturnId(draft);
            // If this line is not reached, endTransaction rolls the insert back.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteById(long id) {
        // The statement is acquired before the try, so the release in finally always has a
        // statement to hand back, even when the delete throws.
        SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        this.database.beginTransaction();
        try {
            // An id with no matching row is not an error; executeUpdateDelete simply affects zero
            // rows.
            _stmt.bindLong(1, id);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // Removes every draft in one statement; on an empty table it affects zero rows.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void update(VideoDraft draft) {
        this.database.beginTransaction();
        try {
            // handle binds the draft and runs the UPDATE; a draft whose id matches no row is left
            // as it is, with no error.
            this.updateAdapter.handle(draft);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<VideoDraft> getDrafts(int offset, int limit) {
        // Placeholders are 1-based and bound in SQL order, limit first and offset second; for
        // example offset 20 and limit 10 returns the 21st to 30th newest drafts. Rows with equal
        // update_time have no fixed order.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM video_draft ORDER BY update_time DESC LIMIT ? OFFSET ?", 2);
        _statement.bindLong(1, limit);
        _statement.bindLong(2, offset);
        Cursor _cursor = this.database.query(_statement);
        try {
            // Indexes are looked up once by name, so the order of columns in the table does not
            // matter; a missing column throws.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
            // Presized to the row count; an empty page yields an empty list, not null.
            List<VideoDraft> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                VideoDraft _item = new VideoDraft();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                // getString returns null for a NULL uid or extra, matching the nullable columns.
                _item.uid = _cursor.getString(_cursorIndexOfUid);
                _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.extra = _cursor.getString(_cursorIndexOfExtra);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getCount() {
        // COUNT(*) yields one row, so the fallback to 0 only applies to a cursor that has no rows.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM video_draft", 0);
        Cursor _cursor = this.database.query(_statement);
        try {
            int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
