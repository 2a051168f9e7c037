/*
 * Binds a List<T> to a RecyclerView. A Builder collects binders keyed by layout resource id, and
 * build() installs a layout manager and a private RecyclerAdapter, wrapped in
 * RecyclerViewAdapterWrapper when headers or footers exist. It also installs a setter that swaps
 * the adapter's list and notifies whichever adapter is attached to the view. Each layout id is
 * also the view type: getItemViewType picks it, onCreateViewHolder inflates it and runs the view
 * binder once per holder, and onBindViewHolder runs the data binder for each position. An optional
 * scroll listener drives load-more, and setEnabled toggles its loading flag together with footer
 * visibility.
 */
package com.welvitix.android.common.binding;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitix.android.lib.ui.RecyclerViewAdapterWrapper;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerBinder<T> extends ViewBinder<RecyclerView, List<T>> {
    /**
     * Set by build() only when headers or footers were added; while it is null, the header and
     * footer queries return false and no footer is toggled.
     */
    private RecyclerViewAdapterWrapper adapter;
    /**
     * Set only when a ScrollCallback was given; each load-more method below does nothing while it
     * is null.
     */
    private LoadMoreScrollListener scrollListener;

    protected RecyclerBinder(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Runs once when a holder is created, before any data is bound, so it is the place to register
     * child ViewBinders through BinderHolder.
     */
    public interface ItemViewBinder {
        void bind(RecyclerView recyclerView, BinderHolder holder);
    }

    /**
     * Runs on every bind and receives the position that onBindViewHolder was given, which is also
     * the index used to fetch the item.
     */
    public interface ItemDataBinder<Data> {
        void bind(RecyclerView recyclerView, DataHolder holder, Data data, int dataPosition);
    }

    /**
     * Decides whether an item belongs to one layout; it is consulted only when more than one
     * layout is registered.
     */
    public interface ItemDataTypeTeller<T> {
        boolean matches(T t);
    }

    public interface ItemClickListener<T> {
        void onClick(View view, T data, int dataPosition);
    }

    /**
     * Its third argument receives the header-adjusted data position, the same value the click
     * listener gets.
     */
    public interface ItemLongClickListener<T> {
        boolean onLongClick(View view, T data, int adapterPosition);
    }

    /**
     * Gives binders access to the item view; the default methods are aliases of the three abstract
     * ones.
     */
    public interface ItemViewProvider {
        int getDataPosition();

        View getItemView();

        <V extends View> V findView(@IdRes int id);

        default int getItemPosition() {
            return getDataPosition();
        }

        default View getView() {
            return getItemView();
        }

        default <V extends View> V getView(@IdRes int id) {
            return findView(id);
        }
    }

    /**
     * Handed to ItemViewBinder at holder creation; bind and setImageOptions both register a
     * ViewBinder for a child id through setBinder.
     */
    public interface BinderHolder extends ItemViewProvider {
        <Binding extends ViewBinder> void setBinder(@IdRes int id, Binding binding);

        default <Binding extends ViewBinder> void bind(@IdRes int id, Binding binding) {
            setBinder(id, binding);
        }

        default <Binding extends ViewBinder> void setImageOptions(@IdRes int id, Binding binding) {
            setBinder(id, binding);
        }
    }

    /**
     * Handed to ItemDataBinder on each bind; bind, setContent and setValue all forward to setData,
     * which pushes a value into the child's ViewBinder.
     */
    public interface DataHolder extends ItemViewProvider {
        <DataType> void setData(@IdRes int id, DataType data);

        default <DataType> void bind(@IdRes int id, DataType data) {
            setData(id, data);
        }

        default <DataType> void setContent(@IdRes int id, DataType data) {
            setData(id, data);
        }

        default <DataType> void setValue(@IdRes int id, DataType data) {
            setData(id, data);
        }
    }

    /**
     * Its three SparseArrays are the Builder's own arrays, assigned by reference in build(), all
     * keyed by layout id.
     */
    private static class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private SparseArray<ItemViewBinder> viewBinders;
        private SparseArray<ItemDataTypeTeller> dataTypeTellers;
        private SparseArray<ItemDataBinder> dataBinders;
        private ItemClickListener<T> clickListener;
        private ItemLongClickListener<T> longClickListener;
        /**
         * Starts empty so getItemCount returns 0 before any list has been set.
         */
        private List<T> items = Collections.emptyList();

        /**
         * The adapter argument is the one attached to the RecyclerView, either this adapter or the
         * header/footer wrapper, so the notification reaches the view. A null list becomes an
         * empty list, and any other list is stored as given rather than copied.
         */
        private void setItems(RecyclerView.Adapter<?> adapter, List<T> items) {
            this.items = items != null ? items : Collections.<T>emptyList();
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With one registered layout, every item uses it and no type teller is needed.
            if (viewBinders.size() == 1) {
                // Single item viewType
                return viewBinders.keyAt(0);
            } else {
                // Multi item viewType
                T item = items.get(position);
                // SparseArray keys come in ascending order, so when two tellers both match an
                // item, the smaller layout id wins.
                for (int i = 0; i < viewBinders.size(); i++) {
                    int key = viewBinders.keyAt(i);
                    ItemDataTypeTeller typeTeller = dataTypeTellers.get(key);
                    if (typeTeller == null) {
                        throw new IllegalStateException("ItemDataTypeTeller is required for multi-item RecyclerView, but not found for item at position: " + position);
                    }
                    if (typeTeller.matches(item)) {
                        return key;
                    }
                }
            }

            // Reached when several layouts exist and no teller matches, or when no layout is
            // registered at all; the sentinel type makes onCreateViewHolder build an empty Space
            // holder instead of inflating a layout.
            EasyFragmentLogger.warn("Unsupported data type found at position: %d, will be digested by a dummy view.", position);
            return -9999999;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Sentinel type from getItemViewType: the Space holder it creates is skipped by
            // onBindViewHolder.
            if (viewType == -9999999) {
                return new EmptyViewHolder(new Space(parent.getContext()));
            }

            // The view type is the layout resource id, so it is inflated directly; attachToRoot is
            // false because RecyclerView attaches the view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            // The holder keeps the parent RecyclerView so it can compute data positions and hand
            // the view to the binders.
            final RecyclerItemHolder itemHolder = new RecyclerItemHolder((RecyclerView) parent, itemView);
            // This may be null when addItemBinder was given a null view binder, and then creation
            // just skips it.
            ItemViewBinder viewBinder = viewBinders.get(viewType);
            if (viewBinder != null) {
                viewBinder.bind((RecyclerView) parent, itemHolder);
            }

            if (clickListener != null) {
                itemView.setOnClickListener(view -> {
                    // The position is read at click time rather than captured at creation, because
                    // holders are recycled across positions. A negative result, from an unbound
                    // holder or a header, is dropped, and so is any index past the end of the
                    // list.
                    int dataPosition = itemHolder.getDataPosition();
                    if (dataPosition < 0 || dataPosition > items.size() - 1) { return; }
                    clickListener.onClick(view, items.get(dataPosition), dataPosition);
                });
            }

            if (longClickListener != null) {
                // Like the click handler, out-of-range long clicks are ignored.
                itemView.setOnLongClickListener(view -> {
                    int dataPosition = itemHolder.getDataPosition();
                    if (dataPosition < 0 || dataPosition > items.size() - 1) { return false; }
                    return longClickListener.onLongClick(view, items.get(dataPosition), dataPosition);
                });
            }

            return itemHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Sentinel holders have no binder and no data.
            if (holder instanceof EmptyViewHolder) { return; }
            // The type is recomputed for this position, so with several layouts the type tellers
            // run again on every bind.
            int itemViewType = getItemViewType(position);

            @SuppressWarnings("unchecked")
            ItemDataBinder<T> dataBinder = dataBinders.get(itemViewType);
            if (dataBinder != null) {
                final T item = items.get(position);
                // The cast holds because every holder other than the sentinel one is created above
                // as a RecyclerItemHolder.
                dataBinder.bind(((RecyclerItemHolder) holder).getRecyclerView(), (RecyclerItemHolder) holder, item, position);
            }
        }
    }

    /**
     * One holder per item view serves both phases, as BinderHolder at creation and as DataHolder
     * on each bind. The binders array caches one ViewBinder per child id, so repeated binds reuse
     * it.
     */
    private static class RecyclerItemHolder extends RecyclerView.ViewHolder implements DataHolder, BinderHolder {
        private SparseArray<ViewBinder> binders = new SparseArray<>();
        private RecyclerView recyclerView;

        private RecyclerItemHolder(RecyclerView recyclerView, View itemView) {
            super(itemView);
            this.recyclerView = recyclerView;
        }

        @Override
        public int getDataPosition() {
            // The wrapper's header count is subtracted so the result indexes the item list; with 1
            // header, adapter position 4 gives data position 3, and a header row gives a negative
            // value.
            int dataPosition = getAdapterPosition();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof RecyclerViewAdapterWrapper) {
                dataPosition -= ((RecyclerViewAdapterWrapper) adapter).getHeaderCount();
            }


            return dataPosition;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        @Override
        public <Binding extends ViewBinder> void setBinder(@IdRes int id, Binding binding) {
            binders.put(id, binding);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <DataType> void setData(@IdRes int id, DataType data) {
            // Looks up the child's ViewBinder, creating it on first use, and pushes the value
            // through its setValue.
            getBinder(id).setValue(data);
        }

        @Override
        public <V extends View> V findView(@IdRes int id) {
            // Lookup order is a registered binder's view first, then a view cached in the item
            // view's tag under the same id, then findViewById.
            ViewBinder binder = binders.get(id);
            if (binder != null) {
                return (V) binder.getView();
            }

            Object view = itemView.getTag(id);
            // A tag of another type stored under the same id falls through to findViewById.
            if (view != null && view instanceof View) {
                return (V) view;
            }

            V v = (V) itemView.findViewById(id);
            // Only hits are cached in the tag, so a missing id is searched again on each call.
            if (v != null) { itemView.setTag(id, v); }
            return v;
        }

        @Override
        public View getItemView() {
            return itemView;
        }

        private ViewBinder getBinder(@IdRes int id) {
            ViewBinder binder = binders.get(id);
            if (binder == null) {
                // On first use of an id, a binder is created from the found child through
                // ViewBinderFactory and kept for this holder's later binds.
                binder = ViewBinderFactory.create(itemView.findViewById(id));
                binders.put(id, binder);
            }
            return binder;
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sets the loading flag and the footer visibility to the same value; each step is skipped when
     * build() did not create its object.
     */
    public void setEnabled(boolean enabled) {
        if (scrollListener != null) {
            scrollListener.setLoading(enabled);
        }

        if (adapter != null) {
            adapter.setFooterVisible(enabled);
        }
    }

    /**
     * Like setEnabled(boolean), but footer visibility is chosen separately; for example,
     * setEnabled(true, false) marks loading without showing the footer.
     */
    public void setEnabled(boolean enabled, boolean showLoading) {
        if (scrollListener != null) {
            scrollListener.setLoading(enabled);
        }

        if (adapter != null) {
            adapter.setFooterVisible(showLoading);
        }
    }

    public boolean isLoading() {
        return scrollListener != null && scrollListener.isLoading();
    }

    public void setLoadMorePaused(boolean paused) {
        if (scrollListener != null) {
            scrollListener.setPaused(paused);
        }
    }

    /**
     * Calls reset on the scroll listener, and does nothing when no ScrollCallback was configured.
     */
    public void loadMore() {
        if (scrollListener != null) {
            scrollListener.reset();
        }
    }

    public boolean isHeaderPosition(int position) {
        return adapter != null && adapter.isHeaderPosition(position);
    }

    public boolean isFooterPosition(int position) {
        return adapter != null && adapter.isFooterPosition(position);
    }

    /**
     * Descriptor form of addItemBinder: all four values are read once, when the descriptor is
     * added.
     */
    public interface ItemDescriptor<T> {
        @NonNull
        ItemViewBinder getViewBinder();

        @NonNull
        ItemDataBinder<T> getDataBinder();

        @LayoutRes
        int getLayoutId();

        @Nullable
        ItemDataTypeTeller<?> getDataTypeTeller();
    }

    public interface ScrollCallback {
        void onScrolled(int position);
    }

    /**
     * Collects configuration and does not touch the RecyclerView until build(). Many methods are
     * aliases: setRefreshView of setHeader, setFooterView of setFooter, addItemDecoration of
     * setItemDecoration, setOnLoadMoreListener and onLoadMore of setScrollCallback,
     * setOnItemClickListener of setClickListener, and the four descriptor adders of addItemBinder.
     */
    public static class Builder<T> {
        private RecyclerView recyclerView;
        private RecyclerView.LayoutManager layoutManager;
        // Header and footer
        private List<View> headers = new ArrayList<>();
        private List<View> footers = new ArrayList<>();

        /**
         * All three arrays are keyed by layout resource id, which is also the view type.
         */
        private SparseArray<ItemViewBinder> viewBinders = new SparseArray<>(1);
        private SparseArray<ItemDataTypeTeller> dataTypeTellers = new SparseArray<>(1);
        private SparseArray<ItemDataBinder> dataBinders = new SparseArray<>(1);
        private RecyclerView.ItemDecoration itemDecoration;
        private ItemClickListener<T> clickListener;
        private ItemLongClickListener<T> longClickListener;
        private ScrollCallback scrollCallback;

        public Builder<T> setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public Builder<T> setRefreshView(View header, boolean visible) {
            return setHeader(header, visible);
        }

        public Builder<T> setFooterView(View footer, boolean visible) {
            return setFooter(footer, visible);
        }

        public Builder<T> addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
            return setItemDecoration(itemDecoration);
        }

        public Builder<T> setOnLoadMoreListener(ScrollCallback callback) {
            return setScrollCallback(callback);
        }

        public Builder<T> onLoadMore(ScrollCallback callback) {
            return setScrollCallback(callback);
        }

        public Builder<T> setOnItemClickListener(ItemClickListener<T> clickListener) {
            return setClickListener(clickListener);
        }

        public <D> Builder<T> addItem(@NonNull ItemDescriptor<D> descriptor) {
            return addItemBinder(descriptor);
        }

        public <D> Builder<T> addBinder(@NonNull ItemDescriptor<D> descriptor) {
            return addItemBinder(descriptor);
        }

        public <D> Builder<T> addItemType(@NonNull ItemDescriptor<D> descriptor) {
            return addItemBinder(descriptor);
        }

        public <D> Builder<T> setItemDescriptor(@NonNull ItemDescriptor<D> descriptor) {
            return addItemBinder(descriptor);
        }

        /**
         * Replaces the first header if one exists and otherwise adds it, whereas addHeader
         * appends. A null header is ignored, and visibility is applied to the view immediately.
         */
        public Builder<T> setHeader(View header, boolean visible) {
            if (header != null) {
                if (headers.isEmpty()) {
                    headers.add(header);
                } else {
                    headers.set(0, header);
                }

                header.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            return this;
        }

        /**
         * Replaces the first footer or adds one; footers are modified only here, so the Builder
         * holds at most one footer.
         */
        public Builder<T> setFooter(View footer, boolean visible) {
            if (footer != null) {
                if (footers.isEmpty()) {
                    footers.add(footer);
                } else {
                    footers.set(0, footer);
                }

                footer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            return this;
        }

        public Builder<T> addHeader(View header, boolean visible) {
            if (header != null) {
                headers.add(header);
                header.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            return this;
        }


        public Builder<T> setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder<T> setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
            this.itemDecoration = itemDecoration;
            return this;
        }

        public Builder<T> setScrollCallback(ScrollCallback callback) {
            scrollCallback = callback;
            return this;
        }

        public Builder<T> setClickListener(ItemClickListener<T> clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public <D> Builder<T> addItemBinder(@LayoutRes int layoutId, @Nullable ItemViewBinder viewBinder, @Nullable ItemDataBinder<D> dataBinder, @Nullable ItemDataTypeTeller<?> dataTypeTeller) {
            // Registering a layout id again overwrites its earlier binders. A null teller is not
            // stored, so the teller count can fall below the binder count, which build() rejects
            // when several layouts exist.
            viewBinders.put(layoutId, viewBinder);
            dataBinders.put(layoutId, dataBinder);
            if (dataTypeTeller != null) {
                dataTypeTellers.put(layoutId, dataTypeTeller);
            }
            return this;
        }

        public <D> Builder<T> addItemBinder(@LayoutRes int layoutId, ItemViewBinder viewBinder, ItemDataBinder<D> dataBinder) {
            return addItemBinder(layoutId, viewBinder, dataBinder, null);
        }

        public <D> Builder<T> addItemBinder(@NonNull ItemDescriptor<D> descriptor) {
            return addItemBinder(descriptor.getLayoutId(), descriptor.getViewBinder(), descriptor.getDataBinder(), descriptor.getDataTypeTeller());
        }

        public RecyclerBinder<T> build() {
            if (recyclerView == null) {
                throw new IllegalStateException("RecyclerView cannot be null.");
            }

            // With change animations off, a changed item is rebound in its existing holder instead
            // of being animated between an old holder and a new one.
            if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            // Several layouts each need a data binder and a type teller, while a single layout
            // needs no teller; for example, two layouts with only one teller fail here.
            if (viewBinders.size() > 1 && (viewBinders.size() != dataBinders.size() || viewBinders.size() != dataTypeTellers.size())) {
                throw new IllegalStateException("Must provide same count of ItemViewBinders/ItemDataBinders/ItemDataTypeTellers if there're more than one viewType");
            }

            RecyclerBinder<T> viewBinder = new RecyclerBinder<>(recyclerView);

            // Without an explicit manager, a LinearLayoutManager is used, which lays items out
            // vertically by default.
            if (layoutManager != null) {
                recyclerView.setLayoutManager(layoutManager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            }

            final RecyclerAdapter<T> adapter = new RecyclerAdapter<>();
            adapter.viewBinders = viewBinders;
            adapter.dataTypeTellers = dataTypeTellers;
            adapter.dataBinders = dataBinders;
            adapter.clickListener = clickListener;
            adapter.longClickListener = longClickListener;

            // Without headers or footers, the bare adapter is attached and notifies itself.
            // Otherwise the wrapper is attached and the setter notifies the wrapper, since the
            // view observes the adapter attached to it.
            if (headers.isEmpty() && footers.isEmpty()) {
                recyclerView.setAdapter(adapter);
                viewBinder.setSetter(items -> adapter.setItems(adapter, items));
            } else {
                viewBinder.adapter = RecyclerViewAdapterWrapper.wrap(adapter)
                        .addHeaders(headers)
                        .addFooters(footers);

                recyclerView.setAdapter(viewBinder.adapter);
                viewBinder.setSetter(items -> adapter.setItems(viewBinder.adapter, items));
            }

            if (scrollCallback != null) {
                // Created after the layout manager is set, so it receives the manager that is
                // actually in use.
                viewBinder.scrollListener = new LoadMoreScrollListener(recyclerView.getLayoutManager()) {
                    @Override
                    public void onLoadMore(int position) {
                        scrollCallback.onScrolled(position);
                    }

                    @Override
                    int getItemCount() {
                        // Subtracts the wrapper's footer count from the base count; a base of 21
                        // with one footer gives 20, and without a wrapper nothing is subtracted.
                        return super.getItemCount() - (viewBinder.adapter == null ? 0 : viewBinder.adapter.getFooterCount());
                    }
                };
                recyclerView.addOnScrollListener(viewBinder.scrollListener);
            }

            if (itemDecoration != null) {
                recyclerView.addItemDecoration(itemDecoration);
            }

            return viewBinder;
        }
    }
}
