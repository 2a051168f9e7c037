// Stands for the Facebook SDK's FacebookException (com.facebook): an error of the sign-in service.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
