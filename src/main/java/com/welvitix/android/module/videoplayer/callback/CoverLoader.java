/*
 * The implementer decides how the cover is loaded into the given view.
 */
package com.welvitix.android.module.videoplayer.callback;

import android.widget.ImageView;

/**
 * Loads the video's cover into the player's thumbnail view.
 */
public interface CoverLoader {
    void load(ImageView imageView);
}
