/*
 * Thin wrapper over android.util.Log that prefixes each message with the thread id and the calling
 * class and method.
 */
package com.welvitix.android.module.message.util;

import android.util.Log;

import java.util.Locale;

public class MessageLogger {
    public static String TAG = "MessageLog";

    /**
     * Off by default, so verbose and debug neither format nor log anything until this is set.
     */
    public static boolean enabled = false;

    public static void verbose(String msg, Object... args) {
        if (enabled) {
            Log.v(TAG, formatMessage(msg, args));
        }
    }

    public static void debug(String msg, Object... args) {
        if (enabled) {
            Log.d(TAG, formatMessage(msg, args));
        }
    }

    private static String formatMessage(String msg, Object... args) {
        if (args != null) {
            msg = String.format(Locale.US, msg, args);
        }

        // Index 0 is formatMessage and index 1 is verbose or debug, so the scan starts at 2.
        // Package and outer-class prefixes are stripped, so "a.b.Outer$Inner" with method "run"
        // becomes "Inner.run".
        StackTraceElement[] stes = new Throwable().fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        for (int i = 2; i < stes.length; i++) {
            if (!stes[i].getClass().equals(MessageLogger.class)) {
                String className = stes[i].getClassName();
                className = className.substring(className.lastIndexOf('.') + 1);
                caller = className.substring(className.lastIndexOf('$') + 1) + "." + stes[i].getMethodName();
                break;
            }
        }

        // Produces text such as "[12] Inner.run: message".
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), caller, msg);
    }

}
