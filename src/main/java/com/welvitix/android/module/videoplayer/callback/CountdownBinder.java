/*
 * Passes the countdown view to the implementer to fill in.
 */
package com.welvitix.android.module.videoplayer.callback;

import android.view.View;

/**
 * Fills the countdown view shown before the next video starts.
 */
public interface CountdownBinder {
    void bind(View view);
}
