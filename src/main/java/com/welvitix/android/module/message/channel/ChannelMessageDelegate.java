/*
 * Receives each message the push channel library delivers. Non-empty bodies go to a
 * PullProcessRunnable on a shared thread pool, so parsing and database writes happen off the
 * calling thread. Empty bodies are not processed; they only produce a blank-message stat for the
 * gcm and pull channels.
 */
package com.welvitix.android.module.message.channel;

import android.text.TextUtils;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.contract.ChannelMessageHandler;

import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.module.message.PushChannelManager;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.stat.MessageStatManager;
import com.welvitix.android.module.message.stat.MessageStatParam;

public class ChannelMessageDelegate implements ChannelMessageHandler {

  /**
   * 所有通道推送消息都走这个回调收取
   *
   * @param message 通道推送的消息
   */
  @Override
  public void onMessage(ChannelMessage message) {
    if (message == null) {
      MessageLogger.verbose("ChannelMessageDelegate.onMessage [msg is empty!]");
      return;
    }

    String channelName = message.getChannelName();
    MessageLogger.verbose(
        "channelName = %s,msgBody = %s", channelName, message.getBody());
    String msgBody = message.getBody();
    if (!TextUtils.isEmpty(msgBody)) {
      // PushChannelManager.getInstance throws if the manager was never built, so this path depends
      // on build having run first.
      ThreadPools.threadPool.execute(
          new PullProcessRunnable(
              PushChannelManager.getInstance().getContext(), msgBody, channelName));

      MessageLogger.verbose(
          "ChannelMessageDelegate.handlePullMessage [msgBody:%s]", msgBody);
    } else {
      recordBlankMessageStat(channelName);
      MessageLogger.verbose("ChannelMessageDelegate [msg body is empty!]");
    }
  }

  private void recordBlankMessageStat(String channelName) {
    // Channels other than gcm and pull report nothing.
    if ("gcm".equals(channelName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_blank"));
    } else if ("pull".equals(channelName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_pull_blank"));
    }
  }
}
