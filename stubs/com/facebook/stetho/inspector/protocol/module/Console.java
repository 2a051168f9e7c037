// Stands for Stetho's console protocol module: only the message level and source kinds the app
// passes to CLog.
package com.facebook.stetho.inspector.protocol.module;

public class Console {

    public enum MessageLevel {
        LOG, DEBUG, WARNING, ERROR
    }

    public enum MessageSource {
        CONSOLE_API
    }
}
