/*
 * Unchecked exception thrown when a channel's required callback is missing during init.
 */
package cn.uc.com.pushchannel.core.exception;

public class InvalidParamsException extends RuntimeException {

    public InvalidParamsException(String msg) {
        super(msg);
    }
}
