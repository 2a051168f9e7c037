/*
 * Declares the playback commands and state queries a video player exposes to its callers.
 */
package com.welvitix.android.module.videoplayer.controller;

public interface PlayerControl {

    void start();
    void pause();
    void release();

    boolean isPrepared();
    boolean isCompleted();
    boolean isPlaying();
    boolean isFullScreen();
}
