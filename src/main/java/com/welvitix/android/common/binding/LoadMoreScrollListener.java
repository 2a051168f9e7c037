/*
 * Watches a RecyclerView's scrolling and calls onLoadMore with the current page number when the
 * last visible position comes within a threshold of the item count. A load stays in progress until
 * setLoading(false) is called. The page number advances only if the item count grew since the load
 * began, so a load that added nothing asks for the same page again.
 */
package com.welvitix.android.common.binding;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

abstract class  LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private int pageIndex = 1;
    private int lastItemCount;
    private RecyclerView.LayoutManager layoutManager;
    private boolean loading;
    private boolean paused;
    private int threshold;

    LoadMoreScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The base is five rows ahead. Grid layouts multiply it by the span count, so 3 spans give
        // a threshold of 15.
        setThreshold(5);
    }

    boolean isLoading() {
        return loading;
    }

    void setLoading(boolean loading) {
        int latestItemCount = getItemCount();
        // Example: a load starts with 20 items. If setLoading(false) later sees 40, pageIndex goes
        // from 1 to 2, but if it still sees 20 the index stays at 1.
        if (!loading && latestItemCount > lastItemCount) {
            pageIndex++;
        }
        lastItemCount = latestItemCount;
        this.loading = loading;
    }

    /**
     * The items that pages bring; a list's footer rows are not among them.
     */
    int getItemCount() {
        return layoutManager.getItemCount();
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * paused is not cleared, so a paused listener stays paused after reset.
     */
    void reset() {
        pageIndex = 1;
        lastItemCount = 0;
        loading = false;
    }

    private int findLastVisiblePosition() {
        int lastVisiablePosition = 0;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids report one last position per span, and the largest is used.
            // findMaxPosition starts at 0, so spans that report -1 give 0.
            int[] reach = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisiablePosition = findMaxPosition(reach);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisiablePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisiablePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return lastVisiablePosition;
    }

    private int findMaxPosition(int[] reach) {
        int maxPosition = 0;
        for (int i = 0; i < reach.length; i++) {
            if (reach[i] > maxPosition) {
                maxPosition = reach[i];
            }
        }
        return maxPosition;
    }

    private void setThreshold(int threshold) {
        this.threshold = threshold;
        if (layoutManager instanceof GridLayoutManager) {
            this.threshold *= ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            this.threshold *= ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scroll events with no vertical movement never trigger a load.
        if (paused || loading || dy == 0) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount == 0) {
            return;
        }

        int lastVisiablePosition = findLastVisiblePosition();
        // Example: with 40 items, threshold 5 and last visible position 35, 35 + 5 is not below
        // 40, so a load starts.
        if (lastVisiablePosition + threshold < totalItemCount) {
            return;
        }
        setLoading(true);
        onLoadMore(pageIndex);
    }

    public abstract void onLoadMore(int pageIndex);
}
