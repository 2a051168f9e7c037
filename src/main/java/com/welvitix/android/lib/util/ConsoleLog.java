/*
 * Formats a log message with the class, method and line of a stack frame above the caller, then
 * writes it to the Stetho inspector console at a level chosen from an int code.
 */
package com.welvitix.android.lib.util;

import com.facebook.stetho.inspector.console.CLog;
import com.facebook.stetho.inspector.protocol.module.Console;

public class ConsoleLog {

    public static void log(int level, String message) {
        // The frame at fixed index 4 is used, so adding or removing a call between the logged code
        // and this method changes which method the message is tagged with.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        String className = stackTraceElement.getClassName();
        className = className.substring(className.lastIndexOf(46) + 1);
        String location = stackTraceElement.getMethodName() + "#" + stackTraceElement.getLineNumber() + " [" + message + "]";
        // The console text reads "ClassName,method#line [message]", e.g. "Foo,onCreate#42
        // [ready]".
        String messageSource = className + "," + location;
        // Codes 2 and 4 both map to LOG, 3 to DEBUG, 5 to WARNING and 6 to ERROR, and any other
        // code writes nothing.
        switch (level) {
            case 2:
                CLog.writeToConsole(Console.MessageLevel.LOG, Console.MessageSource.CONSOLE_API, messageSource);
                break;
            case 3:
                CLog.writeToConsole(Console.MessageLevel.DEBUG, Console.MessageSource.CONSOLE_API, messageSource);
                break;
            case 4:
                CLog.writeToConsole(Console.MessageLevel.LOG, Console.MessageSource.CONSOLE_API, messageSource);
                break;
            case 5:
                CLog.writeToConsole(Console.MessageLevel.WARNING, Console.MessageSource.CONSOLE_API, messageSource);
                break;
            case 6:
                CLog.writeToConsole(Console.MessageLevel.ERROR, Console.MessageSource.CONSOLE_API, messageSource);
                break;
            default:
                break;
        }
    }
}
