/*
 * A RelativeLayout that, after the normal layout pass, caps the width of its first child and
 * places the second child right after it. This keeps a long first item from pushing the second off
 * screen. It needs at least two children.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvitix.android.lib.util.ScreenUtil;

public class CategoryFollowGameItemLayout extends RelativeLayout {


    protected CategoryFollowGameItemLayout() {
        super(null);
    }

    public CategoryFollowGameItemLayout(Context context) {
        super(context);
    }

    public CategoryFollowGameItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final View v1 = getChildAt(0);
        final int measuredWidth = v1.getMeasuredWidth();
        // The cap is the screen width minus 40dp and this layout's left and right padding.
        final int maxWidth = ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dpToPx(getContext(), 40.0F) - getPaddingLeft() - getPaddingRight();


        // Example: left 0, measured width 900 and cap 600 give a right edge of 600; a measured
        // width of 300 keeps 300.
        final int lEdge = v1.getLeft() + Math.min(measuredWidth, maxWidth);

        v1.layout(v1.getLeft(), v1.getTop(), lEdge, v1.getBottom());
        final View v2 = getChildAt(1);
        // The second child keeps its own right edge but now starts at the first child's new right
        // edge.
        v2.layout(lEdge, v2.getTop(), v2.getRight(), v2.getBottom());
    }
}
