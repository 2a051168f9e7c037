/*
 * init installs the handler once, on top of whatever default handler was set. Each crash is then
 * counted and reported before being passed on.
 */
package com.welvitix.android.lib.crash;

import com.welvitix.android.lib.stat.AppEventStat;
import com.welvitix.android.lib.util.SharedPrefsUtil;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * Counts the uncaught crashes of each thread (kept in the preferences, as a crash ends the
 * process), reports the count, then hands the crash on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // This check keeps a second init from wrapping the handler around itself.
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while counting or logging is swallowed, so the crash still reaches the
        // previous handler.
        try {
            String threadName = thread.getName();
            String key = "key_crash_count_" + threadName;
            // For example, the first crash of thread main reads 0, then stores and reports 1.
            int count = SharedPrefsUtil.getInt(key, 0) + 1;
            SharedPrefsUtil.saveInt(key, count);
            AppEventStat.logCrashCount(threadName, count);
            EasyFragmentLogger.logThrowable(throwable);
        } catch (Throwable ignored) {
            // the crash itself goes on below
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            throwable.printStackTrace();
        }
    }
}
