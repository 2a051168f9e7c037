/*
 * A plain view whose only setting is its minimum height.
 */
package com.welvitix.android.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The empty band a list starts with, where the refresh indicator appears; its height is the top
 * margin given.
 */
public class RefreshView extends View {

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The margin, in pixels as setMinimumHeight takes them, becomes the minimum height, and a
     * layout pass is requested so the band resizes.
     */
    public void setMarginTop(int marginTop) {
        setMinimumHeight(marginTop);
        requestLayout();
    }
}
