/*
 * Empty callback interface, stored by ChannelManager and implemented by CoreMessageBridge.
 */
package cn.uc.com.pushchannel.core.contract;

public interface ExtraCallback {

}
