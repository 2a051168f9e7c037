/*
 * Stores and reads per-position impression records in the message_impression table, where updates
 * and lookups pick a row by the pair of message_id and position. An insertion adapter and an
 * update adapter, built once in the constructor against the shared RoomDatabase, bind an entity's
 * five fields, and insert and update wrap them in transactions. Reads map the five columns back
 * into new entities: observeAll re-emits the whole table as it changes, getByPosition returns a
 * one-time list, and findByMessageAndPosition wraps a single-row lookup in a Single that runs when
 * subscribed.
 */
package com.welvitix.android.support.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import com.welvitix.android.support.db.entity.MessageImpressionEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageImpressionDaoImpl implements MessageImpressionDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfMessageImpressionEntity;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessageImpressionEntity;

    public MessageImpressionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessageImpressionEntity = new EntityInsertionAdapter<MessageImpressionEntity>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites any row that clashes on a unique key instead of
                // failing. The entity field id is stored in the message_id column.
                return "INSERT OR REPLACE INTO `message_impression`(`message_id`,`position`,`total`,`remain`,`last_show_time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageImpressionEntity value) {
                stmt.bindLong(1, value.id);
                if (value.position == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.position);
                }
                // total, remain and lastShowTime are primitives and are bound without null checks.
                stmt.bindLong(3, value.total);
                stmt.bindLong(4, value.remain);
                stmt.bindLong(5, value.lastShowTime);
            }
        };
        this.__updateAdapterOfMessageImpressionEntity = new EntityDeletionOrUpdateAdapter<MessageImpressionEntity>(__db) {
            @Override
            public String createQuery() {
                // The WHERE clause matches on both message_id and position, the same pair the SET
                // part writes, so this rewrites the counts and time of an existing record without
                // moving it.
                return "UPDATE OR ABORT `message_impression` SET `message_id` = ?,`position` = ?,`total` = ?,`remain` = ?,`last_show_time` = ? WHERE `message_id` = ? AND `position` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageImpressionEntity value) {
                stmt.bindLong(1, value.id);
                if (value.position == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.position);
                }
                stmt.bindLong(3, value.total);
                stmt.bindLong(4, value.remain);
                stmt.bindLong(5, value.lastShowTime);
                // Parameters 6 and 7 repeat id and position for the WHERE clause: for id 3 and
                // position home the row matched is message_id = 3 AND position = 'home'. A null
                // position binds NULL, and since NULL never equals anything in SQL, no row is
                // updated and handle reports 0.
                stmt.bindLong(6, value.id);
                if (value.position == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.position);
                }
            }
        };
    }

    @Override
    public long insert(MessageImpressionEntity impression) {
        // Commits only if setTransactionSuccessful is reached; an exception from the adapter
        // leaves the transaction unmarked and endTransaction rolls it back.
        __db.beginTransaction();
        try {
            // Returns the SQLite row id of the written row.
            long _result = __insertionAdapterOfMessageImpressionEntity.insertAndReturnId(impression);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(MessageImpressionEntity impression) {
        // The result is the number of rows changed: 0 when no record has this message id and
        // position.
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfMessageImpressionEntity.handle(impression);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Flowable<List<MessageImpressionEntity>> observeAll() {
        final String _sql = "select * from message_impression";
        // Acquired once and shared by every re-run of the callable below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Emits the full table now and again after each observed write to message_impression.
        return RxRoom.createFlowable(__db, new String[] {"message_impression"}, new Callable<List<MessageImpressionEntity>>() {
            @Override
            public List<MessageImpressionEntity> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("message_id");
                    final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
                    final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
                    final int _cursorIndexOfRemain = _cursor.getColumnIndexOrThrow("remain");
                    final int _cursorIndexOfLastShowTime = _cursor.getColumnIndexOrThrow("last_show_time");
                    // An empty table gives an empty list, not null.
                    final List<MessageImpressionEntity> _result = new ArrayList<MessageImpressionEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final MessageImpressionEntity _item;
                        _item = new MessageImpressionEntity();
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.position = _cursor.getString(_cursorIndexOfPosition);
                        _item.total = _cursor.getInt(_cursorIndexOfTotal);
                        _item.remain = _cursor.getInt(_cursorIndexOfRemain);
                        _item.lastShowTime = _cursor.getLong(_cursorIndexOfLastShowTime);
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
    public List<MessageImpressionEntity> getByPosition(String position) {
        final String _sql = "select * from message_impression where position = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null position binds SQL NULL, and position = NULL matches no row, so the result is
        // then an empty list rather than the rows whose position is null.
        if (position == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, position);
        }
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("message_id");
            final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
            final int _cursorIndexOfRemain = _cursor.getColumnIndexOrThrow("remain");
            final int _cursorIndexOfLastShowTime = _cursor.getColumnIndexOrThrow("last_show_time");
            final List<MessageImpressionEntity> _result = new ArrayList<MessageImpressionEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MessageImpressionEntity _item;
                _item = new MessageImpressionEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.position = _cursor.getString(_cursorIndexOfPosition);
                _item.total = _cursor.getInt(_cursorIndexOfTotal);
                _item.remain = _cursor.getInt(_cursorIndexOfRemain);
                _item.lastShowTime = _cursor.getLong(_cursorIndexOfLastShowTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor and the statement are freed whether or not mapping succeeds.
            _statement.release();
        }
    }

    @Override
    public Single<MessageImpressionEntity> findByMessageAndPosition(int id, String position) {
        final String _sql = "select * from message_impression where message_id = ? and position = ?";
        // Both arguments are bound now, when the method is called, while the query itself runs
        // only when the returned Single is subscribed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        _argIndex = 2;
        if (position == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, position);
        }
        // Single.fromCallable runs the callable on subscription and delivers either the entity or
        // the thrown exception.
        return Single.fromCallable(new Callable<MessageImpressionEntity>() {
            @Override
            public MessageImpressionEntity call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("message_id");
                    final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
                    final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
                    final int _cursorIndexOfRemain = _cursor.getColumnIndexOrThrow("remain");
                    final int _cursorIndexOfLastShowTime = _cursor.getColumnIndexOrThrow("last_show_time");
                    final MessageImpressionEntity _result;
                    // Only the first matching row is read.
                    if(_cursor.moveToFirst()) {
                        _result = new MessageImpressionEntity();
                        _result.id = _cursor.getInt(_cursorIndexOfId);
                        _result.position = _cursor.getString(_cursorIndexOfPosition);
                        _result.total = _cursor.getInt(_cursorIndexOfTotal);
                        _result.remain = _cursor.getInt(_cursorIndexOfRemain);
                        _result.lastShowTime = _cursor.getLong(_cursorIndexOfLastShowTime);
                    } else {
                        _result = null;
                    }
                    // A Single cannot emit null, so a missing record becomes an
                    // EmptyResultSetException whose message includes the SQL, and subscribers
                    // receive it through onError.
                    if(_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        });
    }
}
