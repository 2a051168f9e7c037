/*
 * Maps the bar's scroll offset onto the alpha of its first child.
 */
package com.welvitix.android.common.ui.component;

import android.support.design.widget.AppBarLayout;
import android.view.View;

/**
 * Fades the app bar's header out as it collapses: fully shown when expanded, gone when collapsed.
 */
public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 down to minus the scroll range. For example, range 200 and
        // offset -50 give alpha 0.75. A bar that cannot scroll or has no child is left alone,
        // which also avoids dividing by zero.
        int range = appBarLayout.getTotalScrollRange();
        if (range <= 0 || appBarLayout.getChildCount() == 0) {
            return;
        }
        View header = appBarLayout.getChildAt(0);
        header.setAlpha(1f - Math.min(1f, Math.abs(verticalOffset) / (float) range));
    }
}
