/*
 * Declares impression record operations: insert and update, a live stream of all records, a list
 * per position, and an asynchronous lookup by message and position.
 */
package com.welvitix.android.support.db.dao;

import com.welvitix.android.support.db.entity.MessageImpressionEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface MessageImpressionDao {

    long insert(MessageImpressionEntity entity);

    int update(MessageImpressionEntity entity);

    Flowable<List<MessageImpressionEntity>> observeAll();

    List<MessageImpressionEntity> getByPosition(String position);

    Single<MessageImpressionEntity> findByMessageAndPosition(int id, String position);
}
