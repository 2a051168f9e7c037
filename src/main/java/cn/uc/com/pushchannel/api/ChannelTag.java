/*
 * Empty interface with no methods; ChannelBootstrap holds one anonymous instance of it.
 */
package cn.uc.com.pushchannel.api;

public interface ChannelTag {
}
