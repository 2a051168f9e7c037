package com.welvitix.android.lib.ui;

import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider decoration that adds no offset for views with zero width or height.
 */
public class IgnoreEmptyViewDividerItemDecoration extends DividerItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A hidden or unmeasured item gets no divider space, so collapsed rows leave no gap.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    /**
     * The null context and orientation 0 go straight to the parent; subclasses must supply what
     * the parent needs.
     */
    protected IgnoreEmptyViewDividerItemDecoration() {
        super(null, 0);
    }
}
