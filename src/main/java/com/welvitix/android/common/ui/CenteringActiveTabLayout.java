/*
 * A TabLayout that pads its tab strip so the first and last tabs can scroll to the horizontal
 * middle of the view. The padding is worked out again on every layout pass from the current
 * widths.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CenteringActiveTabLayout extends TabLayout {

    public CenteringActiveTabLayout(Context context) {
        super(context);
    }

    public CenteringActiveTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenteringActiveTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int tabCount = getTabCount();

        int leftPadding = 0;
        int rightPadding = 0;
        if (tabCount > 0) {
            // The TabLayout's first child is the tab strip; its first and last children are the
            // edge tabs.
            leftPadding = ((ViewGroup) getChildAt(0)).getChildAt(0).getWidth();
            rightPadding = ((ViewGroup) getChildAt(0)).getChildAt(tabCount - 1).getWidth();
        }

        // Half the width left beside the edge tab, never below 0. A 1080-wide layout with a
        // 200-wide first tab gets 440 start padding, which centers that tab when scrolled fully to
        // the start.
        int tabLeftMarginSpace = Math.max(0, (getWidth() - leftPadding) / 2);
        int tabRightMarginSpace = Math.max(0, (getWidth() - rightPadding) / 2);

        final ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        tabStrip.setPaddingRelative(tabLeftMarginSpace, 0, tabRightMarginSpace, 0);
    }
}
