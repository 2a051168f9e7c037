/*
 * Keeps pushed messages and their per-position impression records in the app database. The first
 * getInstance call builds the repository, which subscribes to both tables on an IO thread, logs
 * each row it sees and deletes any message whose end time has passed. shouldSave decides whether
 * an incoming message is written: it must be supported, not expired, and either new or a newer,
 * not yet shown version of a stored one. insertMessage then writes the message and one impression
 * row per recognised position, and markDisplayed records a display in both tables.
 */
package com.welvitix.android.module.message;

import android.database.SQLException;
import android.support.annotation.NonNull;

import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.message.rule.IntIdSet;
import com.welvitix.android.module.message.rule.SingleIdSet;
import com.welvitix.android.module.message.rule.StringIdSet;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.support.db.AppDatabase;
import com.welvitix.android.support.db.entity.MessageEntity;
import com.welvitix.android.support.db.entity.MessageImpressionEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class MessageRepository {

  private static MessageRepository instance;

  private MessageRepository() {
    // This subscription lasts as long as the singleton; each list it emits is scanned, and expired
    // rows are deleted.
    AppDatabase.getInstance()
        .messageDao()
        .observeAll()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(
            (List<MessageEntity> messageEntities) -> {
              for (MessageEntity messageEntity : messageEntities) {
                EasyFragmentLogger.debug("load message from database -- %s", messageEntity.toString());
                // 删除过期消息
                if (isExpired(messageEntity)) {
                  EasyFragmentLogger.debug("message %s can delete", messageEntity.title);
                  deleteMessage(messageEntity);
                }
              }
            },
            throwable -> {
              EasyFragmentLogger.logThrowable(throwable);
              throwable.printStackTrace();
            });
    // The impression subscription only logs rows and changes nothing.
    AppDatabase.getInstance()
        .impressionDao()
        .observeAll()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(
            (List<MessageImpressionEntity> messageEntities) -> {
              for (MessageImpressionEntity impression : messageEntities) {
                EasyFragmentLogger.debug("load message impression from database %s", impression.toString());
              }
            },
            throwable -> {
              EasyFragmentLogger.logThrowable(throwable);
              throwable.printStackTrace();
            });
  }

  public static MessageRepository getInstance() {
    if (instance == null) {
      synchronized (MessageRepository.class) {
        if (instance == null) {
          instance = new MessageRepository();
        }
      }
    }
    return instance;
  }

  /**
   * Returns false for null, unsupported or expired messages. Example: an incoming updateTime of
   * 200 against a stored copy with updateTime 100 and shown false is accepted. The same stored
   * copy with shown true, or with updateTime 200, is refused, so equal times never overwrite.
   */
  public boolean shouldSave(MessageEntity messageEntity) {
    boolean can_insert = false;
    if (messageEntity != null) {
      if (!isSupported(messageEntity)) {
        MessageLogger.verbose("Message %s not support,", messageEntity.title);
        return false;
      } else {
        //只有时间校验非空与过期的消息
        long endTime = DateUtils.parseDateTime(messageEntity.endTime);
        // An end time that parses to 0 or less means no limit, so only a positive end time in the
        // past rejects the message.
        if (endTime > 0 && System.currentTimeMillis() > endTime) {
          MessageLogger.verbose("Message %s had Invalid,", messageEntity.title);
          return false;
        } else {
          //数据库存在相同消息
          MessageEntity sample = getMessageById(messageEntity.id);
          //打印日志
          MessageLogger.verbose("%s", messageEntity.toString());
          if (sample == null) {
            //不存在，允许写入
            MessageLogger.verbose("Message %s not in database,", messageEntity.title);
            can_insert = true;
          } else if (messageEntity.updateTime > sample.updateTime && !sample.shown) {
            //新消息更新时间大于数据库消息且数据库消息未曾展示 ==> 允许更新
            can_insert = true;
            MessageLogger.verbose("Message %s can update", messageEntity.title);
          }
        }
      }
    }
    return can_insert;
  }

  /**
   * Used by shouldSave; any one failing check makes the whole message unsupported.
   */
  public boolean isSupported(MessageEntity entity) {
    return SingleIdSet.contains(entity.type)
        && IntIdSet.contains(entity.style)
        && Navigator.getFragmentClass(entity.targetContent) != null;
  }

  public MessageEntity getMessageById(int messageId) {
    return AppDatabase.getInstance().messageDao().getById(messageId);
  }

  //获取所有消息
  public List<MessageEntity> getAllMessages() {
    return AppDatabase.getInstance().messageDao().getAll();
  }

  //查询某个位置的所有消息展示数据
  public List<MessageImpressionEntity> queryImpressions(String position) {
    return AppDatabase.getInstance().impressionDao().getByPosition(position);
  }

  //获取某个消息在某个位置的展示数据
  public Single<MessageImpressionEntity> observeImpression(int messageId, String position) {
    return AppDatabase.getInstance().impressionDao().findByMessageAndPosition(messageId, position);
  }

  //插入一条消息
  public synchronized long insertMessage(MessageEntity entity) {
    long result = -1;
    try {
      result = AppDatabase.getInstance().messageDao().insert(entity);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    MessageLogger.verbose("insertMessage rowId = %d", result);
    if (result > 0) {
      for (MessageImpressionEntity impression : buildImpressions(entity)) {
        try {
          // Each impression insert overwrites result. The return value is therefore the last
          // successful impression row id when impressions were written, and the message row id
          // only when none were.
          result = AppDatabase.getInstance().impressionDao().insert(impression);
          MessageLogger.verbose("insertImpression rowId = %d", result);
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  //删除某条消息
  private void deleteMessage(MessageEntity messageEntity) {
    AppDatabase.getInstance().messageDao().delete(messageEntity);
  }

  //更新一条消息的display信息和impression信息
  public void markDisplayed(
      @NonNull MessageEntity messageEntity, @NonNull MessageImpressionEntity messageImpressionEntity) {
    // The message row is written only on its first display; the impression row is written on every
    // call.
    if (messageEntity.shown != true) {
      messageEntity.shown = true;
      AppDatabase.getInstance().messageDao().update(messageEntity);
    }
    EasyFragmentLogger.debug("message %s display", messageEntity.title);
    AppDatabase.getInstance().impressionDao().update(messageImpressionEntity);
  }

  //判断消息是否已过期
  private boolean isExpired(MessageEntity message) {
    // Same test as in shouldSave: an endTime of 0 or less means the message never expires.
    long endTime = DateUtils.parseDateTime(message.endTime);
    if (endTime > 0 && System.currentTimeMillis() > endTime) {
      return true;
    }
    return false;
  }

  //新建Impression
  private List<MessageImpressionEntity> buildImpressions(MessageEntity entity) {
    // Positions not in StringIdSet are dropped, so a message whose positions are all unknown gets
    // an empty list and no impression rows.
    String[] positionArray = entity.getMessagePosition();

    List<MessageImpressionEntity> list = new ArrayList<>();
    for (String position : positionArray) {
      if (StringIdSet.contains(position)) {
        MessageImpressionEntity impression = newImpression(entity);
        impression.position = position;
        EasyFragmentLogger.debug(impression.toString());
        list.add(impression);
      }
    }
    return list;
  }

  //新建Impression
  private MessageImpressionEntity newImpression(MessageEntity entity) {
    MessageImpressionEntity impressionEntity = new MessageImpressionEntity();
    // The impression shares the message id. total and remain both start at the message's
    // impression count, and buildImpressions sets the position afterward.
    impressionEntity.id = entity.id;
    impressionEntity.total = entity.getImpressionCount();
    impressionEntity.remain = entity.getImpressionCount();
    return impressionEntity;
  }
}
