/*
 * Wraps another RecyclerView adapter, putting header views before its items and footer views after
 * them; only views whose visibility is VISIBLE are counted or given positions. Positions run as
 * visible headers first, then the inner items shifted by the header count, then visible footers.
 * Headers and footers get reserved negative view types and ids that encode their index, so
 * onCreateViewHolder can find the view again. Binding and view lifecycle callbacks reach the inner
 * adapter only for its own items. Headers and footers are added by chained calls after wrap.
 */
package com.welvitix.android.lib.ui;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    /**
     * Bound to the main looper, so setFooterVisible changes visibility and refreshes on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * List order gives each view its index in the reserved view types; views stay in the list
     * while GONE and are then just not counted.
     */
    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();

    /**
     * Marks holders made for headers and footers, so lifecycle callbacks can tell them apart and
     * skip the inner adapter.
     */
    private static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        private HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private RecyclerViewAdapterWrapper(RecyclerView.Adapter<?> adapter) {
        // The unchecked cast lets this adapter pass its own generic ViewHolders to the inner
        // adapter.
        this.innerAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
    }

    public static RecyclerViewAdapterWrapper wrap(RecyclerView.Adapter<?> adapter) {
        return new RecyclerViewAdapterWrapper(adapter);
    }

    public RecyclerViewAdapterWrapper addHeaders(List<View> headers) {
        for (View header : headers) {
            addHeader(header);
        }
        return this;
    }

    public RecyclerViewAdapterWrapper addFooters(List<View> footers) {
        for (View footer : footers) {
            addFooter(footer);
        }
        return this;
    }

    /**
     * Null views and views already in the list are ignored, so each view appears at most once; no
     * change notification is sent here.
     */
    public RecyclerViewAdapterWrapper addHeader(View header) {
        if (header != null) {
            if (!headers.contains(header)) {
                headers.add(header);
            }
        }
        return this;
    }

    public RecyclerViewAdapterWrapper addFooter(View footer) {
        if (footer != null) {
            if (!footers.contains(footer)) {
                footers.add(footer);
            }
        }
        return this;
    }

    public RecyclerViewAdapterWrapper setFooterVisible(boolean visible) {
        // Uses the first footer added.
        return setFooterVisible(0, visible);
    }

    public RecyclerViewAdapterWrapper setFooterVisible(int footerIndex, boolean visible) {
        // Indexes at or past the number of added footers are ignored; the index counts every added
        // footer, visible or not.
        if (footerIndex < footers.size()) {
            View v = footers.get(footerIndex);
            if (v == null) {
                return this;
            }

            // The change and its refresh run together, posted to the main thread, so the count
            // never changes without a refresh; only an actual change in visibility refreshes.
            mainHandler.post(() -> {
                if ((v.getVisibility() == View.VISIBLE) != visible) {
                    v.setVisibility(visible ? View.VISIBLE : View.GONE);
                    notifyDataSetChanged();
                }
            });
        }
        return this;
    }

    /**
     * Reverses getItemViewType: types from -10000 down to -19999 give header index -10000 -
     * viewType, so -10002 maps to headers.get(2); types from -20000 down to -29999 give a footer
     * index the same way; any other type goes to the inner adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= -10000 && viewType > -20000) {
            View headerView = headers.get(-10000 - viewType);
            return new HeaderFooterViewHolder(headerView);
        } else if (viewType <= -20000 && viewType > -30000) {
            View footerView = footers.get(-20000 - viewType);
            return new HeaderFooterViewHolder(footerView);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Header and footer holders are already bound to their own view, so only inner items are
        // bound, at their shifted position.
        if (!isHeaderPosition(position) && !isFooterPosition(position)) {
            innerAdapter.onBindViewHolder(holder, getWrappedPosition(position), payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isHeaderPosition(position) && !isFooterPosition(position)) {
            innerAdapter.onBindViewHolder(holder, getWrappedPosition(position));
        }
    }

    /**
     * Example with 2 visible headers, 5 inner items and 1 visible footer, so 8 items: position 1
     * gives -10001; position 7 gives -20000 - (7 - (8 - 1)) = -20000; position 4 returns the inner
     * adapter's type for its position 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return -10000 - position;
        } else if (isFooterPosition(position)) {
            return -20000 - (position - (getItemCount() - getFooterCount()));
        } else {
            int viewType = innerAdapter.getItemViewType(getWrappedPosition(position));
            // Inner types from -30000 up to -10000 inclusive throw, as they would collide with the
            // header and footer types.
            if (viewType <= -10000 && viewType >= -30000) {
                throw new IllegalStateException("Avoid using viewType less than -10000 and greater than -20000, " +
                        "they are reserved for headerView and footerView in RecyclerViewAdapterWrapper.");
            }
            return viewType;
        }
    }

    /**
     * Keeps the stable-id setting of the wrapper and the inner adapter the same.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        innerAdapter.setHasStableIds(hasStableIds);
    }

    /**
     * Header and footer ids follow the same numbering as their view types, so they depend only on
     * position; inner items keep the inner adapter's ids.
     */
    @Override
    public long getItemId(int position) {
        if (isHeaderPosition(position)) {
            return -10000L - position;
        } else if (isFooterPosition(position)) {
            return -20000L - (position - (getItemCount() - getFooterCount()));
        }
        return innerAdapter.getItemId(getWrappedPosition(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Header and footer holders are never passed to the inner adapter.
        if (!(holder instanceof HeaderFooterViewHolder)) {
            innerAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Header and footer holders get the default handling; all others get the inner adapter's
        // answer.
        return !(holder instanceof HeaderFooterViewHolder)
                ? innerAdapter.onFailedToRecycleView(holder)
                : super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof HeaderFooterViewHolder)) {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof HeaderFooterViewHolder)) {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only forwarded; this wrapper keeps no reference to the RecyclerView.
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Each call walks both view lists, and the position checks call it too, so its cost grows
        // with the number of headers and footers.
        return innerAdapter.getItemCount() + getHeaderCount() + getFooterCount();
    }

    public int getHeaderCount() {
        int count = 0;
        for (View v : headers) {
            if (v.getVisibility() == View.VISIBLE) {
                ++count;
            }
        }
        return count;
    }

    public int getFooterCount() {
        int count = 0;
        for (View v : footers) {
            if (v.getVisibility() == View.VISIBLE) {
                ++count;
            }
        }
        return count;
    }

    private int getWrappedPosition(int position) {
        // With 2 visible headers, wrapper position 4 becomes inner position 2.
        return position - getHeaderCount();
    }

    /**
     * This compares against visible headers only, as getHeaderCount counts only visible ones.
     */
    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooterPosition(int position) {
        // Footers take the last getFooterCount positions; with 8 items and 1 visible footer only
        // position 7 qualifies.
        return position >= getItemCount() - getFooterCount();
    }
}
