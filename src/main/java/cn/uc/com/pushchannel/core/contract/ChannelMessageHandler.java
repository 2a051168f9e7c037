/*
 * Receives the push messages that CoreMessageBridge forwards from the channels.
 */
package cn.uc.com.pushchannel.core.contract;

import cn.uc.com.pushchannel.core.ChannelMessage;

public interface ChannelMessageHandler {

    void onMessage(ChannelMessage message);
}
