/*
 * Stores MessageEntity rows in the message table and reads them back, mapping each of seventeen
 * columns to an entity field. Three statement adapters, built once in the constructor against the
 * shared RoomDatabase, turn an entity into bound parameters for insert, delete and update, and
 * each write method wraps its adapter call in a transaction. Reads go the other way: they look up
 * column positions by name, then copy each cursor row into a new entity, turning the shown integer
 * back into a boolean and the extra_data text back into an ExtraData through ExtraDataConverter.
 * observeAll re-runs its query as the table changes, while getAll and getById run once.
 */
package com.welvitix.android.support.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import com.welvitix.android.support.db.converter.ExtraDataConverter;
import com.welvitix.android.support.db.entity.MessageEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each instance owns one set of adapters bound to the database it was given, and every method
 * shares that database and those adapters.
 */
public class MessageDaoImpl implements MessageDao {
    /**
     * Database that every adapter and query in this class runs against; the adapters are tied to
     * it at construction.
     */
    private final RoomDatabase __db;
    /**
     * Writes whole rows with INSERT OR REPLACE, so inserting an entity whose id already exists
     * overwrites that row instead of failing.
     */
    private final EntityInsertionAdapter __insertionAdapterOfMessageEntity;
    /**
     * Deletes by primary key only; every other field of the passed entity is ignored.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessageEntity;
    /**
     * Rewrites every column of the row whose id matches the entity, aborting the statement on a
     * constraint conflict.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessageEntity;

    /**
     * The SQL and binding code of all three adapters must agree on column names and order with the
     * names the read methods look up.
     */
    public MessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the parameter numbers used in bind below: parameter
                // n fills the nth column, so reordering one without the other stores values in the
                // wrong columns. The entity field displayCron goes into the column named
                // frequency.
                return "INSERT OR REPLACE INTO `message`(`id`,`start_time`,`end_time`,`update_time`,`start_hour`,`end_hour`,`frequency`,`positions`,`summary`,`target_content`,`title`,`type`,`style`,`style_version`,`shown`,`channel`,`extra_data`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
                // The id is bound as a plain long. Each string field that follows binds SQL NULL
                // when the field is null, so the column keeps no value and reads back as null.
                stmt.bindLong(1, value.id);
                if (value.startTime == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.startTime);
                }
                if (value.endTime == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.endTime);
                }
                // updateTime, type, style and styleVersion are primitives, so they are bound
                // directly with no null check.
                stmt.bindLong(4, value.updateTime);
                if (value.startHour == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.startHour);
                }
                if (value.endHour == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.endHour);
                }
                if (value.displayCron == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.displayCron);
                }
                if (value.positions == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.positions);
                }
                if (value.summary == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.summary);
                }
                if (value.targetContent == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.targetContent);
                }
                if (value.title == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.title);
                }
                stmt.bindLong(12, value.type);
                stmt.bindLong(13, value.style);
                stmt.bindLong(14, value.styleVersion);
                final int _tmp;
                // SQLite has no boolean type, so shown is stored as 1 for true and 0 for false;
                // the readers below turn any non-zero value back into true.
                _tmp = (value.shown) ? 1 : 0;
                stmt.bindLong(15, _tmp);
                if (value.channel == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.channel);
                }
                final String _tmp_1;
                // extraData is stored as JSON text produced by ExtraDataConverter; if the
                // converter returns null the column gets SQL NULL.
                _tmp_1 = ExtraDataConverter.toJson(value.extraData);
                if (_tmp_1 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp_1);
                }
            }
        };
        this.__deletionAdapterOfMessageEntity = new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
            @Override
            public String createQuery() {
                // Only the primary key is bound, so an entity carrying just the right id is enough
                // to delete its row.
                return "DELETE FROM `message` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfMessageEntity = new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
            @Override
            public String createQuery() {
                // The id appears twice, once in SET and once in WHERE. Both are bound from the
                // same field, so this updates the row whose id the entity already carries and
                // cannot move a row to a new id.
                return "UPDATE OR ABORT `message` SET `id` = ?,`start_time` = ?,`end_time` = ?,`update_time` = ?,`start_hour` = ?,`end_hour` = ?,`frequency` = ?,`positions` = ?,`summary` = ?,`target_content` = ?,`title` = ?,`type` = ?,`style` = ?,`style_version` = ?,`shown` = ?,`channel` = ?,`extra_data` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
                // Parameters 1 to 17 repeat the insertion binding in the same column order; keep
                // the two in step when adding or moving a column.
                stmt.bindLong(1, value.id);
                if (value.startTime == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.startTime);
                }
                if (value.endTime == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.endTime);
                }
                stmt.bindLong(4, value.updateTime);
                if (value.startHour == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.startHour);
                }
                if (value.endHour == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.endHour);
                }
                if (value.displayCron == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.displayCron);
                }
                if (value.positions == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.positions);
                }
                if (value.summary == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.summary);
                }
                if (value.targetContent == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.targetContent);
                }
                if (value.title == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.title);
                }
                stmt.bindLong(12, value.type);
                stmt.bindLong(13, value.style);
                stmt.bindLong(14, value.styleVersion);
                final int _tmp;
                _tmp = (value.shown) ? 1 : 0;
                stmt.bindLong(15, _tmp);
                if (value.channel == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.channel);
                }
                final String _tmp_1;
                _tmp_1 = ExtraDataConverter.toJson(value.extraData);
                if (_tmp_1 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp_1);
                }
                // Parameter 18 fills the WHERE clause: for an entity with id 7 the statement ends
                // WHERE id = 7, and if no such row exists nothing changes and handle reports 0.
                stmt.bindLong(18, value.id);
            }
        };
    }

    @Override
    public long insert(MessageEntity message) {
        // The transaction brackets the insert so it commits only once setTransactionSuccessful has
        // run; if the adapter throws, the finally block ends the transaction without that mark and
        // the insert is rolled back.
        __db.beginTransaction();
        try {
            // Returns the SQLite row id of the row just written, whether it was new or replaced an
            // existing one.
            long _result = __insertionAdapterOfMessageEntity.insertAndReturnId(message);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(MessageEntity message) {
        // Starts at 0 and adds the number of rows the adapter removed, so the result is 0 when no
        // row had the entity's id and 1 when one did.
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __deletionAdapterOfMessageEntity.handle(message);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(MessageEntity message) {
        // Counts rows changed by the update; 0 means no row matched the entity's id, with the same
        // commit and rollback rules as insert.
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfMessageEntity.handle(message);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Flowable<List<MessageEntity>> observeAll() {
        final String _sql = "select * from message";
        // The statement is acquired once, with no bound arguments, and shared by every run of the
        // callable below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The flowable watches the message table: it runs the callable to emit the current list
        // and runs it again whenever a write to that table is observed, emitting a fresh list each
        // time.
        return RxRoom.createFlowable(__db, new String[] {"message"}, new Callable<List<MessageEntity>>() {
            @Override
            public List<MessageEntity> call() throws Exception {
                // A new cursor is opened for each emission and closed in finally, but the
                // statement is not released here because later emissions still need it.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are looked up by name once per query, before the loop;
                    // getColumnIndexOrThrow fails the emission if a named column is absent.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
                    final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
                    final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                    final int _cursorIndexOfStartHour = _cursor.getColumnIndexOrThrow("start_hour");
                    final int _cursorIndexOfEndHour = _cursor.getColumnIndexOrThrow("end_hour");
                    final int _cursorIndexOfDisplayCron = _cursor.getColumnIndexOrThrow("frequency");
                    final int _cursorIndexOfPositions = _cursor.getColumnIndexOrThrow("positions");
                    final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
                    final int _cursorIndexOfTargetContent = _cursor.getColumnIndexOrThrow("target_content");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfStyle = _cursor.getColumnIndexOrThrow("style");
                    final int _cursorIndexOfStyleVersion = _cursor.getColumnIndexOrThrow("style_version");
                    final int _cursorIndexOfShown = _cursor.getColumnIndexOrThrow("shown");
                    final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
                    final int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow("extra_data");
                    // The list is sized from the row count up front; an empty table yields an
                    // empty list, not null.
                    final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final MessageEntity _item;
                        _item = new MessageEntity();
                        // Each field is copied from the column found above; text columns read back
                        // as null where SQL NULL was stored.
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.startTime = _cursor.getString(_cursorIndexOfStartTime);
                        _item.endTime = _cursor.getString(_cursorIndexOfEndTime);
                        // updateTime is read as a long to match bindLong on write.
                        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _item.startHour = _cursor.getString(_cursorIndexOfStartHour);
                        _item.endHour = _cursor.getString(_cursorIndexOfEndHour);
                        // The frequency column is read back into displayCron, mirroring the
                        // insertion binding.
                        _item.displayCron = _cursor.getString(_cursorIndexOfDisplayCron);
                        _item.positions = _cursor.getString(_cursorIndexOfPositions);
                        _item.summary = _cursor.getString(_cursorIndexOfSummary);
                        _item.targetContent = _cursor.getString(_cursorIndexOfTargetContent);
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                        _item.type = _cursor.getInt(_cursorIndexOfType);
                        _item.style = _cursor.getInt(_cursorIndexOfStyle);
                        _item.styleVersion = _cursor.getInt(_cursorIndexOfStyleVersion);
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfShown);
                        // Any non-zero stored value counts as shown: 1 gives true and 0 gives
                        // false.
                        _item.shown = _tmp != 0;
                        _item.channel = _cursor.getString(_cursorIndexOfChannel);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfExtraData);
                        // Rebuilds extraData from the stored JSON text, the inverse of the
                        // conversion done when binding.
                        _item.extraData =  ExtraDataConverter.fromJson(_tmp_1);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement is reused on every emission, so it is only released once the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<MessageEntity> getAll() {
        final String _sql = "select * from message";
        // A one-shot read: the statement is acquired here and released in finally along with the
        // cursor, unlike observeAll, whose statement lives as long as its callable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Runs on the calling thread and returns a snapshot; writes made afterwards are not
        // reflected in the returned list.
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            final int _cursorIndexOfStartHour = _cursor.getColumnIndexOrThrow("start_hour");
            final int _cursorIndexOfEndHour = _cursor.getColumnIndexOrThrow("end_hour");
            final int _cursorIndexOfDisplayCron = _cursor.getColumnIndexOrThrow("frequency");
            final int _cursorIndexOfPositions = _cursor.getColumnIndexOrThrow("positions");
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
            final int _cursorIndexOfTargetContent = _cursor.getColumnIndexOrThrow("target_content");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfStyle = _cursor.getColumnIndexOrThrow("style");
            final int _cursorIndexOfStyleVersion = _cursor.getColumnIndexOrThrow("style_version");
            final int _cursorIndexOfShown = _cursor.getColumnIndexOrThrow("shown");
            final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
            final int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow("extra_data");
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            // Each row becomes a new entity, in whatever order SQLite returns them, since the
            // query has no ORDER BY.
            while(_cursor.moveToNext()) {
                final MessageEntity _item;
                _item = new MessageEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.startTime = _cursor.getString(_cursorIndexOfStartTime);
                _item.endTime = _cursor.getString(_cursorIndexOfEndTime);
                _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.startHour = _cursor.getString(_cursorIndexOfStartHour);
                _item.endHour = _cursor.getString(_cursorIndexOfEndHour);
                _item.displayCron = _cursor.getString(_cursorIndexOfDisplayCron);
                _item.positions = _cursor.getString(_cursorIndexOfPositions);
                _item.summary = _cursor.getString(_cursorIndexOfSummary);
                _item.targetContent = _cursor.getString(_cursorIndexOfTargetContent);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.style = _cursor.getInt(_cursorIndexOfStyle);
                _item.styleVersion = _cursor.getInt(_cursorIndexOfStyleVersion);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfShown);
                _item.shown = _tmp != 0;
                _item.channel = _cursor.getString(_cursorIndexOfChannel);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfExtraData);
                _item.extraData =  ExtraDataConverter.fromJson(_tmp_1);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both the cursor and the pooled statement are freed here, whether mapping succeeds or
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public MessageEntity getById(int id) {
        final String _sql = "select * from message where id = ?";
        // One argument slot is reserved, and the id is bound at position 1 to match the single
        // placeholder in the query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            final int _cursorIndexOfStartHour = _cursor.getColumnIndexOrThrow("start_hour");
            final int _cursorIndexOfEndHour = _cursor.getColumnIndexOrThrow("end_hour");
            final int _cursorIndexOfDisplayCron = _cursor.getColumnIndexOrThrow("frequency");
            final int _cursorIndexOfPositions = _cursor.getColumnIndexOrThrow("positions");
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
            final int _cursorIndexOfTargetContent = _cursor.getColumnIndexOrThrow("target_content");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfStyle = _cursor.getColumnIndexOrThrow("style");
            final int _cursorIndexOfStyleVersion = _cursor.getColumnIndexOrThrow("style_version");
            final int _cursorIndexOfShown = _cursor.getColumnIndexOrThrow("shown");
            final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
            final int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow("extra_data");
            final MessageEntity _result;
            // Only the first row is read; moveToFirst is false when the query matched nothing.
            if(_cursor.moveToFirst()) {
                _result = new MessageEntity();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.startTime = _cursor.getString(_cursorIndexOfStartTime);
                _result.endTime = _cursor.getString(_cursorIndexOfEndTime);
                _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.startHour = _cursor.getString(_cursorIndexOfStartHour);
                _result.endHour = _cursor.getString(_cursorIndexOfEndHour);
                _result.displayCron = _cursor.getString(_cursorIndexOfDisplayCron);
                _result.positions = _cursor.getString(_cursorIndexOfPositions);
                _result.summary = _cursor.getString(_cursorIndexOfSummary);
                _result.targetContent = _cursor.getString(_cursorIndexOfTargetContent);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                _result.type = _cursor.getInt(_cursorIndexOfType);
                _result.style = _cursor.getInt(_cursorIndexOfStyle);
                _result.styleVersion = _cursor.getInt(_cursorIndexOfStyleVersion);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfShown);
                _result.shown = _tmp != 0;
                _result.channel = _cursor.getString(_cursorIndexOfChannel);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfExtraData);
                _result.extraData =  ExtraDataConverter.fromJson(_tmp_1);
            } else {
                // No matching row gives null rather than an exception, so callers must check the
                // result: getById(42) with no row 42 returns null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
