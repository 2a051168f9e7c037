/*
 * Sets the indicator colours from one resource at construction, so both the code and the layout
 * constructors get them.
 */
package com.welvitix.android.common.ui.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.welvitix.R;

/**
 * The pull-to-refresh container of the list pages, in the app's colours.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * Delegates with null attributes so this path also sets the colours.
     */
    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.refresh_indicator_helpers);
    }
}
