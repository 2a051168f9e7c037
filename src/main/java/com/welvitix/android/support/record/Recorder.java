/*
 * Lifecycle calls of a recorder; MediaMuxerWrapper passes each of them on to its tracks.
 */
package com.welvitix.android.support.record;

/**
 * 录屏
 */
public interface Recorder {
    public void start();

    public void stop();

    public void pause();

    public void resume();
}
