/*
 * Parses one pushed message body and stores each accepted message. run chooses the format by
 * channel: a gcm body is a JSON array of messages, while a pull body is an object whose data holds
 * updateTime and msgList. Each parsed message is tagged with its channel, reported as received,
 * checked with MessageRepository.shouldSave and inserted. On a positive row id it is then queued
 * with MessagePerformer. Parse failures and rejected or failed messages are reported as msg_fail
 * stats with distinct codes.
 */
package com.welvitix.android.module.message.channel;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welvitix.android.common.manager.ExceptionUtils;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.message.MessageRepository;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.ipc.MessagePerformer;
import com.welvitix.android.module.message.stat.MessageStatManager;
import com.welvitix.android.module.message.stat.MessageStatParam;
import com.welvitix.android.support.api.JsonParser2;
import com.welvitix.android.support.db.entity.MessageEntity;

import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class PullProcessRunnable implements Runnable {
  private String messageBody = null;
  private Context context = null;
  private String channel;

  public PullProcessRunnable(Context context, String msgBody, String channel) {
    this.context = context;
    this.messageBody = msgBody;
    this.channel = channel;
  }

  @Override
  public void run() {
    // A null context or body ends the run with no stat and no parsing.
    if (context == null || messageBody == null) {
      return;
    }

    List<MessageEntity> messageList;
    if ("gcm".equals(channel)) {
      // gcm 通道推送下来的消息为 array
      messageList = parseGcmMessages();
    } else if ("pull".equals(channel)) {
      //pull 通道推送下来的消息结构为 data: updateTime + msgList
      messageList = parsePullMessages();
    } else {
      // An unknown channel yields null, which saveMessages treats as empty.
      messageList = null;
    }

    saveMessages(messageList);
  }

  private List<MessageEntity> parseGcmMessages() {
    List<MessageEntity> messageList = null;
    try {
      // Only JsonSyntaxException is caught. A body that parses but is not a JSON array makes
      // getAsJsonArray throw IllegalStateException, and that leaves run.
      JsonArray messages = new JsonParser().parse(messageBody).getAsJsonArray();
      messageList =
          (List<MessageEntity>) JsonParser2.getInstance()
              .fromJson(
                  messages, new TypeToken<List<MessageEntity>>() {
                  }.getType());
    } catch (JsonSyntaxException e) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_fail", 104, ExceptionUtils.describe(e)));
      EasyFragmentLogger.logThrowable(e);
    }
    return messageList;
  }

  private List<MessageEntity> parsePullMessages() {
    List<MessageEntity> messageList = null;

    try {
      JsonObject response = new JsonParser().parse(messageBody).getAsJsonObject();
      JsonObject data = response.getAsJsonObject("data");
      // The update time is stored before msgList is parsed, so it advances even when that list
      // later fails to parse. A missing data or updateTime field throws NullPointerException,
      // which is caught and reported below.
      long updateTime = data.get("updateTime").getAsLong();
      SharedPrefsUtil.saveLong("key_push_message_update_time", updateTime);
      EasyFragmentLogger.debug("updateTime = %d,", updateTime);

      JsonArray messages = data.getAsJsonArray("msgList");
      messageList =
          (List<MessageEntity>) JsonParser2.getInstance()
              .fromJson(
                  messages, new TypeToken<List<MessageEntity>>() {
                  }.getType());
    } catch (JsonSyntaxException | NullPointerException e) {
      // Pull parse failures report code 103 while gcm parse failures report 104, so the two
      // channels can be told apart.
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_fail", 103, ExceptionUtils.describe(e)));
      EasyFragmentLogger.logThrowable(e);
    }
    return messageList;
  }

  private void saveMessages(List<MessageEntity> list) {
    if (ListUtils.isListEmpty(list)) {
      return;
    }

    for (MessageEntity messageEntity : list) {
      // Null entries, which a JSON array can hold, report code 105 with no entity and are skipped.
      if (messageEntity == null) {
        MessageStatManager.getInstance()
            .report(null, MessageStatParam.build("none_dau", "msg_fail", 105));

        continue;
      }

      // The channel is set before the receive stat and before saving, so both the report and the
      // insert see it.
      messageEntity.channel = channel;

      // 记录收到消息
      MessageStatManager.getInstance()
          .report(messageEntity, MessageStatParam.build("none_dau", "msg_receive"));

      // Rejected messages also report code 105, the same code as a null entry.
      boolean canSave = MessageRepository.getInstance().shouldSave(messageEntity);
      if (!canSave) {
        MessageLogger.verbose("[%s can't update]", messageEntity);
        // 消息不支持、已过期或无需更新，不写入数据库
        MessageStatManager.getInstance()
            .report(
                messageEntity,
                MessageStatParam.build("none_dau", "msg_fail", 105));

        continue;
      }

      // insertMessage returns -1 when the message insert throws, which leads to code 106. Once the
      // message is written, the result is a message or impression row id.
      long rowId = MessageRepository.getInstance().insertMessage(messageEntity);
      if (rowId > 0) {
        MessageLogger.verbose(
            "PullProcessRunnable.onParseMessages [message:%s result:%d]",
            messageEntity, rowId);

        // Only messages that were inserted are queued for MessagePerformer.
        MessagePerformer.getInstance().enqueue(messageEntity);

        // 记录消息写入数据库成功
        MessageStatManager.getInstance()
            .report(
                messageEntity,
                MessageStatParam.build("none_dau", "msg_insert"));
      } else {
        // 记录消息写入数据库失败
        MessageStatManager.getInstance()
            .report(
                messageEntity,
                MessageStatParam.build("none_dau", "msg_fail", 106));
      }
    }
  }
}
