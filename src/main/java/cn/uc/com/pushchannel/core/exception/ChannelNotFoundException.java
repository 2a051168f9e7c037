/*
 * Unchecked exception thrown when no push channel implementation class can be loaded.
 */
package cn.uc.com.pushchannel.core.exception;

public class ChannelNotFoundException extends RuntimeException {

    public ChannelNotFoundException(String msg) {
        super(msg);
    }
}
