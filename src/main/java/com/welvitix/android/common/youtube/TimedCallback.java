/*
 * The start time is fixed when the callback object is built, so the time reported also covers any
 * wait in a queue before the request runs.
 */
package com.welvitix.android.common.youtube;

/**
 * Receives the outcome of a url request with the time it took, counted from when the callback
 * was made.
 */
public abstract class TimedCallback {

    final long startTime = System.currentTimeMillis();

    /**
     * A playable url was found.
     */
    public abstract void onUrlReady(String videoUrl, long timeSpent);

    /**
     * The request ended without a url.
     */
    public abstract void onDone(long timeSpent);

    long elapsed() {
        return System.currentTimeMillis() - startTime;
    }
}
