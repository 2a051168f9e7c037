/*
 * Runs posted tasks on one shared background-priority HandlerThread that is started on first use.
 * Every public method calls ensureStarted first, so tasks can be posted, delayed or cancelled
 * without any setup call.
 */
package com.welvitix.android.lib.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundThread extends HandlerThread {
    private static volatile BackgroundThread instance;
    private static volatile Handler handler;

    private BackgroundThread() {
        super("BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Double-checked locking: handler is written before instance, and both are volatile, so a
     * thread that sees a non-null instance without taking the lock also sees the handler.
     */
    private static void ensureStarted() {
        if (instance == null) {
            synchronized (BackgroundThread.class) {
                if (instance == null) {
                    BackgroundThread thread = new BackgroundThread();
                    thread.start();
                    // getLooper waits until the started thread has prepared its looper.
                    handler = new Handler(thread.getLooper());
                    instance = thread;
                }
            }
        }
    }

    public static void post(Runnable runnable) {
        ensureStarted();
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        ensureStarted();
        handler.postDelayed(runnable, delayMillis);
    }

    public static void cancel(Runnable runnable) {
        ensureStarted();
        handler.removeCallbacks(runnable);
    }
}
