/*
 * Unchecked exception for calls from the wrong process or without usable InitParams.
 */
package cn.uc.com.pushchannel.core.exception;

public class ChannelStateException extends RuntimeException {

    public ChannelStateException(String msg) {
        super(msg);
    }
}
