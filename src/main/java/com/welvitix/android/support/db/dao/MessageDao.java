/*
 * Declares the message table operations: insert, delete and update of one entity, a live list of
 * every row, a one-time list, and a lookup by id.
 */
package com.welvitix.android.support.db.dao;

import com.welvitix.android.support.db.entity.MessageEntity;

import io.reactivex.Flowable;

import java.util.List;

public interface MessageDao {

    long insert(MessageEntity entity);

    int delete(MessageEntity entity);

    int update(MessageEntity entity);

    Flowable<List<MessageEntity>> observeAll();

    List<MessageEntity> getAll();

    MessageEntity getById(int id);
}
