/*
 * Base for list adapters that serve as their own item descriptor, view binder and data binder, so
 * getViewBinder and getDataBinder both return the adapter itself. The final bind methods fix the
 * call order, and subclasses supply only onBindHeader and onBindItem. Extra binders registered
 * through addItemListener run after each item bind.
 */
package com.welvitix.android.common.binding;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.welvitix.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<ItemData> implements RecyclerBinder.ItemDescriptor<ItemData>, RecyclerBinder.ItemDataBinder<ItemData>, RecyclerBinder.ItemViewBinder {

    private List<RecyclerBinder.ItemViewBinder> topListeners = new ArrayList<>();
    private List<RecyclerBinder.ItemDataBinder<ItemData>> itemListeners = new ArrayList<>();

    @NonNull
    @Override
    public final RecyclerBinder.ItemViewBinder getViewBinder() {
        return this;
    }

    @NonNull
    @Override
    public final RecyclerBinder.ItemDataBinder<ItemData> getDataBinder() {
        return this;
    }

    @Override
    public final void bind(RecyclerView recyclerView, RecyclerBinder.BinderHolder holder) {
        // Header binding runs every top-level binder first, in list order, then the subclass hook.
        for (int i = 0; i < topListeners.size(); i++) {
            topListeners.get(i).bind(recyclerView, holder);
        }
        onBindHeader(recyclerView, holder);
    }

    @Override
    public final void bind(RecyclerView recyclerView, RecyclerBinder.DataHolder holder, ItemData data, int position) {
        // The item's data is stored as the view's list_item_data tag before any binder runs, so
        // both the subclass and the listeners can read it back from the view.
        holder.getView().setTag(R.id.list_item_data, data);
        onBindItem(recyclerView, holder, data, position);
        for (int i = 0; i < itemListeners.size(); i++) {
            itemListeners.get(i).bind(recyclerView, holder, data, position);
        }
    }

    protected abstract void onBindItem(RecyclerView recyclerView,RecyclerBinder.DataHolder holder, ItemData data, int position);

    protected abstract void onBindHeader(RecyclerView recyclerView, RecyclerBinder.BinderHolder holder);

    /**
     * Returns this, cast to whatever type the caller assigns it to, for chaining. Assigning it to
     * a type the adapter is not causes a ClassCastException at the call site.
     */
    public final <Child extends BaseListAdapter<ItemData>> Child addItemListener(RecyclerBinder.ItemDataBinder<ItemData> listener) {
        itemListeners.add(listener);
        return (Child) this;
    }

}
