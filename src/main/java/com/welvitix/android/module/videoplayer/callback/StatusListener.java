/*
 * Three callbacks with no arguments, each only signaling an event.
 */
package com.welvitix.android.module.videoplayer.callback;

/**
 * What the page around an inline player hears from its controls: the first tap on play, and the
 * taps that pause and play again.
 */
public interface StatusListener {
    void onPlayReady();

    void onRequestCollapse();

    void onRequestExpand();
}
