package com.welvitix.android.common.manager;

import android.view.View;

/**
 * The red point that marks something new.
 */
public class RedPointHelper {

    /**
     * Sets a marker view to GONE, so it takes no layout space; null is ignored.
     */
    public static void hide(View redPoint) {
        if (redPoint != null) {
            redPoint.setVisibility(View.GONE);
        }
    }
}
