/*
 * Static text helpers with no state.
 */
package com.welvitix.android.common.manager;

import android.util.Log;

/**
 * Turns a throwable into the text that error callbacks and stats carry.
 */
public class ExceptionUtils {

    /**
     * The throwable's message, or its class name when it has none; "" for null.
     */
    public static String getErrorMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        String message = t.getMessage();
        // Example: new IOException() has no message, so this gives "java.io.IOException".
        return message == null ? t.getClass().getName() : message;
    }

    /**
     * The class name and message on one line, e.g. "java.io.IOException: timeout".
     */
    public static String describe(Throwable t) {
        return t == null ? "" : t.toString();
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
