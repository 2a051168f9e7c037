/*
 * Draws RecyclerView dividers like DividerItemDecoration, but reserves divider space only beside
 * items that have a nonzero size.
 */
package com.welvitix.android.lib.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class IgnoreEmptyViewDividerItemDecoration extends DividerItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The parent sets the divider offset only when both width and height are above zero;
        // otherwise outRect is left as received.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    /**
     * The context and orientation go straight to the parent.
     */
    public IgnoreEmptyViewDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
