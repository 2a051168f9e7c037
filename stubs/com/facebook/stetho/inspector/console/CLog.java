// Stands for Stetho's console logger, which shows messages in an attached developer console. With
// no console to attach here, messages go to the Android log at the matching priority.
package com.facebook.stetho.inspector.console;

import android.util.Log;

import com.facebook.stetho.inspector.protocol.module.Console;

public class CLog {

    private static final String TAG = "console";

    public static void writeToConsole(Console.MessageLevel level, Console.MessageSource source, String message) {
        int priority;
        switch (level) {
            case DEBUG:
                priority = Log.DEBUG;
                break;
            case WARNING:
                priority = Log.WARN;
                break;
            case ERROR:
                priority = Log.ERROR;
                break;
            default:
                priority = Log.INFO;
                break;
        }
        Log.println(priority, TAG, source.name().toLowerCase() + ": " + message);
    }
}
