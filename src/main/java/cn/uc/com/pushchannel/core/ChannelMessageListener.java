/*
 * Callbacks for a delivered message and for a clicked one.
 */
package cn.uc.com.pushchannel.core;

public interface ChannelMessageListener {

    void onMessage(ChannelMessage channelMessage);

    void onMessageClicked(ChannelMessage channelMessage);

}
