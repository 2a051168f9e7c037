/*
 * Adds spacing around RecyclerView items on the sides selected by flag bits, with each size taken
 * from an OffsetProvider for the item's adapter position. When built with a color, it also paints
 * those spaces with a ColorDrawable in onDraw, shrunk by optional insets from setInsets. Top and
 * bottom spaces are drawn as horizontal strips across the parent, and left and right spaces as
 * vertical strips down it.
 */
package com.welvitix.android.common.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Null when built without a color, and then onDraw paints nothing.
     */
    private Drawable drawable;
    /**
     * Reused for every draw to avoid allocating. It holds zero insets until a RectProvider is set.
     */
    private Rect bounds = new Rect();

    public interface OffsetProvider {
        /**
         * flag is the direction bit mask (1 top, 2 left, 4 right, 8 bottom)
         */
        int getOffset(int flag, int itemIndex);
    }

    public interface RectProvider {
        /**
         * Gets the insets applied to the divider's draw bounds.
         *
         * @param itemIndex the adapter position of the item
         */
        Rect getRect(int itemIndex);
    }

    private RectProvider rectProvider;

    private int decorationFlags;
    private OffsetProvider offsetProvider;

    public SpaceItemDecoration(int color, int flag, OffsetProvider offsetProvider) {
        this.offsetProvider = offsetProvider;
        this.decorationFlags = flag;
        drawable = new ColorDrawable(color);
    }

    public SpaceItemDecoration(int flag, OffsetProvider offsetProvider) {
        this.offsetProvider = offsetProvider;
        this.decorationFlags = flag;
    }

    /**
     * start and end become left and right, matching the Rect constructor order.
     */
    public void setInsets(int startDefault, int topDefault, int endDefault,
                          int bottomDefault) {
        rectProvider = new ConstantRectProvider(startDefault, topDefault, endDefault,
                bottomDefault);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The adapter position goes to the provider as is. RecyclerView reports NO_POSITION (-1)
        // for an item that is being removed.
        int itemIndex = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (hasFlag(2)) {
            outRect.left = offsetProvider.getOffset(2, itemIndex);
        }
        if (hasFlag(1)) {
            outRect.top = offsetProvider.getOffset(1, itemIndex);
        }
        if (hasFlag(4)) {
            outRect.right = offsetProvider.getOffset(4, itemIndex);
        }
        if (hasFlag(8)) {
            outRect.bottom = offsetProvider.getOffset(8, itemIndex);
        }

    }

    private boolean hasFlag(int flag) {
        // Every bit in flag must be set in decorationFlags.
        return (decorationFlags & flag) == flag;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (drawable != null) {
            if (hasFlag(1) || hasFlag(8)) {
                drawHorizontalDividers(c, parent);
            }
            if (hasFlag(2) || hasFlag(4)) {
                drawVerticalDividers(c, parent);
            }
        }
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int itemIndex = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();
            // The mask 9 keeps only the top and bottom bits. With flags 15, the provider is asked
            // with 9, and a size of 0 or less skips this item.
            int spaceSize = offsetProvider.getOffset(decorationFlags & 9, itemIndex);
            if (spaceSize <= 0) {
                continue;
            }
            int top, bottom;
            // When both top and bottom are set, the strip is drawn only above the item, ending at
            // its top edge.
            if (hasFlag(1)) {
                bottom = child.getTop();
                top = bottom - spaceSize;
            } else {
                top = child.getBottom();
                bottom = top + spaceSize;
            }

            // Without a provider, bounds keeps its earlier value, which is zeros by default.
            if (rectProvider != null) {
                bounds.set(rectProvider.getRect(itemIndex));
            }
            // Skips empty rectangles.
            if (top < bottom) {
                drawable.setBounds(left + bounds.left, top + bounds.top,
                        right - bounds.right, bottom - bounds.bottom);
                drawable.draw(c);
            }
        }
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int itemIndex = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();
            // The mask 6 keeps only the left and right bits. With flags 15, the provider is asked
            // with 6.
            int spaceSize = offsetProvider.getOffset(decorationFlags & 6, itemIndex);
            if (spaceSize <= 0) continue;
            int left, right;
            // When both left and right are set, the strip is drawn only before the item, ending at
            // its left edge.
            if (hasFlag(2)) {
                right = child.getLeft();
                left = right - spaceSize;
            } else {
                left = child.getRight();
                right = left + spaceSize;
            }
            if (rectProvider != null) {
                bounds.set(rectProvider.getRect(itemIndex));
            }
            drawable.setBounds(left + bounds.left, top + bounds.top,
                    right - bounds.right, bottom - bounds.bottom);
            drawable.draw(c);

        }
    }

    /**
     * Returns the same Rect for every position. onDraw copies it into bounds and does not change
     * it.
     */
    private static class ConstantRectProvider implements RectProvider {
        private final Rect rect;

        ConstantRectProvider(int startDefault, int topDefault, int endDefault,
                             int bottomDefault) {
            rect = new Rect(startDefault, topDefault, endDefault, bottomDefault);
        }

        @Override
        public Rect getRect(int position) {
            return rect;
        }
    }
}
