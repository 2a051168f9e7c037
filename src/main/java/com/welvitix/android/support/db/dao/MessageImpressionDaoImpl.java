package com.welvitix.android.support.db.dao;

import android.arch.persistence.a.f;
import android.arch.persistence.room.b_2;
import android.arch.persistence.room.c_2;
import android.arch.persistence.room.d_2;
import android.arch.persistence.room.g;
import android.arch.persistence.room.j;
import android.arch.persistence.room.k;
import android.database.Cursor;

import com.welvitix.android.support.db.entity.MessageImpressionEntity;

import io.a.p;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Binds MessageImpressionEntity fields to the message_impression table; the field id maps to the
 * message_id column.
 */
public class MessageImpressionDaoImpl implements MessageImpressionDao {
    private final g __db;
    private final d_2 __insertionAdapterOfMessageImpressionEntity;
    private final c_2 __updateAdapterOfMessageImpressionEntity;

    public MessageImpressionDaoImpl(g __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessageImpressionEntity = new d_2<MessageImpressionEntity>(__db) {
            @Override
            public String a() {
                // INSERT OR REPLACE overwrites an existing row with the same key instead of
                // failing.
                return "INSERT OR REPLACE INTO `message_impression`(`message_id`,`position`,`total`,`remain`,`last_show_time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void a(f stmt, MessageImpressionEntity value) {
                stmt.a(1, value.id);
                if (value.position == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.position);
                }
                stmt.a(3, value.total);
                stmt.a(4, value.remain);
                stmt.a(5, value.lastShowTime);
            }
        };
        this.__updateAdapterOfMessageImpressionEntity = new c_2<MessageImpressionEntity>(__db) {
            @Override
            public String a() {
                return "UPDATE OR ABORT `message_impression` SET `message_id` = ?,`position` = ?,`total` = ?,`remain` = ?,`last_show_time` = ? WHERE `message_id` = ? AND `position` = ?";
            }

            @Override
            public void a(f stmt, MessageImpressionEntity value) {
                // Indexes 1 to 5 set the new values; 6 and 7 match the existing row by message_id
                // and position.
                stmt.a(1, value.id);
                if (value.position == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.position);
                }
                stmt.a(3, value.total);
                stmt.a(4, value.remain);
                stmt.a(5, value.lastShowTime);
                stmt.a(6, value.id);
                // A null position binds NULL, and position = NULL never matches in SQL, so such an
                // update changes no rows.
                if (value.position == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.position);
                }
            }
        };
    }

    @Override
    public long insert(MessageImpressionEntity impression) {
        // The write runs in a transaction that commits only when the adapter call returns
        // normally.
        __db.f();
        try {
            long _result = __insertionAdapterOfMessageImpressionEntity.a(impression);
            __db.h();
            return _result;
        } finally {
            __db.g();
        }
    }

    @Override
    public int update(MessageImpressionEntity impression) {
        int _total = 0;
        __db.f();
        try {
            _total += __updateAdapterOfMessageImpressionEntity.a(impression);
            __db.h();
            return _total;
        } finally {
            __db.g();
        }
    }

    @Override
    public io.a.d_2<List<MessageImpressionEntity>> observeAll() {
        // The statement is reused for every re-run triggered by changes to message_impression.
        final String _sql = "select * from message_impression";
        final j _statement = j.a(_sql, 0);
        return k.a(__db, new String[] {"message_impression"}, new Callable<List<MessageImpressionEntity>>() {
            @Override
            public List<MessageImpressionEntity> call() throws Exception {
                final Cursor _cursor = __db.a(_statement);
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
                }
            }

            // The statement is reused on every emission, so it is only released once the callable is collected.
            @Override
            protected void finalize() {
                _statement.b();
            }
        });
    }

    @Override
    public List<MessageImpressionEntity> getByPosition(String position) {
        final String _sql = "select * from message_impression where position = ?";
        final j _statement = j.a(_sql, 1);
        int _argIndex = 1;
        // A null position binds NULL, and position = NULL matches no rows, so the result is then
        // empty.
        if (position == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, position);
        }
        final Cursor _cursor = this.__db.a(_statement);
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
            _statement.b();
        }
    }

    @Override
    public p<MessageImpressionEntity> findByMessageAndPosition(int id, String position) {
        final String _sql = "select * from message_impression where message_id = ? and position = ?";
        // Arguments are bound now, before subscription, so the returned single always queries
        // these values.
        final j _statement = j.a(_sql, 2);
        int _argIndex = 1;
        _statement.a(_argIndex, id);
        _argIndex = 2;
        if (position == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, position);
        }
        return p.a(new Callable<MessageImpressionEntity>() {
            @Override
            public MessageImpressionEntity call() throws Exception {
                // The statement is released after the first run, so the returned single is meant
                // to be subscribed once.
                final Cursor _cursor = __db.a(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("message_id");
                    final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
                    final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
                    final int _cursorIndexOfRemain = _cursor.getColumnIndexOrThrow("remain");
                    final int _cursorIndexOfLastShowTime = _cursor.getColumnIndexOrThrow("last_show_time");
                    final MessageImpressionEntity _result;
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
                    // No matching row fails the single with an exception naming the query, instead
                    // of returning null.
                    if(_result == null) {
                        throw new b_2("Query returned empty result set: " + _statement.a());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.b();
                }
            }
        });
    }
}
