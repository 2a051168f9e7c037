/*
 * Empty interface with no methods, stored by ChannelManager as the empty transformer.
 */
package cn.uc.com.pushchannel.core.transform;

public interface TransformerMarker {
}
